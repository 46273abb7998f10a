/*
 * Displays a full-screen, non-cancelable novice guide in a separate Dialog and records under the
 * shared-preference key SHOWNOVICEGUIDE that it has been shown. The constructor runs the
 * overridden show() and then writes the flag. show() inflates the guide, opens it, stretches its
 * window to match the parent, and routes taps to the listener: a tap anywhere on the content goes
 * to OnNextCilck, the skip button to OnskipCilck. Callers close it through DismissMethod.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.ixsarex.utils.SPUtils;

import com.taldavo.tsa.R;

public class ShowNoviceGuidePop extends AlertDialog {
    Context context;
    View contentView;
    Dialog dialog;
    Button skipButton;
    WindowManager.LayoutParams layoutParams;
    private OnButtonClickListener listener;

    public ShowNoviceGuidePop(Context context) {
        super(context);
        this.context = context;
        if (!isShowing()) {
            show();
        }
        // The flag is written right after showing, before any tap, so it is true even if the user
        // never advances or skips.
        SPUtils.put(ShowNoviceGuidePop.this.context, "SHOWNOVICEGUIDE", true);
    }
    /**
     * Called after dialog.show(); it overwrites only width and height in the window's existing
     * attributes and keeps the rest.
     */
    private void setPromptWin(Dialog mDialog) {
        layoutParams = mDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(layoutParams);
    }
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
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_shownoviceguidepop, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        setPromptWin(dialog);
        skipButton = contentView.findViewById(R.id.button_shownoviceguide);
        // The listener field is read at tap time, so a listener set after the constructor has
        // shown the guide is still used; setOnClickListener must have been called before the first
        // tap.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnNextCilck();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnskipCilck();
            }
        });
    }

    public interface OnButtonClickListener {
        void OnNextCilck();
        void OnskipCilck();
    }
}
