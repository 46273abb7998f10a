/*
 * Bottom-anchored share sheet showing a Banner whose page 0 stands for a generated poster image
 * and any other page for a web link, with buttons for several ShareSDK platforms and a save-poster
 * button. onClick routes each press by currentPage: on the poster page greatePoster draws the
 * cached base64 QR code onto a background, then saves it or passes its path on; on the link page
 * sharePlatform checks the client app and shareMethod builds the share. When qrCodeBase64 or url
 * is still unknown, getData fetches them first and then resumes the same route. Fields
 * qrCodeBase64, url, mImagePath, currentPage and the is*Share flags carry state between these
 * steps, and every ShareSDK outcome dismisses the dialog.
 */
package cn.ixsarex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.ixsarex.activity.BaseActivity;
import cn.ixsarex.adapter.ImageAdapter;
import cn.ixsarex.bean.DataBean;
import cn.ixsarex.utils.ScreenUtil;
import cn.ixsarex.utils.SimpleUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.utils.HttpUtils;
import com.mob.MobSDK;
import com.taldavo.tsa.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Acts as its own click listener for the buttons and as the PlatformActionListener for both direct
 * Platform.share calls and OnekeyShare, so one instance handles input and share results.
 */
public class ShareViewPagerDialog extends Dialog implements View.OnClickListener, PlatformActionListener {
    Banner banner;
    private Context context;
    private LinearLayout weixin;
    private LinearLayout weixinmoments;
    private LinearLayout qzone;
    private LinearLayout weibo;
    private LinearLayout qq;
    private LinearLayout down_image;
    private RelativeLayout btnCancel;
    /**
     * Loading dialog supplied by the caller; only showWaitDialog and dismissWaitDialog use it.
     */
    private LoadingAlertDialog pd = null;
    /**
     * Local path of the image OnekeyShare sends on the poster page; greatePoster replaces the
     * constructor value before each poster share.
     */
    private String mImagePath;
    /**
     * Link shared on page 1; getData overwrites it only when the response carries a non-empty url,
     * and onClick skips the fetch once it is non-empty.
     */
    private String url;
    private String title;
    TextView shareModeText;
    private String contentText;
    private String headurl;
    private String mDimensionCode;
    /**
     * Base64 QR image from getData, kept for the dialog's lifetime so later poster clicks draw
     * without another request.
     */
    String qrCodeBase64;
    /**
     * Set by sharePlatform for the chosen platform before shareMethod reads them; Wechat and
     * WechatMoments share one flag, as do QZone and QQ.
     */
    boolean isWechatShare;
    boolean isQqShare;
    boolean isWeiboShare;
    RelativeLayout posterLayout;
    /**
     * Banner page in view, updated by the page listener; onClick sends 0 to the poster flow and 1
     * to the link flow.
     */
    int currentPage = 0;
    /**
     * Ends in a separator so file names can be appended directly, as greatePoster does with
     * Share.jpg.
     */
    String cacheDir;

    /**
     * Poster-image variant that stores the path OnekeyShare would send. Every constructor computes
     * cacheDir and calls MobSDK.init before any share call can happen.
     */
    public ShareViewPagerDialog(Context context, int theme, String mImagePath, LoadingAlertDialog pd) {
        super(context, theme);
        cacheDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + "tsa" + File.separator + "cache" + File.separator;
        MobSDK.init(context);
        this.context = context;
        this.mImagePath = mImagePath;
        this.pd = pd;
    }

    /**
     * Link variant; title and contentText are overwritten with resource strings when shareMethod
     * runs on page 1.
     */
    public ShareViewPagerDialog(Context context, int theme, String url, String title, String contentText, LoadingAlertDialog pd) {
        super(context, theme);
        cacheDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + "tsa" + File.separator + "cache" + File.separator;
        MobSDK.init(context);
        this.context = context;
        this.url = url;
        this.title = title;
        this.contentText = contentText;
        this.pd = pd;
    }



    /**
     * Adds headurl, which shareMethod uses as the thumbnail image URL in place of the fixed
     * default when it is non-empty.
     */
    public ShareViewPagerDialog(Context context, int theme, String url, String title, String contentText, String headurl, LoadingAlertDialog pd) {
        super(context, theme);
        cacheDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + "tsa" + File.separator + "cache" + File.separator;
        MobSDK.init(context);
        this.context = context;
        this.url = url;
        this.title = title;
        this.contentText = contentText;
        this.headurl = headurl;
        this.pd = pd;
    }

