package cn.ixsarex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.rights.sdk.rest.RestManager;

import com.taldavo.tsa.R;

/**
 * Tells the user that an agreement was updated and asks for consent again. The agreement's name in
 * the text opens its page. Left declines and right consents; the dialog stays open after either
 * until dialogDismiss, so the caller can first send the consent. Back and taps outside do not close
 * it. PrivacyAgreementUpdateDialog and RegisterAgreementUpdateDialog say which agreement.
 */
abstract class AgreementUpdateDialog extends Dialog {

    private final Context context;
    private final String agreement;
    private final String pageName;
    private final String pagePath;

    /**
     * @param pageName  the agreement page's title, e.g. 隐私保护协议
     * @param pagePath  its path under the user centre, e.g. agreement/privacy
     * @param text      the message, in which each 《pageName》 becomes a link
     */
    AgreementUpdateDialog(Context context, String pageName, String pagePath, String text, String leftText, String rightText) {
        super(context, R.style.shareDialog);
        this.context = context;
        this.agreement = "《" + pageName + "》";
        this.pageName = pageName;
        this.pagePath = pagePath;
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_update_agreement, null);
        setContentView(customView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * context.getResources().getDisplayMetrics().density);
        customView.findViewById(R.id.dialog_update_root).setBackground(background);

        TextView titleText = customView.findViewById(R.id.dialog_update_title);
        titleText.setText(pageName + "更新");
        TextView contentText = customView.findViewById(R.id.dialog_update_content);
        setAgreementText(contentText, text);

        Button leftButton = customView.findViewById(R.id.dialog_update_left);
        Button rightButton = customView.findViewById(R.id.dialog_update_right);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        leftButton.setOnClickListener(view -> onLeft());
        rightButton.setOnClickListener(view -> onRight());
    }

    abstract void onLeft();

    abstract void onRight();

    private void setAgreementText(TextView contentText, String text) {
        SpannableString spannable = new SpannableString(text);
        for (int start = text.indexOf(agreement); start >= 0; start = text.indexOf(agreement, start + 1)) {
            spannable.setSpan(new AgreementLink(), start, start + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentText.setHighlightColor(Color.TRANSPARENT);
        contentText.setText(spannable);
        // Without LinkMovementMethod the spans draw but taps do not reach them.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the dialog at 80% of the screen width; does nothing while it is already showing.
     */
    public void DialogShow() {
        if (isShowing()) {
            return;
        }
        show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dialogDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    private class AgreementLink extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra("name", pageName);
            intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + pagePath);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only recoloured, without the default underline.
            ds.setColor(Color.parseColor("#3988fe"));
        }
    }
}
