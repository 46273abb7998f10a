package cn.ixsarex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldavo.tsa.R;

public class AndroidUtils {

    /**
     * Confirmation dialog on the given layout, which holds the views alert_title, alert_content,
     * dialog_confirm and dialog_cancel. Both buttons close the dialog; confirm then runs
     * onConfirm. The dialog is returned unshown.
     */
    public static Dialog buildDialog(Context context, int layoutRes, String title, String content,
                                     final View.OnClickListener onConfirm) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        TextView titleText = dialog.findViewById(R.id.alert_title);
        if (titleText != null) {
            titleText.setText(title);
        }
        TextView contentText = dialog.findViewById(R.id.alert_content);
        if (contentText != null) {
            contentText.setText(content);
        }
        View confirm = dialog.findViewById(R.id.dialog_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onConfirm != null) {
                        onConfirm.onClick(v);
                    }
                }
            });
        }
        View cancel = dialog.findViewById(R.id.dialog_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        return dialog;
    }
}
