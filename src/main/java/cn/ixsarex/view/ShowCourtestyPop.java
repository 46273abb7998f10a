/*
 * Shows a popup holding a share code and, when Share is tapped, copies that code to the clipboard
 * and opens the WeChat launcher screen so the user can paste it there. The constructor only
 * initialises MobSDK and stores the code. showCouresty must then be called: it builds and shows a
 * separate Dialog from a layout, binds its views and wires the Share and close handlers. The
 * dialog field is set only by showCouresty, so dialogDismiss and the close row act on whatever
 * dialog that call created.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.ixsarex.utils.ToastUtil;

import com.mob.MobSDK;
import com.taldavo.tsa.R;

public class ShowCourtestyPop extends AlertDialog {

    Context context;
    View customView;

    TextView courtesyText;
    RelativeLayout closeLayout;
    Button shareButton;

    String courtesyCode;

    Dialog dialog;

    public ShowCourtestyPop(Context context, String code) {
        super(context);
        // Initialised up front because the Share handler later asks ShareSDK for the Wechat
        // platform.
        MobSDK.init(context);
        this.context = context;
        this.courtesyCode = code;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This only styles this AlertDialog's own window, which showCouresty never shows; the
        // visible popup gets its transparent background inside showCouresty.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Views are looked up on the inflated view after show(), so the view fields stay null until
     * this runs. Each call inflates a fresh view and replaces dialog, so dialogDismiss reaches
     * only the latest popup.
     */
    public void showCouresty() {
        customView = LayoutInflater.from(context).inflate(R.layout.pop_courtesty, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Unlike the other dialogs in this package, a tap outside closes this popup.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        shareButton = customView.findViewById(R.id.btn_share);
        courtesyText = customView.findViewById(R.id.pop_courtesty_tv);
        closeLayout = customView.findViewById(R.id.pop_courtesty_close);

        courtesyText.setText(courtesyCode);

        //分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the client check, so it is gone whichever branch
                // below runs.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // The answer arrives through the callback rather than as a return value; o being
                // false means no client is installed.
                wechat.isClientValid(new ShareSDKCallback<Boolean>() {
                    @Override
                    public void onCallback(Boolean o) {
                        if (!o) {   // 判断微信客户端是否安装
                            ToastUtil.ShowDialog(context, "您没有安装微信客户端");
                        } else {
                            // One catch covers both the clipboard write and the launch, so a
                            // failure in either step shows the same message, even when the code
                            // was already copied.
                            try {
                                // 获取系统剪贴板
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建一个剪贴数据集包含一个普通文本数据条目（需要复制的数据）
                                ClipData clipData = ClipData.newPlainText("simple_text", courtesyCode);
                                // 把数据集设置（复制）到剪贴板
                                clipboard.setPrimaryClip(clipData);

                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // Required because context may not be an Activity, and starting an
                                // activity from a non-Activity context without this flag throws.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.ShowDialog("复制分享口令失败");
                            }
                        }
                    }
                });
            }
        });

        closeLayout.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        dialogDismiss();
    }


    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public View getCustomView() {
        return customView;
    }
}
