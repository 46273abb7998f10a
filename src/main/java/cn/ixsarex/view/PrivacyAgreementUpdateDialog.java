package cn.ixsarex.view;

import android.content.Context;

/**
 * The privacy agreement was updated: 不同意 declines, 同意 consents.
 */
public class PrivacyAgreementUpdateDialog extends AgreementUpdateDialog {
    private OnButtonClickListener listener;

    public PrivacyAgreementUpdateDialog(Context context) {
        super(context, "隐私保护协议", "agreement/privacy",
                "我们更新了《隐私保护协议》。请你仔细阅读更新后的《隐私保护协议》，了解我们如何收集、使用和保护你的个人信息。"
                        + "点击“同意”即表示你已阅读并同意更新后的协议；如不同意，很遗憾我们将无法继续为你提供服务。",
                "不同意", "同意");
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
