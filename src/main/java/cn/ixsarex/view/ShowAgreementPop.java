/*
 * Shows an agreement reminder in a separate transparent Dialog inflated from
 * pop_agreement_reminder. Its title is R.string.reminder and its left button reads
 * R.string.exit_app. Two spans in the text open the registration and privacy agreements in
 * MyWebViewActivity. This AlertDialog subclass mainly holds the inner dialog, its views and the
 * caller's OnButtonClickListener. Both button handlers call the listener without a null check, so
 * setOnClickListener must be called before a button is tapped. dialogDismiss closes the inner
 * dialog from outside.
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
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.rights.sdk.rest.RestManager;

import com.taldavo.tsa.R;

public class ShowAgreementPop extends AlertDialog {

    View customView;
    Button rightButton;
    Button leftButton;
    TextView agreementText;
    TextView titleText;
    Dialog agreementDialog;
    private OnButtonClickListener listener;
    Context context;

    /**
     * Opens the registration agreement. The page URL is the RestManager base URL with
     * "agreement/registration" appended.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra("name", "用户注册与使用协议");
            intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl()+"agreement/registration");
            context.startActivity(intent);
        }
    };
    private View.OnClickListener clicTwokListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra("name", "隐私保护协议");
            intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl()+"agreement/privacy");
            context.startActivity(intent);
        }
    };

    public ShowAgreementPop(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void showAgreement() {
        // Each call inflates a fresh view and builds a new Dialog, overwriting customView,
        // agreementDialog and the view fields.
        customView = LayoutInflater.from(context).inflate(R.layout.pop_agreement_reminder, null); // 设置布局
        // 声明一个Dialog
        agreementDialog = new Dialog(context, R.style.shareDialog);
        agreementDialog.setContentView(customView);
        agreementDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        agreementDialog.setCanceledOnTouchOutside(true);
        // setCancelable(false) is called last, so Dialog's touch handling sees mCancelable false.
        // Neither the back key nor an outside touch closes the dialog; only the buttons or
        // dialogDismiss do.
        agreementDialog.setCancelable(false);
        agreementDialog.show();

        rightButton = (Button) customView.findViewById(R.id.tv_quxiao);
        leftButton = (Button) customView.findViewById(R.id.dissagree);
        agreementText=(TextView)customView.findViewById(R.id.tv_content);
        titleText=(TextView)customView.findViewById(R.id.tv_message);
        titleText.setText(context.getResources().getString(R.string.reminder));
        leftButton.setText(context.getResources().getString(R.string.exit_app));
        setReminderTextClick();
        // The right button notifies the listener first and then closes the dialog.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnRightCilck();
                if(agreementDialog!=null){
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
     *
     */
    private void setReminderTextClick() {
        //点击时高亮颜色设为透明
        agreementText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));

        SpannableString spannableString = new SpannableString("你需要同意《用户注册与使用协议》、《隐私保护协议》，如仍不同意，很遗憾我们将无法为你提供服务。");

        // Offsets count chars from zero. 5 to 16 covers 《用户注册与使用协议》 at indices 5 to 15. 17 to 25
        // covers 《隐私保护协议》 at 17 to 24, leaving the 、 at 16 unlinked. Editing the sentence requires
        // recomputing both ranges.
        spannableString.setSpan(new ShowAgreementPop.Clickable(clickListener), 5, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ShowAgreementPop.Clickable(clicTwokListener), 17, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(spannableString);
        // ClickableSpan taps only fire with LinkMovementMethod. The transparent highlight set
        // above stops a coloured block from appearing on press.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Forwards span taps to a View.OnClickListener and draws the linked text in a fixed blue.
     * updateDrawState does not call super, so the default link colour and underline are not
     * applied.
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

    /**
     * Null until showAgreement has run.
     */
    public View getCustomView() {
        return customView;
    }

    public void setOnClickListener(OnButtonClickListener listener) {

        this.listener = listener;

    }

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
