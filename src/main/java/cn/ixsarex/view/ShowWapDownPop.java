/*
 * Shows the wap_downdailog layout in a separate Dialog that neither outside taps nor the back key
 * close. The constructor opens it, and DismissMethod is the only way in this class to close it.
 * show() never calls super.show(), so the onStart background change affects only this
 * AlertDialog's own window.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taldavo.tsa.R;

public class ShowWapDownPop extends AlertDialog {
    Context context;
    Dialog dialog;
    View contentView;
    private OnButtonClickListener listener;

    public ShowWapDownPop(Context context) {
        super(context);
        this.context = context;
        if (!isShowing()) {
            show();
        }
    }
    /**
     * The dialog field is always set here, because a new AlertDialog is not showing and the
     * constructor therefore always runs show().
     */
    public void DismissMethod() {
        dialog.dismiss();
    }
    public View getCustomView() {
        return contentView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    public void setOnClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        contentView = LayoutInflater.from(context).inflate(R.layout.wap_downdailog, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    public  interface OnButtonClickListener{
        void OnLeftCilck();
    }
}
