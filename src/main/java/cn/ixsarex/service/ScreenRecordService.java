package cn.ixsarex.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.ixsarex.activity.ScreenRecordActivity;
import cn.ixsarex.activity.ScreenRecordPreviewActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.utils.DisplayUtil;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.bigkoo.convenientbanner.utils.ScreenUtil;
import com.lzy.okgo.utils.HttpUtils;
import com.umeng.umcrash.UMCrash;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * 定义录屏功能的服务
 */

public class ScreenRecordService extends Service {

    /**
     * Used both as the notification channel id created in onCreate and as the channel id set on
     * the foreground notification, so the two must stay equal.
     */
    private static final String NOTIFICATION_ID = "ScreenRecordService";
    private static final String NOTIFICATION_NAME = "录屏服务";
    private static final String NOTIFICATION_TEXT = "录屏服务启动中";
    MediaProjectionManager projectionManager;
    MediaProjection mediaProjection;
    VirtualDisplay virtualDisplay;
    MediaRecorder mediaRecorder;
    private WindowManager mWindowManager;
    private int mScreenHeight;
    private int mScreenWidth;
    private int mVideo_Encoder;
    private String mFileName;
    private String mFilePath;
    private boolean isRecording = false;

    /**
     * Recording budget in units of five minutes, read from the start intent; the remaining-time
     * hint only runs when it is zero or more.
     */
    private int mTimestampCount;
    /**
     * Set once the low-time warning has been shown, so the once-a-second timer shows it at most
     * one time per service instance.
     */
    private boolean isHintShown = false;

    private static final int MESSAGE_UPDATE = 0;
    long startTime;
    TextView timeView;
    /**
     * Message code for the once-a-second environment check; MESSAGE_UPDATE is the other code and
     * drives the overlay clock.
     */
    private final static int NETWORK_ENVIRONMENT = 1;
    /**
     * Results of the latest environment check; each is recomputed on every NETWORK_ENVIRONMENT
     * message.
     */
    boolean wifiConnected;
    boolean vpnActive;
    boolean proxyActive;
    boolean developerOptionsEnabled;

