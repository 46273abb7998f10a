/*
 * Foreground service that records the screen to a video file through MediaProjection and
 * ScreenRecorder. It also shows a floating elapsed-time label and watches the network environment
 * while recording. onStartCommand turns the incoming intent into a projection, reads the target
 * path and timing settings, starts capture and adds the overlay. Once the recorder reports
 * onStart, two self-reposting one-second handler messages run: one updates the timer and fires a
 * duration hint, and one polls for Wi-Fi, VPN, proxy or ADB. When the recorder stops, the overlay,
 * projection, virtual display and pending messages are torn down, and the preview screen may be
 * opened.
 */
package cn.ixsarex.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.ixsarex.activity.ScreenRecordPreviewActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.rights.viewer.screen.AudioEncodeConfig;
import cn.ixsarex.rights.viewer.screen.ScreenRecorder;
import cn.ixsarex.rights.viewer.screen.ScreenRecorderActivity;
import cn.ixsarex.rights.viewer.screen.ScreenUtils;
import cn.ixsarex.rights.viewer.screen.VideoEncodeConfig;
import cn.ixsarex.utils.DisplayUtil;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.bigkoo.convenientbanner.utils.ScreenUtil;
import com.lzy.okgo.utils.HttpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

public class NewScreenRecordService extends Service {
    /**
     * If the system ends the projection, an active recorder is stopped through stopRecorder.
     */
    private MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (mRecorder != null) {
                stopRecorder();
            }
        }
    };

    private static final String NOTIFICATION_ID = "NewScreenRecordService";
    private static final String NOTIFICATION_NAME = "录屏服务";
    private static final String NOTIFICATION_TEXT = "录屏服务启动中";
    /**
     * The two message codes handled by mTimerCallback: MESSAGE_UPDATE (0) drives the timer, and
     * NETWORK_ENVIRONMENT (1) below drives the network check.
     */
    private static final int MESSAGE_UPDATE = 0;
    MediaProjectionManager projectionManager;
    MediaProjection mediaProjection;
    private boolean isRecording = false;
    private ScreenRecorder mRecorder;
    private String mFilePath;
    private String mFileName;
    private String mRemark;
    /**
     * Read from the start intent; used only for the duration hint, and a value of -1 or lower
     * turns that hint off.
     */
    private int mTimestampCount;
    Handler handler;
    TextView timerView;
    long startTime;
    private WindowManager mWindowManager;
    private boolean isHintShown = false;
    int hintSeconds;
    String userType;
    VirtualDisplay virtualDisplay;
    boolean isWifi;
    boolean isVpn;
    boolean isProxy;
    boolean isAdbEnabled;
    private static final int NETWORK_ENVIRONMENT = 1;


    /**
     * Returns null, which records video without audio, when the SCREENRECORDRADIO preference is
     * true or when no AAC encoder is selected. Otherwise it combines the selected bitrate, sample
     * rate and channel count with the AAC Main profile.
     */
    private AudioEncodeConfig createAudioConfig() {
        if ((Boolean) SPUtils.get(NewScreenRecordService.this, "SCREENRECORDRADIO", false)) {
            return null;
        }
        String codec = ScreenUtils.getSelectedAudioCodec(mAacCodecInfos);
        if (codec == null) {
            return null;
        }
        int bitrate = ScreenUtils.getSelectedAudioBitrate(mAacCodecInfos);
        int samplerate = ScreenUtils.getSelectedAudioSampleRate(mAacCodecInfos);
        int channelCount = ScreenUtils.getSelectedAudioChannelCount();
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectMain;

        return new AudioEncodeConfig(codec, MediaFormat.MIMETYPE_AUDIO_AAC,
                bitrate, samplerate, channelCount, profile);
    }

    /**
     * Returns null when no AVC encoder is known, which makes startCapturing give up before any
     * file is created.
     */
    private VideoEncodeConfig createVideoConfig() {
        final String codec = getSelectedVideoCodec();
        // 固定录制尺寸
        int[] size = {1280, 720};

        if (codec == null) {
            return null;
        }
        // The fixed pair {1280, 720} is swapped, so the recording is 720 wide and 1280 tall, in
        // portrait.
        int width = size[1];
        int height = size[0];
        int framerate = ScreenUtils.getSelectedFramerate();
        int iframe = ScreenUtils.getSelectedIFrameInterval();
        int bitrate = ScreenUtils.getSelectedVideoBitrate();
        String mine = MediaFormat.MIMETYPE_VIDEO_AVC;
        return new VideoEncodeConfig(width, height, bitrate,
                framerate, iframe, codec, mine, null);
    }

    @Override
    public void onCreate() {
        // Both handler loops run on the main looper through mTimerCallback.
        handler = new Handler(this.getMainLooper(), mTimerCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 如果SDK版本不低于O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // The channel must exist before this call on Android O and later, because the notification
        // names it through setChannelId.
        startForeground(1, getNotification());
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(NOTIFICATION_NAME)
                .setContentText(NOTIFICATION_TEXT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_ID);
        }

        return builder.build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns false so that Handler's own handleMessage also runs; every repeat is a new delayed
     * message, and removing the messages ends a loop.
     */
    private Handler.Callback mTimerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NETWORK_ENVIRONMENT:
                    // The check runs only while the network_environment preference is true
                    // (default true); if it is false, nothing is re-posted and polling stops.
                    if ((Boolean) SPUtils.get(getApplicationContext(), getResources().getString(R.string.network_environment), true)) {
                        if (NetWorkUtil.isWifi(getApplicationContext())) {
                            isWifi = true;
                            // A proxy is checked only on Wi-Fi; on other networks isProxy is
                            // forced to false.
                            isProxy = Tools.isProxy();
                        } else {
                            isWifi = false;
                            isProxy = false;
                        }
                        isVpn = Tools.checkVPN();
                        isAdbEnabled = Tools.isEnableAdb();

                        // On any finding, each matching condition shows a five-second toast, posts
                        // its message through EventBus and removes pending checks. With none
                        // found, the check re-posts itself one second later.
                        if (isProxy || isWifi || isVpn || isAdbEnabled) {
                            //判断使用的网络是否是Wifi
                            if (isWifi) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ToastUtil(getApplicationContext(), R.layout.toast_center, getResources().getString(R.string.network_environment_tip_one)).show(5000);
                                    }
                                });
                                EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_one)));
                                handler.removeMessages(NETWORK_ENVIRONMENT);
                            }
                            //判断使用的网络是否是VPN
                            if (isVpn) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ToastUtil(getApplicationContext(), R.layout.toast_center, getResources().getString(R.string.network_environment_tip_vpn)).show(5000);
                                    }
                                });
                                EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_vpn)));
                                handler.removeMessages(NETWORK_ENVIRONMENT);
                            }
                            //判断使用的网络是否是代理
                            if (isProxy) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ToastUtil(getApplicationContext(), R.layout.toast_center, getResources().getString(R.string.network_environment_tip_agent)).show(5000);
                                    }
                                });
                                EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_agent)));
                                handler.removeMessages(NETWORK_ENVIRONMENT);
                            }
                            //判断是否开启开发者选项模式
                            if (isAdbEnabled) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ToastUtil(getApplicationContext(), R.layout.toast_center, getResources().getString(R.string.network_environment_tip_developer_options)).show(5000);
                                    }
                                });
                                EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_developer_options)));
                                handler.removeMessages(NETWORK_ENVIRONMENT);
                            }

                        } else {
                            handler.sendEmptyMessageDelayed(NETWORK_ENVIRONMENT, 1000);
                        }
                    }
                    break;
                // Updates the overlay with the time since startTime and broadcasts that text, then
                // schedules itself again one second later.
                case MESSAGE_UPDATE:
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerView.setText(FileUtils.getDurationString(System.currentTimeMillis() - startTime));

                            EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.screen_recording_time), timerView.getText().toString()));
                        }
                    });
                    // The hint fires at most once per service instance, because isHintShown is
                    // never reset here.
                    if (!isHintShown && mTimestampCount > -1) {
                        if (userType.equals("BUSER")) {
                            // Example with mTimestampCount = 4: BUSER gets 5*60*4 - 600 = 600
                            // seconds, and other user types get 1200 - 900 = 300 seconds.
                            hintSeconds = 5 * 60 * mTimestampCount - 10 * 60;
                        } else {
                            hintSeconds = 5 * 60 * mTimestampCount - 15 * 60;
                        }
                        // The elapsed seconds are parsed back from the timer text just set on the
                        // UI thread, so this compares the label and not startTime.
                        if (Tools.compareToTwo(Tools.formatTurnSecond(timerView.getText().toString()), hintSeconds)) {
                            // 到达提示时长自动提示  主子账号区分
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ((boolean) SPUtils.get(getApplicationContext(), "MAINORSUBACCOUNT", false)) {
                                        ToastUtil.makeLongText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.main_five));
                                    } else {
                                        ToastUtil.makeLongText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.sub_five));
                                    }
                                }
                            });
                            isHintShown = true;
                        }
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_UPDATE, 1000);
                    break;
            }
            return false;
        }
    };

    /**
     * Builds the timer label and adds it as an overlay window. startTime is set at the end, so the
     * elapsed time counts from when the overlay appears.
     */
    private void showFloatingWindow() {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        timerView = new TextView(getApplicationContext());

        //设置文字相关属性
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon_recording);

        timerView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        timerView.setCompoundDrawablePadding(DisplayUtil.dip2px(this, 4));
        timerView.setGravity(Gravity.CENTER_VERTICAL);
        timerView.setText(R.string.time_default);
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timerView.setTextColor(ContextCompat.getColor(this, R.color.white));
        timerView.setBackgroundColor(ContextCompat.getColor(this, R.color.type_bkgnd_music));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use TYPE_PHONE.
        lp.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888; // 背景透明
        lp.width = ScreenUtil.dip2px(this, 90);
        lp.height = ScreenUtil.dip2px(this, 20);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.x = 0;
        lp.y = 0;
        //设置特性
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; //不接收触摸事件
        if (mWindowManager != null) {
            mWindowManager.addView(timerView, lp);
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * The intent carries both the projection grant and the recording options, so every start needs
     * the intent that the recorder activity sends.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passes Activity.RESULT_OK with the intent as the grant data, instead of the result
            // code the activity actually received.
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, intent);

        }
        mFilePath = ScreenRecorderActivity.getIntentFilePath(intent);
        mFileName = ScreenRecorderActivity.getIntentFileName(intent);
        mRemark = ScreenRecorderActivity.getIntentRemark(intent);
        mTimestampCount = ScreenRecorderActivity.getIntentTimestampCount(intent);
        // The user type defaults to CUSER, which gives the 15-minute hint offset in
        // MESSAGE_UPDATE.
        userType = SPUtils.get(getApplicationContext(), "TIMESUSERTYPE", "CUSER").toString();
        // The codec lists come from the application instance and must be set before
        // startRecording, because both config builders read them.
        mAacCodecInfos = MyApplication.getInstance().getMediaAaCodecInfo();
        mAvcCodecInfos = MyApplication.getInstance().getMediaAvCodecInfo();
        // MESSAGE_UPDATE reads timerView and startTime, which showFloatingWindow sets next. The
        // first such message is posted with a one-second delay from the recorder's onStart.
        startRecording();
        showFloatingWindow();
        // Not sticky: the capture grant does not outlive the process, and a restart by the system
        // would bring no intent.
        return START_NOT_STICKY;
    }

    private void startRecording() {
        // The callback is registered before capture starts, so a projection stopped by the system
        // also reaches stopRecorder.
        mediaProjection.registerCallback(mProjectionCallback, new Handler());
        startCapturing(mediaProjection);

    }

    /**
     * If network_environment is still true, the preview screen opens for the recorded file.
     * Otherwise the preference is set back to true so the next recording polls again. Failures are
     * printed and reported to Bugly.
     */
    private void stopAndRelease() {
        try {
            if ((boolean) SPUtils.get(this, getResources().getString(R.string.network_environment), true)) {
                ScreenRecordPreviewActivity.startInstance(this, mFilePath, mFileName);
            } else {
                SPUtils.put(this, getResources().getString(R.string.network_environment), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postException(e.hashCode(), e.getMessage(), "录屏取证录像信息失败", "", new HashMap<>());
        }
    }

    /**
     * Quits the recorder if one is present, then clears mRecorder and isRecording. It can be
     * called several times without effect after the first.
     */
    private void stopRecorder() {
        if (mRecorder != null) {
            mRecorder.quit();
        }
        mRecorder = null;
        isRecording = false;
    }

    /*
     * MediaCodecInfo 编码器
     */
    private MediaCodecInfo[] mAvcCodecInfos;
    private MediaCodecInfo[] mAacCodecInfos;

    /**
     * Fills both encoder arrays asynchronously, each only when its lookup delivers a result.
     */
    public void initMediaCode() {
        ScreenUtils.findEncodersByTypeAsync(MediaFormat.MIMETYPE_VIDEO_AVC, infos -> setAvcCodecInfos(infos));
        ScreenUtils.findEncodersByTypeAsync(MediaFormat.MIMETYPE_AUDIO_AAC, infos -> setAacCodecInfos(infos));
    }

    /**
     * Picks the first AVC encoder name, or null when the list is empty.
     */
    private String getSelectedVideoCodec() {
        String[] videoCodecNames = ScreenUtils.codecInfoNames(mAvcCodecInfos);
        if (videoCodecNames.length > 0) {
            return videoCodecNames[0];
        } else {
            return null;
        }
    }

    private void setAvcCodecInfos(MediaCodecInfo[] infos) {
        mAvcCodecInfos = infos;
    }

    private void setAacCodecInfos(MediaCodecInfo[] infos) {
        mAacCodecInfos = infos;
    }

    /**
     * Wraps the shared virtual display in a ScreenRecorder that writes to the output path. Its
     * callback starts the handler loops and tears everything down on stop.
     */
    private ScreenRecorder newRecorder(MediaProjection mediaProjection, VideoEncodeConfig video,
                                       AudioEncodeConfig audio, final File output) {
        final VirtualDisplay display = getOrCreateVirtualDisplay(mediaProjection, video);
        ScreenRecorder r = new ScreenRecorder(video, audio, display, output.getAbsolutePath());
        r.setCallback(new ScreenRecorder.Callback() {

            @Override
            public void onStart() {
                // Posting from a separate thread is possible because the handler is bound to the
                // main looper; both loops first run one second after onStart.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessageDelayed(NETWORK_ENVIRONMENT, 1000);
                        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE, 1000);
                    }
                }).start();

            }

            @Override
            public void onRecording(long presentationTimeUs) {

            }


            @Override
            public void onStop(Throwable error) {
                // The recorder itself is stopped on the UI thread. The rest of the teardown runs
                // on the thread that delivered onStop.
                HttpUtils.runOnUiThread(() -> stopRecording());

                if (mWindowManager != null) {
                    mWindowManager.removeView(timerView);
                }
                if (NewScreenRecordService.this.mediaProjection != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        NewScreenRecordService.this.mediaProjection.stop();
                    }
                    NewScreenRecordService.this.mediaProjection = null;
                }
                // The display belongs to the stopped projection; the next recording makes its own.
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                // Clearing every message ends both the timer loop and the network-check loop.
                handler.removeCallbacksAndMessages(null);

                // On a recorder error the partial output file is deleted, but stopAndRelease still
                // runs afterwards.
                if (error != null) {
                    ToastUtil.ShowDialog("Recorder error ! See logcat for more details");
                    error.printStackTrace();
                    output.delete();
                }
                stopAndRelease();
            }

            private void stopRecording() {
                stopRecorder();
            }
        });
        return r;
    }

    /**
     * Reuses one display per projection. It is created on first use and resized only when its size
     * differs from the config, for example 720x1280.
     */
    private VirtualDisplay getOrCreateVirtualDisplay(MediaProjection mediaProjection, VideoEncodeConfig config) {
        if (virtualDisplay == null) {
            // Created without a Surface, with density 1.
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                    config.width, config.height, 1 /*dpi*/, 1,
                    null /*Surface*/, null, null);
        } else {
            // resize if size not matched
            Point size = new Point();
            virtualDisplay.getDisplay().getSize(size);
            if (size.x != config.width || size.y != config.height) {
                virtualDisplay.resize(config.width, config.height, 1);
            }
        }
        return virtualDisplay;
    }

    @Override
    public void onDestroy() {
        // Stops only a recorder that is still running; the overlay and projection are cleaned up
        // in the recorder's onStop.
        if (mRecorder != null) {
            stopRecorder();
        }
    }

    private void startCapturing(MediaProjection mediaProjection) {
        VideoEncodeConfig video = createVideoConfig();
        AudioEncodeConfig audio = createAudioConfig(); // audio can be null
        if (video == null) {
            ToastUtil.ShowDialog("Create ScreenRecorder failure");
            return;
        }

        // The output folder comes from the intent. If it is missing and cannot be created, capture
        // ends without a recorder.
        File dir = new File(mFilePath);
        if (!(dir.exists()) && !(dir.mkdirs())) {
            stopRecorder();
            return;
        }
        // Replaces the file name read from the intent, so the preview later opens the generated
        // name.
        mFileName = ScreenUtils.getRecordingFileName();
        final File file = new File(dir, mFileName);
        mRecorder = newRecorder(mediaProjection, video, audio, file);
        if (mRecorder == null) {
            return;
        }
        mRecorder.start();
    }
}
