/*
 * Screen that starts and stops a screen recording which runs inside ScreenRecordService, and then
 * checks whether the device and network pass an environment check. Tapping the record area leads
 * through a fixed chain: runtime permissions, overlay permission, the system screen-capture
 * prompt, and finally startRecordingService, which launches the service and then runs
 * checkNetwork. checkNetwork either decides at once or waits for the phone-number token callback,
 * and then shows an EnvironmentCheckDialog. Later environment changes arrive as EventBus events
 * that set dialogState, and showDialogMethod turns that state into a warning dialog. The chosen
 * recording mode is kept in SharedPreferences and sets the width, height and encoder handed to the
 * service.
 */
package cn.ixsarex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.service.ScreenRecordService;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ServiceUtils;
import cn.ixsarex.utils.StringTools;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.EnvironmentCheckDialog;
import cn.ixsarex.view.VideoPopupWindow;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The class implements NoDoubleClick so that clicks on the record area reach onMultiClick through
 * NoDoubleClickListener.
 */
public class ScreenRecordActivity extends BaseActivity implements NoDoubleClick{
    /**
     * Request codes that onActivityResult uses to tell the overlay-settings, screen-capture and
     * preview results apart.
     */
    private static final int REQUEST_CODE_MEDIA_PROJECTION = 1012;
    private static final int REQUEST_CODE_PREVIEW = 1013;
    private static final int REQUEST_CODE_DRAW_PERMISSION = 0;

    /**
     * Bundle keys for the state that is saved and restored across recreation; KEY_TIMESTAMP_COUNT
     * is also used as an intent extra.
     */
    public static final String STATE_IS_RECORDING = "STATE_IS_RECORDING";
    public static final String STATE_CURRENT_FILE_NAME = "STATE_CURRENT_FILE_NAME";
    public static final String STATE_CURRENT_FILE_PATH = "STATE_CURRENT_FILE_PATH";
    public static final String KEY_TIMESTAMP_COUNT = "KEY_TIMESTAMP_COUNT";

    //当前选中的录屏模式
    private int mScreenWidth;
    private int mScreenHeight;
    private int mVideo_Encoder ;
    /**
     * Filled from the launching intent in onCreate, where a missing extra gives -1, so the 0 here
     * only lasts until onCreate runs.
     */
    private int mTimestampCount = 0;

    /**
     * Set together with mCurrentFileName in startRecordingService; colseRecording joins the two
     * strings to build the path it scans.
     */
    private String mCurrentFilePath;
    private String mCurrentFileName;

    FrameLayout recordLayout;
    TextView recordText;
    /**
     * Decides whether back, the title back button and the record area stop the recording or start
     * a new one.
     */
    boolean recording = false;
    AlertDialog exitDialog = null;

    MediaProjectionManager projectionManager;
    /**
     * Extra keys for the intent sent to ScreenRecordService; the static getIntent* helpers below
     * read the same keys.
     */
    public static final String KEY_FILE_NAME = "filename";
    public static final String KEY_FILE_PATH = "path";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";

