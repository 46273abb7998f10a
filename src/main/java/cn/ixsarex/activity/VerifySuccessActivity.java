/*
 * Shows the result of a timestamp verification. onCreate inflates the layout, initview binds the
 * views and the click listener, and initdata reads the "success" flag from the intent. It then
 * shows either the failure panels or the info panel, filled from the VerifyBean extra. On success,
 * the "type" extra picks a preview: photos and web captures load into an image view, recordings
 * are prepared in a MediaPlayer, and videos or screen recordings get a thumbnail built on a worker
 * thread. The two worker threads do not touch views; they send messages to the handler, which
 * updates audio progress (0), sets the thumbnail (100) or shows a fallback image (200). Taps go
 * through NoDoubleClickListener to onMultiClick, which toggles audio or opens the file in another
 * app.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.ixsarex.bean.VerifyBean;
import cn.ixsarex.utils.LoadImage;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.Tools;

import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

//验证成功的界面展示
public class VerifySuccessActivity extends BaseActivity implements NoDoubleClick {

    /**
     * True means the next tap on the audio button starts playback. onMultiClick flips it, and the
     * completion listener and the progress handler set it back to true.
     */
    private boolean issoundshow = true;//下次点击是否开始播放
    /**
     * Loop condition of the progress thread started by playradio. Setting it false in pause, on
     * completion or in onDestroy ends that thread after its current 100 ms sleep.
     */
    private boolean isplay = true;//是否持续刷新播放进度
    ProgressBar progressBar;
    RelativeLayout imageLayout; //图片的布局
    RelativeLayout radioLayout;  //录音的布局
    TextView startTimeText;//开始时间
    TextView totalTimeText;//结束时间
    ImageView radioPlayImage;//录音播放
    ImageView photoImage; //展示图片
    ImageView videoThumbImage; //视频缩略图展示
    ImageView videoPlayImage;  //视频图片的播放
    TextView fileHashText; //数字指纹
    TextView fileNameText; //文件名称
    TextView fileDateText; //时间戳出证时间
    TextView applyNameText;//申请人的名称
    TextView identityTypeText; //证件类型
    TextView userCardText; //证件号码
    TextView addressText; //地理位置
    TextView successText; //成功的标题
    ImageView successImage; //标题logo
    RelativeLayout failLayout; //展示失败的界面
    RelativeLayout infoLayout; //展示信息的布局
    RelativeLayout successLayout; //调取外部事件的布局
    LinearLayout failReasonLayout; //失败的原因的的展示
    /**
     * Created lazily in initradio, then released and nulled in onDestroy. pause and the handler
     * check it for null before use.
     */
    MediaPlayer mediaPlayer; //录音的播放器
    /**
     * Comes from the "file" extra and is used for the preview, the player's data source and the
     * file that onMultiClick opens.
     */
    String filePath; //文件路径
    NoDoubleClickListener noDoubleClickListener; //禁止连点的工具类
    /**
     * Written by the thumbnail thread before it sends message 100, and read by the handler on the
     * main thread.
     */
    Bitmap thumbnail; //视频缩列图

    //传过来的数据的结构
    VerifyBean verifyBean = null;

    /**
     * initview must run before initdata, because initdata changes visibility and sets listeners on
     * the bound views, and it uses noDoubleClickListener, which initview creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veriftytwosuccess);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initview();
        initdata();
    }

    //根据身份类型判断证件类型
    private String getIdentityTypeName(String identityType) {
            // Maps codes "101" to "112" to a document type name. Null, empty or any other code
            // returns "未知"; for example "103" gives "护照" and "113" keeps the default.
            String zhengjiantypes = "未知";
            if (identityType == null || identityType.equals("")) {
                return zhengjiantypes;
            }
            if (identityType.equals("101")) {
                zhengjiantypes = "身份证";
            } else if (identityType.equals("102")) {
                zhengjiantypes = "军官证";
            } else if (identityType.equals("103")) {
                zhengjiantypes = "护照";
            } else if (identityType.equals("104")) {
                zhengjiantypes = "士兵证";
            } else if (identityType.equals("105")) {
                zhengjiantypes = "回乡证";
            } else if (identityType.equals("106")) {
                zhengjiantypes = "临时身份证";
            } else if (identityType.equals("107")) {
                zhengjiantypes = "户口簿";
            } else if (identityType.equals("108")) {
                zhengjiantypes = "警官证";
            } else if (identityType.equals("109")) {
                zhengjiantypes = "台胞证";
            } else if (identityType.equals("110")) {
                zhengjiantypes = "营业执照";
            } else if (identityType.equals("111")) {
                zhengjiantypes = "组织机构代码证";
            } else if (identityType.equals("112")) {
                zhengjiantypes = "统一社会信用代码";
            }
            return zhengjiantypes;
    }


    //获取视频的缩略图的方法
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        // createVideoThumbnail decodes a frame at the size of the given kind, then
        // extractThumbnail centres and scales it to width by height. OPTIONS_RECYCLE_INPUT
        // recycles the intermediate bitmap. The caller treats a null result as no thumbnail.
        Bitmap bitmap;
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    //初始化数据
    private void initdata() {
        // The title and back icon are set for both outcomes.
        setTitlename("时间戳验证");
        setTitleLeftimg(R.mipmap.back);
        // A missing "success" extra defaults to false, so the failure panels show.
        boolean success = getIntent().getBooleanExtra("success", false);
        if (success == true) {
            infoLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            failReasonLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            //获取申请的类型
            String type = getIntent().getStringExtra("type");
            // The success branch expects the "type", "data" and "file" extras: switching on a null
            // String, or building a File from a null path, throws.
            verifyBean = (VerifyBean) getIntent().getSerializableExtra("data");
            filePath = getIntent().getStringExtra("file");
            File file = new File(filePath);
            // The type string is first turned into a number so the second switch can share
            // branches. "photo" (0) and "web" (1) both show the image; "video" (3) and "screen"
            // (4) both show a thumbnail. Unknown types get -1, show no preview, and still fill the
            // info fields.
            int position;
            switch (type) {
                case "web"://网页
                    position=1;
                    break;
                case "photo"://照片
                    position=0;
                    break;
                case "radio"://录音
                    position=2;
                    break;
                case "video"://视频
                    position=3;
                    break;
                case "screen"://屏幕
                    position=4;
                    break;
                default:
                    position=-1;
                    break;
            }
            switch (position){
                case 0:    //照片的上传
                case 1:    //网页的上传
                    // The preview area shows only when the file still exists on disk, but the
                    // Glide load and the click listener are set either way.
                    if (file.exists()) {
                        imageLayout.setVisibility(View.VISIBLE);
                    } else {
                        imageLayout.setVisibility(View.GONE);
                    }
                    radioLayout.setVisibility(View.GONE);
                    photoImage.setVisibility(View.VISIBLE);
                    videoThumbImage.setVisibility(View.GONE);
                    videoPlayImage.setVisibility(View.GONE);
                    String image1 = "file://" + filePath;
                    Glide.with(this).load(image1).into(photoImage);
                    // A tap on the photo reaches onMultiClick, which opens the file in an external
                    // viewer.
                    photoImage.setOnClickListener(noDoubleClickListener);
                    break;
                case 2://录音
                    if (file.exists()) {
                        radioLayout.setVisibility(View.VISIBLE);
                    } else {
                        radioLayout.setVisibility(View.GONE);
                    }
                    imageLayout.setVisibility(View.GONE);
                    photoImage.setVisibility(View.GONE);
                    // The player is prepared now so the total duration shows before the first tap.
                    // If the file is missing or unreadable, initradio hides the recording layout.
                    initradio();
                    radioPlayImage.setOnClickListener(noDoubleClickListener);
                    break;
                case 3://视频
                case 4: // 屏幕录制
                    if (file.exists()) {
                        imageLayout.setVisibility(View.VISIBLE);
                        videoThumbImage.setVisibility(View.VISIBLE);
                        videoPlayImage.setVisibility(View.VISIBLE);
                    } else {
                        imageLayout.setVisibility(View.GONE);
                        videoThumbImage.setVisibility(View.GONE);
                        videoPlayImage.setVisibility(View.GONE);
                    }
                    photoImage.setVisibility(View.GONE);
                    radioLayout.setVisibility(View.GONE);
                    // 在子线程中生成缩略图
                    new Thread(() -> {
                        try {
                            // This runs on the worker thread because decoding a frame reads the
                            // video file. The frame is scaled to 160 by 120 pixels.
                            thumbnail = getVideoThumbnail(new File(filePath).getAbsolutePath(), 160, 120, MediaStore.Video.Thumbnails.MINI_KIND);
                            // Views are changed only by the handler on the main thread: 100 means
                            // a bitmap is in thumbnail, 200 means none. An exception sends neither
                            // message, so the thumbnail view stays as it was.
                            if (thumbnail != null) {
                                handler.sendEmptyMessage(100);
                            } else {
                                handler.sendEmptyMessage(200);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                    // A tap on the play overlay opens the video in an external player through
                    // onMultiClick.
                    videoPlayImage.setOnClickListener(noDoubleClickListener);
                    break;
                default:
                    break;
            }
            // The info fields are filled for every success type, including unknown ones, so
            // verifyBean must be non-null here.
            fileHashText.setText(verifyBean.getFileHash());
            fileNameText.setText(verifyBean.getFilename());
            fileDateText.setText(verifyBean.getFileDate());
            applyNameText.setText(verifyBean.getUserApplyName());
            userCardText.setText(verifyBean.getUserCard());
            identityTypeText.setText(getIdentityTypeName(verifyBean.getIdentityType()));
            // For example, latitude 30.1 and longitude 120.2 display as "纬度30.1    经度120.2".
            addressText.setText("纬度" + verifyBean.getLatitude() + "    " + "经度" + verifyBean.getLongitude());
        } else {
            // The failure path hides the info and action panels and shows the failure ones. No
            // extra other than "success" is read.
            infoLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            failReasonLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
        }
    }

    //初始化录音的播放
    private void initradio() {
        //初始化播放的器件
        File file = new File(filePath);
        try {
            // One player is created and then reused for this screen.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // The player gets the stream's file descriptor. The stream is closed in finally once
            // setDataSource returns, so it is closed whether or not the call throws.
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                mediaPlayer.setDataSource(fileInputStream.getFD());//设置播放的数据源
            } finally {
                fileInputStream.close();
            }
            // prepare blocks until the file is ready, so getDuration is valid next. Duration is in
            // milliseconds and is divided by 1000 for Tools.change; for example, 125000 ms becomes
            // 125 seconds.
            mediaPlayer.prepare();
            totalTimeText.setText(Tools.change(mediaPlayer.getDuration() / 1000));
            startTimeText.setText("00:00:00");
        } catch (IOException e) {
            e.printStackTrace();
            radioLayout.setVisibility(View.GONE);
        }
        // At the end of the recording, the button returns to the play icon, the next tap plays
        // again, the progress thread stops, and seekTo(0) makes the next start begin from the
        // start.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                radioPlayImage.setBackgroundResource(R.mipmap.radio_play);
                issoundshow = true;
                isplay = false;
                startTimeText.setText("00:00:00");
                mediaPlayer.seekTo(0);//从头开始
            }
        });
    }


    //初始化结构
    private void initview() {
        // Every view field is bound here. initdata, the handler and the listeners dereference
        // these fields, so this must run before them.
        progressBar = (ProgressBar) findViewById(R.id.activity_veriftysuccess_probar);
        imageLayout = (RelativeLayout) findViewById(R.id.activity_veriftysuccess_rlimage);//图片
        radioLayout = (RelativeLayout) findViewById(R.id.activity_veriftysuccess_rl);//录音
        failLayout = (RelativeLayout) findViewById(R.id.re_verfityfail);//验证失败链接
        infoLayout = (RelativeLayout) findViewById(R.id.rl3);//展示信息的布局
        successLayout = (RelativeLayout) findViewById(R.id.ll_success);//调起第三方布局
        failReasonLayout = (LinearLayout) findViewById(R.id.ll_fail);//展示错误的界面
        addressText = (TextView) findViewById(R.id.activity_veriftysuccess_tvaddress);//地理位置
        startTimeText = (TextView) findViewById(R.id.activity_veriftysuccess_tvstarttime);//开始时间
        totalTimeText = (TextView) findViewById(R.id.activity_veriftysuccess_tvallttime);//总时间
        fileHashText = (TextView) findViewById(R.id.activity_veriftysuccess_tvshuzizhiwen);//数字指纹
        fileNameText = (TextView) findViewById(R.id.activity_veriftysuccess_tvfilename);//文件名称
        fileDateText = (TextView) findViewById(R.id.activity_veriftysuccess_tvtime);//时间
        applyNameText = (TextView) findViewById(R.id.activity_veriftysuccess_tvname);//姓名
        identityTypeText = (TextView) findViewById(R.id.activity_veriftysuccess_tvzhengjiantype);  //证件类型
        userCardText = (TextView) findViewById(R.id.activity_veriftysuccess_tvzhengjiannum); //证件编号
        successText = (TextView) findViewById(R.id.tv_successtext);//成功的标题
        successImage = (ImageView) findViewById(R.id.image_suceess);//标题logo
        photoImage = (ImageView) findViewById(R.id.activity_veriftysuccess_image);
        videoPlayImage = (ImageView) findViewById(R.id.activity_veriftysuccess_imaplay);
        videoThumbImage = (ImageView) findViewById(R.id.activity_veriftysuccess_videoimage);
        radioPlayImage = (ImageView) findViewById(R.id.activity_veriftysuccess_imageplay);
        //实例化工具类
        noDoubleClickListener = new NoDoubleClickListener(this);
    }



    //暂停录音的方法
    private void pause() {
        // Does nothing when there is no player or it is not playing. Otherwise it pauses, stops
        // the progress thread and shows the play icon; issoundshow is left to the caller.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();//暂停
                isplay = false;
                radioPlayImage.setBackgroundResource(R.mipmap.radio_play);
            }
        }
    }



    @Override
    protected void onDestroy() {
        // stop is called only while playing. release frees the player, and nulling it makes the
        // handler's null check skip any progress message that arrives late.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();//退出时记得关闭MediaPlayer，防止出现内存泄漏
            mediaPlayer = null;
        }
        // Ends the progress thread if it is still looping.
        isplay = false;
        super.onDestroy();
    }

    //监听返回按钮的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses any audio before finishing. Returning true consumes the key so default back
        // handling does not also run; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pause();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiClick(View view) {
        int id = view.getId();
        // For this id the page finishes and control falls through to the file-opening code below.
        // The audio button toggles playback and returns. The video and photo ids break out of the
        // switch to reach the same file-opening code, and any other id returns.
        if (id == 2131297476) {
            //先关闭本页，再打开文件
            finish();
        } else {
            switch (id) {
                case R.id.activity_veriftysuccess_imageplay: //铃音的播放
                    // When issoundshow is true, playback starts and the next tap pauses; when it
                    // is false, playback pauses and the next tap plays.
                    if (issoundshow) {
                        playradio();
                        issoundshow = false;
                    } else {
                        pause();
                        issoundshow = true;
                    }
                    return;
                case R.id.activity_veriftysuccess_imaplay: //视频的播放
                case R.id.activity_veriftysuccess_image: //图片的查看
                    break;
                default:
                    return;
            }
        }
        // Nothing opens if the file no longer exists. The MIME type from Tools.getMIMEType tells
        // the system which apps can view it.
        File file = new File(filePath);
        if (file.exists()) {
            String type = Tools.getMIMEType(file);
            //定义一个intent
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            //7.0操作
            if (Build.VERSION.SDK_INT >= 24) {
                //包名+ ".fileprovider"
                uri = FileProvider.getUriForFile(this, "com.taldavo.tsa.fileprovider", file);
                // From API level 24, a file URI in an intent throws FileUriExposedException. So a
                // content URI comes from the FileProvider authority, and read permission is
                // granted to the receiving app; older versions use the plain file URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // setDataAndType sets both at once, because calling setData or setType alone clears
            // the other.
            intent.setDataAndType(uri, type);
            //开始跳转
            startActivity(intent);
        }
    }

    //播放录音的方法
    public void playradio() {
        // isplay is set before the thread starts so its loop runs. The thread sends message 0
        // every 100 ms until isplay turns false.
        isplay = true;
        new Thread() {
            @Override
            public void run() {
                while (isplay) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
        mediaPlayer.setVolume(50, 50);
        mediaPlayer.start();
        // The pause icon marks the playing state until pause or completion swaps it back.
        radioPlayImage.setBackgroundResource(R.mipmap.radio_pause);
    }

    //定义一个handler去接收调用
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Progress is cu * max / duration. For example, 30000 ms into a 120000 ms recording
            // with max 100 gives 25.
            if (msg.what == 0) {
                if (mediaPlayer != null) {
                    int cu = mediaPlayer.getCurrentPosition();//拿到当前的播放点
                    int duration = mediaPlayer.getDuration();//获取歌曲总时长
                    //改变歌曲的播放进度
                    int max = progressBar.getMax();
                    progressBar.setMax(max);
                    int i1 = cu * max / duration;
                    progressBar.setProgress(i1);
                    // When the computed progress reaches 100, the controls reset to the idle
                    // state; otherwise the elapsed seconds are shown.
                    if (i1 == 100) {
                        radioPlayImage.setBackgroundResource(R.mipmap.radio_play);
                        issoundshow = true;
                        startTimeText.setText("00:00:00");
                    } else {
                        startTimeText.setText(Tools.change(cu / 1000));
                    }
                    totalTimeText.setText(Tools.change(duration / 1000));
                }
            } else if (msg.what == 100) {
                // Message 100 means the worker thread stored a bitmap in thumbnail.
                videoThumbImage.setImageBitmap(thumbnail);
            } else if (msg.what == 200) {
                // Message 200 means no thumbnail could be made, so the thumbnail view is handed to
                // LoadImage.diaplayimage instead.
                String zanwushipinxianshi = "";
                LoadImage.diaplayimage(zanwushipinxianshi, videoThumbImage);
            }
        }
    };

}
