/*
 * A full-screen camera screen that previews through a TextureView, takes one photo, saves it as a
 * rotated JPEG in a per-user folder, and then requests a timestamp for that file. After capture,
 * autoCommitTask counts down five seconds on the shared handler and then clicks the commit button.
 * Commit checks the network and the stored latitude and longitude before starting a background
 * call to GetFileTsaUtils.getFileShaMethod. Its outcome comes back as LoginSuccessdEvent messages
 * over EventBus, and onEvent then finishes the screen, opens a retry dialog (three at most,
 * counted by timestampRetries) or restarts location (counted by locationRetries). Every countdown
 * runnable decrements the one countdownSeconds field, so two running at once would shorten each
 * other's count.
 */
package cn.ixsarex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.camera.CameraManager;
import cn.ixsarex.camera.CameraView;
import cn.ixsarex.camera.SensorController;
import cn.ixsarex.camera.UIUtils;
import cn.ixsarex.http.GetFileTsaUtils;
import cn.ixsarex.utils.AndroidUtils;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.utils.TsaLocationManager;

import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as CameraView's touch listener (handleFocus, handleZoom) and as the NoDoubleClick target,
 * so every button tap arrives at onMultiClick through one NoDoubleClickListener.
 */
public class NewCameraActivity extends BaseActivity implements CameraView.OnViewTouchListener , NoDoubleClick {
    private Button paizhao;
    private TextView btntime;
    private RelativeLayout back;
    private ImageView iv_choice;
    private ImageView iv_commit;
    private RelativeLayout iv_facing;
    private RelativeLayout tv_flash;
    private TextureView mTextureView;
    private CameraView mCameraView;
    private CameraManager cameraManager;
    private SensorController mSensorController;
    private TextView tv_cncel;
    private TextView tv_dilog;
    private TextView tv_sumiit;
    private TextView tv_time;
    private TextView tv_hint;
    private ImageView flashlamp_image;

    /**
     * Body text of whichever dialog was built last; ShowAddTemp and showPostionView both reassign
     * it.
     */
    TextView contentView;
    /**
     * Entry point of the timestamp flow. When online it goes on to getpostionTsaMethod, which also
     * needs a stored location. When offline it drops the wait dialog and, while fewer than three
     * retry dialogs have been shown, opens another one. Example: with timestampRetries at 0, 1 or
     * 2 a retry dialog appears; at 3 a failure dialog is shown and the screen finishes.
     */
    private void AddNetworkUtilMethod() {
        showWaitDialog(this, "正在获取时间戳，请稍候");
        if (NetWorkUtil.isNetworkConnected(this)) {
            getpostionTsaMethod();
        } else {
            dismissWaitDialog();
            if (timestampRetries < 3) {
                ShowAddTemp();
            } else {
                ToastUtil.ShowDialog(this, "网络异常，申请时间戳失败");
                finish();
            }
        }
    }


