/*
 * Shows a loading indicator with a message that a touch outside cannot cancel. show builds an
 * inner Dialog styled shareDialog to display it, and dialogshowing and dialogdimss act on that
 * inner dialog.
 */
package cn.ixsarex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lzy.okgo.utils.HttpUtils;
import com.taldavo.tsa.R;

public class LoadingAlertDialog  extends AlertDialog {
    private Context mContext;
    private TextView mMessage;
    private ProgressBar mBar;
    String message ;
    View loadingView;
    Dialog loadingDialog;
    public LoadingAlertDialog(Context context, String message) {
        super(context);
        mContext = context;
        this.message = message;
    }

    public void dialogdimss() {
        // Hands the dismissal to HttpUtils.runOnUiThread, so callers on other threads, such as
        // network callbacks, can close the dialog.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        });
    }
    public boolean dialogshowing(){
        // No inner dialog exists before the first show, so the answer is false.
        if(loadingDialog==null){
            return false;
        }else
        return loadingDialog.isShowing();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void show() {
        loadingView = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading_layout, null);
        // A new inner dialog is built on first use, or when the current one is showing, in which
        // case the old one is dismissed first; a hidden existing dialog is shown again instead.
        if(loadingDialog==null||loadingDialog.isShowing()) {
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new Dialog(mContext, R.style.shareDialog);
            loadingDialog.setContentView(loadingView);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        mBar = (ProgressBar)loadingView.findViewById(R.id.bar);
        mMessage = (TextView) loadingView.findViewById(R.id.message);
        mMessage.setText(message);
    }
}
