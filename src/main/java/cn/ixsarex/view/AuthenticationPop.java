/*
 * Shows an authentication-result popup. The constructor stores the status, message and button text
 * and then calls show() at once. show() inflates R.layout.autherntication_pop into a separate
 * Dialog with the shareDialog style. A status of exactly "success" reveals the success layout, and
 * any other status reveals the failure layout with its message and button text. Both buttons close
 * the inner dialog and then call the listener, so setOnClickListener must be called before the
 * user taps.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldavo.tsa.R;

public class AuthenticationPop extends AlertDialog {
    Context context;
    RelativeLayout failLayout,successLayout;
    View customView;
    Dialog dialog;
    Button sureButton,changeButton;
    String message,status,buttonText;
    TextView  messageView;


    private OnButtonClickListener onButtonClickListener;
    /**
     * All three fields are assigned before show() runs because show() reads them, so the popup
     * appears as soon as the object is constructed.
     */
    public AuthenticationPop(Context context, String status, String message,String buttonText) {
        super(context);
        this.context = context;
        this.message = message;
        this.status = status;
        this.buttonText=buttonText;
        // isShowing() reports this AlertDialog's own state, not the state of the inner Dialog that
        // show() displays.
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

    public void setOnClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    @Override
    public void show() {
        // Each call inflates a fresh view and creates a new Dialog, replacing the references held
        // in the fields.
        customView = LayoutInflater.from(context).inflate(R.layout.autherntication_pop, null);

        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the popup do not close it, so the buttons are the intended way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        failLayout= customView.findViewById(R.id.rl_fail);
        successLayout= customView.findViewById(R.id.rl_success);
        messageView = customView.findViewById(R.id.text);
        sureButton = customView.findViewById(R.id.btn_sure);
        changeButton = customView.findViewById(R.id.btn_change);

        // The comparison is case-sensitive and needs a non-null status, e.g. "Success" shows the
        // failure layout.
        if (status.equals("success")){
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
        }else {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            // A null or empty message falls back to the fixed failure text.
            if (TextUtils.isEmpty(message)){
                messageView.setText("认证失败");
            }else {
                messageView.setText(message);
            }
            // buttonText is applied only on the failure layout.
            changeButton.setText(buttonText);
        }
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener runs with the popup
                // already closed.
                dialog.dismiss();
                onButtonClickListener.OnLeftCilck();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onButtonClickListener.OnLeftCilck();
            }
        });

    }

    public interface OnButtonClickListener {
        void OnLeftCilck();

    }

}