    public static final String KEY_VIDEO_ENCODER = "KEY_VIDEO_ENCODER";
    /**
     * Runtime permissions checked before the overlay and screen-capture steps; if any is refused,
     * forbitPermissons closes the screen.
     */
    String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE};

    private void initToolBar() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename(getString(R.string.screen_recording_for_evidence));
    }

    /**
     * Static readers for the service intent, which return 0 when the intent is null or the extra
     * is missing.
     */
    public static int getIntentVideoEncoder(Intent intent) {
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra(KEY_VIDEO_ENCODER, 0);
    }

    public static int getIntentWidth(Intent intent) {
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra(KEY_WIDTH, 0);
    }

    public static int getIntentHeight(Intent intent) {
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra(KEY_HEIGHT, 0);
    }

    /**
     * Uses -1 instead of 0 as the default, both for a null intent and for a missing extra.
     */
    public static int getIntentTimestampCount(Intent intent) {
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra(KEY_TIMESTAMP_COUNT, -1);
    }

    /**
     * Returns "" only for a null intent; a non-null intent without this extra gives null from
     * getStringExtra.
     */
    public static String getIntentFilePath(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra(KEY_FILE_PATH);
    }

    public static String getIntentFileName(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra(KEY_FILE_NAME);
    }
    RelativeLayout modeLayout;

    /**
     * Launch entry point that passes the timestamp count through the intent, where onCreate reads
     * it back.
     */
    public static void startInstance(Context context, int timeStamp) {
        Intent intent = new Intent();
        intent.setClass(context, ScreenRecordActivity.class);
        intent.putExtra(KEY_TIMESTAMP_COUNT, timeStamp);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the saved state first, although mTimestampCount and recording are both
        // overwritten further down in this method.
        if (savedInstanceState != null) {
            recording = savedInstanceState.getBoolean(STATE_IS_RECORDING);
            mCurrentFilePath = savedInstanceState.getString(STATE_CURRENT_FILE_PATH);
            mCurrentFileName = savedInstanceState.getString(STATE_CURRENT_FILE_NAME);
            mTimestampCount = savedInstanceState.getInt(KEY_TIMESTAMP_COUNT);
        }
        setContentView(R.layout.activity_screen_record);
        // Applies the saved mode before mlist is filled, because selectionMode only sets fields
        // and the title and does not read the list.
        setRightName();
        // List positions 0 to 2 must match the case numbers in selectionMode, since the popup
        // reports the tapped index as the mode.
        mlist.add(0, getResources().getString(R.string.normal_mode));
        mlist.add(1, getResources().getString(R.string.compatibility_mode_one));
        mlist.add(2, getResources().getString(R.string.compatibility_mode_two));
        initToolBar();

        recordLayout = (FrameLayout) findViewById(R.id.fl_record);
        recordText = (TextView) findViewById(R.id.tv_record);

        modeLayout = findViewById(R.id.rl_mode_select);


        Intent intent = getIntent();
        // The intent value replaces any count restored from the bundle, so it becomes -1 when the
        // intent has no extra.
        mTimestampCount = getIntentTimestampCount(intent);

        initListeners();
        // projectionManager stays null below Lollipop, and showAllowRecordingDialog is guarded by
        // the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // Whether the service is running, not the saved flag, decides the recording state shown on
        // the button.
        recording = ServiceUtils.isServiceRunning(this, ScreenRecordService.class.getName());
        // The argument is negated because updateRecordingText(true) shows the "start" label.
        updateRecordingText(!recording);

        checkBatteryPermission();
        // Registers for LoginSuccessdEvent through onEvent; onDestroy unregisters the activity
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 检测是否电池优化
     */
    private void checkBatteryPermission() {
        // From API 23 on, opens the system request to ignore battery optimizations each time the
        // app is not yet exempt; the return only ends the method early.
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        String packageName = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same four values that onSaveInstanceState writes.
        recording = savedInstanceState.getBoolean(STATE_IS_RECORDING);
        mCurrentFilePath = savedInstanceState.getString(STATE_CURRENT_FILE_PATH);
        mCurrentFileName = savedInstanceState.getString(STATE_CURRENT_FILE_NAME);
        mTimestampCount = savedInstanceState.getInt(KEY_TIMESTAMP_COUNT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fields are written before super is called, and the bundle is read back in onCreate
        // and onRestoreInstanceState.
        outState.putBoolean(STATE_IS_RECORDING, recording);
        outState.putString(STATE_CURRENT_FILE_PATH, mCurrentFilePath);
        outState.putString(STATE_CURRENT_FILE_NAME, mCurrentFileName);
        outState.putInt(KEY_TIMESTAMP_COUNT, mTimestampCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay settings screen is not checked by resultCode; the permission is queried
        // again and the screen-capture prompt follows only if it was granted.
        if (requestCode == REQUEST_CODE_DRAW_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    showAllowRecordingDialog();
                } else {
                    ToastUtil.makeLongText(this, R.string.permission_not_granted);
                }
            }
        } else if (requestCode == REQUEST_CODE_MEDIA_PROJECTION && resultCode == Activity.RESULT_OK) {
            //Record the screen after permission granted
            if (NetWorkUtil.isNetworkConnected(this)) {
                // data holds the screen-capture grant returned by the system; it is passed on only
                // when a network is connected, so without one the user has to start again.
                startRecordingService(data);
            } else {
                ToastUtil.makeLongText(this, "当前网络不可用,请联网后重新操作!");
            }
        } else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK) {
            // A successful result for the preview request closes this screen.
            finish();
        }
    }

    /**
     * true shows the start label, start icon and app colour; false shows the stop label in red, so
     * callers pass the opposite of the recording state.
     */
    private void updateRecordingText(boolean isRecording) {
        if (isRecording) {
            recordText.setText(getString(R.string.start_recording));
            recordText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.mipmap.icon_start_recording), null, null, null);
            recordText.setTextColor(ContextCompat.getColor(this, R.color.app_color));
        } else {
            recordText.setText(getString(R.string.stop_recording));
            recordText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.mipmap.icon_stop_recording), null, null, null);
            recordText.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
    }
    /**
     * Back button overridden event
     */
    @Override
    public void onBackPressed() {
        // While recording, back asks for confirmation instead of leaving, so the recording cannot
        // be dropped without a prompt.
        if (recording) {
            showFailRetryDialog();
        } else {
            super.onBackPressed();
            MobclickAgent.onEvent(MyApplication.getContext(), "home_screen_close");
        }
    }

    /** 停止录制(弹窗确认) */
    private void showFailRetryDialog() {
        // The dialog is shown before its window content is replaced with the custom layout, and
        // setCancelable(false) means only the two buttons close it.
        exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.show();
        exitDialog.setCancelable(false);
        Window window = exitDialog.getWindow();
        window.setContentView(R.layout.dialog_newconfirm);
        TextView alert_content = (TextView) window.findViewById(R.id.alert_content);
        TextView tvq = (TextView) window.findViewById(R.id.tvq);
        tvq.setVisibility(View.GONE);
        alert_content.setText(R.string.exit_confirm);

        Button ok =  window.findViewById(R.id.dialog_confirm);
        ok.setText(R.string.confirm);
        // Confirm stops the service and scans the file, but does not finish the activity.
        ok.setOnClickListener(v -> {

            colseRecording();
            exitDialog.cancel();
        });

        Button cancel =  window.findViewById(R.id.dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> exitDialog.cancel());
    }

    private void startRecordingService(Intent intent) {
        // recording and the file path and name are set before the service starts, so later saves
        // and colseRecording see the values for this session.
        recording = true;
        mCurrentFilePath = getRecordingFilePath();
        mCurrentFileName = getRecordingFileName();
        updateRecordingText(false);
        Intent service = new Intent(this, ScreenRecordService.class);
        // Copies every extra of the screen-capture result into the service intent, and then adds
        // the size, encoder, file and timestamp extras.
        service.putExtras(intent);
        service.putExtra(KEY_HEIGHT, mScreenHeight);
        service.putExtra(KEY_WIDTH, mScreenWidth);
        service.putExtra(KEY_TIMESTAMP_COUNT, mTimestampCount);
        service.putExtra(KEY_FILE_PATH, mCurrentFilePath);
        service.putExtra(KEY_FILE_NAME, mCurrentFileName);
        service.putExtra(KEY_TIMESTAMP_COUNT, mTimestampCount);
        service.putExtra(KEY_VIDEO_ENCODER, mVideo_Encoder);
        // From Android O on, a background-started service has to be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        // The wait dialog stays up until checkNetworkDialog is reached, either in checkNetwork
        // itself or in a token callback.
        showWaitDialog(this, getResources().getString(R.string.check_network_hint));
        checkNetwork();
    }

    private void stopRecording() {
        // Resets the button and the flag, then stops the service; the file is not scanned here,
        // which colseRecording adds.
        updateRecordingText(true);
        recording = false;
        Intent service = new Intent(this, ScreenRecordService.class);
        stopService(service);
    }

    /**
     * 关闭录屏
     */
    private void colseRecording() {
        stopRecording();
        // The path and name are joined directly, so the scanned path is mCurrentFilePath followed
        // by mCurrentFileName with no separator added here.
        Tools.scanFileAsync(this, mCurrentFilePath + mCurrentFileName);
        MobclickAgent.onEvent(MyApplication.getContext(), "home_screen_finish");
    }

    /**
     * Title bar back button: asks for confirmation while recording, otherwise goes back
     */
    @Override
    public void close(View v) {
        // Title back button with the same rule as onBackPressed: confirm while recording,
        // otherwise leave and log an analytics event.
        if (recording) {
            showFailRetryDialog();
        } else {
            super.onBackPressed();
            MobclickAgent.onEvent(MyApplication.getContext(), "home_screen_close");
        }
    }

    private String getRecordingFileName() {
        // Gives names such as TSA_SCREEN_ followed by a 14-digit local timestamp and .mp4, so two
        // starts within one second get the same name.
        String fileName = "TSA_SCREEN_" + StringTools.getDateString("yyyyMMddHHmmss") + ".mp4";
        return fileName;
    }

    private String getRecordingFilePath() {
        // The folder is the personal root, a separator, "TSA" plus the stored randNo value, and
        // then the screen suffix.
        String userName = "TSA"+ SPUtils.get(this, "randNo", "");
        return Conts.TSA_ROOT_New_personal_PATH
                + File.separator + userName
                +Conts.TSA_PERSONAL_SCREEN_SUFFIX;
    }


    private void initListeners() {
        // Record clicks go through the double-click filter into onMultiClick; mode clicks open the
        // popup directly.
        NoDoubleClickListener listener = new NoDoubleClickListener(this);
        recordLayout.setOnClickListener(listener);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChoseMode(view);
            }
        });
    }

    /**
     * Callback of the permission check: a refusal shows a toast and closes the screen, and a grant
     * moves on to the overlay check.
     */
    PermissionsUtils.IPermissionsResult permissinsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void forbitPermissons() {
            ToastUtil.makeLongText(ScreenRecordActivity.this, R.string.permission_not_granted);
            finish();
        }

        @Override
        public void passPermissons() {
            checkDrawPermission();
        }
    };

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.fl_record:
                // A second tap while recording stops it, scans the file and closes the screen.
                if (recording) {
                    colseRecording();
                    finish();
                } else {
                    // Starts the chain: permissions, then checkDrawPermission, then
                    // showAllowRecordingDialog, then onActivityResult.
                    PermissionsUtils.getInstance().chekPermissions(this, requiredPermissions, permissinsResult);
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_screen_start");

                }
                break;
        }
    }

    private void checkDrawPermission() {
        //6.0以上，需要悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the overlay permission is missing, the settings screen is opened and
            // onActivityResult checks again under REQUEST_CODE_DRAW_PERMISSION.
            if (Settings.canDrawOverlays(this)) {
                showAllowRecordingDialog();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_DRAW_PERMISSION);
            }
        } else {
            showAllowRecordingDialog();
        }
    }

    private void showAllowRecordingDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system consent screen for screen capture; its result comes back with
            // REQUEST_CODE_MEDIA_PROJECTION.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_MEDIA_PROJECTION);
        }
    }

    private void checkNetwork() {
        // The root, ADB and VPN checks run on every call, whichever network is in use.
        rootDetected = Tools.isRoot();
        adbEnabled = Tools.isEnableAdb();
        vpnDetected = Tools.checkVPN();
        // On Wi-Fi, networkFailed is always set to true and only here is the proxy checked; on
        // mobile data proxyDetected keeps its previous value, which is false the first time.
        if (NetWorkUtil.isWifi(this)) {
            networkFailed = true;
            proxyDetected = Tools.isProxy();
        } else {
            // A successful token fetch stored earlier skips the token step and passes the network
            // check at once.
            if((boolean)SPUtils.get(this,"DETECTONECLICKLOGIN",false)){
                networkFailed = false;
            }else{
                String secretKey = (String) SPUtils.get(this, "ONECELOGINKETY",
                        "YOUR_AUTH_SDK_SECRET");
                // sdkInit has to come first, because oneKeyLogin hands mTokenResultListener to the
                // helper; the return leaves the dialog handling to the token callbacks.
                sdkInit(secretKey);
                oneKeyLogin();
                return;
            }
        }
        // Reached only on Wi-Fi or when the stored flag is set, so the result dialog is shown at
        // once.
        dismissWaitDialog();
        checkNetworkDialog();
    }

    private void checkNetworkDialog() {
        // A single failed check selects the error dialog, and the pass or fail result is stored in
        // preferences under the network_environment string.
        if (vpnDetected || adbEnabled || rootDetected || networkFailed || proxyDetected) {
            //有任一项检测不通过，提示环境不合规
            envCheckDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_error),
                    true, false, networkFailed, rootDetected, adbEnabled, vpnDetected, proxyDetected);
            envCheckDialog.setCanceledOnTouchOutside(false);
            envCheckDialog.setCancelable(false);
            envCheckDialog.show();
            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            // Stretches the dialog window to the full display width; the same sizing code is
            // repeated in each dialog branch.
            Display d = getWindowManager().getDefaultDisplay();     //为获取屏幕宽、高
            WindowManager.LayoutParams p = envCheckDialog.getWindow().getAttributes();
            p.width = d.getWidth() ;    //宽度设置为屏幕宽度
            envCheckDialog.getWindow().setAttributes(p);

            // On failure, the dialog button ends the recording, but the screen stays open.
            envCheckDialog.setOnClickListener(() -> colseRecording());

        } else {
            envCheckDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_success),
                    true, true, networkFailed, rootDetected, adbEnabled, vpnDetected, proxyDetected);
            envCheckDialog.setCanceledOnTouchOutside(false);
            envCheckDialog.setCancelable(false);
            envCheckDialog.show();
            SPUtils.put(this, getResources().getString(R.string.network_environment), true);
            Display d = getWindowManager().getDefaultDisplay();     //为获取屏幕宽、高
            WindowManager.LayoutParams p = envCheckDialog.getWindow().getAttributes();
            p.width = d.getWidth() ;    //宽度设置为屏幕宽度
            envCheckDialog.getWindow().setAttributes(p);
            // On success, the button sends the user to the home screen while the service keeps
            // recording.
            envCheckDialog.setOnClickListener(() -> {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            });
        }
    }

    //网络检测到的状况
    boolean vpnDetected;
    boolean networkFailed;
    boolean rootDetected;
    boolean adbEnabled;
    boolean proxyDetected;
    /**
     * Holds the environment dialog currently shown, so showDialogMethod can dismiss it before
     * showing a new one.
     */
    EnvironmentCheckDialog envCheckDialog;
    /**
     * Created in sdkInit and fetched again in oneKeyLogin; the token callbacks use it to quit the
     * login page or clear the listener.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;

    /**
     * Asks for a login token with a 5000 ms timeout; the answer arrives in one of the callbacks
     * set up in sdkInit.
     */
    private void oneKeyLogin() {
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
    }

    //初始化SDK
    private void sdkInit(String secretInfo) {
        // Each callback sets networkFailed, then closes the wait dialog and shows the result
        // dialog, so both paths end the check.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Only the one expected code counts as a pass; it also stores
                    // DETECTONECLICKLOGIN so later checks skip the token step, while any other
                    // code or a parse error counts as a failure.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功：" + s);
                        SPUtils.put(ScreenRecordActivity.this, "DETECTONECLICKLOGIN", true);
                        mPhoneNumberAuthHelper.quitLoginPage();
                        networkFailed = false;
                    } else {
                        networkFailed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    networkFailed = true;
                }
                dismissWaitDialog();
                checkNetworkDialog();
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e("TAG", "获取token失败：" + s);
                // Failure is recorded before parsing, so a response that cannot be parsed still
                // marks the network as failed.
                networkFailed = true;
                try {
                    TokenRet message = TokenRet.fromJson(s);
                    Log.e("TAG", "获取token失败：" + message.getCode());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears the listener so that no further callbacks arrive for this request.
                mPhoneNumberAuthHelper.setAuthListener(null);
                dismissWaitDialog();
                checkNetworkDialog();
            }
        };
        // Configures the helper with the secret read from preferences before oneKeyLogin asks for
        // a token.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secretInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Coming back to the screen shows the dialog for the last environment event again, unless
        // its button already reset dialogState to 0.
        super.onRestart();
        Log.e("录屏弹框", "onRestart");
        showDialogMethod();
    }

    /**
     * 0 means no warning; 1 to 4 are set by onEvent for VPN, network, proxy and developer-options
     * changes, and go back to 0 after the user taps the dialog button.
     */
    int dialogState = 0;

    /**
     * Any existing dialog is dismissed first, so repeated events or restarts never stack more than
     * one dialog.
     */
    private void showDialogMethod() {
        if (envCheckDialog != null) {
            envCheckDialog.dismiss();
        }
        // Each state sets exactly one flag argument: 1 sets the VPN flag, 2 the network flag, 3
        // the proxy flag and 4 the ADB flag, and each branch also stores a failed environment
        // check.
        if (dialogState == 1) {
            envCheckDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change),
                    false, false, false, false, false, true, false);
            envCheckDialog.setCanceledOnTouchOutside(false);
            envCheckDialog.setCancelable(false);
            envCheckDialog.show();
            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display d = getWindowManager().getDefaultDisplay();     //为获取屏幕宽、高
            WindowManager.LayoutParams p = envCheckDialog.getWindow().getAttributes();
            p.width = d.getWidth() ;    //宽度设置为屏幕宽度
            envCheckDialog.getWindow().setAttributes(p);

            // The button ends the recording and resets the state, so a later restart shows no
            // dialog.
            envCheckDialog.setOnClickListener(() -> {
                colseRecording();
                dialogState = 0;
            });

        } else if (dialogState == 2) {
            envCheckDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change),
                    false, false, true, false, false, false, false);
            envCheckDialog.setCanceledOnTouchOutside(false);
            envCheckDialog.setCancelable(false);
            envCheckDialog.show();
            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display d = getWindowManager().getDefaultDisplay();     //为获取屏幕宽、高
            WindowManager.LayoutParams p = envCheckDialog.getWindow().getAttributes();
            p.width = d.getWidth() ;    //宽度设置为屏幕宽度
            envCheckDialog.getWindow().setAttributes(p);

            envCheckDialog.setOnClickListener(() -> {
                colseRecording();
                dialogState = 0;
            });

        } else if (dialogState == 3) {
            envCheckDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change),
                    false, false, false, false, false, false, true);
            envCheckDialog.setCanceledOnTouchOutside(false);
            envCheckDialog.setCancelable(false);
            envCheckDialog.show();
            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display d = getWindowManager().getDefaultDisplay();     //为获取屏幕宽、高
            WindowManager.LayoutParams p = envCheckDialog.getWindow().getAttributes();
            p.width = d.getWidth() ;    //宽度设置为屏幕宽度
            envCheckDialog.getWindow().setAttributes(p);

            envCheckDialog.setOnClickListener(() -> {
                colseRecording();
                dialogState = 0;
            });
        } else if (dialogState == 4) {
            envCheckDialog = new EnvironmentCheckDialog(this, getResources().getString(R.string.network_environment_change),
                    false, false, false, false, true, false, false);
            envCheckDialog.setCanceledOnTouchOutside(false);
            envCheckDialog.setCancelable(false);
            envCheckDialog.show();
            SPUtils.put(this, getResources().getString(R.string.network_environment), false);
            Display d = getWindowManager().getDefaultDisplay();     //为获取屏幕宽、高
            WindowManager.LayoutParams p = envCheckDialog.getWindow().getAttributes();
            p.width = d.getWidth() ;    //宽度设置为屏幕宽度
            envCheckDialog.getWindow().setAttributes(p);

            envCheckDialog.setOnClickListener(() -> {
                colseRecording();
                dialogState = 0;
            });
        }
    }

    /**
     * Called by EventBus for LoginSuccessdEvent; the message is compared with four string
     * resources to choose a warning state.
     */
    public void onEvent(LoginSuccessdEvent tipEvent) {
        String app_usage = tipEvent.getMsg();
        if (!TextUtils.isEmpty(app_usage)) {
            if (app_usage.equals(getResources().getString(R.string.network_environment_tip_vpn))) {
                dialogState = 1;
            } else if (app_usage.equals(getResources().getString(R.string.network_environment_tip_one))) {
                dialogState = 2;
            } else if (app_usage.equals(getResources().getString(R.string.network_environment_tip_agent))) {
                dialogState = 3;
            } else if (app_usage.equals(getResources().getString(R.string.network_environment_tip_developer_options))) {
                dialogState = 4;
            } else {
                // An unknown message leaves dialogState unchanged and shows nothing; an empty
                // message is ignored as well.
                return;
            }
            showDialogMethod();
        }

    }

    VideoPopupWindow modePopup;
    /**
     * Mode labels filled in onCreate, where the index of each label is the mode number.
     */
    public List<String> mlist =
            new ArrayList<>();

    /**
     * The popup marks the stored mode, and a tap applies the mode, moves the mark and saves the
     * index for setRightName on the next launch.
     */
    private void showChoseMode(View v) {
        modePopup = new VideoPopupWindow(this, mlist);
        modePopup.setpostion((Integer) SPUtils.get(this, "SCRRERNRECORDTYPE", 0));
        modePopup.setItemSelectListener(new VideoPopupWindow.MItemSelectListener() {
            @Override
            public void onItemClick(int tag) {
                selectionMode(tag);
                modePopup.setpostion(tag);
                SPUtils.put(ScreenRecordActivity.this, "SCRRERNRECORDTYPE", tag);
            }
        });
        Tools.showAsDropDown(modePopup, v, 0, -5);
    }

    //设置标题右侧的录屏模式
    private void setRightName() {
        // Only stored values 0 to 2 apply a mode; any other value leaves the width, height and
        // encoder at 0, and those zeros are what the service receives.
        int selectionNumber = (Integer) SPUtils.get(this, "SCRRERNRECORDTYPE", 0);
        switch (selectionNumber) {
            case 0:
                selectionMode(0);
                break;
            case 1:
                selectionMode(1);
                break;
            case 2:
                selectionMode(2);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the size and encoder the service receives: mode 0 gives 720x1080 with encoder 0, mode 1
     * gives 480x720 with encoder 0, and mode 2 gives 480x720 with encoder 2.
     */
    public void selectionMode(int i) {
        switch (i) {
            case 0:
//                普通模式
                mScreenWidth = 720;
                mScreenHeight = 1080;
                mVideo_Encoder = 0;
                setTitleright(getResources().getString(R.string.normal_mode));
                break;
            case 1:
//                兼容模式一
                setTitleright(getResources().getString(R.string.compatibility_mode_one));
                mScreenWidth = 480;
                mScreenHeight = 720;
                mVideo_Encoder = 0;

                break;
            case 2:
//                兼容模式二
                setTitleright(getResources().getString(R.string.compatibility_mode_two));
                // Same size as mode 1; only the encoder value sent to the service differs.
                mScreenWidth = 480;
                mScreenHeight = 720;
                mVideo_Encoder = 2;

                break;
            default:
                break;
        }

    }
}
