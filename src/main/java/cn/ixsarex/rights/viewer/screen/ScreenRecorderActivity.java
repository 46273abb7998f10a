/*
 * Runs a screen-recording evidence session: a start tap walks a permission chain (microphone,
 * storage or media video by API level, location, overlay) ending in the system screen-capture
 * consent, whose result is passed with file name, path, remark and timestamp count to
 * NewScreenRecordService. Once the service is started, the activity runs a device environment
 * check, shows the outcome, lets the user pick apps to verify and reports their status. Shared
 * state lives in isRecording, the five error flags and pendingType, which EventBus
 * environment-change events set and onRestart replays. The stop buttons in these dialogs and
 * screens all end in stopRecorder.
 */
package cn.ixsarex.rights.viewer.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.ixsarex.activity.BaseActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.rights.sdk.utils.DeleteEvidenceSureAlertDialogFragment;
import cn.ixsarex.rights.sdk.utils.TsaAlertDialog;
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment;
import cn.ixsarex.rights.sdk.utils.TsaLogUtil;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.service.NewScreenRecordService;
import cn.ixsarex.utils.CheckNetworkUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ScreenRecordNetworkUtils;
import cn.ixsarex.utils.ServiceUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.utils.TsaMaiManagerUtil;
import cn.ixsarex.view.EnvironmentCheckDialog;
import cn.ixsarex.view.ScreenEnvironmentCheckDialog;
import cn.ixsarex.view.ShowLoginStoragePop;

import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;
import com.zhuge.analysis.stat.ZhugeSDK;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Relies on BaseActivity for the wait dialog, the toolbar helpers, requestPermission and the
 * throwPermissionResults callback that this class overrides.
 */
public class ScreenRecorderActivity extends BaseActivity {
    /**
     * Extra key shared by startInstance, initDataView, the service intent and the saved-instance
     * bundle, so all four read and write the timestamp count under one name.
     */
    public static final String KEY_TIMESTAMP_COUNT = "KEY_TIMESTAMP_COUNT";
    /**
     * These three keys are only used for onSaveInstanceState and onCreate, which must use the same
     * names to restore a session after the activity is recreated.
     */
    public static final String STATE_CURRENT_FILE_PATH = "STATE_CURRENT_FILE_PATH";
    public static final String STATE_CURRENT_FILE_NAME = "STATE_CURRENT_FILE_NAME";
    public static final String STATE_IS_RECORDING = "STATE_IS_RECORDING";
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Request codes are matched in onActivityResult. The overlay settings screen uses 0, the
     * screen-capture consent uses 1012, and 1013 finishes this screen when a result comes back OK.
     */
    private static final int REQUEST_CODE_MEDIA_PROJECTION = 1012;
    private static final int REQUEST_CODE_PREVIEW = 1013;
    private static final int REQUEST_CODE_DRAW_PERMISSION = 0;
    private static final int MESSAGE_UPDATE = 1;
    private static final int SHOW_TIME = 2;
    /**
     * Both codec arrays are filled asynchronously by initMediaCode, so they stay null until their
     * callbacks run. Each is also copied into MyApplication.
     */
    private MediaCodecInfo[] mAvcCodecInfos; // avc编解码器
    private MediaCodecInfo[] mAacCodecInfos; // aac编解码器
    /**
     * True while the recording service is running. onCreate resets it from the service state,
     * startRecorder sets it, and stopRecorder clears it. The back handling and the end button both
     * depend on it.
     */
    boolean isRecording = false;
    private String mFileName;
    private String mFilePath;
    private String mRemark;
    /**
     * Defaults to -1 when the launching intent carries no count, and is passed unchanged to the
     * service.
     */
    private int mTimestampCount = 0;
    private boolean isHintShown = false;
    /**
     * Replaced with a new dialog each time showFailRetryDialog runs; the exit callbacks cancel
     * whichever dialog was created last.
     */
    AlertDialog failRetryDialog = null;
    /**
     * Created once and reused. showStoragePermissions dismisses the old popup before showing it
     * again instead of creating a second one.
     */
    ShowLoginStoragePop storagePop = null;

    RelativeLayout startLayout, endLayout, screenLayout, recordingLayout, tipsLayout;
    Switch radioSwitch;
    LinearLayout environmentLayout;
    TextView operationText, timeText, tipsText, networkStatusText, rootStatusText, developerStatusText, vpnStatusText, agentStatusText;
    EditText remarkInput;
    /**
     * These three dialog fields are closed together by allDismiss before an environment-change
     * dialog is shown, so only one of them stays on screen.
     */
    ScreenEnvironmentCheckDialog resultDialog;
    TsaAlertDialog alertDialog;
    EnvironmentCheckDialog changeDialog;
    /**
     * Environment-change code set by onEvent: 1 VPN, 2 network, 3 agent, 4 developer options, 0
     * none. It is reset only when the user stops from the change dialog, so onRestart keeps
     * showing that dialog until then.
     */
    int pendingType;
    /**
     * A true value means that check failed. All five must be false for checkNetworkDialog to take
     * the passing path, and checkTvNetwork colours each status line red or green from them.
     */
    boolean networkError, rootError, developerError, vpnError, agentError;

