/*
 * Builds an evidence-sharing panel and renders a shareable image of one evidence record.
 * AuthorityPopShow, which the constructor does not call, opens a Dialog with the access code,
 * visitor count, expiry and a QR code decoded from the record's Base64 string, and keeps that
 * bitmap in qrBitmap. The QQ and WeChat entries call CreateImage, which lays out a separate share
 * layout without attaching it to a window, draws it into a bitmap, saves it and hands the file
 * path to sharePlatform for ShareSDK's one-key share. Link, copy and stop-share taps pass the same
 * record to the caller's listener.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.ixsarex.bean.EvidenceCodeBean;
import cn.ixsarex.utils.ScreenUtil;
import cn.ixsarex.utils.SimpleUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.mob.MobSDK;
import com.taldavo.tsa.R;

import java.io.File;
import java.util.HashMap;

/**
 * 分享证据弹出框
 */
public class ShowShareGreatPop extends AlertDialog implements PlatformActionListener {
    Context context;
    EvidenceCodeBean evidence;
    View customView;
    Dialog dialog;
    RelativeLayout closeLayout, wechatLayout, qqLayout, linkLayout;
    TextView codeText, timeText, peopleText, stopShareText;
    ImageView qrImage, copyImage;
    Bitmap qrBitmap;
    /**
     * sharePlatform reads EvidenceShare.jpg from this directory; SimpleUtils.saveBitmap is given
     * only the file name and returns just a boolean, so this path is assumed to be where it
     * writes.
     */
    String cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "tsa"+ File.separator + "cache";
    private OnButtonClickListener listener;

    public ShowShareGreatPop(Context context,EvidenceCodeBean evidence) {
        super(context);
        this.context = context;
        this.evidence=evidence;
        // Initialises MobSDK before any ShareSDK.getPlatform call in sharePlatform.
        MobSDK.init(context);
    }
    /**
     * 合成分享图片
     */
    private void CreateImage(String platformName) {
        View contentView;
        // A screen height above 1900 selects the full share layout and anything else the low
        // variant; for example, 1920 gives share_evidence_bg and 1280 gives share_evidence_bg_low.
        if (ScreenUtil.getScreenHeight(context) > 1900){
            contentView = getLayoutInflater().inflate(R.layout.share_evidence_bg, null);
        }else {
            contentView = getLayoutInflater().inflate(R.layout.share_evidence_bg_low, null);
        }
        RelativeLayout layout = contentView.findViewById(R.id.mainLayout);
        TextView loginCodeText = contentView.findViewById(R.id.share_text_name);
        ImageView fileImage = contentView.findViewById(R.id.share_image_type);
        ImageView codeImage = contentView.findViewById(R.id.share_image_code);
        TextView expiredAtText = contentView.findViewById(R.id.share_image_time);
        TextView fileNameText = contentView.findViewById(R.id.share_text_tv1);
        loginCodeText.setText(evidence.getLoginCode());
        // The first marker found in the file name picks the icon, tested in the order image,
        // video, record, web, screen. For example, "TSA_VIDEO_01.mp4" gets image_video, and a name
        // with no marker keeps the layout's default background.
        if (evidence.getFileName().indexOf("TSA_IMG") != -1) {
            fileImage.setBackgroundResource(R.mipmap.image_camera);
        }else if (evidence.getFileName().indexOf("TSA_VIDEO") != -1) {
            fileImage.setBackgroundResource(R.mipmap.image_video);
        }else if (evidence.getFileName().indexOf("TSA_RECORD") != -1) {
            fileImage.setBackgroundResource(R.mipmap.image_radio);
        }else if (evidence.getFileName().indexOf("TSA_WEB") != -1) {
            fileImage.setBackgroundResource(R.mipmap.image_html);
        }else if (evidence.getFileName().indexOf("TSA_SCREEN") != -1) {
            fileImage.setBackgroundResource(R.mipmap.icon_screen_record);
        }
        //二维码图片
        codeImage.setImageBitmap(qrBitmap);
        //文件名称
        fileNameText.setText(evidence.getFileName());
        //有效期
        String expiredAt = TextUtils.isEmpty(evidence.getExpiredAt()) ? "有效期：长期有效" : "有效期：" + Tools.timeStamp2Date(evidence.getExpiredAt(), "yyyy-MM-dd");
        expiredAtText.setText(expiredAt);
        // The inflated view has no window, so it is measured and laid out here to full screen
        // width and height before being drawn into a bitmap.
        SimpleUtils.layoutView(contentView,ScreenUtil.getScreenWidth(context),ScreenUtil.getScreenHeight(context));
        Bitmap bitmap = SimpleUtils.loadBitmapFromView(layout);
        boolean isSave = SimpleUtils.saveBitmap(context, bitmap,"EvidenceShare.jpg");
        if (isSave) {
            String sharefile = cachePath + File.separator + "EvidenceShare.jpg";
            sharePlatform(platformName,sharefile);
        } else {
            ToastUtil.ShowDialog(context,"证据分享图片合成失败");
        }
    }

