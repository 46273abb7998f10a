package cn.ixsarex.view;

import android.content.Context;

/**
 * The registration and use agreement was updated. The button labels are given by the caller
 * (disagree/agree or cancel/confirm); left declines and right consents.
 */
public class RegisterAgreementUpdateDialog extends AgreementUpdateDialog {
    private OnButtonClickListener listener;

    /**
     * @param leftText  label of the declining button
     * @param rightText label of the consenting button
     */
    public RegisterAgreementUpdateDialog(Context context, String leftText, String rightText) {
        super(context, "用户注册与使用协议", "agreement/registration",
                "我们更新了《用户注册与使用协议》。请你仔细阅读更新后的《用户注册与使用协议》，了解你使用我们服务时的权利和义务。"
                        + "确认即表示你已阅读并同意更新后的协议。",
                leftText, rightText);
    }

    @Override
    void onLeft() {
        if (listener != null) {
            listener.OnLeftCilck();
        }
    }

    @Override
    void onRight() {
        if (listener != null) {
            listener.OnRightCilck();
        }
    }

    public void setOnClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {

        void OnLeftCilck();

        void OnRightCilck();

    }
}