    /**
     * Variant that records mDimensionCode alongside the context and loading dialog.
     */
    public ShareViewPagerDialog(Context context, int theme, String mDimensionCode, ArrayList<String> imageList, LoadingAlertDialog pd) {
        super(context, theme);
        cacheDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + "tsa" + File.separator + "cache" + File.separator;
        MobSDK.init(context);
        this.context = context;
        this.mDimensionCode = mDimensionCode;
        this.pd = pd;
    }

    // Fetches the poster QR code and share url, then continues with the poster or the link share
    private void getData(final String shareMode, final String platFormName) {
        // The request body is a sorted map with the single entry type=0, posted to the
        // promote/search path through BaseActivity.RequestPostTwoUrl, which reports back through
        // the CallBack.
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("type", "0");
        BaseActivity.RequestPostTwoUrl(context, "https://mobile.example/rights/", map, "promote/search", new BaseActivity.CallBack() {
            @Override
            public void onError(String result) {
                String s = "错误" + result;
                // Failure only shows the poster error string followed by the raw result; no share
                // continues.
                ToastUtil.ShowDialog(context.getResources().getString(R.string.share_viewpager_app_poster) + "错误" + result);
            }

            @Override
            public void onSuccess(String result) {
                String json = "正确" + result;
                JSONObject data = JSON.parseObject(result);
                // Response code 7000 marks success; any other code shows the server message or,
                // when that is empty, the generic poster error.
                if (data.getString("code").equals("7000")) {
                    JSONObject jsonObject = JSON.parseObject(data.getString("data"));
                    // Each field is assigned only when non-empty, so a response missing one keeps
                    // any value from an earlier call.
                    if (!TextUtils.isEmpty(jsonObject.getString("qrCodeBase64"))) {
                        qrCodeBase64 = jsonObject.getString("qrCodeBase64");
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("url"))) {
                        url = jsonObject.getString("url");
                    }
                    // In the downPoster mode platFormName is forwarded to greatePoster, which
                    // saves the poster only when that name is itself downPoster and otherwise
                    // shares it. Example: getData(downPoster, Wechat.NAME) draws the poster and
                    // shares it to Wechat.
                    if (shareMode.equals("downPoster")) {
                        greatePoster(platFormName);
                    } else {
                        sharePlatform(platFormName);
                    }
                } else {
                    ToastUtil.ShowDialog(TextUtils.isEmpty(data.getString("message")) ?
                            context.getResources().getString(R.string.share_viewpager_app_poster) : data.getString("message"));
                }
            }
        });
    }

    /**
     * The background resource is drawn at its own size onto a new ARGB_8888 bitmap and the decoded
     * QR code is drawn over it. shareMode is either a ShareSDK platform name or the downPoster
     * sentinel. Any exception, including a bad base64 string, ends in the generic poster error
     * message.
     */
    private void greatePoster(String shareMode) {
        try {
            Bitmap bitmap = Tools.getBitmap(context, R.mipmap.share_app_poster_bg);
            byte[] decodedString = Base64.decode(qrCodeBase64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
            // QR code goes into the lower left corner of the poster background
            canvas.drawBitmap(decodedByte, 25, bitmap.getHeight() - 200, null);
            canvas.save();
            canvas.restore();
            String imageName = "";
            boolean flag;
            // Saving for download gets a timestamped name and passes true to saveBitmap, while
            // sharing reuses the fixed name Share.jpg with false.
            if (shareMode.equals("downPoster")) {
                imageName = "Share" + System.currentTimeMillis() + ".jpg";
                flag = SimpleUtils.saveBitmap(context, newBitmap, imageName, true);
            } else {
                flag = SimpleUtils.saveBitmap(context, newBitmap, "Share.jpg", false);
            }
            if (flag) {
                if (!shareMode.equals("downPoster")) {
                    // mImagePath must be set before sharePlatform, because shareMethod hands it to
                    // OnekeyShare on the poster page.
                    mImagePath = cacheDir + "Share.jpg";
                    sharePlatform(shareMode);
                } else {
                    Tools.deleteFile(cacheDir + imageName);
                    ToastUtil.ShowDialog(context, context.getResources().getString(R.string.share_down_camera));
                }
            } else {
                ToastUtil.ShowDialog(context, context.getResources().getString(R.string.share_viewpager_app_poster));
            }
        } catch (Exception e) {
            ToastUtil.ShowDialog(context, context.getResources().getString(R.string.share_viewpager_app_poster));
        }
    }

    /**
     * Runs once the platform's client is confirmed. On page 1 it fills Platform.ShareParams by
     * hand and calls plat.share; on any other page it opens OnekeyShare fixed to that platform
     * with the image at mImagePath. Both paths report to this dialog's onComplete, onError and
     * onCancel.
     */
    private void shareMethod(Platform plat, String platFormName) {
            if (currentPage == 1) {
                title = context.getResources().getString(R.string.share_viewpager_url_title);
                contentText = context.getResources().getString(R.string.share_viewpager_url_content);
                Platform.ShareParams sp = new Platform.ShareParams();
                // Wechat, WechatMoments, QZone and QQ get title, thumbnail and text, the text
                // falling back to the title when empty; SinaWeibo puts the link inside the text;
                // any other platform returns without sharing.
                if (isWechatShare || isQqShare) {
                    sp.setTitle(title);
                    if (TextUtils.isEmpty(headurl)) {
                        sp.setImageUrl("https://assets.example/course/qlws.png");
                    } else {
                        sp.setImageUrl(headurl);
                    }
                    sp.setText(TextUtils.isEmpty(contentText) ? title : contentText);
                } else if (SinaWeibo.NAME.equals(platFormName)) {
                    sp.setText(title + "，详情：" + url);
                    if (TextUtils.isEmpty(headurl)) {
                        sp.setImageUrl("https://assets.example/course/qlws.png");
                    } else {
                        sp.setImageUrl(headurl);
                    }
                } else {
                    return;
                }
                // An empty url stops the share with a hint before any call reaches the platform.
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.ShowDialog(context, context.getResources().getString(R.string.courtesy_invitation_share_hint));
                    return;
                } else {
                    // Wechat and WechatMoments take the link as url with the webpage share type,
                    // QQ and QZone take it as site and title URL, and SinaWeibo already carries it
                    // in the text.
                    if (isWechatShare) {
                        sp.setUrl(url);
                    } else if (isQqShare) {
                        sp.setSiteUrl(url);
                        sp.setTitleUrl(url);
                    }
                }
                if (isWechatShare) {
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                }
                plat.setPlatformActionListener(this);
                plat.share(sp);
            } else {
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.setPlatform(plat.getName());
                oks.disableSSOWhenAuthorize();
                oks.setImagePath(mImagePath);//确保SDcard下面存在此张图片
                oks.setCallback(this);
                oks.show(context);
            }
    }

    /**
     * Resolves the ShareSDK platform and records its family in the shared flags, then asks
     * ShareSDK asynchronously whether the client is valid. The flags are set before the check so
     * the callback and shareMethod both see the current platform.
     */
    private void sharePlatform(String platFormName) {
        final Platform plat = ShareSDK.getPlatform(platFormName);
        isWechatShare = Wechat.NAME.equals(platFormName) || WechatMoments.NAME.equals(platFormName);
        isQqShare = QZone.NAME.equals(platFormName)||QQ.NAME.equals(platFormName);
        isWeiboShare = SinaWeibo.NAME.equals(platFormName);
        // Only share when the platform's client app is installed
        plat.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isValid) {
                // An invalid client shows a per-family message; a platform outside the three
                // families gets no message.
                if (!isValid) {
                    if (isWechatShare) {
                        ToastUtil.ShowDialog(context, context.getResources().getString(R.string.no_wechat));
                    } else if (isQqShare) {
                        ToastUtil.ShowDialog(context, context.getResources().getString(R.string.no_qq));
                    } else if (isWeiboShare) {
                        ToastUtil.ShowDialog(context, context.getResources().getString(R.string.no_weibo));
                    }
                } else {
                    shareMethod(plat,platFormName);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_viewpager_share);
        // The window spans the full display width, dims what lies behind at 0.3 and sits at the
        // bottom; the cast means the dialog needs an Activity context.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        layoutParams.dimAmount = 0.3f;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Tools.hideBottomNav(this);
        weixin = (LinearLayout) findViewById(R.id.weixin);
        weixinmoments = (LinearLayout) findViewById(R.id.weixinmoments);
        qzone = (LinearLayout) findViewById(R.id.qzone);
        weibo = (LinearLayout) findViewById(R.id.weibo);
        qq = (LinearLayout) findViewById(R.id.QQ);
        down_image = (LinearLayout) findViewById(R.id.down_image);
        btnCancel = (RelativeLayout) findViewById(R.id.btn_cancel);
        banner = findViewById(R.id.banner);
        posterLayout = findViewById(R.id.view_page_layout);
        shareModeText = findViewById(R.id.current_share_text);
        // Poster area margins and gallery effect are tuned per screen size
        if (ScreenUtil.getScreenWidth(context) < 1080) {
            // Narrow screens use fixed 150 px top and bottom margins regardless of height.
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            linearParams.topMargin = 150;
            linearParams.bottomMargin = 150;
            linearParams.addRule(RelativeLayout.BELOW, R.id.current_share_text);
            linearParams.addRule(RelativeLayout.ABOVE, R.id.vp_share_item);
            posterLayout.setLayoutParams(linearParams);
            banner.setBannerGalleryEffect(30, 30, 0.85f);
        } else {
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Each height lands in exactly one case, since 2560 is tested before the
            // greater-than-2029 case. Example: 1080 wide and 2340 high matches neither 2292 nor
            // 2265 but exceeds 2230, giving margins 120 and 320; 2200 high falls to 80 and 280.
            if (ScreenUtil.getScreenHeight(context)==2560) {
                linearParams.topMargin = 30;
                linearParams.bottomMargin = 130;
                banner.setBannerGalleryEffect(30, 30, 0.85f);
            } else if (ScreenUtil.getScreenHeight(context)==2029){
                linearParams.topMargin = 30;
                linearParams.bottomMargin = 200;
                banner.setBannerGalleryEffect(30, 30, 0.85f);
            } else if (ScreenUtil.getScreenHeight(context)<2029){
                linearParams.topMargin = 30;
                linearParams.bottomMargin = 100;
                banner.setBannerGalleryEffect(40, 30, 0.85f);
            } else if (ScreenUtil.getScreenHeight(context)>2029) {
                if (ScreenUtil.getScreenHeight(context)==2292) {
                    linearParams.topMargin = 100;
                    linearParams.bottomMargin = 320;
                }  else if (ScreenUtil.getScreenHeight(context)==2265){
                    linearParams.topMargin = 100;
                    linearParams.bottomMargin = 280;
                } else if (ScreenUtil.getScreenHeight(context)>2230) {
                    linearParams.topMargin = 120;
                    linearParams.bottomMargin = 320;
                } else {
                    linearParams.topMargin = 80;
                    linearParams.bottomMargin = 280;
                }
                banner.setBannerGalleryEffect(30, 30, 0.85f);
            }
            // Both branches keep the poster area between the mode label and the share button row.
            linearParams.addRule(RelativeLayout.BELOW, R.id.current_share_text);
            linearParams.addRule(RelativeLayout.ABOVE, R.id.vp_share_item);
            posterLayout.setLayoutParams(linearParams);
        }
        weixin.setOnClickListener(this);
        weixinmoments.setOnClickListener(this);
        qzone.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        down_image.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Auto loop is off so the page changes only when the user swipes, and switchView sets the
        // button states for page 0 before any swipe.
        banner.setAdapter(new ImageAdapter(DataBean.getData()));
        banner.isAutoLoop(false);
        switchView(currentPage);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is written before switchView so the next click uses the newly shown
                // page.
                currentPage = position;
                switchView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Page 0 shares the poster, page 1 shares a link; download and weibo only work for the poster
    private void switchView(int position) {
        // Alpha 0.5 with setClickable(false) greys out and disables download and SinaWeibo off
        // page 0; the label text names the current mode.
        if (position==0) {
            down_image.setAlpha(1f);
            weibo.setAlpha(1f);
            down_image.setClickable(true);
            weibo.setClickable(true);
            shareModeText.setText("分享海报");
        } else {
            down_image.setAlpha(0.5f);
            weibo.setAlpha(0.5f);
            down_image.setClickable(false);
            weibo.setClickable(false);
            shareModeText.setText("分享链接");
        }
    }

    @Override
    public void onClick(View v) {
        // Each share button follows one pattern: on page 0, draw the poster at once when the QR
        // code is cached, or fetch it through getData in downPoster mode; on page 1, share at once
        // when url is known, or fetch it in shareUrl mode. The analytics event is tracked right
        // after dispatch, so it fires even if the fetch later fails.
        switch (v.getId()) {
            case R.id.weixin:
                if (currentPage==0) {
                    if (!TextUtils.isEmpty(qrCodeBase64)) {
                        greatePoster(Wechat.NAME);
                    } else {
                        getData("downPoster", Wechat.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_poster_weixin));
                } else if (currentPage==1) {
                    if (!TextUtils.isEmpty(url)) {
                        sharePlatform(Wechat.NAME);
                    } else {
                        getData("shareUrl", Wechat.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_url_weixin));
                }
                break;
            case R.id.weixinmoments:
                if (currentPage==0) {
                    if (!TextUtils.isEmpty(qrCodeBase64)) {
                        greatePoster(WechatMoments.NAME);
                    } else {
                        getData("downPoster", WechatMoments.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_poster_peng));
                } else if (currentPage==1) {
                    if (!TextUtils.isEmpty(url)) {
                        sharePlatform(WechatMoments.NAME);
                    } else {
                        getData("shareUrl", WechatMoments.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_url_peng));
                }
                break;
            case R.id.qzone:
                if (currentPage==0) {
                    if (!TextUtils.isEmpty(qrCodeBase64)) {
                        greatePoster(QZone.NAME);
                    } else {
                        getData("downPoster", QZone.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_poster_qq_kong));
                } else if (currentPage==1) {
                    if (!TextUtils.isEmpty(url)) {
                        sharePlatform(QZone.NAME);
                    } else {
                        getData("shareUrl", QZone.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_url_qq_kong));
                }
                break;
            case R.id.QQ:
                if (currentPage==0) {
                    if (!TextUtils.isEmpty(qrCodeBase64)) {
                        greatePoster(QQ.NAME);
                    } else {
                        getData("downPoster", QQ.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_poster_qq));
                } else if (currentPage==1) {
                    if (!TextUtils.isEmpty(url)) {
                        sharePlatform(QQ.NAME);
                    } else {
                        getData("shareUrl", QQ.NAME);
                    }
                    ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_url_qq));
                }
                break;
            // SinaWeibo follows the same routing but records no analytics event.
            case R.id.weibo:
                if (currentPage==0) {
                    if (!TextUtils.isEmpty(qrCodeBase64)) {
                        greatePoster(SinaWeibo.NAME);
                    } else {
                        getData("downPoster", SinaWeibo.NAME);
                    }
                } else if (currentPage==1){
                    if (!TextUtils.isEmpty(url)) {
                        sharePlatform(SinaWeibo.NAME);
                    } else {
                        getData("shareUrl", SinaWeibo.NAME);
                    }
                }
                break;
            // Passing the downPoster sentinel as the platform name makes greatePoster save the
            // poster instead of sharing.
            case R.id.down_image:
                if (!TextUtils.isEmpty(qrCodeBase64)) {
                    greatePoster("downPoster");
                } else {
                    getData("downPoster", "downPoster");
                }
                ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_poster_down));
                break;
            case R.id.btn_cancel:
                // Closes the sheet and then records the exit event.
                dismiss();
                ZhugeSDK.getInstance().track(context, context.getResources().getString(R.string.zhu_ge_app_share_exit));
                break;
        }

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Every share outcome, success, error or cancel, closes the share sheet; the result
        // details are not read.
        dismiss();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        dismiss();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        dismiss();
    }

    /**
     * Posts pd.show through HttpUtils.runOnUiThread so it can be called off the main thread; the
     * showing check runs on the calling thread first so an open dialog is not shown again.
     */
    public void showWaitDialog() {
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
     * Same pattern as showWaitDialog for hiding, with a null guard on pd before the showing check.
     */
    public void dismissWaitDialog() {
        if (pd != null) {
            if (pd.dialogshowing()) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dialogdimss();
                    }
                });
            }
        }
    }
}