    /**
     * Returns an empty string for a null intent. For an intent without the extra it returns
     * whatever getStringExtra gives, which is null. The two getters below behave the same way.
     */
    public static String getIntentFileName(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra(KEY_FILE_NAME);
    }

    public static String getIntentFilePath(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra(KEY_FILE_PATH);
    }

    public static String getIntentRemark(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra(KEY_REMARK);
    }

    public static final String KEY_FILE_NAME = "filename";
    public static final String KEY_FILE_PATH = "path";
    public static final String KEY_REMARK = "KEY_REMARK";
    public static final String KEY_USER_TYPE = "KEY_USER_TYPE";


    /**
     * Both a null intent and a missing extra give -1, the same default initDataView uses.
     */
    public static int getIntentTimestampCount(Intent intent) {
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra(KEY_TIMESTAMP_COUNT, -1);
    }

    /**
     * The intent carries only the timestamp count; file name, path and remark are created later,
     * when recording starts.
     */
    public static void startInstance(Context context, int timestampCount) {
        Intent intent = new Intent();
        intent.setClass(context, ScreenRecorderActivity.class);
        intent.putExtra(KEY_TIMESTAMP_COUNT, timestampCount);
        context.startActivity(intent);
    }

    /**
     * Shows the hint only when no recording is running and the "ISSCREENRECORDHINT" preference is
     * false. The confirm callback does no work of its own.
     */
    private void showRecordDialog() {
        boolean isRecordHint = (boolean) SPUtils.get(ScreenRecorderActivity.this, "ISSCREENRECORDHINT", false);
        if (!isRecording && !isRecordHint) {
            DeleteEvidenceSureAlertDialogFragment alertDialogFragment = DeleteEvidenceSureAlertDialogFragment.newInstance(DeleteEvidenceSureAlertDialogFragment.makeArgs(getResources().getString(R.string.evidence_hint_one), getResources().getString(R.string.know), ""));
            alertDialogFragment.show(getSupportFragmentManager(), ScreenRecorderActivity.class.getSimpleName());
            alertDialogFragment.setConfirmDialogListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return null;
                }
            });
        }
    }

    /**
     * Runs once per install while "SCRRENSHENQINTANKUANGOLDNEW" is false. On API 33 and above it
     * needs both the audio and media-video flags; below that it needs the audio and
     * external-storage flags. If any of those flags is missing, it shows the explanation popup.
     */
    private void initPermission() {
        boolean isHintRecord = (boolean) SPUtils.get(this, "SCRRENSHENQINTANKUANGOLDNEW", false);
        if (!isHintRecord) {
            if ((Build.VERSION.SDK_INT >= 33 ? (boolean) SPUtils.get(this, "PERMISSIONRECORDAUDIO", false) && (boolean) SPUtils.get(this, "PERMISSIONREADMEDIAVIDEO", false)
                    : (boolean) SPUtils.get(this, "PERMISSIONRECORDAUDIO", false) && (boolean) SPUtils.get(this, "WRITE_READ_EXTERNALSTORAGE", false))) {
                SPUtils.put(this, "SCRRENSHENQINTANKUANGOLD", true);
            } else {
                showStoragePermissions();
            }
        }
    }


    /**
     * The left button marks every permission flag true without requesting anything, so
     * applyPermission will later skip them. The right button records only that the popup was
     * answered, then requests whichever permissions are still unflagged.
     */
    private void showStoragePermissions() {
        if (storagePop != null) {
            storagePop.dialogDismiss();
        } else {
            storagePop = new ShowLoginStoragePop(ScreenRecorderActivity.this, getResources().getString(R.string.authority_33));
        }
        storagePop.LoginStorageShow();
        storagePop.setOnClickListener(new ShowLoginStoragePop.OnButtonClickListener() {
            @Override
            public void OnLeftCilck() {
                SPUtils.put(ScreenRecorderActivity.this, "SCRRENSHENQINTANKUANGOLDNEW", true);
                SPUtils.put(ScreenRecorderActivity.this, "WRITE_READ_EXTERNALSTORAGE", true);
                SPUtils.put(ScreenRecorderActivity.this, "PERMISSIONRECORDAUDIO", true);
                SPUtils.put(ScreenRecorderActivity.this, "PERMISSIONREADMEDIAVIDEO", true);
            }

            @Override
            public void OnRightCilck() {
                SPUtils.put(ScreenRecorderActivity.this, "SCRRENSHENQINTANKUANGOLDNEW", true);
                applyPermission();
            }
        });
    }



    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Its content view is
     * replaced after show(), because an AlertDialog builds its own layout on first show and would
     * overwrite a view set earlier.
     */
    private void showFailRetryDialog() {
        failRetryDialog = new AlertDialog.Builder(this).create();
        failRetryDialog.show();
        failRetryDialog.setCancelable(false);
        failRetryDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alert_content = failRetryDialog.getWindow().findViewById(R.id.alert_content);
        TextView tvq = failRetryDialog.getWindow().findViewById(R.id.tvq);
        tvq.setVisibility(View.GONE);
        alert_content.setText(R.string.exit_confirm);
        Button btn_confirm = failRetryDialog.getWindow().findViewById(R.id.dialog_confirm);
        btn_confirm.setText(R.string.confirm);
        btn_confirm.setOnClickListener(this::onExitConfirmed);
        Button btn_cancel = failRetryDialog.getWindow().findViewById(R.id.dialog_cancel);
        btn_cancel.setText(R.string.cancel);
        btn_cancel.setOnClickListener(this::onExitCancelled);
    }

    /**
     * Three flows return here. The overlay case ignores resultCode and checks canDrawOverlays
     * again, since the settings screen gives no grant result. The projection case needs RESULT_OK
     * and a connected network, otherwise nothing starts and the user must tap start again.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DRAW_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    // Skipping consent while already recording stops a second projection request
                    // for the service that is running.
                    if (!isRecording) {
                        showAllowRecordingDialog();
                    }
                } else {
                    ToastUtil.makeLongText(this, R.string.permission_not_granted);
                }
            }
        } else if (requestCode == REQUEST_CODE_MEDIA_PROJECTION) {
            if (resultCode == RESULT_OK) {
                // The consent data is used only in this branch. When the network is down, the
                // toast is the only outcome and the grant is not kept.
                if (NetWorkUtil.isNetworkConnected(this)) {
                    startRecordingService(data);
                } else {
                    ToastUtil.makeLongText(this, "当前网络不可用,请联网后重新操作!");
                }
            }
        } else if (requestCode == REQUEST_CODE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back asks for confirmation instead of leaving, because leaving here
        // would not stop the service.
        if (isRecording) {
            showFailRetryDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved session fields. isRecording is then overwritten by the service check
        // below, and mTimestampCount is overwritten by initDataView from the intent.
        if (savedInstanceState != null) {
            isRecording = savedInstanceState.getBoolean(STATE_IS_RECORDING);
            mFilePath = savedInstanceState.getString(STATE_CURRENT_FILE_PATH);
            mFileName = savedInstanceState.getString(STATE_CURRENT_FILE_NAME);
            mRemark = savedInstanceState.getString(KEY_REMARK);
            mTimestampCount = savedInstanceState.getInt(KEY_TIMESTAMP_COUNT);
        }
        setContentView(R.layout.activity_screen_record_new);
        mMediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Must run before updateRecordingText and initListeners, which use the views it looks up.
        initDataView();
        initToolBar();
        // The running service is treated as the source of truth, so a recreated activity shows the
        // recording layout whenever the service is still alive.
        isRecording = ServiceUtils.isServiceRunning(this, NewScreenRecordService.class.getName());
        // The argument is inverted: true shows the idle layout and false shows the recording
        // layout. An idle screen therefore passes true.
        updateRecordingText(!isRecording);
        ScreenUtils.checkBatteryPermission(this);
        initMediaCode();
        initListeners();
        // Registered here and unregistered in onDestroy, so environment and timer events arrive
        // only while this instance exists.
        EventBus.getDefault().register(this);
        showRecordDialog();
        initPermission();

    }

    /**
     * 初始化MediaCodec
     */
    private void initMediaCode() {
        // Each lookup reports back through its own callback, in no fixed order, and each result is
        // stored independently.
        ScreenUtils.findEncodersByTypeAsync(MediaFormat.MIMETYPE_VIDEO_AVC, infos -> {
            saveAvcCodecInfos(infos);
        });
        ScreenUtils.findEncodersByTypeAsync(MediaFormat.MIMETYPE_AUDIO_AAC, infos -> {
            saveAacCodecInfos(infos);
        });
    }

    private void saveAvcCodecInfos(MediaCodecInfo[] mediaCodecInfos) {
        mAvcCodecInfos = mediaCodecInfos;
        MyApplication.getInstance().setMediaAvCodecInfo(mAvcCodecInfos);
    }

    private void saveAacCodecInfos(MediaCodecInfo[] mediaCodecInfos) {
        mAacCodecInfos = mediaCodecInfos;
        MyApplication.getInstance().setMediaAaCodecInfo(mAacCodecInfos);
    }

    private void initDataView() {
        startLayout = findViewById(R.id.rl_btn_start);
        endLayout = findViewById(R.id.rl_btn_end);
        screenLayout = findViewById(R.id.rl_screen);
        recordingLayout = findViewById(R.id.rl_screen_ing);
        tipsLayout = findViewById(R.id.rl_tips);
        environmentLayout = findViewById(R.id.linear_environment);
        radioSwitch = findViewById(R.id.switch_radio);
        operationText = findViewById(R.id.tv_caozuo);
        remarkInput = findViewById(R.id.ed_remark);
        timeText = findViewById(R.id.tv_time);
        tipsText = findViewById(R.id.tv_one);
        networkStatusText = findViewById(R.id.tv_networkStatus);
        rootStatusText = findViewById(R.id.tv_rootStatus);
        developerStatusText = findViewById(R.id.tv_developerStatus);
        vpnStatusText = findViewById(R.id.tv_vpnStatus);
        agentStatusText = findViewById(R.id.tv_agentStatus);

        // Falls back to -1 when the intent has no count.
        mTimestampCount = getIntent().getIntExtra(KEY_TIMESTAMP_COUNT, -1);
        String userType = SPUtils.get(getApplicationContext(), "TIMESUSERTYPE", "CUSER").toString();
        Tools.changeTextHtml(this, tipsText, getResources().getString(R.string.screen_tips), "4", 9, 13);
    }

    /**
     * 录屏存证服务
     */
    private void startRecordingService(Intent data) {
        // A fresh file name and path are made on every start, so each session writes to its own
        // file. A blank remark becomes an empty string rather than null.
        mFileName = ScreenUtils.getRecordingFileName();
        mFilePath = ScreenUtils.getRecordingFilePath(this);
        mRemark = TextUtils.isEmpty(remarkInput.getText().toString()) ? "" : remarkInput.getText().toString();
        Intent service = new Intent(this, NewScreenRecordService.class);
        // Copies the consent result's extras into the service intent, so the service can get at
        // the screen-capture grant.
        service.putExtras(data);
        service.putExtra(KEY_TIMESTAMP_COUNT, mTimestampCount);
        service.putExtra(KEY_FILE_PATH, mFilePath);
        service.putExtra(KEY_FILE_NAME, mFileName);
        service.putExtra(KEY_REMARK, mRemark);
        // API 26 and above require startForegroundService for a service started from here; older
        // versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        // Switches the UI and starts the environment check straight away, without waiting for the
        // service to report back.
        startRecorder();
    }


    /**
     * true means idle: it shows the start controls and tips and re-syncs the microphone switch
     * from preferences. false shows the recording panel and the environment status lines.
     */
    private void updateRecordingText(boolean isRecording) {
        if (isRecording) {
            recordingLayout.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.VISIBLE);
            screenLayout.setVisibility(View.VISIBLE);
            environmentLayout.setVisibility(View.GONE);
            choseRadioVisibilityMethod();
        } else {
            recordingLayout.setVisibility(View.VISIBLE);
            tipsLayout.setVisibility(View.GONE);
            screenLayout.setVisibility(View.GONE);
            environmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared end point for the end button, exit confirmation and failed environment dialogs. It
     * clears the flag before stopping the service, then closes this screen.
     */
    private void stopRecorder() {
        updateRecordingText(true);
        isRecording = false;
        this.stopService(new Intent(this, NewScreenRecordService.class));
        finish();
    }


    private void initToolBar() {
        // Mirrors onBackPressed: it asks for confirmation while recording and finishes otherwise.
        // It tracks the cancel event in both cases.
        setTitleLeftimg(R.mipmap.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording) {
                    showFailRetryDialog();
                } else {
                    finish();
                }
                ZhugeSDK.getInstance().track(ScreenRecorderActivity.this, getResources().getString(R.string.zhu_ge_screen_cancel));
            }
        });
        setTitlename(getString(R.string.screen_recording_for_evidence));
    }

    private void initListeners() {
        // The listener is wrapped so repeated taps reach onMultiClick only as
        // NoDoubleClickListener allows.
        NoDoubleClickListener clickListener = new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                int mType;
                switch (v.getId()) {
                    case R.id.rl_btn_start:
                        // Start needs API 26, because startRecordingService relies on
                        // startForegroundService; older systems get only a dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            checkPermissionMethod();
                        } else {
                            ToastUtil.ShowDialog("手机系统版本太低，此功能无法使用请更换高版本手机");
                        }
                        TsaLogUtil.addZhuGe(getResources().getString(R.string.zhu_ge_video_screen_start));
                        mType = TsaMaiManagerUtil.SeasonEnum.STARTEVIDENCE.num;
                        break;
                    case R.id.rl_btn_end:
                        // The end button does nothing while idle. It returns early, so MaiLog is
                        // not called either.
                        if (isRecording) {
                            stopRecorder();
                            TsaLogUtil.addZhuGe(getResources().getString(R.string.zhu_ge_video_screen_stop));
                            mType = TsaMaiManagerUtil.SeasonEnum.ENDEVIDENCE.num;
                            break;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
                // Reached only after a start tap or an end tap made while recording. mType tells
                // the two apart for the log call.
                TsaMaiManagerUtil.MaiLog(mType, TsaMaiManagerUtil.EvidenceEnum.GUARD_RECORD_SCREEN.name());
            }
        });
        startLayout.setOnClickListener(clickListener);
        endLayout.setOnClickListener(clickListener);

        // Every toggle goes through choseRadioMethod, which keeps the preference and the switch in
        // step.
        radioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                choseRadioMethod();
            }
        });

        operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsaUtils.startOperationMethod(ScreenRecorderActivity.this, "4", getResources().getString(R.string.operating_instructions), true);
            }
        });
    }

    /**
     * Flips the "SCREENRECORDRADIO" preference; true pairs with an unchecked switch. For example,
     * a stored false becomes true and the switch is set unchecked. When both start in step,
     * setChecked matches the state just chosen, so CompoundButton does not fire this listener
     * again.
     */
    private void choseRadioMethod() {
        if ((boolean) SPUtils.get(ScreenRecorderActivity.this, "SCREENRECORDRADIO", false)) {
            SPUtils.put(ScreenRecorderActivity.this, "SCREENRECORDRADIO", false);
            radioSwitch.setChecked(true);
        } else {
            SPUtils.put(ScreenRecorderActivity.this, "SCREENRECORDRADIO", true);
            //录屏关闭麦克风的存证点
            TsaLogUtil.addZhuGe(getResources().getString(R.string.screen_close_radio));
            radioSwitch.setChecked(false);
        }
    }

    /**
     * Applies the same mapping as choseRadioMethod without changing the preference: false shows
     * checked, true shows unchecked.
     */
    private void choseRadioVisibilityMethod() {
        boolean isRadio = (boolean) SPUtils.get(ScreenRecorderActivity.this, "SCREENRECORDRADIO", false);
        if (!isRadio) {
            radioSwitch.setChecked(true);
        } else {
            radioSwitch.setChecked(false);
        }
    }

    /**
     * Sets the flag before the check, so the environment dialogs and later events see an active
     * recording. The wait dialog stays up until the checkNetwork callback closes it.
     */
    private void startRecorder() {
        isRecording = true;
        updateRecordingText(false);
        showWaitDialog(this, getResources().getString(R.string.check_network_hint));
        checkNetwork();
    }

    private void onExitCancelled(View view) {
        failRetryDialog.cancel();
    }

    /**
     * stopRecorder already finishes the activity, and this method then cancels the dialog that is
     * still attached.
     */
    private void onExitConfirmed(View view) {
        stopRecorder();
        failRetryDialog.cancel();
        finish();
    }

    /**
     * The checks run in order: microphone, then storage (media video on API 33+, read and write
     * storage below), then location. A missing microphone or storage permission shows a dialog and
     * ends the chain there. Missing location only warns, and the chain can still reach the overlay
     * check.
     */
    private void checkPermissionMethod() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    TsaUtils.showCheckDialog(this, getResources().getString(R.string.authority_27));
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    TsaUtils.showCheckDialog(this, getResources().getString(R.string.authority_26));
                    return;
                }
            }
            if (Tools.isCheck(this, Tools.LocationPermissions())) {
                checkDrawPermission();
            } else {
                showLocationPermissions();
            }
        } else {
            TsaUtils.showCheckDialog(this, getResources().getString(R.string.authority_28));
        }
    }

    private void showLocationPermissions() {
        // Confirm hands off to Tools.setPermissions and does not continue the chain. Cancel goes
        // on to the overlay check, so recording can proceed without location.
        TsaAlertDialogFragment alertDialog = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(getResources().getString(R.string.prompt), "未开启定位权限，取证位置信息将无法记录。", getResources().getString(R.string.permission_settings_4), getResources().getString(R.string.cancel)));
        alertDialog.show(getSupportFragmentManager(), TsaAlertDialogFragment.class.getSimpleName());
        alertDialog.setConfirmDialogListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Tools.setPermissions(ScreenRecorderActivity.this);
                return null;
            }
        });
        alertDialog.setCancelDialogListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                checkDrawPermission();
                return null;
            }
        });
    }

    /**
     * Reached only through the start button's API 26 branch, so the API 23 check always passes
     * here. The settings result comes back to onActivityResult under REQUEST_CODE_DRAW_PERMISSION.
     */
    private void checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   // android 6.0以上的手机查询是否有悬浮窗的权限
            if (Settings.canDrawOverlays(this)) {
                showAllowRecordingDialog();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_DRAW_PERMISSION);   // 先去开启悬浮窗的权限
            }
        }
    }

    /**
     * 展示是否允许录像
     */
    private void showAllowRecordingDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system consent screen's answer is handled in onActivityResult under
            // REQUEST_CODE_MEDIA_PROJECTION.
            startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_MEDIA_PROJECTION);
        }
    }

    /**
     * 检查所选应用的环境
     */
    private void checkApp(boolean wechat, boolean qq, boolean weibo, boolean taobao, boolean kuaishou, boolean douyin) {
        new ScreenRecordNetworkUtils(this, wechat, qq, weibo, taobao, kuaishou, douyin, isRecording, new ScreenRecordNetworkUtils.ScreenRecordCallBack() {
            @Override
            public void onScreenRecordSuccess(String wechatStatus, String qqStatus, String weiboStatus, String taobaoStatus, String kuaishouStatus, String douyingStatus) {
                SuccessNetworkDialog(true, wechatStatus, qqStatus, weiboStatus, taobaoStatus, kuaishouStatus, douyingStatus);
            }
        });
    }

    /**
     * 检查网络环境
     */
    private void checkNetwork() {
        // Stores the five results as error flags before checkNetworkDialog reads them. The wait
        // dialog from startRecorder is closed here.
        new CheckNetworkUtils(this, new CheckNetworkUtils.CheckNetworkCallBack() {
            @Override
            public void onCheckNetworkCallBack(boolean network, boolean root, boolean developer, boolean vpn, boolean agent) {
                dismissWaitDialog();
                networkError = network;
                rootError = root;
                developerError = developer;
                vpnError = vpn;
                agentError = agent;
                checkNetworkDialog();
            }
        });
    }

    /**
     * Reached after checkApp with isTv true and real statuses, or from the skip button with isTv
     * false and empty statuses. Any previous result dialog and the wait dialog from
     * checkWeChatDialog are closed first. The dialog is stretched to the display width.
     */
    private void SuccessNetworkDialog(boolean isTv, String wechatStatus, String qqStatus, String weiboStatus, String taobaoStatus, String kuaishouStatus, String douyingStatus) {
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        dismissWaitDialog();
        resultDialog = new ScreenEnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_success), true, true, networkError, rootError, developerError, vpnError, agentError, isTv, wechatStatus, qqStatus, weiboStatus, taobaoStatus, kuaishouStatus, douyingStatus);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        resultDialog.show();
        Display mDisplay = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams mParams = resultDialog.getWindow().getAttributes();
        mParams.width = mDisplay.getWidth();
        resultDialog.getWindow().setAttributes(mParams);
        resultDialog.setOnClickListener(new ScreenEnvironmentCheckDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // The left button leaves recording running and sends the task to the background.
                moveTaskToBack(true);
                //取证失败继续录屏
                ZhugeSDK.getInstance().track(ScreenRecorderActivity.this, getResources().getString(R.string.go_truth_fail_continue));
            }

            @Override
            public void onRightClick() {
                // Continues only when no app status equals the
                // screen_record_check_network_hint_six text. If any status matches, the
                // environment preference is set false and recording stops.
                if (!wechatStatus.equals(getResources().getString(R.string.screen_record_check_network_hint_six)) && !qqStatus.equals(getResources().getString(R.string.screen_record_check_network_hint_six))
                        && !weiboStatus.equals(getResources().getString(R.string.screen_record_check_network_hint_six)) && !taobaoStatus.equals(getResources().getString(R.string.screen_record_check_network_hint_six))
                        && !kuaishouStatus.equals(getResources().getString(R.string.screen_record_check_network_hint_six)) && !douyingStatus.equals(getResources().getString(R.string.screen_record_check_network_hint_six))) {
                    // Opens an app only when exactly one was picked in the selection dialog. For
                    // example, QQ alone opens QQ, while QQ and WeChat together fall through to
                    // moveTaskToBack. The picks are still readable after the selection dialog was
                    // dismissed.
                    if (alertDialog.getWechat() && !alertDialog.getQQ() && !alertDialog.getWeibo() && !alertDialog.getTaobao() && !alertDialog.getDouyin() && !alertDialog.getKuaishou()) {
                        Tools.openWechat(ScreenRecorderActivity.this);
                    } else if (!alertDialog.getWechat() && alertDialog.getQQ() && !alertDialog.getWeibo() && !alertDialog.getTaobao() && !alertDialog.getDouyin() && !alertDialog.getKuaishou()) {
                        Tools.openQQ(ScreenRecorderActivity.this);
                    } else if (!alertDialog.getWechat() && !alertDialog.getQQ() && alertDialog.getWeibo() && !alertDialog.getTaobao() && !alertDialog.getDouyin() && !alertDialog.getKuaishou()) {
                        Tools.openWeibo(ScreenRecorderActivity.this);
                    } else if (!alertDialog.getWechat() && !alertDialog.getQQ() && !alertDialog.getWeibo() && alertDialog.getTaobao() && !alertDialog.getDouyin() && !alertDialog.getKuaishou()) {
                        Tools.openTaobao(ScreenRecorderActivity.this);
                    } else if (!alertDialog.getWechat() && !alertDialog.getQQ() && !alertDialog.getWeibo() && !alertDialog.getTaobao() && alertDialog.getDouyin() && !alertDialog.getKuaishou()) {
                        Tools.openDouyin(ScreenRecorderActivity.this);
                    } else if (!alertDialog.getWechat() && !alertDialog.getQQ() && !alertDialog.getWeibo() && !alertDialog.getTaobao() && !alertDialog.getDouyin() && alertDialog.getKuaishou()) {
                        Tools.openKuaishou(ScreenRecorderActivity.this);
                    } else {
                        moveTaskToBack(true);
                    }
                } else {
                    SPUtils.put(ScreenRecorderActivity.this, getResources().getString(R.string.network_environment), false);
                    stopRecorder();
                    //取证失败取消录屏
                    ZhugeSDK.getInstance().track(ScreenRecorderActivity.this, getResources().getString(R.string.go_truth_fail_cancel));
                }
            }
        });
    }


    /**
     * 显示验证环境
     */
    private void checkNetworkDialog() {
        // Updates the status lines first, so they are correct on both paths. The success path
        // requires all five error flags to be false.
        checkTvNetwork();
        if (!vpnError && !developerError && !rootError && !networkError && !agentError) {
            SPUtils.put(ScreenRecorderActivity.this, getResources().getString(R.string.network_environment), true);
            checkWeChatDialog();
            TsaLogUtil.addZhuGeNetworkGO(getResources().getString(R.string.zhu_ge_screen_title));
        } else {
            // The failure dialog cannot be cancelled. Its right button stops recording, and its
            // left button leaves the dialog as it is.
            resultDialog = new ScreenEnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_error), true, false, networkError, rootError, developerError, vpnError, agentError, false);
            resultDialog.setCanceledOnTouchOutside(false);
            resultDialog.setCancelable(false);
            resultDialog.show();
            SPUtils.put(ScreenRecorderActivity.this, getResources().getString(R.string.network_environment), false);
            Display mDisplay = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams mParams = resultDialog.getWindow().getAttributes();
            mParams.width = mDisplay.getWidth();
            resultDialog.getWindow().setAttributes(mParams);
            resultDialog.setOnClickListener(new ScreenEnvironmentCheckDialog.OnButtonClickListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    stopRecorder();
                }
            });
            //网络环境检查不通过
            TsaLogUtil.addZhuGeNetworkError(getResources().getString(R.string.zhu_ge_screen_title));
        }
    }


    private void checkWeChatDialog() {
        // Lets the user pick apps to verify. The dialog is made 100 pixels narrower than the
        // display and given a transparent background.
        alertDialog = new TsaAlertDialog(ScreenRecorderActivity.this, getResources().getString(R.string.screen_record_check_network_hint_three), getResources().getString(R.string.zhu_ge_verification_click), getResources().getString(R.string.screen_record_check_network_hint_two));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        Display mDisplay = this.getWindowManager().getDefaultDisplay();
        alertDialog.getWindow().setBackgroundDrawable(getDrawable(R.color.transparent));
        WindowManager.LayoutParams mParams = alertDialog.getWindow().getAttributes();
        mParams.width = mDisplay.getWidth() - 100;
        alertDialog.getWindow().setAttributes(mParams);
        // Skipping verification still shows the result dialog, with isTv false and empty app
        // statuses.
        alertDialog.setCancelDialogListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                //网络环境检查通过，不做该操作
                SuccessNetworkDialog(false, "", "", "", "", "", "");
                ZhugeSDK.getInstance().track(ScreenRecorderActivity.this, getResources().getString(R.string.no_truth));
                return null;
            }
        });
        alertDialog.setConfirmDialogListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // With no app picked, the toast is shown and the dialog stays open. Only a pick
                // moves on to checkApp, which later closes the wait dialog through
                // SuccessNetworkDialog.
                if (!alertDialog.getWechat() && !alertDialog.getQQ() && !alertDialog.getWeibo() && !alertDialog.getTaobao() && !alertDialog.getDouyin() && !alertDialog.getKuaishou()) {
                    ToastUtil.ShowDialog(getResources().getString(R.string.apply_hint));
                    return null;
                }
                alertDialog.dismissMethod();
                showWaitDialog(ScreenRecorderActivity.this, "验真中...");
                checkApp(alertDialog.getWechat(), alertDialog.getQQ(), alertDialog.getWeibo(), alertDialog.getTaobao(), alertDialog.getKuaishou(), alertDialog.getDouyin());
                TsaLogUtil.addZhuGeScreenApp(alertDialog.getWechat(), alertDialog.getQQ(), alertDialog.getWeibo(), alertDialog.getTaobao(), alertDialog.getKuaishou(), alertDialog.getDouyin());
                return null;
            }
        });
    }

    private void checkTvNetwork() {
        // Posted to the UI thread because it is also called from the network check callback and
        // from onEvent. Each flag sets its own line to a red failure message or a green success
        // message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (networkError) {
                    networkStatusText.setText(getResources().getString(R.string.please_network_environment));
                    networkStatusText.setTextColor(getResources().getColor(R.color.red1));
                } else {
                    networkStatusText.setText(getResources().getString(R.string.network_environment_text));
                    networkStatusText.setTextColor(getResources().getColor(R.color.green1));
                }
                if (agentError) {
                    agentStatusText.setText(getResources().getString(R.string.please_agent));
                    agentStatusText.setTextColor(getResources().getColor(R.color.red1));
                } else {
                    agentStatusText.setText(getResources().getString(R.string.success_agent));
                    agentStatusText.setTextColor(getResources().getColor(R.color.green1));
                }

                if (developerError) {
                    developerStatusText.setText(getResources().getString(R.string.please_developer_options));
                    developerStatusText.setTextColor(getResources().getColor(R.color.red1));
                } else {
                    developerStatusText.setText(getResources().getString(R.string.success_developer_options));
                    developerStatusText.setTextColor(getResources().getColor(R.color.green1));
                }
                if (rootError) {
                    rootStatusText.setText(getResources().getString(R.string.please_root));
                    rootStatusText.setTextColor(getResources().getColor(R.color.red1));
                } else {
                    rootStatusText.setText(getResources().getString(R.string.success_root));
                    rootStatusText.setTextColor(getResources().getColor(R.color.green1));
                }
                if (vpnError) {
                    vpnStatusText.setText(getResources().getString(R.string.please_vpn));
                    vpnStatusText.setTextColor(getResources().getColor(R.color.red1));
                } else {
                    vpnStatusText.setText(getResources().getString(R.string.success_vpn));
                    vpnStatusText.setTextColor(getResources().getColor(R.color.green1));
                }
            }
        });
    }

    /**
     * 申请权限
     */
    private void applyPermission() {
        // Requests only the permissions not yet flagged in preferences, so a permission that was
        // already handled is not asked again. Below API 33, read and write storage are requested
        // together under one flag.
        List<String> permissionList = new ArrayList<String>();
        if (!(boolean) SPUtils.get(this, "PERMISSIONRECORDAUDIO", false)) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!(boolean) SPUtils.get(this, "PERMISSIONREADMEDIAVIDEO", false)) {
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            if (!(boolean) SPUtils.get(this, "WRITE_READ_EXTERNALSTORAGE", false)) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        requestPermission(permissionList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it, the bus would keep delivering
        // events to this instance after it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 接收环境变化及录屏计时事件
     */
    public void onEvent(LoginSuccessdEvent event) {
        String eventMessage = event.getMsg();
        if (!TextUtils.isEmpty(eventMessage)) {
            if (eventMessage.equals(getResources().getString(R.string.network_environment_tip_vpn))) {
                this.pendingType = 1;
                showDialogMethod();
            } else if (eventMessage.equals(getResources().getString(R.string.network_environment_tip_one))) {
                this.pendingType = 2;
                showDialogMethod();
            } else if (eventMessage.equals(getResources().getString(R.string.network_environment_tip_agent))) {
                this.pendingType = 3;
                showDialogMethod();
            } else if (eventMessage.equals(getResources().getString(R.string.network_environment_tip_developer_options))) {
                this.pendingType = 4;
                showDialogMethod();
            } else if (eventMessage.equals(getResources().getString(R.string.screen_recording_time))) {
                // Posted to the UI thread because the event may arrive off the main thread and
                // setText must run on it.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeText.setText(event.getHASH());
                    }
                });

            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the pending change dialog again when the user comes back, for example after
        // moveTaskToBack. With pendingType 0, only the status lines are refreshed.
        showDialogMethod();
    }

    /**
     * Each case closes the other dialogs, sets its error flag, shows a non-cancellable change
     * dialog and sets the environment preference false. The four cases differ only in which flag
     * argument is true. For example, type 1 sets vpnError, and the final checkTvNetwork turns the
     * VPN line red. Only the right button stops recording and clears pendingType.
     */
    private void showDialogMethod() {
        if (this.pendingType == 1) {
            allDismiss();
            this.vpnError = true;
            changeDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change), false, false, false, false, false, true, false);
            changeDialog.setCanceledOnTouchOutside(false);
            changeDialog.setCancelable(false);
            changeDialog.show();

            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display mDisplay = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams mParams = changeDialog.getWindow().getAttributes();
            mParams.width = mDisplay.getWidth();
            changeDialog.getWindow().setAttributes(mParams);
            changeDialog.setOnClickListener(new EnvironmentCheckDialog.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    stopRecorder();
                    pendingType = 0;
                }
            });
        } else if (this.pendingType == 2) {
            allDismiss();
            this.networkError = true;
            changeDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change), false, false, true, false, false, false, false);
            changeDialog.setCanceledOnTouchOutside(false);
            changeDialog.setCancelable(false);
            changeDialog.show();

            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display mDisplay = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams mParams = changeDialog.getWindow().getAttributes();
            mParams.width = mDisplay.getWidth();
            changeDialog.getWindow().setAttributes(mParams);
            changeDialog.setOnClickListener(new EnvironmentCheckDialog.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    stopRecorder();
                    pendingType = 0;
                }
            });
        } else if (this.pendingType == 3) {
            allDismiss();
            this.agentError = true;
            changeDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change), false, false, false, false, false, false, true);
            changeDialog.setCanceledOnTouchOutside(false);
            changeDialog.setCancelable(false);
            changeDialog.show();

            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display mDisplay = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams mParams = changeDialog.getWindow().getAttributes();
            mParams.width = mDisplay.getWidth();
            changeDialog.getWindow().setAttributes(mParams);
            changeDialog.setOnClickListener(new EnvironmentCheckDialog.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    stopRecorder();
                    pendingType = 0;
                }
            });
        } else if (this.pendingType == 4) {
            allDismiss();
            this.developerError = true;
            changeDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change), false, false, false, false, true, false, false);
            changeDialog.setCanceledOnTouchOutside(false);
            changeDialog.setCancelable(false);
            changeDialog.show();

            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display mDisplay = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams mParams = changeDialog.getWindow().getAttributes();
            mParams.width = mDisplay.getWidth();
            changeDialog.getWindow().setAttributes(mParams);
            changeDialog.setOnClickListener(new EnvironmentCheckDialog.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    stopRecorder();
                    pendingType = 0;
                }
            });
        }
        // Runs for every pendingType, including 0, so the status lines always match the current
        // flags.
        checkTvNetwork();
    }

    /**
     * Any dialog that was never created is skipped. alertDialog is closed through its own
     * dismissMethod.
     */
    private void allDismiss() {
        if (changeDialog != null) {
            changeDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismissMethod();
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back. onCreate then replaces isRecording with the
        // service state and mTimestampCount with the intent value.
        outState.putBoolean(STATE_IS_RECORDING, isRecording);
        outState.putString(STATE_CURRENT_FILE_PATH, mFilePath);
        outState.putString(STATE_CURRENT_FILE_NAME, mFileName);
        outState.putInt(KEY_TIMESTAMP_COUNT, mTimestampCount);
        outState.putString(KEY_REMARK, mRemark);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void throwPermissionResults(@NonNull String result, boolean isAlwaysDenier) {
        super.throwPermissionResults(result, isAlwaysDenier);
        switch (result) {
            case Manifest.permission.RECORD_AUDIO:
                SPUtils.put(this, "PERMISSIONRECORDAUDIO", true);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                SPUtils.put(this, "WRITE_READ_EXTERNALSTORAGE", true);
                break;
            case Manifest.permission.READ_MEDIA_VIDEO:
                SPUtils.put(this, "PERMISSIONREADMEDIAVIDEO", true);
                break;
            case "Below_VERSION_M":// 系统版本低于Android M
                SPUtils.put(this, "WRITE_READ_EXTERNALSTORAGE", true);
                SPUtils.put(this, "PERMISSIONREADMEDIAVIDEO", true);
                SPUtils.put(this, "PERMISSIONRECORDAUDIO", true);
                break;
            case "Unknown_result":
                ToastUtil.ShowDialog(this, getResources().getString(R.string.screen_permission_fail));
                finish();
                break;
        }
    }
}
