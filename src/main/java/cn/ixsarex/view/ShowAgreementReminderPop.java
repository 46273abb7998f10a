/*
 * Shows the agreement-consent reminder in a separate transparent Dialog inflated from
 * pop_agreement_reminder. Its title is R.string.agree_title and its left button reads
 * R.string.disagree. Two spans in a longer consent sentence open the registration and privacy
 * agreements in MyWebViewActivity. Otherwise it works like ShowAgreementPop: this AlertDialog
 * subclass holds the inner dialog and the caller's listener. setOnClickListener must precede any
 * button tap, and dialogDismiss closes the inner dialog.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.rights.sdk.rest.RestManager;

import com.taldavo.tsa.R;

public class ShowAgreementReminderPop extends AlertDialog {

    View customView;
    Button rightButton;
    Button leftButton;
    TextView agreementText;
    TextView titleText;
    Dialog agreementDialog;
    private OnButtonClickListener listener;
    Context context;

    /**
     * Opens the registration agreement at the RestManager base URL plus "agreement/registration".
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra("name", "用户注册与使用协议");
            intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/registration");
            context.startActivity(intent);
        }
    };
    /**
     * Opens the privacy agreement at the RestManager base URL plus "agreement/privacy".
     */
    private View.OnClickListener clicTwokListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra("name", "隐私保护协议");
            intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy");
            context.startActivity(intent);
        }
    };

    public ShowAgreementReminderPop(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void showAgreement() {
        // Each call builds a new view and Dialog, replacing the previous references.
        customView = LayoutInflater.from(context).inflate(R.layout.pop_agreement_reminder, null); // 设置布局
        // 声明一个Dialog
        agreementDialog = new Dialog(context, R.style.shareDialog);
        agreementDialog.setContentView(customView);
        agreementDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        agreementDialog.setCanceledOnTouchOutside(true);
        // Called after setCanceledOnTouchOutside, so back presses and outside touches leave the
        // dialog open; only the buttons or dialogDismiss close it.
        agreementDialog.setCancelable(false);
        agreementDialog.show();

        rightButton = (Button) customView.findViewById(R.id.tv_quxiao);
        leftButton = (Button) customView.findViewById(R.id.dissagree);
        agreementText = (TextView) customView.findViewById(R.id.tv_content);
        titleText = (TextView) customView.findViewById(R.id.tv_message);
        titleText.setText(context.getResources().getString(R.string.agree_title));
        leftButton.setText(context.getResources().getString(R.string.disagree));
        // settextclick later replaces this with LinkMovementMethod. That method extends
        // ScrollingMovementMethod, so the text still scrolls and the links become tappable.
        agreementText.setMovementMethod(ScrollingMovementMethod.getInstance());
        settextclick();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener must already be set via setOnClickListener, or this call throws
                // NullPointerException.
                listener.OnRightCilck();
                if (agreementDialog != null) {
                    agreementDialog.dismiss();
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnLeftCilck();
                agreementDialog.dismiss();
            }
        });
    }

    /**
     * 给《用户注册与使用协议》、《隐私保护协议》设置字体颜色和点击事件
     */
    private void settextclick() {
        //点击时高亮颜色设为透明
        agreementText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        SpannableString spannableString = new SpannableString("请你务必审慎阅读、并充分理解《用户注册与使用协议》、《隐私保护协议》的各条款，在查看协议后点击“同意并继续”按钮开始使用我们的服务。");
        // Offsets are zero-based char indices. 14 to 25 covers 《用户注册与使用协议》 at indices 14 to 24. 26
        // to 34 covers 《隐私保护协议》 at 26 to 33, with the 、 at 25 left plain. Any change to the
        // sentence moves these ranges.
        spannableString.setSpan(new ShowAgreementReminderPop.Clickable(clickListener), 14, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ShowAgreementReminderPop.Clickable(clicTwokListener), 26, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(spannableString);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Forwards span taps to the given listener and colours the span blue. Because updateDrawState
     * skips super, no underline or default link colour is drawn.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写父类updateDrawState方法  我们可以给TextView设置字体颜色,背景颜色等等
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#3988fe"));
        }
    }

    public View getCustomView() {
        return customView;
    }

    public void setOnClickListener(OnButtonClickListener listener) {

        this.listener = listener;

    }

    /**
     * Safe to call before showAgreement, since a null dialog is skipped.
     */
    public void dialogDismiss() {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
    }

    public interface OnButtonClickListener {

        void OnLeftCilck();

        void OnRightCilck();

    }
}
