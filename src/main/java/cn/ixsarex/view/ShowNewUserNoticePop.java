/*
 * Shows a one-off notice in a separate Dialog that the constructor opens at once. The overridden
 * show() inflates the notice layout, puts it in a Dialog styled with shareDialog that outside taps
 * do not close, and makes the layout's button dismiss that Dialog. getCustomView returns the
 * layout inflated by the latest show() call.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.taldavo.tsa.R;

public class ShowNewUserNoticePop extends AlertDialog {
    Context context;
    View customView;
    Dialog dialog;
    Button button;
    private OnButtonClickListener listener;

    public ShowNewUserNoticePop(Context context) {
        super(context);
        this.context = context;
        // A freshly built AlertDialog is not showing, so this always runs show() here.
        if (!isShowing()) {
            show();
        }
    }
    public View getCustomView() {
        return customView;
    }
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    public void setOnClickListener(OnButtonClickListener listener){
        this.listener = listener;
    }
    @Override
    public void show() {
        // show() never calls super.show(), so the content lives in the separate Dialog field, and
        // each call builds a new view and Dialog.
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_new_user_notice, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        button = customView.findViewById(R.id.dialog_new_user_notice_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
    public  interface OnButtonClickListener{
        void OnLeftCilck();
    }
}
