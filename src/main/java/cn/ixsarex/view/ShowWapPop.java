package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.ixsarex.utils.SPUtils;

import com.taldavo.tsa.R;

/**
 * WAPDAILOGISSHOW is set to true once the dialog is shown in the constructor. The cancel
 * image handler and the dialog's dismiss listener set it back to false.
 */
public class ShowWapPop extends AlertDialog {
    Context context;
    View customView;
    Dialog dialog;
    ImageView cancelImage;
    private OnButtonClickListener listener;

    public ShowWapPop(Context context) {
        super(context);
        this.context = context;
        if (!isShowing()) {
            show();
            SPUtils.put(ShowWapPop.this.context, "WAPDAILOGISSHOW", true);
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
        this.listener = listener;
    }

    @Override
    public void show() {
        customView = LayoutInflater.from(context).inflate(R.layout.wap_dailog, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps are ignored, but cancelable is left at its default, so the back key still
        // closes the dialog; the dismiss listener resets the flag in that case.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SPUtils.put(ShowWapPop.this.context, "WAPDAILOGISSHOW", false);
            }
        });
        dialog.show();
        cancelImage = customView.findViewById(R.id.wap_dialogimagecancel);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the flag is cleared, so the flag reads false once
                // it is gone.
                SPUtils.put(ShowWapPop.this.context, "WAPDAILOGISSHOW", false);
            }
        });

    }

    public interface OnButtonClickListener {
        void OnLeftCilck();
    }
}
