/*
 * Shows a two-button confirmation popup with a caller-supplied title, message and button labels,
 * and reports only the confirm tap to a listener. show() is overridden to build and display a
 * separate Dialog from a layout instead of this AlertDialog's own window. Because of that, the
 * background change in onStart never reaches what the user sees. setOnClickListener must be called
 * before the confirm button is tapped.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldavo.tsa.R;

public class ShowCoustomDialog extends AlertDialog {

    Context context;
    View customView;

    String title;       //标题
    String message;     //内容
    String cancelText;  //取消按钮
    String confirmText; //确认按钮

    TextView titleView;
    TextView messageView;
    Button cancelButton;
    Button confirmButton;

    Dialog dialog;

    private OnButtonClickListener listener;

    public ShowCoustomDialog(Context context, String title, String message,
                             String cancelText, String confirmText) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public View getCustomView() {
        return customView;
    }

    public void setOnClickListener(ShowCoustomDialog.OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        /**
         * Invoked when the confirm button is tapped; the cancel button dismisses without calling
         * anything.
         */
        void OnLeftCilck();
    }

    @Override
    public void show() {
        // Each call inflates a new view and creates a new Dialog, replacing the fields set by any
        // earlier call.
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_fragment_alert_dialog, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps are ignored, but setCancelable is left untouched, so the back key can still
        // close the popup without any callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        messageView = customView.findViewById(R.id.description_text_view);
        titleView = customView.findViewById(R.id.title_text_view);
        cancelButton = customView.findViewById(R.id.cancel_button);
        confirmButton = customView.findViewById(R.id.confirm_button);

        titleView.setText(title);
        messageView.setText(message);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, before dismiss, so one must be set
                // first and it runs while the popup is still showing.
                listener.OnLeftCilck();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
