/*
 * Bottom-anchored dialog that shares either a local image or a titled link through ShareSDK to
 * WeChat, WeChat Moments, QZone, QQ or Weibo. Each constructor initialises MobSDK and fills a
 * different set of share fields. onCreate lays out the full-width sheet and routes item taps to
 * onClick. onClick closes the sheet, maps the tapped view to a platform name and passes it to
 * sharePlatform. sharePlatform checks that the platform's client app is installed. It then sends
 * mImagePath through OnekeyShare, or builds ShareParams from title, contentText, url and headurl
 * when there is no image path. The wait-dialog helpers post show and hide calls for the supplied
 * LoadingAlertDialog to the UI thread.
 */
package cn.ixsarex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.ixsarex.utils.ToastUtil;

import com.lzy.okgo.utils.HttpUtils;
import com.mob.MobSDK;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDialog extends Dialog implements
        View.OnClickListener, PlatformActionListener {
    private Context context;
    private LinearLayout weixin, weixinmoments, qzone, qq;
    private Button cancle;
    /**
     * A non-empty value selects the OnekeyShare image branch in sharePlatform. Null or empty
     * selects link sharing.
     */
    private String mImagePath;
    private LoadingAlertDialog pd = null;
    private String title, url, mDimensionCode, contentText, headurl;
    ArrayList<String> dimensionCodeList;

    /**
     * Image-sharing constructor; title, url, contentText and headurl stay null.
     */
    public ShareDialog(Context mContext, int theme, String mImagePath, LoadingAlertDialog pd) {
        super(mContext, theme);
        MobSDK.init(mContext);
        this.context = mContext;
        this.mImagePath = mImagePath;
        this.pd = pd;
    }

    /**
     * Link constructor without a cover image, so sharePlatform uses the built-in default image
     * URL.
     */
    public ShareDialog(Context mContext, int theme, String url, String title, String contentText, LoadingAlertDialog pd) {
        super(mContext, theme);
        MobSDK.init(mContext);
        this.context = mContext;
        this.url = url;
        this.title = title;
        this.contentText = contentText;
        this.pd = pd;
    }

    /**
     * Link constructor with headurl, which becomes the share image whenever it is non-empty.
     */
    public ShareDialog(Context mContext, int theme, String url, String title, String contentText, String headurl, LoadingAlertDialog pd) {
        super(mContext, theme);
        MobSDK.init(mContext);
        this.context = mContext;
        this.url = url;
        this.title = title;
        this.contentText = contentText;
        this.headurl = headurl;
        this.pd = pd;
    }


    /**
     * Stores only the dimension code and its list; no other share field is set here.
     */
    public ShareDialog(Context mContext, int theme, String mDimensionCode, ArrayList<String> dimensionCoders, LoadingAlertDialog pd) {
        super(mContext, theme);
        MobSDK.init(mContext);
        this.context = mContext;
        this.mDimensionCode = mDimensionCode;
        this.dimensionCodeList = dimensionCoders;
        this.pd = pd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_win_share);

        // 设置显示位置
        Window window = getWindow();
        // The context passed to a constructor must be an Activity, or this cast throws
        // ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Screen width in pixels plus BOTTOM gravity make the sheet span the bottom edge. The 0.3
        // dim amount only takes effect through the FLAG_DIM_BEHIND flag added below.
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        p.dimAmount = 0.3f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(p);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 初始化控件
        weixin = findViewById(R.id.weixin);
        weixinmoments = findViewById(R.id.weixinmoments);
        qzone = findViewById(R.id.qzone);
        qq = findViewById(R.id.QQ);
        cancle = findViewById(R.id.cancle);

        // 初始化控件点击事件监听
        cancle.setOnClickListener(this);
        weixin.setOnClickListener(this);
        weixinmoments.setOnClickListener(this);
        qzone.setOnClickListener(this);
        qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String platformStr = null;
        // Dismissing before the switch closes the sheet on every tap, including cancel. The second
        // dismiss in the cancel case has no further effect.
        dismiss();
        switch (v.getId()) {
            case R.id.weixin:
                platformStr = Wechat.NAME;
                break;
            case R.id.weixinmoments:
                platformStr = WechatMoments.NAME;
                break;
            case R.id.weibo:
                platformStr = SinaWeibo.NAME;
                break;
            case R.id.qzone:
                platformStr = QZone.NAME;
                break;
            case R.id.QQ:
                platformStr = QQ.NAME;
                break;
            case R.id.cancle:
                dismiss();
                break;
        }
        // Stays null for cancel and for ids not listed, so nothing is shared.
        if (platformStr != null) {
            sharePlatform(platformStr);
        }
    }

    private void sharePlatform(String name) {
        Platform plat = ShareSDK.getPlatform(name);
        // These flags group the platforms. WeChat and Moments share one set of parameters, QZone
        // and QQ share another, and Weibo carries its link inside the text.
        boolean weChatShare = Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name);
        boolean qq = QZone.NAME.equals(name) || cn.sharesdk.tencent.qq.QQ.NAME.equals(name);
        boolean weibo = SinaWeibo.NAME.equals(name);
        // If the client app is missing, a recognised platform shows a toast and the method stops.
        // No share is attempted in either case.
        if (!plat.isClientValid()) {        // 判断用户是否已安装客户端
            String toastMessage = null;
            if (weChatShare) {
                toastMessage = "您没有安装微信客户端";
            } else if (qq) {
                toastMessage = "您还未安装手机QQ";
            } else if (weibo) {
                toastMessage = "您没有安装新浪微博";
            } else {
                return;
            }
            ToastUtil.ShowDialog(context, toastMessage);
            return;
        }

        if (TextUtils.isEmpty(mImagePath)) {
            Platform.ShareParams sp = new Platform.ShareParams();        // 设置ShareParams的基本参数
            // For WeChat and QQ groups, the text falls back to title when contentText is empty.
            // The image falls back to the default URL when headurl is empty.
            if (weChatShare || qq) {
                sp.setTitle(title);
                sp.setImageUrl(TextUtils.isEmpty(headurl) ? "http://share-images.example/%E8%B6%85%E4%BA%BA2-01.png" : headurl);
                sp.setText(TextUtils.isEmpty(contentText) ? title : contentText);
            } else if (weibo) {
                // Example: title "A" and url "u" give the text "A，详情：u".
                sp.setText(title + "，详情：" + url);
                sp.setImageUrl(TextUtils.isEmpty(headurl) ? "http://share-images.example/%E8%B6%85%E4%BA%BA2-01.png" : headurl);
            } else {
                return;
            }
            // The url check runs after the parameters are built, so an empty url shows a toast and
            // shares nothing. WeChat takes the link through setUrl, while QQ and QZone take it
            // through setTitleUrl and setSiteUrl.
            if (TextUtils.isEmpty(url)) {
                ToastUtil.ShowDialog(context, "分享内容不能为空，请重新打开");
                return;
            } else if (weChatShare) {
                sp.setUrl(url);
            } else if (qq) {
                sp.setTitleUrl(url);
                sp.setSiteUrl(url);
            }
            if (weChatShare) {
                // SHARE_WEBPAGE makes WeChat send a link card built from the title, text, image
                // and url.
                sp.setShareType(Platform.SHARE_WEBPAGE);
            }
            // Share results are reported to this dialog's onComplete, onError and onCancel.
            plat.setPlatformActionListener(this);         // 设置分享事件回调接口
            plat.share(sp);                     // 执行图文分享
        } else {
            // Image branch: OnekeyShare is pointed at the chosen platform, given the local file
            // path, and reports back to this dialog.
            OnekeyShare oks = new OnekeyShare();
            oks.setPlatform(plat.getName());
            oks.disableSSOWhenAuthorize();              // 关闭sso授权
            oks.setImagePath(mImagePath);              // 设置分享图片路径，分享时自动处理
            oks.setCallback(this);
            oks.show(context);                         // 启动分享GUI
        }
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    /**
     * 显示等待框
     */
    public void showWaitDialog() {
        // pd must be non-null here. The show runs only when pd is not already visible, and it is
        // posted to the UI thread so callers on a background thread can use this method.
        if (!pd.dialogshowing()) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.show();
                }
            });
        }
    }

    /**
     * 隐藏等待框
     */
    public void dismissWaitDialog() {
        // Null-checked, and posts the hide to the UI thread only while the wait dialog is showing.
        if (pd != null && pd.dialogshowing()) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.dialogdimss();
                }
            });
        }
    }
}
