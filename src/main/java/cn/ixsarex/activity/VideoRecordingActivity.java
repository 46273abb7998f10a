/*
 * Records an evidence video with the legacy Camera API and MediaRecorder, then requests a
 * timestamp for the finished file through GetFileTsaUtils on a worker thread. The camera opens
 * when the preview surface is created or permissions pass, is unlocked for the recorder, and is
 * relocked before release. Meanwhile a chronometer tick enforces an optional time limit and a
 * ten-second runnable watches free storage and file size. Stopping reads the clip duration, swaps
 * in confirm and give-up controls and starts a five-second auto-confirm; confirming sends the
 * request, whose outcome returns as LoginSuccessdEvent messages on EventBus. The flags recording,
 * hasPendingVideo and waitingTimestamp, with the shared countdownSeconds and retryCount, tie these
 * steps together.
 */
package cn.ixsarex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.camera.CameraView;
import cn.ixsarex.http.GetFileTsaUtils;
import cn.ixsarex.utils.AndroidUtils;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.VideoPopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class VideoRecordingActivity extends BaseActivity implements SurfaceHolder.Callback, CameraView.OnViewTouchListener, NoDoubleClick {

    /**
     * Intent extra key for the number of timestamps the user has; SetVideoTime treats a missing
     * extra or -1 as no recording time limit, and the same key is read back from saved state.
     */
    public static final String KEY_TIMESTAMP_COUNT = "KEY_TIMESTAMP_COUNT";
    /**
     * Capture size kept in static fields, so a choice made in the resolution popup carries over to
     * later instances; initCamera uses it for the preview size and startRecord for the recorder
     * size.
     */
    public static int SIZE_VIEO_WIDTH = 1280;
    public static int SIZE_VIDEO_HEIGHT = 720;
    /**
     * Bits-per-pixel factor for the video bitrate: with the starting 1280×720 and 5 the recorder
     * gets 5 × 1280 × 720 = 4,608,000 bit/s, while the popup sets 5, 3 or 1.5 for its three
     * choices.
     */
    public static double VideoEncodingNum = 5;
    SurfaceView cameraSurfaceView;
    Camera camera;
    SurfaceHolder surfaceHolder;
    ImageView giveUpButton, determineButton, recordButton, recordIndicator, flashImage, resolutionButton;
    MediaRecorder recorder;
    Chronometer chronometer;
    AnimationDrawable recordAnimation;
    TextView labelLeft, labelRight, storageText, timeText;
    RelativeLayout resolutionLayout, bottomLayout, flashLayout, closeLayout, switchCameraLayout, topLayout;
    TextView tipDialogText;
    RelativeLayout maskLayout;
    OrientationEventListener orientationListener;
    /**
     * orientationHint is the degree value handed to MediaRecorder, updated by the orientation
     * listener only while idle; lastOrientation records the last matched tilt band. cameraFacing
     * is 1 for the back camera and 0 for the front one, as switchCameraLogic sets it, and cameraId
     * is the Camera index that initCamera opens.
     */
    int lastOrientation = 90, orientationHint = 90, displayOrientation, cameraOrientation, cameraId = 0, cameraFacing = 1;
    /**
     * recording is true from MediaRecorder.start until endRecord or the error listener;
     * hasPendingVideo is true while a finished clip awaits confirm or give-up; flashOn only
     * records the user's torch choice, applied at the next initCamera call that asks for the
     * torch.
     */
    boolean recording = false, flashOn = false, hasPendingVideo = false;
    File videoFile;
    String videoDirPath;
    String videoFileName;
    NoDoubleClickListener clickListener;
    VideoPopupWindow resolutionPopup;
    private CameraView mCameraView;
    /**
     * Main-thread handler that runs every countdown runnable and the periodic storage check;
     * answering a dialog removes the matching runnables from it.
     */
    private Handler handler = new Handler();
    /**
     * Message 100 reopens the preview camera and makes the confirm button clickable again;
     * GetTsaMethod sends it on the first attempt of a request, while retryCount is still 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                initCamera(cameraId, false);
                determineButton.setClickable(true);
            }
        }
    };
    /**
     * Duration of the finished clip in milliseconds, parsed from FileUtils.getMediaDuration in
     * endRecord or the error listener and passed to Tools.getTimestampNumber when the request is
     * built.
     */
    private long mDurationLong;
    /**
     * 存放数据
     */
    public List<String> mlist = new ArrayList<String>();
    /**
     * Full-screen overlay shown by the mask button and hidden by tapping it; each storage or size
     * warning hides it first so the dialog can be seen.
     */
    private View blackView;
    private ImageView titleHintImage;
    private TextView hintText;

    /**
     * 剩余内存计算
     */
    private int freeSpaceCompare;
    /**
     * 拥有时间戳个数
     */
    private int timestampCount;
    /**
     * 拥有次数的时间段
     */
    private String durationText;

    /**
     * 录制视频时间
     */
    private String recordedDuration;
    /**
     * Created on each stop path before endRecord when still null, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Countdown label inside whichever retry or location dialog was built last;
     * addTsaCountdownRunnable writes its seconds here.
     */
    private TextView countdownText;
    /**
     * On-screen auto-confirm countdown; showViGone resets it to 5s and autoConfirmRunnable counts
     * it down.
     */
    private TextView countdownButtonText;
    /**
     * 录制的时间第二种计算方式
     */
    private String chronometerText;

    private TextView alertContentText;

    /**
     * Shared by addTsaCountdownRunnable, restartCountdownRunnable and autoConfirmRunnable, so each
     * start point sets it (60 or 5) just before the first run.
     */
    private int countdownSeconds = 5;

    /**
     * Seconds left before the abnormal-recording dialog confirms on its own;
     * showAbnormalRecordingDialog resets it to 10.
     */
    private int abnormalCountdown = 10;

    /**
     * The retry dialog is kept in a field so its buttons, the 60-second timeout and onDestroy can
     * close it.
     */
    private AlertDialog AddTsaDialog = null;
    private AlertDialog AddPostionDialog = null;
    /**
     * Number of retry dialogs shown for the current clip; ShowAddTemp raises it, GetTsaMethod and
     * onEvent stop offering retries once it reaches 3, and endRecord resets it to 0.
     */
    private int retryCount = 0;
    /**
     * 定位提示窗口的计数
     */
    private int positionRetryCount = 0;

    /**
     * 是否正在显示提醒窗口
     */
    private boolean dialogShowing = false;

    /**
     * Entry point for starting the timestamp request, shared by GetTsaMethod and the address event
     * in onEvent.
     */
    private void AddNetworkUtilMethod() {
        getTsaMethod();
    }

    /**
     * Starts one request attempt: with a network, the worker thread is launched; without one,
     * another retry dialog appears while fewer than three have been shown, otherwise a failure
     * message is shown and the screen closes. The wait dialog is dismissed only on the offline
     * path, because online it stays up until onEvent reports a result.
     */
    private void GetTsaMethod() {
        // Only the first attempt for a clip reopens the preview through message 100, so retries do
        // not restart the camera.
        if (retryCount == 0) {
            mHandler.sendEmptyMessage(100);
        }
        if (NetWorkUtil.isNetworkConnected(this)) {
            AddNetworkUtilMethod();

        } else {
            // Example: offline with retryCount 2 shows the third dialog and raises it to 3; the
            // next offline attempt then takes the else branch and finishes.
            if (retryCount < 3) {
                ShowAddTemp();
            } else {
                ToastUtil.ShowDialog(this, "网络异常，申请时间戳失败");
                this.finish();
            }
            dismissWaitDialog();
        }
    }


    /**
     * Handles back, menu and home. During recording, back asks for confirmation and menu or home
     * stop the clip through onPause; when idle it either asks to discard a pending clip or
     * releases camera and recorder and closes.
     */
    private void GiveUpVideo(int keyCode) {
        if (recording) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    showStopConfirmDialog();

                    break;
                case KeyEvent.KEYCODE_HOME:

                case KeyEvent.KEYCODE_MENU: // home键/menu（设置）时启动onpause
                    // Calling onPause directly runs its recording branch, which ends the clip
                    // through endRecord as leaving the screen does.
                    onPause(); // 打断界面 停止录制
                    break;
            }
        } else {
            if (hasPendingVideo) {
                showdialog("是否放弃保存此证据视频?", "back");
            } else {
                releaseCamera();
                releaserecorder();
                finish();
            }

        }
    }

    /**
     * Reads the timestamp count passed by startInstance and derives the recording limit, five
     * minutes per timestamp with the warning five minutes early. A count of 3 gives (3×300 − 300)
     * s = 600 s, passed to FileUtils.getDurationString as 600,000 ms and kept in durationText for
     * the tick listener to match.
     */
    private void SetVideoTime() {
        Intent intent = getIntent();
        timestampCount = intent.getIntExtra(KEY_TIMESTAMP_COUNT, -1);
        BigDecimal num1Bd = new BigDecimal(timestampCount);
        BigDecimal num2Bd = new BigDecimal(-1);
        // The BigDecimal comparison amounts to timestampCount == -1, the default used when the
        // extra is absent.
        if (num1Bd.compareTo(num2Bd) == 0) {
            hasTimeLimit = false;
        } else {
            hasTimeLimit = true;
            //限制录制时间为剩余可用时间-5分钟
            durationText = FileUtils.getDurationString((timestampCount * 5 * 60 - 5 * 60) * 1000);
        }
    }

    /**
     * Shows the non-cancelable retry dialog for the timestamp request. Each call raises
     * retryCount, picks the message for attempt 1, 2 or 3, and arms two callbacks: a 60-second
     * timeout that retries by itself and a one-second ticker counting the label down from 60.
     */
    private void ShowAddTemp() {
        retryCount++;
        countdownSeconds = 60;
        // Example: the ticker's first run after one second shows (59s); if nobody taps, the
        // timeout at 60 seconds closes the dialog and calls GetTsaMethod.
        handler.postDelayed(addTsaTimeoutRunnable, 60 * 1000);
        handler.postDelayed(addTsaCountdownRunnable, 1 * 1000);
        AddTsaDialog = new AlertDialog.Builder(this).create();
        AddTsaDialog.show();
        AddTsaDialog.setCancelable(false);
        AddTsaDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView title = (TextView) AddTsaDialog.getWindow().findViewById(R.id.alert_title);

        countdownText = (TextView) AddTsaDialog.getWindow().findViewById(R.id.tvq);
        countdownText.setVisibility(View.VISIBLE);
        alertContentText = (TextView) AddTsaDialog.getWindow().findViewById(R.id.alert_content);
        if (retryCount == 1) {
            alertContentText.setText(R.string.errormessagetv1);
        } else if (retryCount == 2) {
            alertContentText.setText(R.string.errormessagetv2);
        } else if (retryCount == 3) {
            alertContentText.setText(R.string.errormessagetv3);
        }
        AddTsaDialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTsaDialog.cancel();
                // Removing both callbacks keeps the pending timeout from starting another attempt
                // on top of this one.
                handler.removeCallbacks(addTsaTimeoutRunnable);
                handler.removeCallbacks(addTsaCountdownRunnable);
                if (!isFinishing()) {
                    // The wait dialog is shown only while the activity is not finishing;
                    // GetTsaMethod dismisses it again if the network is down.
                    showWaitDialog(VideoRecordingActivity.this, "正在获取时间戳，请稍候");
                }
                GetTsaMethod();
            }
        });
        AddTsaDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTsaDialog.cancel();
                handler.removeCallbacks(addTsaTimeoutRunnable);
                handler.removeCallbacks(addTsaCountdownRunnable);
                // Cancel abandons the request and closes the screen; the clip file is left on
                // disk.
                finish();
            }
        });

    }

    /**
     * Shows a blocking warning during recording with a way to stop. dialogShowing is set first so
     * the storage check and the time-limit tick do not stack further dialogs, and each button
     * clears it. The layout depends on an exact text match with the size-limit message, so that
     * text in setVideo_size must stay identical, trailing space included, to get the single-button
     * form.
     */
    private void ShowEndRecord(String content) {
        dialogShowing = true;
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView title = (TextView) dlg.getWindow().findViewById(R.id.alert_title);
        TextView content1 = (TextView) dlg.getWindow().findViewById(R.id.alert_content);
        content1.setText(content);
        RelativeLayout twoButton = (RelativeLayout) dlg.getWindow().findViewById(R.id.rl_dialog_twobutton);
        RelativeLayout oneButton = (RelativeLayout) dlg.getWindow().findViewById(R.id.rl_dialog_onebutton);
        // Size-limit case: only an end-recording button is offered; any other text, such as the
        // low-storage warning, also offers a continue button.
        if (content.equals("当前录制视频大小已经达到上限，请您结束录制并完成固化！否则会造成数据丢失！ ")) {
            twoButton.setVisibility(View.GONE);
            oneButton.setVisibility(View.VISIBLE);
            Button dialog_twoconfirm = (Button) dlg.getWindow().findViewById(R.id.dialog_twoconfirm);
            dialog_twoconfirm.setText("结束录制");
            dialog_twoconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                    // As on each stop path, the MediaPlayer is created if missing before endRecord
                    // runs.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    endRecord();
                    dialogShowing = false;
                }
            });
        } else {
            twoButton.setVisibility(View.VISIBLE);
            oneButton.setVisibility(View.GONE);
            Button dialog_confirm = (Button) dlg.getWindow().findViewById(R.id.dialog_confirm);
            Button dialog_cancel = (Button) dlg.getWindow().findViewById(R.id.dialog_cancel);
            dialog_cancel.setText("继续录制");
            dialog_confirm.setText("结束录制");
            dialog_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    endRecord();
                    dialogShowing = false;
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                    dialogShowing = false;
                }
            });

        }


    }

    /**
     * 获取触摸区域
     */
    private Rect calculateTapArea(float x, float y, float coefficient, Camera.Size mCameraSize) {
        // Converts a tap in view pixels to the camera's area space, which runs from -1000 to 1000
        // on both axes, and builds a square of 300 × coefficient units around it. Example: on a
        // 1080-pixel-wide view, x = 540 gives centerX = 540/1080×2000−1000 = 0, so with
        // coefficient 1 the box spans −150..150; x = 1080 gives centerX = 1000, and left is
        // clamped to 700, spanning 700..1000.
        float focusAreaSize;
        focusAreaSize = 300;
        // Coefficient 1 gives 300 units for focus and 1.5 gives 450 for metering, as
        // handleFocusMetering passes them.
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / cameraSurfaceView.getWidth() * 2000 - 1000);
        int centerY = (int) (y / cameraSurfaceView.getHeight() * 2000 - 1000);
        // Left and top are clamped so the whole box, left or top plus areaSize, stays within
        // -1000..1000.
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        // The RectF already holds whole numbers, so rounding leaves the corners unchanged.
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * 切换录制的不同分辨率的显示
     */
    private void changeview(String resolution) {
        // Resizes the preview surface to the aspect of the chosen resolution, then rebuilds the
        // recorder. "low" keeps the screen width with a 3:4 height; any other value keeps the
        // screen height with a 9:16 width. Integer division truncates first: a 1080-pixel width
        // gives 1080/3×4 = 1440, and a 2340-pixel height gives 2340/16×9 = 146×9 = 1314.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels; //手机宽度
        int height = metrics.heightPixels; //手机高度
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraSurfaceView.getLayoutParams();//获取布局参数
        if (resolution.equals("low")) {
            lp.width = width;//设置宽和高
            lp.height = width / 3 * 4;//
        } else {
            lp.width = height / 16 * 9;//设置宽和高
            lp.height = height;//
        }

        cameraSurfaceView.setLayoutParams(lp);
        // A recorder left configured by an earlier call is reset and released before a new one is
        // built.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        // "start" only configures a recorder against the current camera; no file is created,
        // recording does not begin, and the returned flag is not used here.
        startRecord("start");

    }

    /**
     * Returns x limited to min..max; the upper bound is checked first, so max wins if min exceeds
     * it.
     */
    private int clamp(int x, int min, int max) {//在max和min之间
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Toggles recording from the record button. Starting is refused while the last storage check
     * found under 200 MB; otherwise the recorder prepared by changeview is discarded and
     * startRecord("open") reopens the camera with the torch choice, creates the file and starts.
     * Stopping always goes through the confirmation dialog. Each tap logs an analytics start or
     * finish event, including a refused start.
     */
    private void clickRecord() {
        String eventName;
        if (!recording) {
            // freeSpaceCompare is only set by setVideo_size when free space is reported in MB; it
            // starts at 0, so recording is allowed until a check finds less than 200.
            if (freeSpaceCompare < 0) {
                ToastUtil.makeLongText(this, "手机内存空间不足，请释放内存空间后继续使用");
            } else {
                if (recorder != null) {
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                }

                if (startRecord("open")) {
                    startingRecordUI();
                    // The base uses wall-clock time because the tick listener computes elapsed
                    // time from System.currentTimeMillis and rewrites the text on each tick.
                    chronometer.setBase(System.currentTimeMillis());
                    chronometer.start();
                    recordIndicator.setBackgroundResource(R.drawable.video_point);
                    recordAnimation = (AnimationDrawable) recordIndicator.getBackground();
                    recordAnimation.start();
                    // The storage check runs one second after the start and then every ten seconds
                    // while recording stays true.
                    handler.postDelayed(runnable, 1000);
                }

            }
            eventName = "home_video_start";

        } else {
            showStopConfirmDialog();
            eventName = "home_video_finish";
        }
        MobclickAgent.onEvent(MyApplication.getContext(), eventName);


    }


    /**
     * Finalizes a clip. It returns at once when not recording, so the several stop paths (dialogs,
     * onPause, surfaceDestroyed) may all call it. The clip duration is then read from the file; an
     * empty result means nothing usable was written, so an error is shown and the screen closes.
     * Otherwise the duration is stored, the file is scanned into the media store, the confirm
     * controls appear and the auto-confirm countdown starts.
     */
    private void endRecord() {
        if (!recording) {
            return;
        }
        recording = false;

        try {

            if (recorder != null) {
                // MediaRecorder.stop throws when no valid data was recorded; the catch lets the
                // method go on to the file duration, which then decides success.
                recorder.stop();
                recorder.reset();
                recorder.release();
                // The orientation listener was disabled when recording started; enabling it lets
                // the next clip pick up the device's current tilt.
                orientationListener.enable();
                recorder = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        recordAnimation.stop();
        chronometer.stop();

        String mediaDuration = FileUtils.getMediaDuration(videoDirPath + videoFileName);
        if (TextUtils.isEmpty(mediaDuration)) {
            // 录制异常
            ToastUtil.ShowDialog(this, getResources().getString(R.string.error_hint_video_record));
            dismissWaitDialog();
            dismissWaitwoTwoDialog();
            recordedDuration = "";
            waitingTimestamp = false;
            this.finish();
            return;
        }

        // The on-screen time is kept beside the file duration so timeComparison can compare the
        // two.
        chronometerText = chronometer.getText().toString();
        Log.e("录制时间2", chronometerText);
        mDurationLong = Long.parseLong(mediaDuration);
        recordedDuration = FileUtils.getDurationString(mDurationLong);
        Tools.scanFileAsync(this, videoDirPath + videoFileName);
        showViGone("finshvideo");
        hasPendingVideo = true;

        // countdownSeconds is set to 5 on the next line, before the first run one second later, so
        // the label shows 4s, 3s, 2s, 1s and the fifth run, about five seconds after stopping,
        // clicks the confirm button.
        handler.postDelayed(autoConfirmRunnable, 1000);
        countdownSeconds = 5;
        // Resetting retryCount gives each new clip the full three retry dialogs.
        retryCount = 0;
    }

    /**
     * Puts the idle record icon back and shows the finished-clip controls.
     */
    private void endRecordUI() {
        recordButton.setImageResource(R.mipmap.vieo_start);
        showViGone("finshvideo");

    }

    /**
     * Computes the preview rotation for the camera with index 1. Front-facing: (orientation +
     * display degrees) mod 360, then mirrored as (360 − result) mod 360; a sensor at 270 on an
     * upright display gives 270, mirrored to 90. Back-facing: (orientation − degrees + 360) mod
     * 360, so 90 upright gives 90.
     */
    private void frontCameraRotate() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(1, cameraInfo);
        int degrees = this.getDisplayRotation(this);
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        // The sensor orientation is kept for startRecord, which derives the front camera's
        // recording hint from it.
        this.cameraOrientation = cameraInfo.orientation;
        this.displayOrientation = result;

    }

    /**
     * Maps the display's Surface rotation constant to degrees; any other value yields 0.
     */
    private int getDisplayRotation(@NonNull Activity activity) {
        //动态获取屏幕方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return degrees;
    }

    /**
     * Straight-line distance between the first two pointers, so the event must carry at least two;
     * pointers 3 pixels apart in x and 4 in y give 5.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 是否等待时间戳
     */
    boolean waitingTimestamp = false;

    /**
     * Sends the timestamp request for the current clip on a new thread so the network call stays
     * off the UI thread. waitingTimestamp is cleared first so a later address event does not start
     * a second request. The call is skipped while the "Controlrequestonetsa" preference is true;
     * it passes the clip name and folder, the fixed values "2" and "mp4", a timestamp count
     * derived from the duration, and the duration text.
     */
    private void getTsaMethod() {
        waitingTimestamp = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!(boolean) SPUtils.get(VideoRecordingActivity.this, "Controlrequestonetsa", false)) {
                        GetFileTsaUtils.getFileShaMethod(VideoRecordingActivity.this, videoFileName, videoDirPath, "2", "mp4", String.valueOf(Tools.getTimestampNumber(mDurationLong)), recordedDuration);
                    }
                } catch (Exception e) {
                    // On failure the preference is cleared and an ErrorMessage event is posted
                    // from the UI thread, because onEvent touches dialogs and this EventBus
                    // delivers onEvent on the posting thread; onEvent then offers a retry or gives
                    // up.
                    e.printStackTrace();
                    SPUtils.put(VideoRecordingActivity.this, "Controlrequestonetsa", false);
                    runOnUiThread(() -> EventBus.getDefault().post(new LoginSuccessdEvent("ErrorMessage")));
                }
            }
        }).start();

    }


    /**
     * Opens camera cameraId for preview, releasing any camera held first. The preview size is set
     * except on a few listed models, and the torch lights only when the user chose it, the caller
     * asks for it and the back camera is active. Index 0 gets continuous-video focus when the
     * device lists focus modes. The preview starts on surfaceHolder and the camera is then
     * unlocked, as MediaRecorder.setCamera requires. Any failure releases the camera, leaving it
     * null so startRecord refuses.
     */
    private void initCamera(int cameraId, boolean flashOn) {
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraId);
            //判断若获取不到相机权限，则提示相机权限被拒绝。
            if (camera == null) {
                showCameraPermission();
                return;
            }
            // A freshly opened camera is already locked to this process; parameters and preview
            // are changed while it is locked.
            camera.lock();
            //设置预览
            Camera.Parameters parameters = camera.getParameters();
            if (!Tools.phoneModel().equals("DIG-AL00") && !Tools.phoneModel().equals("Redmi 3S") && !Tools.phoneModel().equals("MI 5S") && !Tools.phoneModel().equals("PLK-AL10") && !Tools.phoneModel().equals("Redmi 5A")) {
                parameters.setPreviewSize(SIZE_VIEO_WIDTH, SIZE_VIDEO_HEIGHT);
            }
            // The parameter flashOn shadows the field: with the button on, preview calls pass
            // false and get "off", while startRecord("open") passes true and gets "torch" for the
            // clip.
            parameters.setFlashMode(this.flashOn && flashOn && cameraFacing == 1 ? "torch" : "off");
            if (cameraId == 0) {
                List<String> modeList = parameters.getSupportedFocusModes();
                if (modeList != null) {
                    for (String modes : modeList) {
                        if (modes.contains("continuous-video")) {
                            parameters.setFocusMode("continuous-video");//连续对焦
                        } else {
                            parameters.setFocusMode("continuous-video");//连续对焦
                        }
                    }
                }
            }
            camera.setParameters(parameters);

            // Reads the field rather than the parameter; each caller passes the field, so both
            // agree. Index 1 uses the computed front rotation, any other index a fixed 90 degrees.
            if (this.cameraId == 1) {
                frontCameraRotate();
                camera.setDisplayOrientation(this.displayOrientation);
            } else {
                camera.setDisplayOrientation(90);

            }

            camera.setPreviewDisplay(surfaceHolder);
            //设置预览结束
            camera.startPreview();
            // Unlocking hands the camera to MediaRecorder; releaseCamera locks it again before
            // release.
            camera.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * Installs the chronometer tick handler, which writes the elapsed time as HH:mm:ss and raises
     * the time-limit warning. Formatting elapsed milliseconds as a Date in UTC yields a duration
     * rather than a clock time: 3,723,000 ms becomes 01:02:03, and 24 hours or more wraps back to
     * 00.
     */
    private void initListeners() {
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // 时间改变的时候就会调方法
                long currentTime = System.currentTimeMillis();
                long startTime = chronometer.getBase();
                long time = currentTime - startTime;
                //时间格式化
                Date date = new Date(time);
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
                // Without UTC the local time zone offset would be added to the elapsed time.
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (hasTimeLimit) {
                    //对比是否达到限制时间
                    if (durationText.equals(formatter.format(date).toString())) { //剩余可用时间 - 5分钟
                        if (!dialogShowing) {
                            showTimeCountDown();
                        }

                    }
                }

                chronometer.setText(formatter.format(date));

            }
        });
    }

    /**
     * Wires the preview surface, whose surfaceCreated callback opens the camera, then starts the
     * orientation listener and runs a first storage check so freeSpaceCompare is set before the
     * first start. Icons and the stored resolution position are reset to the HD default and the
     * idle layout is shown.
     */
    private void initView() {
        SurfaceHolder holder = cameraSurfaceView.getHolder();
        holder.addCallback(this);
        // PUSH_BUFFERS was required for camera preview surfaces on old Android versions and is
        // ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        rotationUIListener();
        setVideo_size();
        resolutionButton.setBackgroundResource(R.mipmap.hdclick);
        flashImage.setBackgroundResource(R.mipmap.flashlampclose);
        //默认的video分辨率为高清1280*720
        SPUtils.put(this, "CHANGEFENBIANLIV", 1);
        startRecordUI();
    }

    /**
     * Binds the views and sends each button through one NoDoubleClickListener, which forwards taps
     * to onMultiClick.
     */
    private void initdata() {

        cameraSurfaceView = (SurfaceView) findViewById(R.id.camera_show_view);
        mCameraView = (CameraView) findViewById(R.id.mCameraView);
        giveUpButton = (ImageView) findViewById(R.id.activityvideonotavtivity_ivgivup);
        determineButton = (ImageView) findViewById(R.id.activityvideonotavtivity_ivdetermine);
        recordButton = (ImageView) findViewById(R.id.activity_video_ivbutton);
        recordIndicator = (ImageView) findViewById(R.id.activity_video_ivpoint);
        flashImage = (ImageView) findViewById(R.id.videoblue_ivlamp);
        resolutionButton = (ImageView) findViewById(R.id.activity_video_ivfenbainlv);
        chronometer = (Chronometer) findViewById(R.id.activity_video_chuometer);
        labelLeft = (TextView) findViewById(R.id.activityvideonotavtivity_tvgivup);
        labelRight = (TextView) findViewById(R.id.activityvideonotavtivity_tvdetermine);

        /**
         * 存储控件
         */
        storageText = (TextView) findViewById(R.id.activity_video_tvtstorage);
        /**
         * 弹框提示控件
         */
        tipDialogText = (TextView) findViewById(R.id.activity_video_tvdilaog);
        timeText = (TextView) findViewById(R.id.activity_video_tvtime);

        /**
         * 分辨率布局
         */
        resolutionLayout = (RelativeLayout) findViewById(R.id.activity_video_rlfenbainlv);
        bottomLayout = (RelativeLayout) findViewById(R.id.acivity_video_rl);
        flashLayout = (RelativeLayout) findViewById(R.id.activity_video_rllamp);
        closeLayout = (RelativeLayout) findViewById(R.id.relative_one);
        switchCameraLayout = (RelativeLayout) findViewById(R.id.live_frame_top_left_rl_bottom);
        topLayout = (RelativeLayout) findViewById(R.id.activityvideo_rltopall);
        blackView = findViewById(R.id.blackview);
        blackView.setVisibility(View.GONE);
        titleHintImage = (ImageView) findViewById(R.id.title_right_imagehint);
        hintText = (TextView) findViewById(R.id.tv_goto);
        countdownButtonText = (TextView) findViewById(R.id.activity_video_btn);
        maskLayout = (RelativeLayout) findViewById(R.id.activity_video_rlmask);
        clickListener = new NoDoubleClickListener(this);
        giveUpButton.setOnClickListener(clickListener);
        determineButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        resolutionLayout.setOnClickListener(clickListener);
        flashLayout.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
        switchCameraLayout.setOnClickListener(clickListener);
        blackView.setOnClickListener(clickListener);
        maskLayout.setOnClickListener(clickListener);
        // Clearing the preference lets getTsaMethod send its request from this screen.
        SPUtils.put(this, "Controlrequestonetsa", false);
        // CameraView reports taps and pinches to handleFocus and handleZoom through this listener.
        mCameraView.setOnViewTouchListener(this);


    }

    /**
     * Stops the preview, relocks the camera (it was unlocked for MediaRecorder) and releases it;
     * exceptions are printed and dropped so the close paths carry on.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, resets and releases the recorder for the close paths and re-enables the orientation
     * listener; exceptions are printed and dropped so finish still runs.
     */
    private void releaserecorder() {
        try {

            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                orientationListener.enable();
                recorder = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tracks device tilt while idle and picks the hint for the next clip: 0–30 or 330 and above
     * gives 90 (portrait), 230–310 gives 0 (landscape), 31–94 gives 180 (reversed). Other
     * readings, including the -1 reported when the device lies flat, keep the previous hint, and
     * lastOrientation skips repeat assignments within a band. Example: a reading of 270 sets
     * orientationHint to 0.
     */
    private void rotationUIListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {

                // While recording, tilt is ignored so the hint stays fixed for the clip.
                if (!recording) {
                    if (rotation >= 0 && rotation <= 30 || rotation >= 330) {           //竖屏拍摄
                        if (lastOrientation == 0) {
                            return;
                        }
                        orientationHint = 90;                                        //竖向   90度旋转

                        lastOrientation = 0;

                    } else if (rotation >= 230 && rotation <= 310) { //横屏拍摄
                        if (lastOrientation == 90) {
                            return;
                        }
                        orientationHint = 0;                                   //横屏不旋转
                        lastOrientation = 90;


                    } else if (rotation > 30 && rotation < 95) {  //反竖屏拍摄
                        if (lastOrientation == 270) {
                            return;
                        }
                        orientationHint = 180;                                //180度旋转
                        lastOrientation = 270;


                    }

                }


            }

        };
        // Disabled while recording and in onDestroy, enabled again whenever a recorder is
        // released.
        orientationListener.enable();
    }


    /**
     * Closes the location dialog if no button was pressed within 15 seconds; it neither retries
     * nor closes the screen.
     */
    Runnable positionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (AddPostionDialog != null) {
                AddPostionDialog.cancel();
            }
            handler.removeCallbacks(positionTimeoutRunnable);
        }
    };

    /**
     * Runs 60 seconds after a retry dialog opens: closes it, stops its countdown, shows the wait
     * dialog and tries again as the confirm button would.
     */
    Runnable addTsaTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryCount > 3) {
                ToastUtil.ShowDialog(VideoRecordingActivity.this, "网络异常，申请时间戳失败");
            } else {
                if (AddTsaDialog != null) {
                    AddTsaDialog.cancel();
                }
                handler.removeCallbacks(addTsaCountdownRunnable);
                showWaitDialog(VideoRecordingActivity.this, "正在获取时间戳，请稍候");
                GetTsaMethod();
            }
        }
    };
    /**
     * Counts the retry dialog's label down once a second from 60 and stops at 0.
     */
    Runnable addTsaCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                handler.removeCallbacks(addTsaCountdownRunnable);
            } else {
                countdownText.setText("(" + countdownSeconds + "s)");
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Counts down once a second; at 0 it re-enables both result buttons and restarts the
     * five-second auto-confirm with countdownSeconds and retryCount reset.
     */
    Runnable restartCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                handler.removeCallbacks(restartCountdownRunnable);
                handler.postDelayed(autoConfirmRunnable, 1000);
                countdownSeconds = 5;
                retryCount = 0;
                giveUpButton.setClickable(true);
                determineButton.setClickable(true);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Auto-confirm tick: shows the seconds left on the button label and clicks confirm when they
     * reach 0, so an unanswered clip is submitted.
     */
    Runnable autoConfirmRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                determineButton.performClick();
                handler.removeCallbacks(autoConfirmRunnable);
            } else {
                countdownButtonText.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Counts the abnormal-recording dialog down from 10, so the first tick shows 9; at 0 it closes
     * the dialog and keeps the clip as the confirm button would.
     */
    Runnable abnormalCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            abnormalCountdown--;
            if (abnormalCountdown == 0) {
                if (abnormalRecordingDialog != null) {
                    abnormalRecordingDialog.cancel();
                }
                abnormalRecordingConfim();
                handler.removeCallbacks(abnormalCountdownRunnable);
            } else {
                abnormalTimeText.setText("" + abnormalCountdown);
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Kept in a field so onDestroy can dismiss it.
     */
    private AlertDialog mStopConfirmDialog = null;

    /**
     * Builds a new stop-confirmation dialog on each call. Confirm ends the recording through
     * endRecord; cancel only closes the dialog and recording continues.
     */
    private void showStopConfirmDialog() {
        mStopConfirmDialog = new AlertDialog.Builder(this).create();
        mStopConfirmDialog.show();
        mStopConfirmDialog.setCancelable(false);
        mStopConfirmDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView content = (TextView) mStopConfirmDialog.getWindow().findViewById(R.id.alert_content);
        TextView text_Countdown = (TextView) mStopConfirmDialog.getWindow().findViewById(R.id.tvq);
        text_Countdown.setVisibility(View.GONE);
        content.setText(R.string.confirm_stop_recording);
        Button confirmButton = (Button) mStopConfirmDialog.getWindow().findViewById(R.id.dialog_confirm);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(v -> {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            endRecord();

            mStopConfirmDialog.cancel();

        });
        Button cancelButton = (Button) mStopConfirmDialog.getWindow().findViewById(R.id.dialog_cancel);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> mStopConfirmDialog.cancel());
    }

    /**
     * Kept so a second error closes the earlier dialog and onDestroy can dismiss it.
     */
    private AlertDialog abnormalRecordingDialog = null;

    /**
     * Offered after a recorder error once a usable clip was found. The countdown is posted before
     * the dialog exists, but its first run comes a second later, after abnormalTimeText has been
     * looked up. Confirm keeps and submits the clip; cancel deletes it and closes the screen.
     */
    private void showAbnormalRecordingDialog() {
        abnormalCountdown = 10;
        handler.postDelayed(abnormalCountdownRunnable, 1000);
        if (abnormalRecordingDialog != null) {
            abnormalRecordingDialog.cancel();
        }
        abnormalRecordingDialog = new AlertDialog.Builder(this).create();
        abnormalRecordingDialog.show();
        abnormalRecordingDialog.setCancelable(false);
        abnormalRecordingDialog.getWindow().setContentView(R.layout.dialog_video_error);
        abnormalTimeText = (TextView) abnormalRecordingDialog.getWindow().findViewById(R.id.tv_time);
        abnormalRecordingDialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            abnormalRecordingConfim();
            abnormalRecordingDialog.cancel();
        });
        abnormalRecordingDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            abnormalRecordingDiscard();
            abnormalRecordingDialog.cancel();
        });
    }

    /**
     * Seconds label of the abnormal-recording dialog, set when that dialog is built.
     */
    TextView abnormalTimeText;

    /**
     * 定位信号弱时询问是否继续固化
     */
    private void showPostionView() {
        // Asks whether to continue when no location was found. Yes starts the request directly,
        // without GetTsaMethod's network check or retry counting; No closes the screen; 15 seconds
        // without an answer only closes the dialog.
        handler.postDelayed(positionTimeoutRunnable, 15000);
        AddPostionDialog = new AlertDialog.Builder(this).create();
        AddPostionDialog.show();
        AddPostionDialog.setCancelable(false);
        AddPostionDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView title = (TextView) AddPostionDialog.getWindow().findViewById(R.id.alert_title);
        countdownText = (TextView) AddPostionDialog.getWindow().findViewById(R.id.tvq);
        countdownText.setVisibility(View.VISIBLE);
        alertContentText = (TextView) AddPostionDialog.getWindow().findViewById(R.id.alert_content);
        alertContentText.setText("当前GPS地理位置信号弱，未获取到地址，是否要继续进行固化？");
        Button confirmButton = (Button) AddPostionDialog.getWindow().findViewById(R.id.dialog_confirm);
        Button cancelButton = (Button) AddPostionDialog.getWindow().findViewById(R.id.dialog_cancel);
        confirmButton.setText("是");
        cancelButton.setText("否");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    showWaitDialog(VideoRecordingActivity.this, "正在获取时间戳，请稍候");
                }
                AddPostionDialog.cancel();
                handler.removeCallbacks(positionTimeoutRunnable);
                getTsaMethod();
                positionRetryCount = 0;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPostionDialog.cancel();
                handler.removeCallbacks(positionTimeoutRunnable);
                positionRetryCount = 0;
                finish();
            }
        });
    }

    /** As the newer dashboard starts it, with the account's user type; the screen needs the count. */
    public static void startInstance(Context context, int count, cn.ixsarex.rights.viewer.home.HomeViewModel.ObtainUserType userType) {
        // Only the count is forwarded.
        startInstance(context, count);
    }

    /**
     * Starts this screen with the number of timestamps available; -1 means no recording time
     * limit.
     */
    public static void startInstance(Context context, int count) {
        Intent intent = new Intent();
        intent.setClass(context, VideoRecordingActivity.class);
        intent.putExtra(KEY_TIMESTAMP_COUNT, count);
        context.startActivity(intent);
    }

    /**
     * 异常录制对话框 确定事件
     */
    public void abnormalRecordingConfim() {
        // Keeps the clip after a recorder error with the same steps as the confirm button: clear
        // the pending flag, mark a timestamp as awaited so an address event can restart the
        // request, stop the countdown, save the duration comparison, then request unless the
        // activity is finishing.
        hasPendingVideo = false;
        waitingTimestamp = true;
        handler.removeCallbacks(abnormalCountdownRunnable);
        // Relies on recordedDuration and chronometerText, both set by the error listener before
        // this dialog appears.
        timeComparison();
        if (!isFinishing()) {
            showWaitDialog(this, "正在获取时间戳，请稍候");
            GetTsaMethod();
        }
        startRecordUI();
        Map map = new HashMap<>();
        map.put("customerId", SPUtils.get(VideoRecordingActivity.this, "customerId", ""));
        MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_timeStamp", map);

    }

    /**
     * 异常录制对话框 丢弃证据
     */
    public void abnormalRecordingDiscard() {
        // Drops the clip after a recorder error: the file is deleted, its path is rescanned so the
        // media store forgets it, and the screen closes.
        hasPendingVideo = false;
        waitingTimestamp = false;

        startRecordUI();
        initCamera(cameraId, false);
        handler.removeCallbacks(abnormalCountdownRunnable);
        Tools.deleteFile(videoDirPath + videoFileName);
        Tools.scanFileAsync(VideoRecordingActivity.this, videoDirPath + videoFileName);
        finish();
        MobclickAgent.onEvent(MyApplication.getContext(), "home_video_giveup");
    }

    /**
     * 点击屏幕对焦
     */
    @Override
    public void handleFocus(float x, float y) {
        // Taps arrive here from CameraView; focus moves only on the back camera, and any camera
        // error is printed and dropped.
        try {
            if (cameraFacing == 1) {
                handleFocusMetering(x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 点击对焦
     */
    public void handleFocusMetering(float x, float y) {
        // Points focus and metering at a tap: both areas are centred on it, 300 units for focus
        // and 450 for metering, and each is set only when the camera reports support. A running
        // autofocus is cancelled first so the new areas take effect; continuous-video is kept if
        // active, otherwise auto focus is used.
        if (null == camera) {
            return;
        }
        final Camera.Parameters params = camera.getParameters();
        Camera.Size previewSize = params.getPreviewSize();
        Rect focusRect = calculateTapArea(x, y, 1f, previewSize);
        Rect meteringRect = calculateTapArea(x, y, 1.5f, previewSize);

        camera.cancelAutoFocus();

        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // 1000 is the highest weight a Camera.Area accepts.
            focusAreas.add(new Camera.Area(focusRect, 1000));
            params.setFocusAreas(focusAreas);
        } else {
            System.out.println("focus areas not supported");
        }


        if (params.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            params.setMeteringAreas(meteringAreas);
        } else {
            System.out.println("metering areas not supported");
        }
        final String currentFocusMode = params.getFocusMode();
        if (currentFocusMode.contains("continuous-video")) {
            params.setFocusMode("continuous-video");
        } else {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(params);

        // The callback restores the saved focus mode and starts autoFocus again with itself, so
        // focusing repeats after each completion until the camera throws or is released.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                try {
                    Log.e("录像", "onAutoFocus" + success);
                    Camera.Parameters params = camera.getParameters();
                    camera.cancelAutoFocus();
                    params.setFocusMode(currentFocusMode);
                    camera.setParameters(params);
                    camera.autoFocus(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("录像", "onAutoFocus" + success + "   " + e.toString());
                }

            }
        });
    }


    /**
     * 控制相机放大缩小
     */
    @Override
    public void handleZoom(boolean out) {
        // Moves zoom one level per call within 0..getMaxZoom, keeping the value at either limit.
        // Example: zoom 10 with a maximum of 10 stays 10 when zooming in.
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (params == null) {
            return;
        }
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            if (out) {
                //放大
                if (zoom < maxZoom) {
                    zoom++;
                }
            } else {
                //缩小
                if (zoom > 0) {
                    zoom--;
                }
            }
            params.setZoom(zoom);
            camera.setParameters(params);
        } else {
            Log.e("错误日志", "zoom not supported");
        }
    }

    /**
     * Whatever the request, returning here shows the finished-clip controls again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        endRecordUI();
    }

    /**
     * Sets up a full-screen window that keeps the screen on, then checks permissions and builds
     * the views. Window features must be requested before setContentView. SetVideoTime later in
     * this method reads the intent extra and overwrites any restored count. EventBus registration
     * follows the view setup because onEvent updates dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (savedInstanceState != null) {
            timestampCount = savedInstanceState.getInt(KEY_TIMESTAMP_COUNT);
        }
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        setContentView(R.layout.activity_videobluerecording);
        // When the permissions are granted the callback opens the camera; when refused it closes
        // the screen.
        PermissionsUtils.getInstance().chekPermissions(this, requiredPermissions, permissionCallback);
        initdata();
        /**
         * 初始化集合数据
         */
        mlist.add(0, "FHD 1080p (高品质)");
        mlist.add(1, "HD 720p (中品质)");
        mlist.add(2, "VGA 640x480 (低品质)");
        initView();
        SetVideoTime();
        EventBus.getDefault().register(this);
        initListeners();

    }

    /**
     * Releases everything the screen holds: animation, player, orientation listener, recorder,
     * camera, the CameraView listener and the EventBus registration. Open dialogs are dismissed so
     * their windows do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordAnimation != null) {
            recordAnimation.stop();
            recordAnimation = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        orientationListener.disable();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        releaseCamera();
        mCameraView.removeOnZoomListener();
        EventBus.getDefault().unregister(this);
        if (mStopConfirmDialog != null) {
            mStopConfirmDialog.dismiss();
        }
        if (abnormalRecordingDialog != null) {
            abnormalRecordingDialog.dismiss();
        }
        if (AddPostionDialog != null) {
            AddPostionDialog.dismiss();
        }
        if (AddTsaDialog != null) {
            AddTsaDialog.dismiss();
        }
        dismissWaitDialog();
    }


    /**
     * Receives the outcome of the timestamp request, keyed on the message suffix. ErrorMessage
     * offers a retry dialog while fewer than three have been shown; SuccessMessage and
     * DefaultMessage close the screen; address restarts the request only while a clip awaits one;
     * FreezeMessage calls exitmethod and closes. Any other text is ignored.
     */
    public void onEvent(LoginSuccessdEvent event) {
        // 获取到串传递
        String msg = event.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            if (msg.endsWith("ErrorMessage")) {
                dismissWaitDialog();
                dismissWaitwoTwoDialog();
                if (retryCount < 3) {
                    ShowAddTemp();

                } else {
                    recordedDuration = "";
                    ToastUtil.ShowDialog(this, "网络异常，申请时间戳失败");
                    waitingTimestamp = false;
                }
            } else if (msg.endsWith("SuccessMessage") || msg.endsWith("DefaultMessage")) {
                dismissWaitDialog();
                dismissWaitwoTwoDialog();
                recordedDuration = "";
                waitingTimestamp = false;
                this.finish();
            } else if (msg.endsWith("address")) {
                // waitingTimestamp is set by the confirm paths and cleared when a request starts
                // or ends, so an address event at other times does nothing.
                if (waitingTimestamp) {
                    showWaitTDialog("正在获取时间戳，请稍候", this);
                    AddNetworkUtilMethod();
                }
            } else if (msg.endsWith("FreezeMessage")) {
                dismissWaitDialog();
                dismissWaitwoTwoDialog();
                recordedDuration = "";
                waitingTimestamp = false;
                exitmethod(this);
                this.finish();
            }


        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, menu and home are consumed here and passed to GiveUpVideo, which applies the
        // recording and pending-clip rules.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键

            GiveUpVideo(keyCode);
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MENU) { // 拦截菜单键

            GiveUpVideo(keyCode);
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {

            GiveUpVideo(keyCode);
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles each button tap passed through NoDoubleClickListener. Cases that return early skip
     * the shared analytics call at the end, either logging their own events or none.
     */
    @Override
    public void onMultiClick(View view) {
        String eventName;
        switch (view.getId()) {
            case R.id.blackview:
                blackView.setVisibility(View.GONE);
                return;
            case R.id.activity_video_rlmask:
                blackView.setVisibility(View.VISIBLE);
                eventName = "home_video_mask";
                break;
            case R.id.relative_one:
                // While recording, closing first asks to stop, and the close event is not logged.
                if (recording) {
                    showStopConfirmDialog();
                    return;
                }
                if (hasPendingVideo) {
                    showdialog("是否放弃保存此证据视频?", "back");
                } else {
                    releaseCamera();
                    releaserecorder();
                    finish();
                }
                eventName = "home_video_close";
                break;
            case R.id.live_frame_top_left_rl_bottom://切换摄像头

                switchCamera();
                eventName = "home_video_camera";
                break;
            case R.id.activity_video_ivbutton: //拍摄
                clickRecord();
                return;
            // Give-up stops the auto-confirm first, so it cannot click confirm after the file is
            // deleted; the rescan removes the deleted clip from the media store.
            case R.id.activityvideonotavtivity_ivgivup://放弃录制的视频 把文件删除
                hasPendingVideo = false;
                waitingTimestamp = false;
                startRecordUI();
                initCamera(cameraId, false);
                handler.removeCallbacks(autoConfirmRunnable);
                Tools.deleteFile(videoDirPath + videoFileName);
                Tools.scanFileAsync(VideoRecordingActivity.this, videoDirPath + videoFileName);
                finish();
                eventName = "home_video_giveup";
                break;

            case R.id.activityvideonotavtivity_ivdetermine://确定 关闭定时器 按钮UI改变
                // Disabling confirm blocks a second tap from sending a duplicate request;
                // startRecordUI below and message 100 make it clickable again.
                determineButton.setClickable(false);
                hasPendingVideo = false;
                waitingTimestamp = true;
                handler.removeCallbacks(autoConfirmRunnable);
                // The duration comparison is saved before the request starts.
                timeComparison();
                if (!isFinishing()) {
                    showWaitDialog(this, "正在获取时间戳，请稍候");
                    GetTsaMethod();
                }
                startRecordUI();
                //友盟
                MobclickAgent.onEvent(MyApplication.getContext(), "home_video_determine");
                Map map = new HashMap<>();
                map.put("customerId", SPUtils.get(VideoRecordingActivity.this, "customerId", ""));
                MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_timeStamp", map);
                return;
            case R.id.activity_video_rlfenbainlv://分辨率设置
                showVideoResolution(view);
                eventName = "home_video_resolution";
                break;
            case R.id.activity_video_rllamp://灯
                // Only the field changes here; the torch is applied when the next recording opens
                // the camera through startRecord("open").
                if (cameraFacing == 1) {
                    if (flashOn) {
                        flashOn = false;
                        flashImage.setBackgroundResource(R.mipmap.flashlampclose);
                    } else {
                        flashOn = true;
                        flashImage.setBackgroundResource(R.mipmap.flashlampopen);
                    }
                } else {
                    ToastUtil.ShowDialog(this, "前摄像头不支持闪光灯设置");
                }
                eventName = "home_video_flash";
                break;
            default:
                return;

        }
        MobclickAgent.onEvent(MyApplication.getContext(), eventName);
    }

    /**
     * Set by SetVideoTime; false when the screen was started with -1 or without a count.
     */
    private boolean hasTimeLimit = false;

    /**
     * Leaving the screen while recording ends the clip so the file is finalized; the result
     * controls and auto-confirm then follow as after a normal stop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (recording) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                endRecord();
                if (camera != null) {
                    camera.lock();
                    camera.unlock();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 权限处理
     */
    String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Result of the startup permission check: granted opens the preview camera, refused shows a
     * message and closes.
     */
    PermissionsUtils.IPermissionsResult permissionCallback = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void forbitPermissons() {
            ToastUtil.makeLongText(VideoRecordingActivity.this, "获取权限失败!");
            finish();
        }

        @Override
        public void passPermissons() {
            initCamera(cameraId, false);
        }
    };

    /**
     * 把运行时权限的请求结果交给权限处理类
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionsUtils matches the result to its request and calls permissionCallback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, replacing the count SetVideoTime read, while durationText keeps the
        // limit derived earlier; Bundle.getInt gives 0 when the key was never saved.
        timestampCount = savedInstanceState.getInt(KEY_TIMESTAMP_COUNT);
    }

    /**
     * 显示视频分辨率框
     */
    private void showVideoResolution(View view) {
        // Shows the resolution list with the stored choice highlighted. A pick sets the shared
        // capture size, the bitrate factor and the icon, then changeview resizes the preview and
        // rebuilds the recorder. Example: position 2 gives 640×480 at 1.5 × 640 × 480 = 460,800
        // bit/s with a 4:3 preview; positions 0 and 1 use the 9:16 layout.
        resolutionPopup = new VideoPopupWindow(this, mlist);
        resolutionPopup.setpostion((Integer) SPUtils.get(this, "CHANGEFENBIANLIV", 0));
        resolutionPopup.setItemSelectListener(new VideoPopupWindow.MItemSelectListener() {
            @Override
            public void onItemClick(int position) {

                switch (position) {
                    case 0:
                        SIZE_VIEO_WIDTH = 1920;
                        SIZE_VIDEO_HEIGHT = 1080;
                        VideoEncodingNum = 5;
                        resolutionButton.setBackgroundResource(R.mipmap.fhdclick);
                        changeview("hight");
                        break;
                    case 1:
                        SIZE_VIEO_WIDTH = 1280;
                        SIZE_VIDEO_HEIGHT = 720;
                        VideoEncodingNum = 3;
                        resolutionButton.setBackgroundResource(R.mipmap.hdclick);
                        changeview("hight");
                        break;
                    case 2:
                        SIZE_VIEO_WIDTH = 640;
                        SIZE_VIDEO_HEIGHT = 480;
                        VideoEncodingNum = 1.5;
                        resolutionButton.setBackgroundResource(R.mipmap.vhaclick);
                        changeview("low");
                        break;
                }
                /**
                 * 点击记录当前点击的位置
                 */
                resolutionPopup.setpostion(position);
                // Persisted so a later camera switch restores the matching layout.
                SPUtils.put(VideoRecordingActivity.this, "CHANGEFENBIANLIV", position);
            }
        });
        Tools.showAsDropDown(resolutionPopup, view, 0, -5);
    }

    /**
     * One finger going down moves focus on the back camera. With two or more fingers, the second
     * finger's arrival records the spacing and each move compares against it, zooming one step in
     * or out only while recording. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);

        if (event.getPointerCount() == 1 && action == MotionEvent.ACTION_DOWN) {
            float xpos = event.getX();
            float ypos = event.getY();
            try {
                if (cameraFacing == 1) {
                    handleFocusMetering(xpos, ypos);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("录像", "onTouchEvent" + e.toString());
            }

        } else if (event.getPointerCount() >= 2) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newDist = getFingerSpacing(event);
                    if (newDist > oldDist) {
                        //放大
                        if (recording) {
                            handleZoom(true);
                        }

                    } else if (newDist < oldDist) {
                        //缩小
                        if (recording) {
                            handleZoom(false);
                        }

                    }
                    // The baseline follows each move, so zoom reacts to the change since the last
                    // event rather than since the pinch began.
                    oldDist = newDist;
                    break;
            }
        }
        return true;

    }


    /**
     * Finger spacing from the previous pinch event; stays at 1 until a second finger lands.
     */
    private float oldDist = 1f;

    /**
     * Periodic storage and size check: reschedules itself every ten seconds while recording and
     * stops once recording is false.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (recording) {
                setVideo_size();
                handler.postDelayed(this, 10000);
            }
        }
    };

    /**
     * 检查剩余存储空间和录制文件大小
     */
    public void setVideo_size() {
        // Reads free space on external storage as block size × available blocks and shows it. The
        // formatted text is split into number and unit: API level 27 is expected to use a
        // three-character unit, others the two-character MB. Only MB values are compared with 200,
        // so space in GB leaves freeSpaceCompare as it was. Example: text such as 150.00MB parses
        // to 150.0, compares below 200, and during recording raises the low-storage warning unless
        // a dialog is already up.
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = 0;
        long availableBlocks = 0;
        long totalBlocks = 0;
        // API 18 added the long-returning StatFs getters; older systems use the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }
        String format = FileUtils.formatSize(this, blockSize * availableBlocks);
        storageText.setText(format);
        if (Build.VERSION.SDK_INT == 27) {
            //单位为最后三个字符
            String substring = format.substring(format.length() - 3, format.length());
            Log.e("数据", "存储类型" + substring);
            if (substring.equals("兆字节")) {
                String substring1 = format.substring(0, format.length() - 3);
                double freeSpace = Double.parseDouble(substring1);
                // 手机内存低于200M 提示用户结束录制 并提示内存不足
                BigDecimal num1Bd = new BigDecimal(freeSpace);
                BigDecimal num2Bd = new BigDecimal(Double.parseDouble("200"));
                // compareTo yields −1, 0 or 1; clickRecord refuses to start while it is negative.
                freeSpaceCompare = num1Bd.compareTo(num2Bd);
                if (freeSpaceCompare < 0 && recording) {
                    if (!dialogShowing) {
                        blackView.setVisibility(View.GONE);
                        ShowEndRecord("剩余内存不足200M，请终止录制，并进行固化！空间不足会导致固化失败！");
                    }
                }
            }


        } else {
            //单位为最后两个字符
            String substring = format.substring(format.length() - 2, format.length());
            Log.e("数据", "存储类型" + substring);
            if (substring.equals("MB")) {
                String substring1 = format.substring(0, format.length() - 2);
                double freeSpace = Double.parseDouble(substring1);
                // 手机内存低于200M 提示用户结束录制 并提示内存不足
                BigDecimal num1Bd = new BigDecimal(freeSpace);
                BigDecimal num2Bd = new BigDecimal(Double.parseDouble("200"));
                freeSpaceCompare = num1Bd.compareTo(num2Bd);
                if (freeSpaceCompare < 0 && recording) {
                    if (!dialogShowing) {
                        blackView.setVisibility(View.GONE);
                        ShowEndRecord("剩余内存不足200M，请终止录制，并进行固化！空间不足会导致固化失败！");
                    }
                }
            }

        }

        /**
         * 录制中判断录制文件是否达到3.5G 达到就提示结束录制
         */
        if (recording) {
            // While recording, the file size text is checked for a GB value of 3.5 or more, such
            // as 3.6GB, which raises the size-limit warning; smaller units are not compared.
            String fileSize = FileUtils.getFileSize(videoFile);
            Log.e("数据", fileSize);
            String substring1 = fileSize.substring(fileSize.length() - 2, fileSize.length());
            if (substring1.equals("GB")) {
                String substring2 = fileSize.substring(0, fileSize.length() - 2);
                double fileSoue = Double.parseDouble(substring2);
                BigDecimal num1Bd = new BigDecimal(fileSoue);
                BigDecimal num2Bd = new BigDecimal(Double.parseDouble("3.5"));
                if (num1Bd.compareTo(num2Bd) >= 0) {
                    if (!dialogShowing) {
                        blackView.setVisibility(View.GONE);
                        ShowEndRecord("当前录制视频大小已经达到上限，请您结束录制并完成固化！否则会造成数据丢失！ ");
                        Log.e("数据", "当前视频大小已经超过3.5GB,请终止录制！");
                    }
                }
            }

        }


    }

    /**
     * 按状态显示或隐藏控件
     */
    public void showViGone(String message) {
        // Switches the controls between three states: takevideo while recording, finshvideo for a
        // finished clip awaiting confirm or give-up, and startvideo when idle. The focus and zoom
        // listener stays attached only while recording on the back camera. Any other text only
        // resets the countdown label to 5s, which matches where autoConfirmRunnable begins.
        if (message.equals("takevideo")) {
            recordButton.setVisibility(View.VISIBLE);
            giveUpButton.setVisibility(View.GONE);
            determineButton.setVisibility(View.GONE);
            tipDialogText.setVisibility(View.GONE);
            countdownButtonText.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            labelLeft.setVisibility(View.GONE);
            labelRight.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            resolutionLayout.setVisibility(View.GONE);
            flashLayout.setVisibility(View.GONE);
            chronometer.setVisibility(View.VISIBLE);
            recordIndicator.setVisibility(View.VISIBLE);
            switchCameraLayout.setVisibility(View.GONE);
            maskLayout.setVisibility(View.VISIBLE);
            if (cameraFacing == 1) {
                mCameraView.setOnViewTouchListener(this);
            } else {
                mCameraView.removeOnZoomListener();
            }
        } else if (message.equals("finshvideo")) {   //结束拍摄
            recordButton.setVisibility(View.GONE);
            giveUpButton.setVisibility(View.VISIBLE);
            determineButton.setVisibility(View.VISIBLE);
            labelLeft.setVisibility(View.VISIBLE);
            labelRight.setVisibility(View.VISIBLE);
            countdownButtonText.setVisibility(View.VISIBLE);
            tipDialogText.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            resolutionLayout.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            recordIndicator.setVisibility(View.GONE);
            switchCameraLayout.setVisibility(View.INVISIBLE);
            flashLayout.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
            mCameraView.removeOnZoomListener();
        } else if (message.equals("startvideo")) {
            recordButton.setVisibility(View.VISIBLE);
            giveUpButton.setVisibility(View.GONE);
            determineButton.setVisibility(View.GONE);
            labelLeft.setVisibility(View.GONE);
            labelRight.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            tipDialogText.setVisibility(View.GONE);
            countdownButtonText.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            resolutionButton.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.GONE);
            recordIndicator.setVisibility(View.GONE);
            switchCameraLayout.setVisibility(View.VISIBLE);
            flashLayout.setVisibility(View.VISIBLE);
            resolutionLayout.setVisibility(View.VISIBLE);
            maskLayout.setVisibility(View.GONE);
            mCameraView.removeOnZoomListener();
        }
        countdownButtonText.setText("5s");
    }

    /**
     * Confirmation dialog built by AndroidUtils; with flag back, confirming deletes the clip,
     * rescans its path, stops the storage check, releases recorder and camera and closes.
     */
    public void showdialog(String message, final String flag) {
        AndroidUtils.buildDialog(this, R.layout.dialog_newconfirm, "提示", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag.equals("back")) {   //返回时，把文件删除
                    Tools.deleteFile(videoDirPath + videoFileName);
                    Tools.scanFileAsync(VideoRecordingActivity.this, videoDirPath + videoFileName);
                    hasPendingVideo = false;

                    handler.removeCallbacks(runnable);
                    if (recorder != null) {
                        recorder.release();
                    }

                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }

                    finish();
                }
            }
        }).show();
    }


    /**
     * 切换摄像头
     */

    public void switchCamera() {
        // Switches to the first camera facing the other way. From the back camera it looks for a
        // front one and computes its rotation; from the front it looks for a back one with a fixed
        // 90. If none matches, nothing is switched but the idle layout is still shown.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        int realCameraId;
        try {
            for (realCameraId = 0; realCameraId < numberOfCameras; realCameraId++) {
                Camera.getCameraInfo(realCameraId, cameraInfo);
                if (cameraFacing == 1) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        frontCameraRotate();
                        switchCameraLogic(realCameraId, 0, this.displayOrientation);
                        break;
                    }
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    switchCameraLogic(realCameraId, 1, 90);
                    break;
                }
            }
            showViGone("startvideo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the new camera, reopens it and lays out the preview for the stored resolution:
     * positions 0 and 1 use the tall layout, 2 the 4:3 one. changeview then rebuilds the recorder
     * for that camera.
     */
    private void switchCameraLogic(int cid, int cameraFacing, int rotate) {
        this.cameraFacing = cameraFacing;
        cameraId = cid;
        int changenum = (Integer) SPUtils.get(this, "CHANGEFENBIANLIV", 0);
        initCamera(cameraId, false);
        String changnum = "hight";
        switch (changenum) {
            case 0:
                changnum = "hight";
                break;
            case 1:
                changnum = "hight";
                break;
            case 2:
                changnum = "low";
                break;
        }
        changeview(changnum);
    }


    /**
     * 开始拍摄前的UI
     */
    private void startRecordUI() {
        // Idle state: record icon, start-state controls and a clickable confirm button.
        recordButton.setImageResource(R.mipmap.vieo_start);
        showViGone("startvideo");
        determineButton.setClickable(true);
    }

    /**
     * 开始录制视频的UI
     */
    private void startingRecordUI() {
        // Recording state: in-progress icon and recording controls.
        recordButton.setImageResource(R.mipmap.video_starting);
        showViGone("takevideo");
    }

    /**
     * Configures MediaRecorder on the current camera, and for "open" also starts a clip after
     * reopening the camera with the torch choice. Without camera or audio permission, or without
     * an open camera, the recorder is dropped and false returned. Calls follow the order
     * MediaRecorder requires: camera, sources, output format, then frame rate, size, encoders and
     * bitrate, then output file, prepare and start. For any other value the recorder is left
     * configured but not prepared.
     */
    private boolean startRecord(String message) {
        if (message.equals("open")) {
            initCamera(cameraId, true);
        }
        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        //获取照相机权限
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        //获取录制声音的权限
        int result2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (result != PackageManager.PERMISSION_GRANTED || camera == null || recorder == null || result2 != PackageManager.PERMISSION_GRANTED) {
            camera = null;
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            showCameraPermission();
            return false;
        }

        try {
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (!Tools.phoneModel().equals("ONEPLUS A3010")) {
                // Frame rate 15 is set on every model except the one listed.
                recorder.setVideoFrameRate(15);
            }
            recorder.setVideoSize(SIZE_VIEO_WIDTH, SIZE_VIDEO_HEIGHT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Example: the HD choice gives 3 × 1280 × 720 = 2,764,800 bit/s.
            int bit_rate = (int) (VideoEncodingNum * SIZE_VIEO_WIDTH * SIZE_VIDEO_HEIGHT);
            recorder.setVideoEncodingBitRate(bit_rate);
            // The front camera's hint is derived from its sensor orientation: 180 stays 180,
            // landscape (0) becomes 270 − cameraOrientation, so 270 gives 0, and portrait uses
            // cameraOrientation itself. Other cameras use orientationHint unchanged.
            int over = orientationHint;
            if (orientationHint == 180) {
                over = 180;
            } else if (orientationHint == 0) {
                over = 270 - cameraOrientation;
            } else {
                over = cameraOrientation;
            }
            recorder.setOrientationHint(cameraId == 1 ? over : orientationHint);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());

            // On a recorder error during a clip, the listener repeats endRecord's teardown and
            // duration check, but instead of the auto-confirm it opens the abnormal-recording
            // dialog for the user to keep or drop the clip.
            recorder.setOnErrorListener((mr, what, extra) -> {
                if (recording) {
                    blackView.setVisibility(View.GONE);
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    recording = false;

                    try {
                        if (recorder != null) {
                            recorder.stop();
                            recorder.reset();
                            recorder.release();
                            orientationListener.enable();
                            recorder = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recordAnimation.stop();
                    chronometer.stop();

                    String mediaDuration = FileUtils.getMediaDuration(videoDirPath + videoFileName);
                    if (TextUtils.isEmpty(mediaDuration)) {
                        // 录制异常
                        ToastUtil.ShowDialog(this, getResources().getString(R.string.error_hint_video_record));
                        dismissWaitDialog();
                        dismissWaitwoTwoDialog();
                        recordedDuration = "";
                        waitingTimestamp = false;
                        this.finish();
                        return;
                    }

                    mDurationLong = Long.parseLong(mediaDuration);
                    recordedDuration = FileUtils.getDurationString(mDurationLong);
                    chronometerText = chronometer.getText().toString();
                    Tools.scanFileAsync(this, videoDirPath + videoFileName);
                    hasPendingVideo = true;
                    showAbnormalRecordingDialog();

                }
            });

            // Only "open" creates the file and starts. Disabling the orientation listener keeps
            // the hint fixed for the clip; recording becomes true only after start returns.
            if (message.equals("open")) {
                videoDir();
                if (videoFile != null) {
                    recorder.setOutputFile(videoFile.getPath());//设置输出文件

                    recorder.prepare();
                    recorder.start();
                    orientationListener.disable();

                    recording = true;
                }
            }
            return true;
        } catch (Exception e) {
            // Any configuration, prepare or start failure drops both recorder and camera and
            // returns false, so clickRecord leaves the controls idle.
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
            releaseCamera();
            showCameraPermission();
            return false;
        }
    }

    private void showCameraPermission() {
    }

    /**
     * Time-limit warning shown once the chronometer reaches durationText; its single button only
     * closes it and clears dialogShowing, and recording continues.
     */
    private void showTimeCountDown() {
        dialogShowing = true;
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCancelable(false);
        dlg.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView title = (TextView) dlg.getWindow().findViewById(R.id.alert_title);
        title.setText("警告");
        alertContentText = (TextView) dlg.getWindow().findViewById(R.id.alert_content);
        alertContentText.setText("剩余可录制时间不足5分钟，请终止录制，并进行固化！超出时间后将导致固化失败！");
        RelativeLayout oneButton = (RelativeLayout) dlg.getWindow().findViewById(R.id.rl_dialog_onebutton);
        RelativeLayout twoButton = (RelativeLayout) dlg.getWindow().findViewById(R.id.rl_dialog_twobutton);
        Button dialog_twoconfirm = (Button) dlg.getWindow().findViewById(R.id.dialog_twoconfirm);
        twoButton.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        dialog_twoconfirm.setText("确定");
        dialog_twoconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                dialogShowing = false;
            }
        });

    }

    /**
     * 比较视频录制时间和UI计时时间的差值
     */
    private void timeComparison() {
        // Converts the file duration and the on-screen time to seconds with Tools.formatTurnSecond
        // and passes both to Tools.subtractCount; when that returns true, a flag and the clip's
        // full path are saved in preferences, otherwise the flag is false and the path empty.
        String bathPath;
        if (Tools.subtractCount(Tools.formatTurnSecond(recordedDuration), Tools.formatTurnSecond(chronometerText))) {
            SPUtils.put(this, "VIDEORECORDINGEXCEPTION", true);
            bathPath = videoDirPath + videoFileName;
        } else {
            SPUtils.put(this, "VIDEORECORDINGEXCEPTION", false);
            bathPath = "";
        }
        SPUtils.put(this, "VIDEORECORDINGEXCEPTIONBATH", bathPath);
    }


    /**
     * 创建文件命名
     */
    public String videoDir() {

        // Builds the clip folder from the Conts root, a TSA prefix with the stored randNo and the
        // video suffix, creating it if needed, plus a file name stamped to the second. Results are
        // left in videoDirPath, videoFileName and videoFile; callers use those fields, not the
        // return value.
        String randno = "TSA" + (String) (SPUtils.get(this, "randNo", ""));
        videoDirPath = Conts.TSA_ROOT_New_personal_PATH + File.separator + randno + Conts.TSA_PERSONAL_VIDEO_Suffix + File.separator;
        File videoDirFile = new File(videoDirPath);
        if (!videoDirFile.exists()) {
            videoDirFile.mkdirs();
        }

        videoFileName = "TSA_VIDEO_" + Tools.getTimeByFormat("yyyyMMddHHmmss") + ".mp4";
        try {
            videoFile = new File(videoDirPath + videoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the holder is kept; size changes do not restart the camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        surfaceHolder = arg0;
    }

    /**
     * A new surface opens the preview camera on it and applies the tall layout, which also
     * configures a recorder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        surfaceHolder = arg0;
        initCamera(cameraId, false);
        changeview("hight");
    }

    /**
     * A running clip is finished before the camera is released, because the recorder draws on both
     * the camera and this surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        endRecord();
        releaseCamera();
    }
}
