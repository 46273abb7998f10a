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
 * Tells the user that the privacy agreement was updated and asks for consent again. The
 * 《隐私保护协议》 in the text opens the agreement page. Left is disagree and right is agree; the
 * dialog stays open after either until dialogDismiss, so the caller can first send the consent.
 * Back and taps outside do not close it.
 */
public class PrivacyAgreementUpdateDialog extends Dialog {
    private static final String AGREEMENT = "《隐私保护协议》";

    private final Context context;
    private OnButtonClickListener listener;

    public PrivacyAgreementUpdateDialog(Context context) {
        super(context, R.style.shareDialog);
        this.context = context;
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_update_agreement, null);
        setContentView(customView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * context.getResources().getDisplayMetrics().density);
        customView.findViewById(R.id.dialog_update_root).setBackground(background);

        TextView titleText = customView.findViewById(R.id.dialog_update_title);
        titleText.setText("隐私保护协议更新");
        TextView contentText = customView.findViewById(R.id.dialog_update_content);
        setAgreementText(contentText);

        Button leftButton = customView.findViewById(R.id.dialog_update_left);
        Button rightButton = customView.findViewById(R.id.dialog_update_right);
        leftButton.setText("不同意");
        rightButton.setText("同意");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnLeftCilck();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnRightCilck();
                }
            }
        });
    }

    private void setAgreementText(TextView contentText) {
        String text = "我们更新了" + AGREEMENT + "。请你仔细阅读更新后的" + AGREEMENT
                + "，了解我们如何收集、使用和保护你的个人信息。点击“同意”即表示你已阅读并同意更新后的协议；如不同意，很遗憾我们将无法继续为你提供服务。";
        SpannableString spannable = new SpannableString(text);
        for (int start = text.indexOf(AGREEMENT); start >= 0; start = text.indexOf(AGREEMENT, start + 1)) {
            spannable.setSpan(new AgreementLink(), start, start + AGREEMENT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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

    public void setOnClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {

        void OnLeftCilck();

        void OnRightCilck();

    }

    private class AgreementLink extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra("name", "隐私保护协议");
            intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy");
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only recoloured, without the default underline.
            ds.setColor(Color.parseColor("#3988fe"));
        }
    }
}
