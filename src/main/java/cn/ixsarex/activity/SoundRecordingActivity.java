/*
 * Records microphone audio to a WAV file, shows a live wave while recording and a static waveform
 * afterwards, then submits the file for a timestamp. The play button starts WaveCanvasTwo and the
 * Chronometer. Stopping, whether through the confirm dialog, the close button or the Home key,
 * goes through Soundstopping, which loads the written file into WaveformView. The recorder's
 * callback and the background timestamp request report back as LoginSuccessdEvent messages on
 * EventBus, and onEvent turns them into a five-second auto-commit, a retry dialog (up to three
 * rounds) or closing the screen. Every timed task shares one Handler and the countdownSeconds
 * field, while recording, idle and tsaRequested record which phase the screen is in.
 */
package cn.ixsarex.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.ixsarex.Receiver.MyBroadcastReceiver;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.GetFileTsaUtils;
import cn.ixsarex.service.CallListenerService;
import cn.ixsarex.service.NotificationService;
import cn.ixsarex.service.ScreenListener;
import cn.ixsarex.utils.AndroidUtils;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.SoundFile;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.WaveCanvasTwo;
import cn.ixsarex.view.WaveSurfaceView;
import cn.ixsarex.view.WaveformView;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements NoDoubleClick so that taps on the buttons, filtered by NoDoubleClickListener, arrive
 * in onMultiClick.
 */
public class SoundRecordingActivity extends BaseActivity implements NoDoubleClick {
    public final static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    /**
     * Sample rate in Hz; together with mono input and 16-bit PCM it sizes the capture buffer in
     * initAudio.
     */
    private final static int FREQUENCY = 16000;
    private final static int CHANNELCONGIFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private final static int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Intent extra holding the count of five-minute periods; when it is absent, the default -1
     * means there is no warning window.
     */
    public static final String KEY_TIMESTAMP_COUNT = "KEY_TIMESTAMP_COUNT";
    private String recordedTime;
    TextView radioDialogText;
    RelativeLayout closeLayout;
    RelativeLayout recordLayout;
    float density;
    MyBroadcastReceiver broadcastReceiver;
    InnerRecevier innerReceiver;
    private String mFileName;
    private AudioRecord audioRecord;
    private int recBufSize;
    private WaveCanvasTwo waveCanvas;
    private String path;
    /**
     * recording is true only while audio is being captured; idle is true before recording and
     * after a reset; both are false while a saved file waits for commit or discard.
     */
    boolean recording = false;
    boolean idle = true;
    /**
     * Set once a timestamp request has started; an 'address' event starts a new request only while
     * this is false.
     */
    boolean tsaRequested = false;
    boolean hasTimestampRange = false;
    /**
     * Seconds left for the running countdown; autoStopTask, countdownTextTask and
     * retryCountdownTask all decrement this one field, and ShowAddTemp sets it to 60.
     */
    int countdownSeconds = 5;
    private AlertDialog AddTsaDialog = null;
    private AlertDialog AddPostionDialog = null;
    /**
     * Counts failed timestamp rounds; ShowAddTemp increments it, and the error paths stop offering
     * a retry dialog once it reaches 3.
     */
    int retryCount = 0;
    int gpsRetryCount = 0;
    RelativeLayout maskLayout;
    String[] requiredPermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO"};
    int timestampCount;
    TextView countdownText;
    TextView contentText;
    boolean warningShowing = false;
    /**
     * Set by the first range warning and cleared only in onDestroy, so the warning dialog can
     * appear at most once per screen instance.
     */
    boolean timeLimitWarned = false;
    boolean stopPending = false;
    AlertDialog timeWarningDialog = null;
    AlertDialog stopConfirmDialog = null;
    /**
     * Main-thread handler that runs every timed task of this screen; message 100, sent by
     * GetTsaMethod on the first attempt, resets the UI to the start state and makes commit
     * clickable again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                stoprecoding();
                commitButton.setClickable(true);
            }
        }
    };

    /**
     * Derives the warning window from the intent extra: for a count n, the window runs from (n*300
     * - 300)*1000 ms to n*300*1000 ms. For example, n = 2 gives 300000 to 600000 ms, minute five
     * to minute ten. With the default -1, hasTimestampRange stays false and the tick listener
     * skips the check.
     */
    private void SetVideoTime() {

        timestampCount = getIntent().getIntExtra(KEY_TIMESTAMP_COUNT, -1);

        if (new BigDecimal(timestampCount).compareTo(new BigDecimal(-1)) == 0) {

            hasTimestampRange = false;

        } else {

            rangeStartMillis = (timestampCount * 5 * 60 - 5 * 60) * 1000;

            rangeEndMillis = timestampCount * 5 * 60 * 1000;

            // durationString holds the window start, formatted by FileUtils.getDurationString.
            durationString = FileUtils.getDurationString(rangeStartMillis);

            hasTimestampRange = true;

        }

    }