    Handler handler;
    /**
     * Runs on the main looper because handler is built with getMainLooper in onCreate. Each
     * message kind queues itself again one second later, so each forms its own loop until
     * stopAndRelease clears the queue.
     */
    private Handler.Callback mTimerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_UPDATE) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the time elapsed since startTime, which showFloatingWindow sets
                        // just before the first tick is queued.
                        timeView.setText(FileUtils.getDurationString(System.currentTimeMillis() -
                                startTime));
                    }
                });
                if (!isHintShown && mTimestampCount > -1) {
                    // Remaining budget in whole minutes, since the elapsed milliseconds are
                    // integer-divided down to minutes. With mTimestampCount 3 the budget is 15
                    // minutes; after 10 minutes 30 seconds the elapsed part is 10, so time is 5
                    // and the warning fires. With 0 the result is at most 0, so it fires on the
                    // first tick.
                    int time = (int) (mTimestampCount * 5 - (System.currentTimeMillis() -
                            startTime) / 1000 / 60);
                    if (time <= 5) {
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.makeLongText(getApplicationContext(), "剩余可录制时间不足5分钟，" +
                                        "请终止录制，并进行固化！超出时间后将导致固化失败！");
                            }
                        });
                        isHintShown = true;
                    }
                }

                // Queues the next clock tick; the loop ends only when stopAndRelease removes all
                // messages.
                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE, 1000);
            } else if (msg.what == NETWORK_ENVIRONMENT) {
                // The check runs only while the stored preference is true, and true is the default
                // when it is unset; when it is false, no new check is queued, so polling stops.
                if ((boolean) SPUtils.get(getApplicationContext(), getResources().getString(R.string.network_environment), true)) {
                    if (NetWorkUtil.isWifi(getApplicationContext())) {
                        wifiConnected = true;
                        // The proxy is only checked while on Wi-Fi; off Wi-Fi both flags are
                        // cleared so a value from an earlier pass cannot trigger a warning.
                        proxyActive = Tools.isProxy();
                    } else {
                        wifiConnected = false;
                        proxyActive = false;
                    }
                    vpnActive = Tools.checkVPN();
                    developerOptionsEnabled = Tools.isEnableAdb();
                    // Any one condition ends the polling: each matching branch shows its own
                    // toast, posts the same text on EventBus and removes pending checks, so
                    // several warnings can appear in one pass. When none match, the check is
                    // queued again one second later.
                    if (proxyActive || wifiConnected || vpnActive || developerOptionsEnabled) {
                        if (wifiConnected) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_one));
                                }
                            });
                            // The warning text is also broadcast as a LoginSuccessdEvent, so
                            // subscribers elsewhere receive the same message.
                            EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_one)));
                            handler.removeMessages(NETWORK_ENVIRONMENT);
                        }
                        if (vpnActive) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_vpn));
                                }
                            });
                            EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_vpn)));
                            handler.removeMessages(NETWORK_ENVIRONMENT);
                        }
                        if (proxyActive) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_agent));
                                }
                            });
                            EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_agent)));
                            handler.removeMessages(NETWORK_ENVIRONMENT);
                        }
                        if (developerOptionsEnabled) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_developer_options));
                                }
                            });
                            EventBus.getDefault().post(new LoginSuccessdEvent(getResources().getString(R.string.network_environment_tip_developer_options)));
                            handler.removeMessages(NETWORK_ENVIRONMENT);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(NETWORK_ENVIRONMENT, 1000);
                    }
                }

            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    };

    /**
     * 创建虚拟的画布
     */
    private void createVirtualDisplay() {
        // Below API 21 no display is created, and startRecording still goes on to start the
        // recorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // From Android 14 a projection captures only once a callback is registered.
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                }, handler);
                // The recorder's input surface becomes the display's target, so mirrored frames go
                // straight into the encoder; the recorder must therefore be prepared before this
                // call. The size is the width and height from the start intent, and the density is
                // the system's.
                virtualDisplay = mediaProjection.createVirtualDisplay("shot_image",
                        mScreenWidth, mScreenHeight,
                        Resources.getSystem().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mediaRecorder.getSurface(), null,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
                // Logs the requested dimensions under the same tag as the exception that follows.
                UMCrash.generateCustomLog("mScreenWidth" + mScreenWidth + "mScreenHeight" + mScreenHeight, "MediaRecorderException");
                UMCrash.generateCustomLog(e, "MediaRecorderException");
                ToastUtil.makeLongText(getApplicationContext(), "录屏启动失败");
                // stopAndRelease sets mediaRecorder to null, which is how startRecording detects
                // this failure.
                stopAndRelease();
            }
        }
    }

    /**
     * 创建前台服务的通知
     */
    private Notification getNotification() {
        // The channel id is only set from API 26 on, where the setter exists; onCreate creates the
        // channel with the same id before this notification is posted.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(NOTIFICATION_NAME)
                .setContentText(NOTIFICATION_TEXT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_ID);
        }
        return builder.build();
    }

    /**
     * 初始化MediaRecorder
     */
    private void initMediaRecorder() {
        File saveFile = ensureDirectory(mFilePath);
        if (saveFile == null) {
            isRecording = false;
            mediaRecorder.release();
            return;
        }
        // A new recorder for each start; stopAndRelease releases it and sets the field to null,
        // which callers use as the failure signal.
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs the sources set before the output format, and the encoders,
            // rates, output file and size after it; reordering these calls makes them throw an
            // illegal-state error, which is caught below.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //设置声音来源
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);//视频来源为屏幕画面
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //输出格式
            mediaRecorder.setVideoEncoder(mVideo_Encoder); //设置视频编码方式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //设置音频编码
            mediaRecorder.setCaptureRate(30);
            mediaRecorder.setVideoFrameRate(30);//设置帧数
            // 5 * 1024 * 1024 is 5,242,880 bits per second.
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024); //设置视频码率
            mediaRecorder.setOutputFile(saveFile.getAbsolutePath() + File.separator + mFileName); //设置输出路径
            mediaRecorder.setVideoSize(mScreenWidth, mScreenHeight); //设置大小
            // The long literal keeps the product from overflowing int: 950 × 1,048,576 × 4 is
            // 3,984,588,800 bytes. Reaching it fires the info listener below.
            mediaRecorder.setMaxFileSize(950L * 1024 * 1024 * 4);
        } catch (Exception e) {
            e.printStackTrace();
            UMCrash.generateCustomLog(e, "MediaRecorderException");
            stopAndRelease();
            return;
        }
        // Both listeners end in stopAndRelease, which clears them again before stopping the
        // recorder.
        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                ToastUtil.makeLongText(this, R.string.reach_max_file_size);
                stopAndRelease();
            }
        });
        mediaRecorder.setOnErrorListener((mr, what, extra) -> {
            Log.e("ScreenRecordService", "what:" + what + "extra:" + extra);
            stopAndRelease();
            UMCrash.generateCustomLog("what:" + what + "extra:" + extra, "MediaRecorderException");
        });
        try {
            // prepare must succeed before getSurface in createVirtualDisplay; on failure the
            // recorder is released and set to null, so startRecording returns early.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            UMCrash.generateCustomLog(e, "MediaRecorderException");
            stopAndRelease();
        }
    }

    //悬浮窗口
    private void showFloatingWindow() {
        this.mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        timeView = new TextView(getApplicationContext());
        Drawable recording = ContextCompat.getDrawable(this, R.mipmap.icon_recording);
        timeView.setCompoundDrawablesWithIntrinsicBounds(recording, null, null, null);
        timeView.setCompoundDrawablePadding(DisplayUtil.dip2px(this, 4));
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setText(R.string.time_default);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        timeView.setTextColor(ContextCompat.getColor(this, R.color.white));
        timeView.setBackgroundColor(ContextCompat.getColor(this, R.color.type_bkgnd_music));
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from API 26 for windows over other apps; TYPE_PHONE
        // is used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = 1;
        params.width = ScreenUtil.dip2px(this, 90);
        params.height = ScreenUtil.dip2px(this, 20);
        // Anchored to the top-right corner, with x and y offsets of zero from it.
        params.gravity = Gravity.END | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        // The overlay takes neither focus nor touches, so input passes through to the app beneath
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        if (mWindowManager != null) {
            mWindowManager.addView(timeView, params);
        }
        // Both the clock text and the remaining-time math measure from this moment.
        startTime = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The messages target handler, whose looper is the main one, so both loops run on
                // the main thread whatever thread queues them; the first of each fires one second
                // later.
                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE, 1000);
                handler.sendEmptyMessageDelayed(NETWORK_ENVIRONMENT, 1000);
            }
        }).start();

    }

    /**
     * 开始录制
     */
    private void startRecording() {
        // Order matters: the recorder must be prepared before the display can take its surface,
        // and start follows only once frames have a target.
        initMediaRecorder();
        // mediaRecorder is null here when configuration or prepare failed, since stopAndRelease
        // cleared it.
        if (mediaRecorder == null) {
            return;
        }
        createVirtualDisplay();
        // If createVirtualDisplay failed, the recorder has already been released and is not
        // started.
        if (mediaRecorder == null) {
            return;
        }
        mediaRecorder.start();
        isRecording = true;
    }

    /**
     * 停止录制
     */
    private void stopAndRelease() {
        // Reached from the error and info listeners, onDestroy and failed starts, so each step is
        // null-checked and each handle is set to null after release, letting a second call skip
        // parts already released.
        try {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mediaRecorder != null) {
                // Listeners are cleared first so no further callback enters this method again
                // while the recorder is being stopped.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                try {
                    // stop throws a RuntimeException when no valid data was recorded, for example
                    // right after a failed start; it is caught so release still runs.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.release();
                isRecording = !isRecording;
                mediaRecorder = null;
            }
            if (mediaProjection != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaProjection.stop();
                }
                mediaProjection = null;
            }
            // A null token removes every queued message and callback, ending both the clock and
            // the environment loops.
            handler.removeCallbacksAndMessages(null);
            if (mWindowManager != null) {
                mWindowManager.removeView(timeView);
            }

            // When the stored preference is true (true by default), the recording is handed to the
            // preview screen by path and name; otherwise the preference is set back to true for
            // the next session.
            if ((boolean) SPUtils.get(this, getResources().getString(R.string.network_environment), true)) {
                ScreenRecordPreviewActivity.startInstance(this, mFilePath, mFileName);
            } else {
                SPUtils.put(this, getResources().getString(R.string.network_environment), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    File ensureDirectory(String dir) {
        // Returns the File for dir whether or not mkdirs succeeds, since its result is not
        // checked.
        File parent = new File(dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        // Every message on this handler runs on the main looper through mTimerCallback.
        handler = new Handler(getMainLooper(), mTimerCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the channel must exist before startForeground posts a
            // notification on it; it is created with the id that getNotification sets.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        // Going foreground here means the service is already in the foreground when onStartCommand
        // asks for the projection, which newer Android versions require.
        startForeground(1, getNotification());
    }

    @Override
    public void onDestroy() {
        // Also releases everything when the system destroys the service while it is recording.
        stopAndRelease();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The start intent itself carries the result data of the screen-capture permission
            // request; the result code is taken as RESULT_OK.
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, intent);
        }
        // All recorder settings come from the same intent through ScreenRecordActivity's
        // accessors, and they must be read before startRecording uses them.
        mScreenHeight = ScreenRecordActivity.getIntentHeight(intent);
        mScreenWidth = ScreenRecordActivity.getIntentWidth(intent);
        mVideo_Encoder = ScreenRecordActivity.getIntentVideoEncoder(intent);
        mFilePath = ScreenRecordActivity.getIntentFilePath(intent);
        mFileName = ScreenRecordActivity.getIntentFileName(intent);
        mTimestampCount = ScreenRecordActivity.getIntentTimestampCount(intent);
        startRecording();
        // A failed start has already released everything; the service stops without an overlay.
        if (mediaRecorder == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        showFloatingWindow();
        // Not sticky: the capture grant does not outlive the process, and a restart by the system
        // would bring no intent.
        return START_NOT_STICKY;
    }

    /**
     * 进入桌面
     */
    public void showHome() {
        // Opens the home screen; FLAG_ACTIVITY_NEW_TASK is needed because a Service has no
        // activity task to start into.
        Intent intentHome = new Intent(Intent.ACTION_MAIN);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentHome.addCategory(Intent.CATEGORY_HOME);
        startActivity(intentHome);
    }

}
