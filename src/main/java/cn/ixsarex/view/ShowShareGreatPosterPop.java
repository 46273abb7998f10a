/*
 * Shows a share dialog for one piece of evidence and builds a long poster image from it.
 * AuthorityPopShow fills a separate Dialog with the access code, limits and expiry, and wires its
 * buttons. Copy, copy-link and stop-share clicks go to the registered OnButtonClickListener. QQ
 * and WeChat clicks go through ShareSDK as a web-page share. The poster button checks storage
 * permissions, then downloads the cover (images only) and the PDF thumbnail into saveDir, one
 * after the other. It then composes the poster on a Canvas, saves it, and deletes the cached
 * files.
 */
package cn.ixsarex.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.ixsarex.bean.EvidenceCodeBean;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.utils.SimpleUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;
import com.mob.MobSDK;
import com.taldavo.tsa.R;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ShowShareGreatPosterPop extends AlertDialog implements PlatformActionListener {

    //回调接口
    private OnButtonClickListener listener;
    /**
     * Each callback receives the evidence bean; the dialog does none of the copying or
     * share-stopping itself.
     */
    public interface OnButtonClickListener {
        public void onCopy(EvidenceCodeBean evidencCodeBean);

        public void onStopShare(EvidenceCodeBean evidencCodeBean);

        public void onCopyUrl(EvidenceCodeBean evidencCodeBean);
    }

    /**
     * Cast to Activity when a permission prompt is shown, so the poster button expects an Activity
     * here.
     */
    Context context;

    //PDF和图片缓存目录
    String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()+ File.separator +"tsa"+ File.separator+"cache"+ File.separator;

    View dialogView;
    /**
     * This separate Dialog is what holds and shows dialog_code_create; the enclosing AlertDialog
     * is not shown by any code here.
     */
    Dialog codeDialog;
    RelativeLayout
            posterLayout, //海报
            qqLayout, //QQ
            weixinLayout, //微信
            closeLayout; //关闭
    TextView
            urlText, //访问链接
            codeText, //访问码
            timeText, //有效期
            peopleText,//可查看次数
            downText, //可下载次数
            downedText, //已下载次数
            stopShareText; //停止分享
    ImageView
            typeImage, //证据类型图标
            copyImage; //复制访问码

    /**
     * Replaced by a new instance on every showWaitDialog call; dismissWaitDialog only acts on the
     * latest one.
     */
    LoadingAlertDialog waitDialog = null;
    //证据信息
    EvidenceCodeBean evidence;
    public ShowShareGreatPosterPop(Context context,EvidenceCodeBean evidencCodeBean) {
        super(context);
        this.context = context;
        this.evidence = evidencCodeBean;
        // ShareSDK platform lookups in sharePlatform come after this initialisation.
        MobSDK.init(context); //初始化mobsdk
    }

    //初始化控件
    public void AuthorityPopShow() {
        // Each call inflates a fresh layout and rebinds every view field to it, so handlers and
        // dismissals act on the most recently shown dialog.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_code_create, null); //加载布局
        codeDialog = new Dialog(context, R.style.shareDialog); //创建Dialog
        codeDialog.setContentView(dialogView); //将布局设置给Dialog
        Window dialogWindow = codeDialog.getWindow(); //获取Dialog的窗体
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        codeDialog.setCanceledOnTouchOutside(true); //设置点击外部区域可取消
        // Because this runs after the outside-touch setting, neither outside touches nor the back
        // key close the dialog; only the close button or dialogDismiss do.
        codeDialog.setCancelable(false); //设置不可取消
        codeDialog.show(); //显示Dialog

        //绑定控件
        closeLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_code_rl_close); //关闭
        weixinLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_code_rl_weixin); //微信
        qqLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_code_rl_qq); //QQ
        posterLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_code_rl_poster); //长图海报
        codeText = (TextView) dialogView.findViewById(R.id.dialog_code_tv_code); //访问码
        timeText = (TextView) dialogView.findViewById(R.id.dialog_code_tv_time); //有效期
        peopleText = (TextView) dialogView.findViewById(R.id.dialog_code_tv_people); //可查看次数
        urlText = (TextView) dialogView.findViewById(R.id.dialog_code_tv_url); //地址
        downText = (TextView) dialogView.findViewById(R.id.dialog_code_tv_down); //可下载次数
        downedText = (TextView) dialogView.findViewById(R.id.dialog_code_tv_downed); //已下载次数
        stopShareText = (TextView) dialogView.findViewById(R.id.dialog_code_tv_stop_share); //停止分享
        typeImage = (ImageView) dialogView.findViewById(R.id.dialog_code_image); //文件类型小图标
        copyImage = (ImageView) dialogView.findViewById(R.id.dialog_code_image_copy); //复制访问码

        //根据文件的类型设置不同的图标
        switch (evidence.getFileType()){
            // File type codes "0", "1" and "2" select the image, video and audio icons; any other
            // value leaves the icon unset.
            case "0":
                typeImage.setBackgroundResource(R.mipmap.share_image_icon);
                break;
            case "1":
                typeImage.setBackgroundResource(R.mipmap.share_video_icon);
                break;
            case "2":
                typeImage.setBackgroundResource(R.mipmap.share_radio_icon);
                break;
        }

        //绑定数据，文字颜色部分
        String linkHtml;
        CharSequence linkText;
        // The grey suffix about the included access code is added only when an access code exists.
        if(TextUtils.isEmpty(evidence.getAccessCode())){
            linkHtml = "<font color=\"#333333\" size=\"14px\">复制链接：</font><font color=\"#3988FE\" size=\"14px\">点击此处</font>";
        }else{
            linkHtml = "<font color=\"#333333\" size=\"14px\">复制链接：</font><font color=\"#3988FE\" size=\"14px\">点击此处</font>"
                    + "<font color=\"#999999\" size=\"14\">（含访问码）</font>";
        }

        // From API 24 (N) on, the two-argument fromHtml with legacy mode is used; older systems
        // use the single-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            linkText = Html.fromHtml(linkHtml,Html.FROM_HTML_MODE_LEGACY);
        }else{
            linkText = Html.fromHtml(linkHtml);
        }
        urlText.setText(linkText); //地址

        // Without an access code there is nothing to copy, so the copy icon is hidden but still
        // takes up its space.
        if(!TextUtils.isEmpty(evidence.getAccessCode())){
            codeText.setText("访问码："+evidence.getAccessCode()); //访问码
            copyImage.setVisibility(View.VISIBLE);
        }else{
            codeText.setText("访问码：无需访问码");
            copyImage.setVisibility(View.INVISIBLE);
        }

        // A limit of -1 means unlimited; otherwise Tools.compareSubtraction works out the
        // displayed count from the limit and the preview count used so far.
        if(evidence.getPreviewCountLimit()==-1){
            peopleText.setText("可查看次数：不限"); //可查看次数
         }else{
            peopleText.setText("可查看次数：" + Tools.compareSubtraction(evidence.getPreviewCountLimit(),evidence.getPreviewCount()) + "次"); //可查看次数
        }

        //分享类型为1时可下载
        if(evidence.getShareType().equals("1")){
           // Only share type "1" allows downloads and shows the allowed count; every other type
           // shows a fixed not-downloadable text.
           downText.setText("可下载次数：" + evidence.getEnableDownLoadCount() + "次"); //可下载次数
        }else{
            downText.setText("可下载次数：不可下载"); //可下载次数
        }

        downedText.setText("已下载次数："+ evidence.getDownloadCount()+"次"); //已下载次数

        //有效期
        if(evidence.getAccessDuration().equals("-1")){
            // A duration of "-1" or an empty expiry timestamp both show as long-term; otherwise
            // the timestamp is formatted with the year-month-day pattern.
            timeText.setText("有效期：长期有效"); //有效期
        }else{
            if(TextUtils.isEmpty(evidence.getExpiredAt())){
                timeText.setText("有效期：长期有效"); //有效期
            }else{
                timeText.setText("有效期至："+ Tools.timeStampDate(evidence.getExpiredAt(),"yyyy年MM月dd日")); //有效期
            }
        }

        //绑定事件
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_cancel)); //点击事件

                // Only the inner dialog is dismissed; a wait dialog or a download already started
                // keeps running.
                codeDialog.dismiss();
            }
        });
        posterLayout.setOnClickListener(view -> onPosterClick(view)); //长图海报
        qqLayout.setOnClickListener(view -> onQqClick(view)); //QQ
        weixinLayout.setOnClickListener(view -> onWechatClick(view)); //微信
        copyImage.setOnClickListener(view -> onCopyClick(view)); //复制访问码
        stopShareText.setOnClickListener(view -> onStopShareClick(view)); //停止分享
        urlText.setOnClickListener(view -> onCopyUrlClick(view)); //复制链接到剪切板
    }

    //长图海报
    private void onPosterClick(View v) {
        /*判断权限*/
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above, only READ_MEDIA_IMAGES is checked; if it is missing, a prompt
            // is shown and nothing is downloaded or tracked.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                //提示缺少权限
                TsaUtils.showCheckDialog((Activity) context,context.getResources().getString(R.string.authority_24));
                return;
            }
        }else {
            // Below API 33, both legacy storage permissions must be granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //提示缺少权限
                TsaUtils.showCheckDialog((Activity) context,context.getResources().getString(R.string.authority_26));
                return;
            }
        }

        //判断是否有所有文件访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // On Android 11 and above without all-files access, the settings screen is opened and
            // no download starts, so the user has to tap the poster button again after granting.
            if(!Environment.isExternalStorageManager()){
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }else{
                //下载文件
                showWaitDialog();
                // Image evidence downloads its cover first, and downPicture then chains into
                // downPdf; every other type only needs the PDF thumbnail.
                if(evidence.getFileType().equals("0")){
                    //图片
                    downPicture();
                }else{
                    //其他
                    downPdf();
                }
            }
        }else{
            //下载文件
            showWaitDialog();
            if(evidence.getFileType().equals("0")){
                //图片
                downPicture();
            }else{
                //其他
                downPdf();
            }
        }

        // Reached after a download starts and also after the settings screen is opened, but not
        // after a missing-permission prompt, which returns early.
        ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_down_poster)); //点击事件
    }

    //复制链接到剪切板
    private void onCopyUrlClick(View v) {
        ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_copy_url)); //点击事件

        // The listener is called without a null check, so setOnClickListener must be called before
        // the copy, copy-link or stop-share controls are used.
        listener.onCopyUrl(evidence);
    }

    //点击事件回调
    public void setOnClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Affects only the enclosing AlertDialog's window; the visible dialog got its transparent
        // background in AuthorityPopShow.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void dialogDismiss(){
        // codeDialog stays null until AuthorityPopShow has run, so this is a no-op before then.
        if(codeDialog!=null){
            codeDialog.dismiss();
        }
    }

    private static void closeStream(Closeable stream) {
        // Null-tolerant, so callers can pass a stream whose open failed; close errors are only
        // logged.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*生成长图*/
    private void CreateLongImage() {
        //海报文件名称
        String fileName =  evidence.getFileName().substring(0,evidence.getFileName().length()-4)+"_分享海报.jpg";
        // The poster name drops the last four characters of the file name and adds a poster
        // suffix, for example "scene.jpg" becomes "scene_分享海报.jpg"; this assumes a three-letter
        // extension with its dot.
        try {
            Bitmap oriBitmap = null;
            //如果是图片则读取
            if(evidence.getFileType().equals("0")){
                FileInputStream inputStream = null;
                try {
                    // Only image evidence reads the cover that downPicture saved; a failed open is
                    // just logged here.
                    inputStream = new FileInputStream(saveDir+"yulan.jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap realFirstBitmap = BitmapFactory.decodeStream(inputStream);
                closeStream(inputStream);
                //判断宽度
                if(realFirstBitmap.getWidth()<2200){
                    //裁剪为750
                    oriBitmap = Tools.ClipSquareBitmap(realFirstBitmap,750,0);
                }else{
                    //裁剪为750后旋转90度
                    oriBitmap = Tools.ClipSquareBitmap(realFirstBitmap,750,0);
                    // Covers at least 2200 px wide are clipped to 750 the same way and then turned
                    // 90 degrees; for example, 3000 px wide is rotated and 1080 px is not.
                    oriBitmap = Tools.rotate(oriBitmap, 90);
                }
            }
            //读取下载的PDF缩略图
            FileInputStream inputStream = new FileInputStream(saveDir+"pdf.jpg");
            // Every type needs pdf.jpg; if opening it fails, the FileNotFoundException reaches the
            // outer catch, which closes the wait dialog and reports failure.
            Bitmap firstBitmap = BitmapFactory.decodeStream(inputStream);
            closeStream(inputStream);

            //对二维码进行解析
            Bitmap code;
            // The QR code arrives as Base64 text in the evidence bean and is decoded straight into
            // a bitmap.
            byte[] decode = Base64.decode(evidence.getQrCodeBase64(), Base64.DEFAULT);
            code = BitmapFactory.decodeByteArray(decode, 0, decode.length);

            //长图背景
            Bitmap backgroundBitmap = Tools.getBitmap(context, R.mipmap.share_evidece_poster_bg);
            //视频底图
            Bitmap videoIcon = Tools.getBitmap(context, R.mipmap.share_evidence_video_icon);
            //语音底图
            Bitmap radioIcon = Tools.getBitmap(context, R.mipmap.share_evidence_radio_icon);

            //获取背景的bitmap相关信息，得到它的宽高
            int wid = backgroundBitmap.getWidth();
            // The poster canvas takes the background's size, and every area below is placed in its
            // pixels with bottom edges measured up from hig. For example, with hig 3000, an image
            // preview spans y 450 to 1280, video or audio spans 450 to 1250, and the QR code spans
            // 2350 to 2970.
            int hig = backgroundBitmap.getHeight();

            //创建一张空白的bitmap图片，shareBitmap图片大小设置为图片一样的大小
            Bitmap shareBitmap = Bitmap.createBitmap(wid, hig, Bitmap.Config.ARGB_8888);
            //创建画布，shareBitmap是画布的背景
            Canvas canvas = new Canvas(shareBitmap);

            //绘制背景,背景填充整张图片
            canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, wid, hig), null);

            //绘制图片
            if(evidence.getFileType().equals("0")){
                //绘制图片
                canvas.drawBitmap(oriBitmap, new Rect(0, 0, oriBitmap.getWidth(), oriBitmap.getHeight()),
                        new Rect(20, 450, wid - 20, hig - 20 - 1700), null);
            }else if(evidence.getFileType().equals("1")){
                //绘制视频
                canvas.drawBitmap(videoIcon, new Rect(0, 0, videoIcon.getWidth(), videoIcon.getHeight()),
                        new Rect(20, 450, wid - 20, hig - 20 - 1730), null);
            }else if(evidence.getFileType().equals("2")){
                //绘制语音
                canvas.drawBitmap(radioIcon, new Rect(0, 0, radioIcon.getWidth(), radioIcon.getHeight()),
                        new Rect(100, 450, wid - 100, hig - 20 - 1730), null);
            }

            //绘制文件名
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setTextSize(28.0F); //文字大小
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.parseColor("#333333")); //颜色
            // The name's text baseline sits at y 920; drawText does not wrap, so the whole name is
            // drawn on one line.
            canvas.drawText(evidence.getFileName(), 30, 900+20, textPaint);

            canvas.drawARGB(0, 0, 0, 0); //透明背景

            //白色画笔
            Paint paint = new Paint();
            // Bitmap filtering and dithering smooth the PDF thumbnail, which is stretched to full
            // width from y 1100 down to hig minus 425 without keeping its aspect ratio.
            paint.setColor(Color.WHITE);

            //去除锯齿
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            //PDF图
            canvas.drawBitmap(firstBitmap, new Rect(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight()),
                    new Rect(0, 1100, wid, hig - 425), paint);

            //绘制二维码
            canvas.drawBitmap(code, new Rect(0, 0, code.getWidth(), code.getHeight()),
                    new Rect(85, 2350, wid-500, hig-30), null);

            //保存画布状态
            canvas.save();

            //恢复画布状态
            canvas.restore();

            //保存到相册
            if (SimpleUtils.saveBitmap(context,shareBitmap,fileName, true)) {
                //取消等待
                dismissWaitDialog();
                //删除缓存的PDF文件和缓存的图片文件以及长图
                Tools.deleteFile(saveDir+"pdf.jpg");
                // Cached files are removed only after a successful save, so a later build starts
                // without the old downloads.
                Tools.deleteFile(saveDir+"yulan.jpg");
                Tools.deleteFile(saveDir+fileName);
                ToastUtil.ShowDialog(context,context.getResources().getString(R.string.evidence_share_poster_success));
            }else{
                //取消等待
                dismissWaitDialog();
                // On a failed save the cached downloads are left in saveDir; they are overwritten
                // next time because the names are fixed.
                ToastUtil.ShowDialog(context,context.getResources().getString(R.string.evidence_share_poster_fail));
                ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_down_poster_error)); //点击事件
            }
        } catch (FileNotFoundException e) {
            // Reached when pdf.jpg cannot be opened; the same failure toast and tracking event as
            // a failed save are used.
            e.printStackTrace();
            //取消等待
            dismissWaitDialog();
            ToastUtil.ShowDialog(context,context.getResources().getString(R.string.evidence_share_poster_fail));
            ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_down_poster_error)); //点击事件
        }
    }

    //下载PDF缩略图
    private void downPdf(){
        // FileCallback writes the thumbnail to saveDir/pdf.jpg; success goes on to compose the
        // poster, and failure closes the wait dialog started in onPosterClick.
        OkGo.<File>get(evidence.getPdfThumbnailUrl())
                .execute(new FileCallback(saveDir, "pdf.jpg") {  //文件下载时，可以指定下载的文件目录和文件名
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        //取消等待
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(context,context.getResources().getString(R.string.evidence_share_poster_fail));
                        ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_down_poster_error)); //点击事件
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        //生成长图
                        CreateLongImage();
                    }
                });
    }

    //下载原图封面
    private void downPicture(){
        // The cover is saved as yulan.jpg, and the PDF thumbnail is fetched only after that
        // succeeds, so both files exist before CreateLongImage runs.
        OkGo.<File>get(evidence.getOriginalCoverUrl())
                .execute(new FileCallback(saveDir, "yulan.jpg") {  //文件下载时，可以指定下载的文件目录和文件名
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);

                        //取消等待
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(context,context.getResources().getString(R.string.evidence_share_poster_fail));
                        ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_down_poster_error)); //点击事件
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        //下载pdf
                        downPdf();
                    }
                });
    }

    //QQ分享
    private void onQqClick(View v) {
        // The share carries the evidence's access URL; sharePlatform decides how that URL is
        // attached for each platform.
        sharePlatform(QQ.NAME,evidence.getAccessUrl());

        ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_qq)); //点击事件
    }

    //微信分享
    private void onWechatClick(View v) {
        sharePlatform(Wechat.NAME,evidence.getAccessUrl());

        ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_weixin)); //点击事件
    }

    //传递复制点击动作至监听器
    private void onCopyClick(View v) {
        listener.onCopy(evidence);
    }

    //传递停止分享动作至监听器
    private void onStopShareClick(View v) {
        listener.onStopShare(evidence);

        ZhugeSDK.getInstance().track(context,context.getResources().getString(R.string.zhu_ge_evidence_share_great_pop_share_cancel)); //点击事件
    }

    //移动端分享
    private void sharePlatform(String name, String url) {
        // The platform flags are stored in fields because both the asynchronous client check below
        // and shareMethod read them after this method returns.
        final Platform plat = ShareSDK.getPlatform(name);

        //是微信的分享
        isWechatShare = Wechat.NAME.equals(name)||WechatMoments.NAME.equals(name);
        //是QQ/QQ空间的分享
        isQqShare = QZone.NAME.equals(name)||QQ.NAME.equals(name);

        plat.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                // If the client app is not installed, only WeChat and QQ targets get a message;
                // any other platform fails silently.
                if(!aBoolean){
                    if(isWechatShare){
                        ToastUtil.ShowDialog(context,context.getResources().getString(R.string.no_wechat));
                    }else if(isQqShare){
                        ToastUtil.ShowDialog(context,context.getResources().getString(R.string.no_qq));
                    }
                }else{
                    //分享
                    shareMethod(plat,url);
                }
            }
        });
    }

    /**
     * Written only by sharePlatform on each share click and read later by its callback and
     * shareMethod.
     */
    boolean isWechatShare = false; //是微信朋友圈或者微信好友分享
    boolean isQqShare = false; //是QQ分享或者QQ空间

    //分享
    private void shareMethod(Platform plat, String url) {
        //组装参数
        Platform.ShareParams sp = new Platform.ShareParams();
        // Platforms other than WeChat and QQ build no parameters and are never shared to.
        if (isWechatShare || isQqShare) {
            sp.setTitle("好友分享给您的证据");
            sp.setImageUrl("https://cdn.example/course/qlws.png");
            sp.setText(context.getResources().getString(R.string.share_poster_title));

            if (isWechatShare) {
                // WeChat takes the link as the page URL with the web-page share type, while QQ
                // takes it as both site URL and title URL.
                sp.setUrl(url);
            } else if (isQqShare) {
                sp.setSiteUrl(url);
                sp.setTitleUrl(url);
            }

            if (isWechatShare) {
                sp.setShareType(Platform.SHARE_WEBPAGE);
            }

            // Share results come back to this dialog's PlatformActionListener methods, which do
            // nothing with success or cancel.
            plat.setPlatformActionListener(this);
            plat.share(sp);
        }
    }

    //等待
    public void dismissWaitDialog(){
        // Dismissal is posted to the UI thread, and only when the current wait dialog reports it
        // is showing.
        if(waitDialog!=null&&waitDialog.dialogshowing()){
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dialogdimss();
                }
            });
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Errors are not shown or logged; the message is read and discarded.
        throwable.getMessage();
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    public void showWaitDialog(){
        // A new loading dialog is built each time, and showing it is posted to the UI thread just
        // as dismissal is.
        waitDialog = new LoadingAlertDialog(context,"海报合成中，请稍等");
        if (!waitDialog.dialogshowing()) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.show();
                }
            });
        }
    }
}