    /**
     * Reached from the back and menu keys and from the on-screen back button. With an unsaved
     * capture, leaving needs confirmation through showdialog("back"), whose confirm path also
     * deletes the file. Otherwise the screen finishes and the camera closes at once.
     */
    private void GiveUpCamera(){
        if (photoTaken) {
            showdialog("是否放弃保存此相片？", "back");
        } else {
            finish();
            cameraManager.closeCamera();
        }
    }
    /**
     * A new dialog is built each time it is shown. These fields keep the latest instance so that
     * runnables and button listeners can cancel it.
     */
    private AlertDialog AddTsaDialog = null, AddPostionDialog = null;
    /**
     * Number of retry dialogs shown since the last capture. It is reset to 0 when a photo is taken
     * and when countdownTask reaches zero.
     */
    int timestampRetries = 0;
    /**
     * Counts one retry and starts two timers on the shared handler. networkTimeoutTask retries on
     * its own after 60 seconds. dialogCountdownTask counts countdownSeconds down from 60, one tick
     * per second, into the dialog's label. The message is chosen by the retry count: 1, 2 or 3
     * each pick their own string, and any other count keeps the layout's default text.
     */
    private void ShowAddTemp() {
        timestampRetries++;
        countdownSeconds = 60;
        handler.postDelayed(networkTimeoutTask, 60 * 1000);
        handler.postDelayed(dialogCountdownTask, 1000);

        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would otherwise overwrite the custom one.
        AddTsaDialog = new AlertDialog.Builder(this).create();
        AddTsaDialog.show();
        AddTsaDialog.setCancelable(false);
        AddTsaDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alter_title = (TextView) AddTsaDialog.getWindow().findViewById(R.id.alert_title);
        countdownView = (TextView)AddTsaDialog.getWindow().findViewById(R.id.tvq);
        countdownView.setVisibility(View.VISIBLE);
        contentView = (TextView) AddTsaDialog.getWindow().findViewById(R.id.alert_content);
        if (timestampRetries == 1) {
            contentView.setText(R.string.errormessagetv1);
        } else if (timestampRetries == 2) {
            contentView.setText(R.string.errormessagetv2);
        } else if (timestampRetries == 3) {
            contentView.setText(R.string.errormessagetv3);
        }
        ((Button) AddTsaDialog.getWindow().findViewById(R.id.dialog_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTsaDialog.cancel();
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(dialogCountdownTask);
                AddNetworkUtilMethod();
            }
        });
        ((Button) AddTsaDialog.getWindow().findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTsaDialog.cancel();
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(dialogCountdownTask);
                finish();
            }
        });
    }

    /**
     * showPostionView posts this 15 seconds after opening its dialog. It cancels AddTsaDialog if
     * one exists and then removes any further pending post of itself.
     */
    Runnable dismissPositionDialogTask = new Runnable() {
        @Override
        public void run() {
            if (AddTsaDialog != null) {
                AddTsaDialog.cancel();
            }
            handler.removeCallbacks(dismissPositionDialogTask);
        }
    };

    /**
     * Fires when a retry dialog has waited 60 seconds without a choice. In the else branch it
     * closes that dialog, stops its visible countdown and runs the network check again, as the
     * confirm button would.
     */
    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (timestampRetries > 3) {
                ToastUtil.ShowDialog(NewCameraActivity.this, "网络异常，申请时间戳失败");
            } else {
                if (AddTsaDialog != null) {
                    AddTsaDialog.cancel();
                }
                handler.removeCallbacks(dialogCountdownTask);
                AddNetworkUtilMethod();
            }
        }
    };

    /**
     * On reaching zero it hands over to autoCommitTask with the count reset to 5 and the retry
     * count cleared. It also makes the commit and cancel buttons clickable again, after commit
     * disabled them.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(autoCommitTask,1000);
                countdownSeconds = 5;
                timestampRetries = 0;
                iv_commit.setClickable(true);
                iv_choice.setClickable(true);
            }else{
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Created during field initialisation on the main thread, so every runnable posted here runs
     * on the UI thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Shared countdown value: 5 for the post-capture auto commit, 60 inside a retry dialog.
     */
    int countdownSeconds = 5;
    /**
     * Posted one second after capture, with the count at 5. Trace: the ticks show 4s, 3s, 2s and
     * 1s; at the fifth tick the count reaches 0 and the commit button is clicked, about five
     * seconds after the photo. performClick goes through the click listener into onMultiClick.
     */
    Runnable autoCommitTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                iv_commit.performClick();
                handler.removeCallbacks(autoCommitTask);
            }else{
                btntime.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Only updates the label. At zero it stops without closing the dialog, because
     * networkTimeoutTask, posted for the same 60 seconds, does the closing and retrying. Starting
     * from 60, it shows 59s down to 1s.
     */
    Runnable dialogCountdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                handler.removeCallbacks(dialogCountdownTask);

            } else {
                countdownView.setText(countdownSeconds + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Countdown label inside whichever dialog was built last.
     */
    TextView countdownView;
    /**
     * Used for both tap focus and sensor-triggered focus. Success or failure is only logged. The
     * sensor lock is released a second later, so the next motion-triggered focus can run and focus
     * cannot fire back to back.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                Log.e("聚焦数据","聚焦成功");
            }else{
                Log.e("聚焦数据","聚焦失败");
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSensorController.unlockFocus();
                }
            }, 1000);
        }
    };

    /**
     * MkdirsFilses runs before savePhoto, so each capture gets a fresh time-based path. That path
     * stays in the fields for the later commit, cancel or delete.
     */
    private Camera.PictureCallback callback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
              /*点击拍照会回调此函数，在此函数中保存照片即可，bytes为照片的字节数组
                这里的isCameraFrontFacing()方法是判断是否为前置摄像头*/
            // 当点击拍照时进行MkdirsFilses创建文件
            MkdirsFilses();
            savePhoto(photoDir + photoFileName, bytes, cameraManager.isCameraFrontFacing());
            // 更新相册刷新
            Tools.scanFileAsync(NewCameraActivity.this, photoDir + photoFileName);
        }
    };
    /**
     * Null until the first capture. The upload, delete and media-scan calls all read photoDir +
     * photoFileName.
     */
    String photoFileName ;
    String photoDir ;

    /**
     * Called from onCreate and again from passPermissons once permissions are granted. It takes
     * the CameraManager singleton, selects camera type 0, syncs the flash icon, registers this
     * activity for touch focus and zoom, and hooks the sensor controller so that device movement
     * triggers a focus.
     */
    protected void initCameraManager() {
        cameraManager = CameraManager.getInstance(getApplication());
         /* 获取摄像头，并初始化Camera*/
        cameraManager.setCameraType(0);
        setCameraFlashState();
           /* 开始聚焦前，为CameraView设置接口回调*/
        mCameraView.setOnViewTouchListener(this);
        mCameraView.bindActivity(this);
        // 初始化传感器控制器
        mSensorController = SensorController.getInstance();
            /*设置聚焦回调*/
        mSensorController.setCameraFocusListener(new SensorController.CameraFocusListener() {
            @Override
            public void onFocus() {
                 /*聚焦*/
                Point point = new Point(UIUtils.screenWidth / 2, UIUtils.screenHeight / 2);
                onCameraFocus(point, false);
                Log.e("聚焦数据","聚焦开始");
            }
        });
    }


    /**
     * Tap-to-focus from CameraView, forwarded with the raw view coordinates and the shared
     * callback.
     */
    @Override
    public void handleFocus(final float x, final float y) {
        cameraManager.onFocus(x, y, autoFocusCallback);
    }

    /**
     * Pinch direction from CameraView: true zooms in, false zooms out.
     */
    @Override
    public void handleZoom(boolean zoomValue) {
        cameraManager.handleZoom(zoomValue);
    }

    /**
     * Folder is "TSA" plus the stored randNo, placed under the personal root with the picture
     * suffix. The result of mkdirs is not checked. The name has one-second resolution, so two
     * captures within the same second get the same name, and the later save overwrites the earlier
     * file.
     */
    public void MkdirsFilses() {
        final String folder = "TSA" + (String) SPUtils.get(this, "randNo", "");
        photoDir = Conts.TSA_ROOT_New_personal_PATH + File.separator + folder + Conts.TSA_PERSONAL_PICTURE_Suffix + File.separator;
        File directory = new File(photoDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        photoFileName = "TSA_IMG_" + Tools.getTimeByFormat("yyyyMMddHHmmss") + ".jpg";
    }

    /**
     * A location counts as missing when either stored coordinate equals the "0.0" default string.
     * Location is restarted up to three times; onEvent re-enters this method on each "address"
     * message while awaitingLocation is true. After the third try the wait dialog closes and the
     * user is asked whether to continue without a location.
     */
    private void getpostionTsaMethod() {
        if (SPUtils.get(this, "lat", "0.0").equals("0.0") || SPUtils.get(this, "lng", "0.0").equals("0.0")) {
            if (locationRetries < 3) {
                locationRetries++;
                TsaLocationManager.getSharedInstance().reStartLocation();
            } else {
                dismissWaitDialog();
                showPostionView();
            }
        } else {
            // Cleared before the request starts, so later "address" events cannot launch a second
            // request.
            awaitingLocation = false;
            // The network call runs off the UI thread. While the stored Controlrequestonetsa flag
            // is true the request is skipped and only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!(boolean) SPUtils.get(NewCameraActivity.this, "Controlrequestonetsa", false)) {
                            GetFileTsaUtils.getFileShaMethod(NewCameraActivity.this, photoFileName, photoDir, "1", "JPG", "1", "00:00:00");
                        } else {
                            Log.e("重复", "重复请求");
                        }
                    } catch (Exception e) {
                        // On failure the flag is reset so that a retry can request again. An
                        // "ErrorMessage" event is posted on the UI thread, so failure goes through
                        // the same retry path in onEvent.
                        e.printStackTrace();
                        SPUtils.put(NewCameraActivity.this, "Controlrequestonetsa", false);
                        runOnUiThread(() -> EventBus.getDefault().post(new LoginSuccessdEvent("ErrorMessage")));
                    }
                }
            }).start();
        }
    }

    /**
     * Location restarts in the current flow. It is reset whenever the user answers the location
     * dialog.
     */
    int locationRetries = 0;
    /**
     * True from commit until the request is started or the flow ends. It decides whether "address"
     * events are acted on.
     */
    boolean awaitingLocation = false;

    /**
     * EventBus subscriber. Messages are matched by suffix, so any text ending in one of the keys
     * counts. An empty message is ignored.
     */
    public void onEvent(LoginSuccessdEvent event) {
        String msg = event.getMsg();
        if (TextUtils.isEmpty(msg))
            return;
        if (msg.endsWith("ErrorMessage")) {
            dismissWaitDialog();
            dismissWaitwoTwoDialog();
            // Uses the same three-retry limit as AddNetworkUtilMethod. Past it, a failure dialog
            // is shown but, unlike the offline path, the activity is not finished here.
            if (timestampRetries < 3) {
                ShowAddTemp();
            } else {
                ToastUtil.ShowDialog(NewCameraActivity.this, "网络异常，申请时间戳失败");
                awaitingLocation = false;
            }
        } else if (msg.endsWith("SuccessMessage") || msg.endsWith("DefaultMessage")) {
            dismissWaitDialog();
            dismissWaitwoTwoDialog();
            awaitingLocation = false;
            finish();
        } else if (msg.endsWith("address")) {
            if (awaitingLocation) {
                showWaitDialog(this, "正在获取时间戳，请稍候");
                getpostionTsaMethod();
            }
        } else if (msg.endsWith("FreezeMessage")) {
            dismissWaitDialog();
            dismissWaitwoTwoDialog();
            awaitingLocation = false;
            exitmethod(this);
            finish();
        }
    }

    /**
     * Asks whether to go on without a location and shows a visible countdown label. "Yes" starts
     * the same duplicate-guarded request without checking the coordinates again. "No" finishes the
     * screen. Both buttons remove the 15-second dismissPositionDialogTask first.
     */
    private void showPostionView() {
        handler.postDelayed(dismissPositionDialogTask, 15 * 1000);
        AddPostionDialog = new AlertDialog.Builder(this).create();
        AddPostionDialog.show();
        AddPostionDialog.setCancelable(false);
        AddPostionDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alter_title = (TextView) AddPostionDialog.getWindow().findViewById(R.id.alert_title);
        countdownView = (TextView)AddPostionDialog.getWindow().findViewById(R.id.tvq);
        countdownView.setVisibility(View.VISIBLE);
        contentView = (TextView) AddPostionDialog.getWindow().findViewById(R.id.alert_content);
        contentView.setText("当前GPS地理位置信号弱，未获取到地址，是否要继续进行固化？");
        Button btnOk = (Button) AddPostionDialog.getWindow().findViewById(R.id.dialog_confirm);
        Button btnCancel = (Button) AddPostionDialog.getWindow().findViewById(R.id.dialog_cancel);
        btnOk.setText("是");
        btnCancel.setText("否");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPostionDialog.cancel();
                handler.removeCallbacks(dismissPositionDialogTask);
                // This second wait-dialog variant is the one onEvent closes with
                // dismissWaitwoTwoDialog.
                showWaitTDialog("正在获取时间戳，请稍候", NewCameraActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!(boolean) SPUtils.get(NewCameraActivity.this, "Controlrequestonetsa", false)) {
                                GetFileTsaUtils.getFileShaMethod(NewCameraActivity.this, photoFileName, photoDir, "1", "JPG", "1", "00:00:00");
                            } else {
                                Log.e("重复", "重复请求");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SPUtils.put(NewCameraActivity.this, "Controlrequestonetsa", false);
                            runOnUiThread(() -> EventBus.getDefault().post(new LoginSuccessdEvent("ErrorMessage")));
                        }
                    }
                }).start();
                // Resetting the count lets a later commit again get three location tries before
                // this dialog reappears.
                locationRetries = 0;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPostionDialog.cancel();
                handler.removeCallbacks(dismissPositionDialogTask);
                locationRetries = 0;
                finish();
            }
        });
    }


    /**
     * 这个方法用于处理聚焦
     */
    private void onCameraFocus(final Point point, boolean autoFocus) {
        // With autoFocus true the focus call waits 300 ms. The only caller here passes false, so
        // it runs at once. Nothing happens while focus is locked. A successful call locks it, and
        // autoFocusCallback unlocks it one second after focusing completes.
        long delay = 0;
        if (autoFocus) {
                   /*如果是自动聚焦，则300MS后调用聚焦*/
            delay = 300;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                           /*判断是否锁住了焦点，如果没有则重新聚焦*/
                if (!mSensorController.isFocusLocked()) {
                    if (cameraManager.onFocuspoint(point, autoFocusCallback)) {
                                    /*如果聚焦成功，则锁住焦点,再次需要调用的时候需要解锁*/
                        mSensorController.lockFocus();
                        Log.e("聚焦数据","聚焦结束");
                    }
                }
            }
        }, delay);
    }

    /**
     * If the manager reports a facing other than 0, it switches facing and sets flash mode 1
     * before opening the preview. A RuntimeException while opening, such as a refused camera
     * permission, shows a toast instead of crashing.
     */
    private void openCamera(SurfaceTexture surface, int width, int height) {
        try {
            if (cameraManager.getCameraFacing() != 0) {
                cameraManager.changeCameraFacing(mTextureView.getSurfaceTexture(), mTextureView.getMeasuredWidth(), mTextureView.getMeasuredHeight(), mCameraView);
                cameraManager.changeCameraFlash("PostCamera", 1);
                setCameraFlashState();
            }
            cameraManager.openCamera(surface, width, height, mCameraView);
        } catch (RuntimeException runtimeException) {
            ToastUtil.makeLongText(this, "获取权限失败!");
        }
    }

    /**
     * Returns false for null input or any exception. An undecodable byte array gives a null
     * bitmap, and the resulting exception is caught, so this also returns false. Front images are
     * rotated 270 degrees and then mirrored. Back images are rotated 90 degrees only when
     * landscape; for example, 4000x3000 becomes 3000x4000, while 3000x4000 is left as is. The JPEG
     * is written at quality 100 and replaces any file already at the path.
     */
    public static boolean savePhoto(String path, byte[] imgBytes, boolean isFrontType) {
        if (path == null || imgBytes == null) {
            return false;
        }
        try {
            //从字节数组生成位图
            Bitmap originBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            //创建一个矩阵对象
            Matrix matrix = new Matrix();
            if (isFrontType) {
                matrix.postRotate(270);
            } else {
                            /*如果宽度大于高度为横屏，则旋转90度，以适应竖屏的展示*/
                if (originBitmap.getWidth() > originBitmap.getHeight()) {
                    matrix.postRotate(90);
                }
            }

            if (isFrontType) {
                            /* 倒转图片使其不镜像*/
                matrix.postScale(-1, 1);
            }
            // The true argument turns on filtering, which smooths the rotated pixels.
            Bitmap endBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
            if (endBitmap == null) {
                endBitmap = originBitmap;
            }
            // createBitmap可能直接返回原图，此时不能回收
            if (originBitmap != endBitmap) {
                originBitmap.recycle();
            }
            //创建新的文件
            File callFile = new File(path);
            BufferedOutputStream bs = null;
            try {
                bs = new BufferedOutputStream(new FileOutputStream(callFile));
                endBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                return true;
            } finally {
                if (bs != null) {
                    try {
                        bs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * requestWindowFeature must run before setContentView, or the platform throws. initView and
     * initCameraManager run whatever the permission check returns, and passPermissons runs them
     * again after a grant. Registering with EventBus enables onEvent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        setContentView(R.layout.activity_camera);
        PermissionsUtils.getInstance().chekPermissions(this, requiredPermissions, permissionsCallback);
        initView();
        initCameraManager();
        EventBus.getDefault().register(this);
    }

    /**
     * All six tappable views share one debouncing listener that dispatches to onMultiClick. The
     * review-mode controls start hidden. The duplicate-request flag is cleared, so a newly opened
     * screen can always request once.
     */
    private void initView() {
        mTextureView = (TextureView) findViewById(R.id.mTextureView);
        mCameraView = (CameraView) findViewById(R.id.mCameraView);
        paizhao = (Button)findViewById(R.id.takepicture);
        btntime = (TextView)findViewById(R.id.activity_camera_btn);
        iv_choice = (ImageView)findViewById(R.id.activity_camera_cancel);
        flashlamp_image = (ImageView)findViewById(R.id.flashlamp_image);
        iv_commit = (ImageView)findViewById(R.id.activity_camera_commit);
        tv_flash = (RelativeLayout) findViewById(R.id.preview_camera_tv2);
        iv_facing = (RelativeLayout)findViewById(R.id.preview_camera_tv3);
        back = (RelativeLayout)findViewById(R.id.preview_camera_back);
        tv_cncel = (TextView)findViewById(R.id.activity_camera_tvcancel);
        tv_sumiit = (TextView)findViewById(R.id.activity_camera_tvcommit);
        tv_dilog = (TextView)findViewById(R.id.activity_camera_tvdilaog);
        tv_time = (TextView)findViewById(R.id.activity_camera_tvtime);
        tv_hint = (TextView)findViewById(R.id.activity_camera_tv);
        clickListener = new NoDoubleClickListener(this);
        iv_facing.setOnClickListener(clickListener);
        tv_flash.setOnClickListener(clickListener);
        paizhao.setOnClickListener(clickListener);
        iv_commit.setOnClickListener(clickListener);
        iv_choice.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
        iv_commit.setVisibility(View.GONE);
        iv_choice.setVisibility(View.GONE);
        tv_cncel.setVisibility(View.GONE);
        tv_sumiit.setVisibility(View.GONE);
        tv_dilog.setVisibility(View.GONE);
        tv_time.setVisibility(View.GONE);
        tv_hint.setVisibility(View.GONE);
        btntime.setVisibility(View.GONE);
        SPUtils.put(this,"Controlrequestonetsa",false);
    }

    /**
     * Unregistering balances the register in onCreate, so events are not delivered to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        Log.e("拍照切换摄像头","onDestroy取消");
        mCameraView.removeOnZoomListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both keys are consumed and routed to the same confirm-or-leave logic as the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GiveUpCamera();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            GiveUpCamera();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Checked in onCreate; the results come back through onRequestPermissionsResult.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * True between capture and commit or cancel. While it is set, pinch zoom is off and leaving
     * needs confirmation.
     */
    boolean photoTaken = false;
    PermissionsUtils.IPermissionsResult permissionsCallback = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            initView();
            initCameraManager();
        }

        @Override
        public void forbitPermissons() {
            ToastUtil.makeLongText(NewCameraActivity.this, "获取权限失败!");
        }
    };

    /**
     * startActivity is called without FLAG_ACTIVITY_NEW_TASK, so the context is expected to be an
     * Activity.
     */
    public static void startInstance(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewCameraActivity.class);
        context.startActivity(intent);
    }

    /**
     * Forwards the results so that PermissionsUtils can call permissionsCallback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Finger spacing at the last pinch step. It starts at 1 and is compared against on the next
     * move.
     */
    private float oldDist = 1f;
    /**
     * Opens the camera now if the texture surface exists, otherwise once the listener reports it
     * available. This pairs with the close in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getSurfaceTexture(), mTextureView.getMeasuredWidth(), mTextureView.getMeasuredHeight());
        } else {
            mTextureView.setSurfaceTextureListener(listener);
        }
    }

    /**
     * Only availability triggers opening. Returning true from the destroyed callback lets
     * TextureView release the SurfaceTexture itself.
     */
    private TextureView.SurfaceTextureListener listener=new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(surface,width,height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    /**
     * The sensor controller runs only while the activity is visible, started here and stopped in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mSensorController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSensorController.onStop();
    }



    /**
     * The camera is released before super.onPause so it is free while the activity is in the
     * background; onResume reopens it.
     */
    @Override
    protected void onPause() {
        cameraManager.closeCamera();
        super.onPause();
    }
    /**
     * A single finger going down focuses at that point. With two or more fingers, a pointer-down
     * records the spacing and each move compares it with the previous spacing, zooming the back
     * camera one step before capture only. Example: oldDist 200 and newDist 230 gives
     * handleZoom(true) and oldDist becomes 230. Other multi-finger actions return early and keep
     * oldDist.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int pointersNumber = motionEvent.getPointerCount();
        int actionState = MotionEventCompat.getActionMasked(motionEvent);
        if (pointersNumber == 1 && actionState == motionEvent.ACTION_DOWN) {
            handleFocus(motionEvent.getX(), motionEvent.getY());
        } else if(pointersNumber >= 2){
            float newDist = 0;
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: //按下
                    newDist = mCameraView.getFingerSpacing(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    newDist = mCameraView.getFingerSpacing(motionEvent);
                    if (newDist > oldDist) {
                        if (cameraManager.isCameraFrontFacing()) {

                        } else {
                            if (!photoTaken) {
                                cameraManager.handleZoom(true);
                            }
                        }
                    } else if (newDist < oldDist) {
                        if (cameraManager.isCameraFrontFacing()) {
                        } else {
                            if (!photoTaken) {
                                cameraManager.handleZoom(false);
                            }
                        }
                    }
                    break;
                default:
                    return true;
            }
            oldDist = newDist;
        }
        return true;
    }

    /**
     * "takepicture" restores the preview controls and reattaches touch handling. Any other value
     * switches to the review layout and detaches zoom. Both paths reset the countdown label to
     * "5s" to match countdownSeconds.
     */
    public void showViGone(String s){
        if(s.equals("takepicture")){
            paizhao.setVisibility(View.VISIBLE);
            iv_choice.setVisibility(View.GONE);
            iv_commit.setVisibility(View.GONE);
            tv_cncel.setVisibility(View.GONE);
            tv_sumiit.setVisibility(View.GONE);
            btntime.setVisibility(View.GONE);
            tv_dilog.setVisibility(View.GONE);
            tv_flash.setVisibility(View.VISIBLE);
            iv_facing.setVisibility(View.VISIBLE);
            mCameraView.setOnViewTouchListener(this);
        }else{
            paizhao.setVisibility(View.GONE);
            iv_choice.setVisibility(View.VISIBLE);
            iv_commit.setVisibility(View.VISIBLE);
            tv_cncel.setVisibility(View.VISIBLE);
            tv_dilog.setVisibility(View.GONE);
            btntime.setVisibility(View.VISIBLE);
            tv_sumiit.setVisibility(View.VISIBLE);
            tv_flash.setVisibility(View.INVISIBLE);
            iv_facing.setVisibility(View.INVISIBLE);
            mCameraView.removeOnZoomListener();
        }
        btntime.setText("5s");
    }

    @Override
    public void onMultiClick(View view) {
        // 闪光灯模式: 0 自动, 1 开, 2 关
        switch (view.getId()){
            // Discard: stops both countdowns, deletes the file, rescans so the gallery drops it,
            // and then finishes.
            case  R.id.activity_camera_cancel:
                awaitingLocation = false;
                tv_hint.setVisibility(View.GONE);
                handler.removeCallbacks(autoCommitTask);
                handler.removeCallbacks(countdownTask);
                Tools.deleteFile(photoDir + photoFileName);
                Tools.scanFileAsync(NewCameraActivity.this, photoDir + photoFileName);
                photoTaken = false;
                cameraManager.restartPreview();//重新预览图片
                showViGone("takepicture");
                finish();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo_giveup");
                break;
            case   R.id.activity_camera_commit:
                // The commit button stays unclickable until countdownTask reaches zero, which
                // blocks repeated submissions. When autoCommitTask triggers this click, removing
                // it afterwards is harmless because it has already finished.
                iv_commit.setClickable(false);
                photoTaken = false;
                awaitingLocation = true;
                AddNetworkUtilMethod();
                showViGone("takepicture");
                handler.removeCallbacks(autoCommitTask);
                handler.removeCallbacks(countdownTask);
                cameraManager.restartPreview();//重新预览图片
                tv_hint.setVisibility(View.GONE);
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo_determine");
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("customerId", SPUtils.get(NewCameraActivity.this,"customerId",""));
                MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_timeStamp",map);
                break;
            case  R.id.preview_camera_tv2:
                // The flash button only acts for facing 0.
                if (cameraManager.getCameraFacing() == 0) {
                    cameraManager.changeCameraFlash("FrontCamera", 0);
                    setCameraFlashState();
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo_flash");
                break;
            case  R.id.takepicture:
                // takePhoto returns before the image is saved; callback writes it later. The
                // auto-commit countdown starts at 5 one second from now, and the retry count is
                // cleared for the new photo.
                cameraManager.takePhoto(callback);
                mCameraView.removeOnZoomListener();
                photoTaken = true;
                showViGone("completepicture");
                tv_hint.setVisibility(View.VISIBLE);
                handler.postDelayed(autoCommitTask, 1000);
                countdownSeconds=5;
                timestampRetries = 0;
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo_shoot");
                break;
            case   R.id.preview_camera_tv3:
                // Any flash mode other than 0 is set to mode 1 before the facing changes.
                if (cameraManager.getCameraFlash() != 0) {
                    cameraManager.changeCameraFlash("PostCamera", 1);
                    setCameraFlashState();
                }
                cameraManager.changeCameraFacing(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight(), mCameraView);
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo_camera");
                break;
            case   R.id.preview_camera_back:
                GiveUpCamera();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo_close");
                break;
        }
    }

    NoDoubleClickListener clickListener;
    /**
     * The confirm action does something only for "back": it closes the camera, stops the auto
     * commit, deletes the photo and finishes. Any other type just closes the dialog.
     */
    public void showdialog(String content, final String ty){
        AndroidUtils.buildDialog(this, R.layout.dialog_newconfirm, "提示", content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ty.equals("back")) {
                    cameraManager.closeCamera();
                    handler.removeCallbacks(autoCommitTask);
                    Tools.deleteFile(photoDir + photoFileName);
                    photoTaken = false;
                    NewCameraActivity.this.finish();
                }
            }
        }).show();
    }
    /**
     * Modes 0 (auto) and 1 (on) mark the button selected; mode 2 (off) clears it. Any other value
     * leaves the icon and state unchanged.
     */
    private void setCameraFlashState() {
        switch (cameraManager.getCameraFlash()) {
            case 0://自动
                tv_flash.setSelected(true);
                flashlamp_image.setBackgroundResource(R.mipmap.flashlamzidong);
                break;
            case 1: // 开
                tv_flash.setSelected(true);
                flashlamp_image.setBackgroundResource(R.mipmap.flashlampopen);
                break;
            case 2:// 关
                tv_flash.setSelected(false);
                flashlamp_image.setBackgroundResource(R.mipmap.flashlampclose);
                break;
        }
    }
}