    /**
     * 分享平台
     */
    private void sharePlatform(String platformName,String imagePath){
        Platform platform=ShareSDK.getPlatform(platformName);
        // When the client app is missing, the platform family picks the toast: WeChat or Moments
        // gets the WeChat message, QQ or QZone the QQ message, and any other platform returns with
        // no toast.
        boolean isWechatFriend = Wechat.NAME.equals(platformName) || WechatMoments.NAME.equals(platformName);
        boolean isQqFriend = QZone.NAME.equals(platformName) || QQ.NAME.equals(platformName);
        if (!platform.isClientValid()) {
            String message = "您还未安装手机QQ";
            if (isWechatFriend) {
                message = "您没有安装微信客户端";
            }else if (isQqFriend){
                message = "您还未安装手机QQ";
            }else {
                return;
            }
            ToastUtil.ShowDialog(context,message);
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(platform.getName());
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
        oks.setCallback(this);

// 啟動分享
        oks.show(context);
    }

    /**
     * Each call inflates a new panel and Dialog and replaces qrBitmap; the dialog field keeps only
     * the latest one, which is what dialogDismiss closes.
     */
    public void AuthorityPopShow() {
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_code_generation, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();
        closeLayout = customView.findViewById(R.id.dialog_code_rl_close);
        wechatLayout = customView.findViewById(R.id.dialog_code_rl_weixin);
        qqLayout = customView.findViewById(R.id.dialog_code_rl_qq);
        linkLayout = customView.findViewById(R.id.dialog_code_rl_lianjie);
        codeText = customView.findViewById(R.id.dialog_code_tv_code);
        timeText = customView.findViewById(R.id.dialog_code_tv_time);
        peopleText = customView.findViewById(R.id.dialog_code_tv_people);
        stopShareText = customView.findViewById(R.id.dialog_code_tv_stop_share);
        qrImage = customView.findViewById(R.id.dialog_code_image);
        copyImage = customView.findViewById(R.id.dialog_code_image_copy);
        byte[] bitmapArray;
        // If the decoded bytes are not an image, BitmapFactory returns null, and both the QR view
        // here and the later share image get no code.
        bitmapArray = Base64.decode(evidence.getQrCodeBase64(), Base64.DEFAULT);
        qrBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        qrImage.setImageBitmap(qrBitmap);
        codeText.setText("访问码："+evidence.getAccessCode());
        // For example, a current count of 5 shows "可访问人数：5人".
        peopleText.setText("可访问人数：" + evidence.getCurrentCount() + "人");
        String expiredAt=TextUtils.isEmpty(evidence.getExpiredAt()) ? "有效期：长期有效": "有效期：" + Tools.timeStamp2Date(evidence.getExpiredAt(), "yyyy年MM月dd日");
        timeText.setText(expiredAt);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // These lambdas read the listener when tapped, so setOnClickListener may come after
        // AuthorityPopShow but must come before any link, copy or stop-share tap.
        linkLayout.setOnClickListener(v -> listener.onCopyUrl(evidence));
        qqLayout.setOnClickListener(v -> CreateImage(QQ.NAME));
        wechatLayout.setOnClickListener(v -> CreateImage(Wechat.NAME));
        copyImage.setOnClickListener(v -> listener.onCopy(evidence));
        stopShareText.setOnClickListener(v -> listener.onStopShare(evidence));
    }
    public void dialogDismiss() {
        // The null check covers calls made before AuthorityPopShow has created a Dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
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
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    public interface OnButtonClickListener {
        void onCopyUrl(EvidenceCodeBean evidence);
        void onCopy(EvidenceCodeBean evidence);
        void onStopShare(EvidenceCodeBean evidence);
    }
}