    long rangeEndMillis;
    long rangeStartMillis;
    String durationString;
    SoundFile soundFile;
    Thread loadThread;
    boolean loading;
    File recordFile;
    /**
     * Posted with a 15-second delay by showPostionView; cancels AddTsaDialog if one exists and
     * removes any still-pending copy of itself.
     */
    Runnable dismissPositionTask = new Runnable() {
        @Override
        public void run() {
            if (AddTsaDialog != null)
                AddTsaDialog.cancel();
            handler.removeCallbacks(dismissPositionTask);
        }

    };
    /**
     * Decrements countdownSeconds once a second. At 0 it starts autoStopTask one second later,
     * resets the count to 5 and retryCount to 0, and makes cancel and commit clickable again.
     */
    Runnable retryCountdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                handler.removeCallbacks(retryCountdownTask);
                handler.postDelayed(autoStopTask, 1000);
                countdownSeconds = 5;
                retryCount = 0;
                cancelButton.setClickable(true);
                commitButton.setClickable(true);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Updates the retry dialog's "(Ns)" label each second. Started by ShowAddTemp with
     * countdownSeconds = 60, its first run shows "(59s)", and it removes itself when the count
     * reaches 0, without writing a final label.
     */
    Runnable countdownTextTask = new Runnable() {
        @Override
        public void run() {

            countdownSeconds--;

            if (countdownSeconds == 0) {

                handler.removeCallbacks(countdownTextTask);

            } else {

                countdownText.setText("(" + countdownSeconds + "s)");

                handler.postDelayed(this, 1000);

            }
        }
    };
    /**
     * Fires 60 s after a retry dialog opens if neither button was pressed. It closes that dialog,
     * stops the label countdown and tries again through GetTsaMethod, unless retryCount is already
     * above 3.
     */
    Runnable retryTimeoutTask = new Runnable() {
        @Override
        public void run() {

            if (retryCount > 3) {

                ToastUtil.ShowDialog(SoundRecordingActivity.this, "网络异常，申请时间戳失败");

            } else {

                if (AddTsaDialog != null) {

                    AddTsaDialog.cancel();
                }

                handler.removeCallbacks(countdownTextTask);

                showWaitDialog(SoundRecordingActivity.this, "正在获取时间戳，请稍候");

                GetTsaMethod();

            }
        }
    };
    /**
     * Per-second tick started on record; elapsedSeconds counts seconds since the start. Once
     * notificationActive is set (by onPause or the back key), each tick broadcasts a time string.
     * It sends the Chronometer text when that equals Tools.change(elapsedSeconds - 1), so the
     * broadcast matches the screen; otherwise it sends the value built from the counter.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (notificationActive) {
                if (timer.getText().toString().equals(Tools.change(elapsedSeconds - 1)))
                    createNotification(timer.getText().toString());
                else
                    createNotification(Tools.change(elapsedSeconds - 1));
            }
            // Re-posts itself; only removeCallbacks(runnable) in Soundstopding or stoprecoding, or
            // the handler purge in onDestroy, ends the loop.
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Auto-commit after the file is saved. Starting from countdownSeconds = 5, the label reads 4s,
     * 3s, 2s and 1s, and on the fifth run the commit button is clicked programmatically, which
     * starts the timestamp request.
     */
    Runnable autoStopTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                commitButton.performClick();
                handler.removeCallbacks(autoStopTask);
            } else {
                countdownLabel.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };
    WaveSurfaceView waveSurfaceView;
    WaveformView waveformView;
    ImageView playButton;
    ImageView cancelButton;
    ImageView commitButton;
    TextView cancelText;
    TextView commitText;
    Chronometer timer;
    TextView countdownLabel;
    NotificationManager notificationManager;
    int elapsedSeconds;
    boolean notificationActive = false;
    /**
     * Receives the outcome of initPermission: denial shows a message and closes the screen;
     * approval runs initdata and initViews again.
     */
    PermissionsUtils.IPermissionsResult permissionCallback = new PermissionsUtils.IPermissionsResult() {

        @Override
        public void forbitPermissons() {

            ToastUtil.makeLongText(SoundRecordingActivity.this, "获取权限失败!");

            finish();
        }

        @Override
        public void passPermissons() {

            initdata();

            initViews();
        }
    };
    NoDoubleClickListener clickListener;
    PopupWindow popupWindow = null;

    /**
     * Opens the waiting dialog and starts the background request; GetTsaMethod calls it when
     * online, and onEvent calls it for an 'address' event.
     */
    private void AddNetworkUtilMethod() {
        showWaitTDialog("正在获取时间戳，请稍候", this);
        getTSAMethod();
    }

    /**
     * On Android 8.0 and later, creates the low-importance 'notify' channel; Soundstopding and
     * onDestroy delete that same channel id.
     */
    private void CreateNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "notify";
            String name = "通知消息";
            int importance = NotificationManager.IMPORTANCE_LOW;
            createNotificationChannel(false, false, id, name, importance);
        }
    }

    /**
     * Starting point of each timestamp attempt. On the first attempt (retryCount 0) it sends
     * message 100, which resets the recording UI. With a connection it then requests at once;
     * offline, it opens a retry dialog while fewer than three rounds have failed. With retryCount
     * already 3 and no connection, it shows the failure dialog and finishes the screen.
     */
    private void GetTsaMethod() {
        if (retryCount == 0) {
            handler.sendEmptyMessage(100);
        }
        if (NetWorkUtil.isNetworkConnected(this)) {
            AddNetworkUtilMethod();
        } else {
            if (retryCount < 3) {
                ShowAddTemp();
            } else {
                ToastUtil.ShowDialog(this, "网络异常，申请时间戳失败");
                finish();
            }
            // The wait dialog opened by the caller is closed on both offline outcomes.
            dismissWaitDialog();
        }


    }

    /**
     * Routes back and close actions by phase. While recording, the back key code (which the close
     * button also passes) asks for confirmation, and any other code stops and saves at once. With
     * a saved file pending (idle false), it asks whether to discard the file; when idle, it just
     * finishes.
     */
    private void GiveUpRecording(int keyCode) {
        MobclickAgent.onEvent(MyApplication.getContext(), "home_audio_finish");
        if (recording) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showStopConfirmDialog();
            } else {
                // The displayed time is read before Soundstopping stops the timer; getTSAMethod
                // later sends it with the request.
                recordedTime = timer.getText().toString();
                Soundstopding();
            }
        } else if (!idle) showdialog("是否放弃保存此录音？", "back");
        else finish();
    }

    /**
     * Opens retry dialog number retryCount; values 1 to 3 pick the texts errormessagetv1 to
     * errormessagetv3. It runs a 60-second countdown in which retryTimeoutTask retries
     * automatically and countdownTextTask updates the label. Each button removes both tasks first
     * so neither fires after the choice: confirm retries through GetTsaMethod, and cancel closes
     * the screen.
     */
    private void ShowAddTemp() {
        retryCount++;
        countdownSeconds = 60;
        handler.postDelayed(retryTimeoutTask, 60 * 1000);
        handler.postDelayed(countdownTextTask, 1000);

        AddTsaDialog = new AlertDialog.Builder(this).create();
        AddTsaDialog.show();
        AddTsaDialog.setCancelable(false);
        // The layout is set after show(), because the AlertDialog installs its own content when
        // first shown and would replace a view set earlier.
        AddTsaDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alertTitle = AddTsaDialog.getWindow().findViewById(R.id.alert_title);
        contentText = AddTsaDialog.getWindow().findViewById(R.id.alert_content);
        countdownText = AddTsaDialog.getWindow().findViewById(R.id.tvq);
        countdownText.setVisibility(View.VISIBLE);

        if (retryCount == 1) {

            contentText.setText(R.string.errormessagetv1);

        } else if (retryCount == 2) {

            contentText.setText(R.string.errormessagetv2);

        } else if (retryCount == 3) {

            contentText.setText(R.string.errormessagetv3);

        }
        AddTsaDialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AddTsaDialog.cancel();

                handler.removeCallbacks(retryTimeoutTask);

                handler.removeCallbacks(countdownTextTask);

                showWaitDialog(SoundRecordingActivity.this, "正在获取时间戳，请稍候");

                GetTsaMethod();
            }
        });
        AddTsaDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AddTsaDialog.cancel();

                handler.removeCallbacks(retryTimeoutTask);

                handler.removeCallbacks(countdownTextTask);

                dismissWaitDialog();

                finish();
            }
        });

    }

    /**
     * Ends a capture and switches to review. It stops the chronometer, WaveCanvasTwo and the tick
     * runnable, starts loading the WAV into WaveformView, shows cancel and commit, and marks the
     * screen as holding a file. The wait dialog it opens is closed by onEvent when the recorder
     * reports SuccessWaveMessage or SuccessWaveErrorMessage.
     */
    private void Soundstopding() {


        showWaitTDialog("数据存储中", this);

        // A new file starts a fresh series of retry rounds.
        retryCount = 0;
        timer.stop();
        playButton.setBackgroundResource(R.mipmap.sound_play);
        waveCanvas.Stop();
        handler.removeCallbacks(runnable);

        loadFromFile();

        cancelButton.setFocusable(true);
        commitButton.setFocusable(true);
        showViGone("completeradio");
        idle = false;
        recording = false;

        // Removes the status notification: on API 26 and later by deleting the 'notify' channel,
        // below that by cancelling notification id 1.
        if (notificationActive) {

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= 26)
                notificationManager.deleteNotificationChannel("notify");
            else
                notificationManager.cancel(1);

            notificationActive = false;
        }
    }

    /**
     * Closes the hide-screen popup if it is open, and restores the blue status bar that the mask
     * tap turned black.
     */
    private void closePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true); // 设置状态栏颜色
    }

    /**
     * Registers the receiver for the in-app 'unorderbroadcast' action sent by createNotification;
     * on Android 13 and later it is registered as not exported. onDestroy unregisters it.
     */
    private void createBroadcast() {
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("unorderbroadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Sends only the 'unorderbroadcast' broadcast, with the time string in its 'time' extra and a
     * fixed 'info' text; no notification is built here.
     */
    private void createNotification(String timeString) {

        Intent intent = new Intent();

        intent.setAction("unorderbroadcast");

        intent.putExtra("info", "广播发送了");

        intent.putExtra("time", timeString);

        sendBroadcast(intent);

    }

    /**
     * isDefaultSound controls vibration, lights are enabled unconditionally, and the null check
     * skips creation if the service lookup returns nothing.
     */
    @TargetApi(26)
    private void createNotificationChannel(boolean isDefaultSound, boolean isDefaultLights, String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        channel.enableVibration(isDefaultSound);
        channel.enableLights(true);
        if (manager != null)
            manager.createNotificationChannel(channel);
    }

    /**
     * Runs on the UI thread after decoding: hands the file to WaveformView and recomputes its
     * heights for the display density.
     */
    private void finishOpeningSoundFile() {
        waveformView.setSoundFile(soundFile);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        waveformView.recomputeHeights(density);
    }

    /**
     * 【录音取证申请API】
     */
    private void getTSAMethod() {

        // Set before the thread starts, so an 'address' event arriving meanwhile does not start a
        // second request.
        tsaRequested = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The 'Controlrequestonetsa' preference, which initdata
                // resets to false, gates the call to GetFileTsaUtils. That call receives the file
                // name with '.wav', the folder, the fixed arguments '3' and 'wav',
                // Tools.getNum(recordedTime) and the displayed time. Any exception resets the
                // preference and posts 'ErrorMessage' on the UI thread, which onEvent turns into a
                // retry dialog.
                try {
                    //判断用户是否开通权限一次申请时间戳
                    Boolean controlrequestonetsa = (Boolean) SPUtils.get(SoundRecordingActivity.this, "Controlrequestonetsa", false);
                    if (!controlrequestonetsa) {
                        GetFileTsaUtils.getFileShaMethod(SoundRecordingActivity.this, mFileName + ".wav", path, "3", "wav", Tools.getNum(recordedTime), recordedTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SPUtils.put(SoundRecordingActivity.this, "Controlrequestonetsa", false);
                    runOnUiThread(() -> EventBus.getDefault().post(new LoginSuccessdEvent("ErrorMessage")));
                }
            }

        }).start();


    }

    /**
     * 数据初始化
     */
    private void initdata() {

        // Looks up the views, resets the request preference, computes the warning window, and
        // hooks screen on/off and Home-key events. It runs from onCreate and again when
        // permissions pass. The null check keeps innerReceiver registered once, while
        // ScreenListener.begin runs on every call.
        waveSurfaceView = (WaveSurfaceView) findViewById(R.id.wavesurfaceview);
        waveformView = findViewById(R.id.waveformview);
        playButton = (ImageView) findViewById(R.id.activity_soundrecording_play);
        cancelButton = (ImageView) findViewById(R.id.activity_soundrecording_cancel);
        commitButton = (ImageView) findViewById(R.id.activity_soundrecording_commit);
        timer = (Chronometer) findViewById(R.id.activity_soundrecording_time);
        cancelText = (TextView) findViewById(R.id.activity_soundrecording_tvcancel);
        commitText = (TextView) findViewById(R.id.activity_soundrecording_tvcommit);
        countdownLabel = (TextView) findViewById(R.id.activity_camera_btn);
        radioDialogText = findViewById(R.id.activity_radio_tvdilaog);
        maskLayout = (RelativeLayout) findViewById(R.id.activity_camera_mask);
        recordLayout = (RelativeLayout) findViewById(R.id.sound_record_layout);
        closeLayout = findViewById(R.id.activity_soundrecord_rlclose);
        setTitleright("隐藏", clickListener);
        maskLayout.setVisibility(View.INVISIBLE);
        SPUtils.put(SoundRecordingActivity.this, "Controlrequestonetsa", false);
        SetVideoTime();

        // Screen off starts NotificationService, as a foreground service on Android 8.0 and later,
        // where plain background starts are restricted; screen on stops it.
        new ScreenListener(this).begin(new ScreenListener.ScreenStateListener() {// 创建实例
            @Override
            public void onScreenOn() {

                stopService(new Intent(SoundRecordingActivity.this, NotificationService.class));// 停止service。

            }

            @Override
            public void onScreenOff() {
                Log.e("返回录音数据+time", "屏幕关闭了");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(SoundRecordingActivity.this, NotificationService.class));//开启service。
                } else {
                    startService(new Intent(SoundRecordingActivity.this, NotificationService.class));//开启service。
                }
            }

            @Override
            public void onUserPresent() {

            }
        });
        if (innerReceiver == null) {
            innerReceiver = new InnerRecevier();
            registerReceiver(innerReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Blocks the calling thread for 300 ms, then decodes the WAV on a new thread with
     * SoundFile.create. On success it swaps the live wave view for the static waveform on the UI
     * thread; a null result or an exception leaves the live view in place.
     */
    private void loadFromFile() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        recordFile = new File(path + mFileName + ".wav");
        loading = true;

        loadThread = new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.create(recordFile.getAbsolutePath(), null);
                    if (soundFile == null) {
                        return;
                    }
                    if (loading) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                finishOpeningSoundFile();
                                waveSurfaceView.setVisibility(View.INVISIBLE);
                                waveformView.setVisibility(View.VISIBLE);
                            }
                        };
                        runOnUiThread(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

        };
        loadThread.start();
    }

    /**
     * Asks whether to continue without a GPS position. "Yes" shows the wait dialog unless the
     * screen is finishing, then starts the request; "No" closes the screen. Both buttons reset
     * gpsRetryCount and remove the 15-second dismissPositionTask.
     */
    private void showPostionView() {

        handler.postDelayed(dismissPositionTask, 15 * 1000);

        AddPostionDialog = new AlertDialog.Builder(SoundRecordingActivity.this).create();
        AddPostionDialog.show();
        AddPostionDialog.setCancelable(false);
        AddPostionDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alertCancel = AddPostionDialog.getWindow().findViewById(R.id.alert_title);
        countdownText = AddPostionDialog.getWindow().findViewById(R.id.tvq);
        countdownText.setVisibility(View.VISIBLE);
        contentText = AddPostionDialog.getWindow().findViewById(R.id.alert_content);
        contentText.setText("当前GPS地理位置信号弱，未获取到地址，是否要继续进行固化？");
        Button dialog_confirm = (Button) AddPostionDialog.getWindow().findViewById(R.id.dialog_confirm);
        Button dialog_cancel = (Button) AddPostionDialog.getWindow().findViewById(R.id.dialog_cancel);
        dialog_confirm.setText("是");
        dialog_cancel.setText("否");
        dialog_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AddPostionDialog.cancel();

                handler.removeCallbacks(dismissPositionTask);

                if (!isFinishing())
                    showWaitTDialog("正在获取时间戳，请稍候", SoundRecordingActivity.this);

                getTSAMethod();

                gpsRetryCount = 0;

            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AddPostionDialog.cancel();

                handler.removeCallbacks(dismissPositionTask);

                gpsRetryCount = 0;

                finish();

            }
        });


    }

    /**
     * Cancels any open stop confirmation first, so at most one is showing. Confirm saves the
     * displayed time, hides the mask and stops through Soundstopping; cancel only closes the
     * dialog, and recording continues.
     */
    private void showStopConfirmDialog() {


        if (stopConfirmDialog != null && stopConfirmDialog.isShowing())

            stopConfirmDialog.cancel();


        stopConfirmDialog = new AlertDialog.Builder(SoundRecordingActivity.this).create();

        stopConfirmDialog.show();

        stopConfirmDialog.setCancelable(false);

        stopConfirmDialog.getWindow().setContentView(R.layout.dialog_newconfirm);

        TextView alertContent = (TextView) stopConfirmDialog.getWindow().findViewById(R.id.alert_content);

        TextView alertCount = (TextView) stopConfirmDialog.getWindow().findViewById(R.id.tvq);

        alertCount.setVisibility(View.GONE);

        alertContent.setText(R.string.confirm_stop_recording);

        Button dialog_confirm = (Button) stopConfirmDialog.getWindow().findViewById(R.id.dialog_confirm);

        dialog_confirm.setText(R.string.confirm);

        dialog_confirm.setOnClickListener(view -> {

            recordedTime = timer.getText().toString();

            maskLayout.setVisibility(View.INVISIBLE);

            Soundstopding();

            stopConfirmDialog.cancel();

        });

        Button dialog_cancel = (Button) stopConfirmDialog.getWindow().findViewById(R.id.dialog_cancel);

        dialog_cancel.setText(R.string.cancel);

        dialog_cancel.setOnClickListener(view -> stopConfirmDialog.cancel());

    }

    /**
     * Warns that less than five minutes of recording remain. warningShowing blocks further
     * warnings while the dialog is open and is cleared by its button, while timeLimitWarned stays
     * set. The layout with id rl_dialog_onebutton is shown and rl_dialog_twobutton hidden, so a
     * single OK button appears.
     */
    private void showTimeCountDown() {

        warningShowing = true;

        timeLimitWarned = true;

        timeWarningDialog = new AlertDialog.Builder(SoundRecordingActivity.this).create();
        timeWarningDialog.show();
        timeWarningDialog.setCancelable(false);
        timeWarningDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alertCancel = (TextView) timeWarningDialog.getWindow().findViewById(R.id.alert_title);
        alertCancel.setText("警告");
        contentText = (TextView) timeWarningDialog.getWindow().findViewById(R.id.alert_content);
        contentText.setText("剩余可录制时间不足5分钟，请终止录制，并进行固化！超出时间后将导致固化失败！");

        RelativeLayout twolayout = timeWarningDialog.getWindow().findViewById(R.id.rl_dialog_onebutton);
        RelativeLayout onelayout = timeWarningDialog.getWindow().findViewById(R.id.rl_dialog_twobutton);
        Button dialog_twoconfirm = timeWarningDialog.getWindow().findViewById(R.id.dialog_twoconfirm);
        onelayout.setVisibility(View.GONE);
        twolayout.setVisibility(View.VISIBLE);
        dialog_twoconfirm.setText("确定");
        dialog_twoconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningShowing = false;
                timeWarningDialog.cancel();
            }
        });

    }

    /**
     * Marks the screen as recording and hands the AudioRecord, buffer size, file name and folder
     * to a new WaveCanvasTwo, which draws around a baseline at half the surface height. initAudio
     * must run first so that audioRecord, path and mFileName are set.
     */
    private void startAudio() {
        recording = true;
        waveCanvas = new WaveCanvasTwo();
        waveCanvas.baseLine = waveSurfaceView.getHeight() / 2;
        waveCanvas.Start(this, audioRecord, recBufSize, waveSurfaceView, mFileName, path, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The file is complete (what 1) or could not be written: the screen's own events go on from here.
                EventBus.getDefault().post(new LoginSuccessdEvent(msg.what == 1 ? "SuccessWaveMessage" : "SuccessWaveErrorMessage"));
                return true;
            }
        });
    }

    /**
     * Launches this screen with the period count stored under KEY_TIMESTAMP_COUNT.
     */
    public static void startInstance(Context context, int timestampCount) {

        Intent intent = new Intent();
        intent.setClass(context, SoundRecordingActivity.class);
        intent.putExtra(KEY_TIMESTAMP_COUNT, timestampCount);
        context.startActivity(intent);

    }

    /**
     * Turns on the per-second broadcasts in runnable and sends the current time immediately.
     */
    private void starttime() {
        notificationActive = true;
        createNotification(timer.getText().toString());
    }

    /**
     * Resets to the start state: play button, a 00:00:00 timer, a zeroed counter, no pending tick
     * or auto-commit tasks, no wave canvas, and idle true. The file stays on disk; the cancel and
     * discard paths delete it themselves.
     */
    private void stoprecoding() {

        showViGone("takeradio");
        timer.setText("00:00:00");
        elapsedSeconds = 0;
        handler.removeCallbacks(autoStopTask);
        handler.removeCallbacks(runnable);
        if (waveCanvas != null) {
            waveCanvas.clear();
            waveCanvas = null;
        }
        commitButton.setClickable(true);
        idle = true;

    }

    /**
     * 初始化录音数据
     */
    public void initAudio() {

        // Sizes the buffer with getMinBufferSize for 16 kHz mono 16-bit, then creates the
        // AudioRecord with ENCODING_DEFAULT and that size. The folder is the TSA root, then 'TSA'
        // plus the stored randNo plus the radio suffix, created if missing. The name is
        // 'TSA_RECORD_' plus the current time as 14 digits, so the file is path + mFileName +
        // '.wav'.
        recBufSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNELCONGIFIGURATION, AUDIOENCODING);
        audioRecord = new AudioRecord(AUDIO_SOURCE, FREQUENCY, CHANNELCONGIFIGURATION, AudioFormat.ENCODING_DEFAULT, recBufSize);
        String userName = "TSA" + (String) SPUtils.get(SoundRecordingActivity.this, "randNo", "");
        path = Conts.TSA_ROOT_New_personal_PATH + File.separator + userName + Conts.TSA_PERSONAL_RADIO_Suffix + File.separator;
        File foldPath = new File(path);

        if (!foldPath.exists()) {

            foldPath.mkdirs();

        }
        mFileName = "TSA_RECORD_" + Tools.getTimeByFormat("yyyyMMddHHmmss");

    }

    /**
     * 初始化权限
     */
    public void initPermission() {

        // onRequestPermissionsResult forwards the system's answer to PermissionsUtils together
        // with this request.
        PermissionsUtils.getInstance().chekPermissions(this, requiredPermissions, permissionCallback);//权限请求

    }

    /**
     * 该方法判断服务是否在运行
     *
     * @param clazz 服务
     * @return 如果正在运行，为true
     */
    public boolean isServiceRunning(Class<?> clazz) {

        // Compares the class name with each running service reported by ActivityManager and
        // returns true at the first match.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {

            if (clazz.getName().equals(runningServiceInfo.service.getClassName())) {

                return true;

            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initdata looks up the views that initViews, waveformView.setLine_offset
        // and initListeners then use, and EventBus is registered before the user can start
        // recording.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.activity_soundrecording);
        // Restores the count from saved state, though initdata then sets it again from the intent
        // extra in SetVideoTime.
        if (savedInstanceState != null)
            timestampCount = savedInstanceState.getInt(KEY_TIMESTAMP_COUNT);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true); // 设置状态栏颜色
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initdata();
        initViews();
        createBroadcast();
        if (waveSurfaceView != null) {
            // waveformView at 840 gets the same 42 offset, so the live view and the static view
            // line up when they are swapped.
            waveSurfaceView.setLine_off(42);

            //中心线向上偏移offset高度
            waveSurfaceView.setZOrderOnTop(true);
            //使surfaceview放到最顶层
            waveSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            //使窗口支持透明度
        }
        waveformView.setLine_offset(42);
        initPermission();
        EventBus.getDefault().register(this);
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Stops an active capture, then drops every pending task and message on the shared handler
        // so none runs after destruction. It also removes the notification, and unregisters from
        // EventBus and from both receivers.
        super.onDestroy();
        if (recording && waveCanvas != null)
            waveCanvas.Stop();
        handler.removeCallbacksAndMessages(null);
        timeLimitWarned = false;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26)
            notificationManager.deleteNotificationChannel("notify");
        else
            notificationManager.cancel(1);
        notificationActive = false;
        EventBus.getDefault().unregister(this);
        unregisterReceiver(broadcastReceiver);
        if (innerReceiver != null) unregisterReceiver(innerReceiver);
        if (stopConfirmDialog != null) stopConfirmDialog.dismiss();
    }

    /**
     * Dispatches LoginSuccessdEvent by the suffix of its message, checking in order.
     * 'SuccessWaveErrorMessage' also ends with 'ErrorMessage', so the first branch excludes it by
     * name. Request errors open the next retry dialog until three have failed. Success, default
     * and freeze results close the screen; 'address' starts a request only if none has started.
     * The recorder's success starts the auto-commit, and its error reports a storage failure and
     * closes the screen.
     */
    public void onEvent(LoginSuccessdEvent event) {

        String type = event.getMsg();

        if (!TextUtils.isEmpty(type)) {

            if (type.endsWith("ErrorMessage") && !type.endsWith("SuccessWaveErrorMessage")) {

                dismissWaitDialog();

                dismissWaitwoTwoDialog();

                if (retryCount < 3) {

                    ShowAddTemp();

                } else {

                    recordedTime = "";

                    ToastUtil.ShowDialog(this, "网络异常，申请时间戳失败");

                }

            } else if (type.endsWith("SuccessMessage") || type.endsWith("DefaultMessage")) {

                dismissWaitDialog();

                dismissWaitwoTwoDialog();

                recordedTime = "";

                finish();

            } else if (type.endsWith("address")) {

                if (!tsaRequested) AddNetworkUtilMethod();

            } else if (type.endsWith("SuccessWaveMessage")) {

                dismissWaitwoTwoDialog();

                dismissWaitwoTwoDialog();

                // autoStopTask first reads countdownSeconds one second later, so the 5 set on the
                // next line is its starting value.
                handler.postDelayed(autoStopTask, 1000);

                countdownSeconds = 5;

            } else if (type.endsWith("SuccessWaveErrorMessage")) {

                dismissWaitwoTwoDialog();

                recordedTime = "";

                ToastUtil.ShowDialog(this, "申请时间戳失败、录音文件存储异常");

                finish();

            } else if (type.endsWith("FreezeMessage")) {

                dismissWaitDialog();

                dismissWaitwoTwoDialog();

                recordedTime = "";

                exitmethod(this);

                finish();

            } else return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled here and not passed to super. It closes the popup and sets
        // notificationActive, so the following onPause does not call starttime, then routes
        // through GiveUpRecording. Other keys keep the default handling.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                closePopupWindow();

                notificationActive = true;

                GiveUpRecording(keyCode);

                return false;

            default:

                return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.activity_soundrecording_play:
                // A canvas that is still recording makes this tap a stop request; otherwise the
                // tap starts a new capture.
                if (waveCanvas != null && waveCanvas.isRecording) {
                    showStopConfirmDialog();
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_audio_finish");
                } else {
                    playButton.setBackgroundResource(R.mipmap.sound_pause);
                    waveSurfaceView.setVisibility(View.VISIBLE);
                    waveformView.setVisibility(View.GONE);
                    initAudio();
                    startAudio();
                    cancelButton.setFocusable(false);
                    commitButton.setFocusable(false);
                    // The base is wall-clock time, matching initListeners, which subtracts it from
                    // System.currentTimeMillis to build the displayed text.
                    timer.setBase(System.currentTimeMillis());
                    timer.start();
                    handler.postDelayed(runnable, 1000);
                    // Marks a request as pending, so 'address' events during recording start
                    // nothing; the commit tap clears it again.
                    tsaRequested = true;
                    maskLayout.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_audio_start");
                }
                break;
            case R.id.activity_soundrecording_cancel:
                stoprecoding();
                handler.removeCallbacks(countdownTextTask);
                // Deletes the WAV and rescans its path so that media listings drop it.
                Tools.deleteFile(path + mFileName + ".wav");
                Tools.scanFileAsync(this,path + mFileName + ".wav");
                finish();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_audio_giveup");
                break;

            case R.id.activity_soundrecording_commit:

                // Stays unclickable until message 100 or stoprecoding enables it, so a second tap
                // cannot start a parallel request.
                commitButton.setClickable(false);

                tsaRequested = false;

                if (!isFinishing()) {

                    showWaitDialog(SoundRecordingActivity.this, "正在获取时间戳，请稍候");

                    GetTsaMethod();

                }

                MobclickAgent.onEvent(MyApplication.getContext(), "home_audio_determine");

                final Map map = new HashMap<>();

                // The analytics event carries the stored customerId, or an empty string if none is
                // stored.
                map.put("customerId", SPUtils.get(this, "customerId", ""));

                MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_timeStamp", map);

                break;
            case R.id.activity_soundrecord_rlclose:

                GiveUpRecording(KeyEvent.KEYCODE_BACK);

                MobclickAgent.onEvent(MyApplication.getContext(), "home_audio_close");

                break;
            case R.id.activity_camera_mask:

                // The status bar turns black while the popup covers the screen; closePopupWindow
                // restores the blue.
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"), true); // 设置状态栏颜色
                showPopupWindow();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_audio_mask");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen turns on the per-tick time broadcasts only if they are not already
        // on; Soundstopding and onDestroy clear the flag again.
        if (!notificationActive)
            starttime();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        timestampCount = savedInstanceState.getInt(KEY_TIMESTAMP_COUNT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isServiceRunning(CallListenerService.class);
    }

    /**
     * Covers the screen with the full-size dialog_hide layout, which does not take focus; a tap
     * anywhere on it calls closePopupWindow.
     */
    public void showPopupWindow() {
        View contentView = LayoutInflater.from(SoundRecordingActivity.this).inflate(R.layout.dialog_hide, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(contentView);
        contentView.setOnClickListener(new View.OnClickListener() { // 点击屏幕任意位置隐藏弹出层
            public void onClick(View view) {
                closePopupWindow();
            }
        });

    }

    /**
     * 'takeradio' shows the recording controls, play and timer; any other value, such as
     * 'completeradio' from Soundstopping, shows cancel, commit, the hint text and the countdown.
     */
    public void showViGone(String state) {

        if (state.equals("takeradio")) {

            playButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);
            commitText.setVisibility(View.GONE);
            radioDialogText.setVisibility(View.GONE);
            countdownLabel.setVisibility(View.GONE);
            timer.setVisibility(View.VISIBLE);

        } else {

            playButton.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);
            commitText.setVisibility(View.VISIBLE);
            countdownLabel.setVisibility(View.VISIBLE);
            radioDialogText.setVisibility(View.VISIBLE);

        }

        // Resets the label to '5s' in both states, ready for autoStopTask's next run.
        countdownLabel.setText("5s");

    }

    public void showdialog(String content, final String type) {

        // For type 'back', confirming drops the canvas, deletes and rescans the WAV, marks the
        // screen idle and closes it; for other types, confirming does nothing here.
        Dialog dailog = AndroidUtils.buildDialog(SoundRecordingActivity.this,
                R.layout.dialog_newconfirm, "提示", content, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (type.equals("back")) {

                            if (waveCanvas != null) {

                                waveCanvas.clear();

                                waveCanvas = null;
                            }

                            Tools.deleteFile(path + mFileName + ".wav");

                            Tools.scanFileAsync(SoundRecordingActivity.this, path + mFileName + ".wav");

                            idle = true;

                            finish();
                        }
                    }
                });
        dailog.show();
    }

    private void initListeners() {
        // Replaces the Chronometer's text on each tick with the wall time since its base,
        // formatted as HH:mm:ss; for example, 3725000 ms shows 01:02:05. When a warning window
        // exists and the elapsed time lies strictly inside it (e.g. between 300000 and 600000 ms
        // for a count of 2), the first tick while recording opens the warning.
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer cArg) {
                long time = System.currentTimeMillis() - cArg.getBase();
                Date d = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
                // UTC keeps the local zone offset out of a duration that is formatted as a date.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (hasTimestampRange) {
                    BigDecimal startCompare = new BigDecimal(rangeStartMillis);
                    BigDecimal timerTime = new BigDecimal(time);
                    BigDecimal endCompare = new BigDecimal(rangeEndMillis);
                    // BigDecimal.compareTo returns 1 and -1 for greater and less, so both window
                    // ends are excluded.
                    if ((timerTime.compareTo(startCompare) == 1) && (timerTime.compareTo(endCompare) == -1)) {
                        if (!warningShowing) {
                            if (recording && !timeLimitWarned)
                                showTimeCountDown();
                        }
                    }
                }
                timer.setText(sdf.format(d));
                Log.e("返回录音数据", "锁屏秒数" + sdf.format(d));
            }
        });
    }

    private void initViews() {

        // Sets the title bar, then routes the play, cancel, commit and close taps through one
        // NoDoubleClickListener into onMultiClick, starting in the recording-controls state.
        setTitleLeftimg(R.mipmap.back);

        setTitlename("录音取证");

        clickListener = new NoDoubleClickListener(this);

        playButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
        showViGone("takeradio");
    }

    /**
     * Listens for system-dialog close broadcasts; a 'homekey' reason during recording stops and
     * saves the same way as the stop confirmation, so pressing Home does not leave a capture
     * running.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String reasonExtraKey = "reason";

        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {

                String reason = intent.getStringExtra(reasonExtraKey);

                if (reason != null) {

                    if (reason.equals(homeKeyReason)) {

                        if (recording) {

                            closePopupWindow();

                            recordedTime = timer.getText().toString();

                            Soundstopding();

                        }
                    }
                }
            }
        }
    }
}
