/*
 * Shows a preview of a finished screen recording and lets the user either submit it for a
 * timestamp or discard it, with a countdown that submits on its own after about ten seconds. The
 * folder and file name come from intent extras set by startInstance and are joined with
 * File.separator wherever the file is used. Submitting checks the network, shows a wait dialog and
 * calls GetFileTsaUtils on a background thread. The outcome comes back as a LoginSuccessdEvent
 * through EventBus, and onEvent closes the dialogs and then finishes, returns a result or offers a
 * retry.
 */
package cn.ixsarex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.GetFileTsaUtils;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ScreenRecordPreviewActivity extends BaseActivity implements NoDoubleClick {
    private static final String CLASS_NAME = ScreenRecordPreviewActivity.class.getName();
    private static final String KEY_FILE_PATH = CLASS_NAME + ".KEY_FILE_PATH";
    private static final String KEY_FILE_NAME = CLASS_NAME + ".KEY_FILE_NAME";
    private static final String ZERO = "0.0";
    private String mFilePath;
    private String mFileName;
    private AlertDialog mFailRetryDialog, mNetworkRetryDialog;
    private Handler handler = new Handler();
    private TextView mTvCommit;
    TextView mTvTime;
    public static final int MAX_TRY_TIME = 3;
    int i = 5;
    /**
     * Countdown step run on the main-thread handler: each run lowers i by one and reschedules
     * itself one second later, so with i set to 10 the label shows 9s down to 1s and the tenth run
     * submits through the commit button's click listener.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            i--;
            if (i == 0) {
                mTvCommit.performClick();
                handler.removeCallbacks(r);
            }else {
                mTvTime.setText(i + "s");
                handler.postDelayed(this, 1000);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record_preview);
        // Registered here and unregistered in onDestroy so timestamp results posted on EventBus
        // reach onEvent only while the activity exists.
        EventBus.getDefault().register(this);

        mFilePath = getIntent().getStringExtra(KEY_FILE_PATH);
        mFileName = getIntent().getStringExtra(KEY_FILE_NAME);

        // Glide decodes the preview straight from the recording's full path.
        loadPreviewImage(mFilePath + File.separator + mFileName);
        initToolBar();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the countdown so a pending run cannot click the commit button after the activity
        // is gone.
        handler.removeCallbacks(r);

        if (mFailRetryDialog != null) {
            mFailRetryDialog.dismiss();
        }
        if (mNetworkRetryDialog != null) {
            mNetworkRetryDialog.dismiss();
        }
        dismissWaitDialog();
    }

    private void initToolBar() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename(getString(R.string.evidence_preview));
    }

    private void initListeners() {
        NoDoubleClickListener onClkListener = new NoDoubleClickListener(this);
        mTvCommit = findViewById(R.id.tv_commit);
        mTvTime = findViewById(R.id.text_time);
        mTvCommit.setOnClickListener(onClkListener);
        findViewById(R.id.tv_discard).setOnClickListener(onClkListener);

        // The first run comes a second later on this same thread, so the i = 10 below is already
        // in place and the countdown starts from 10, not from the field's initial 5.
        handler.postDelayed(r, 1000);
        i = 10;

    }

    private void loadPreviewImage(String imagePath) {
        Glide.with(this).load(imagePath).into((ImageView) findViewById(R.id.iv_preview));
    }

    private void previewVideo(String filePath) {
        File file = new File(filePath);
        String type = Tools.getMIMEType(file);

        // A file whose MIME type contains "tsa" is not handed to a viewer; a dialog explains that
        // the timestamp certificate cannot be opened.
        if (type.contains("tsa")) {
            ToastUtil.ShowDialog(this, "该文件是时间戳证书(.tsa)，无法打开查看，与证据文件绑定可验证证据有效性!");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri mUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mUri = FileProvider.getUriForFile(this, "com.taldavo.tsa.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                mUri = Uri.fromFile(file);
            }
            intent.setDataAndType(mUri, type);
            startActivity(intent);
        }
    }

    /**
     * Shows the second wait dialog and then starts the timestamp request; only checkNetwork calls
     * it, after connectivity is confirmed.
     */
    private void checkGpsPosition() {
        showWaitTDialog(getString(R.string.applying_for_timestamp), this);
        applyForTimestamp();
    }

    private void applyForTimestamp() {
        // An empty duration means the recording could not be read, so the user sees an error and
        // the screen closes. Otherwise the millisecond-style length is formatted for display and
        // passed with the request.
        String duration = FileUtils.getMediaDuration(mFilePath + File.separator + mFileName);
        if (!TextUtils.isEmpty(duration)) {
            long length = Long.parseLong(duration);
            String mediaDuration = FileUtils.getDurationString(length);

            ScreenRecordPreviewActivity activity = this;
            // The request runs off the main thread. The shared-preference flag
            // Controlrequestonetsa skips the call while it is true. Any exception resets the flag
            // to false and, on the UI thread, makes the commit button clickable again and closes
            // both wait dialogs.
            new Thread(() -> {
                try {
                    boolean controlrequestonetsa = (boolean) SPUtils.get(activity, "Controlrequestonetsa", false);
                    if (!controlrequestonetsa) {
                        GetFileTsaUtils.getFileShaMethod(activity,
                                mFileName,
                                mFilePath + File.separator,
                                "5",
                                "mp4",
                                String.valueOf(Tools.getTimestampNumber(length)),
                                mediaDuration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SPUtils.put(activity, "Controlrequestonetsa", false);
                    runOnUiThread(() -> {
                        mTvCommit.setClickable(true);
                        dismissWaitwoTwoDialog();
                        dismissWaitDialog();
                    });
                }
            }).start();
        } else {
            ToastUtil.ShowDialog(this, getResources().getString(R.string.error_hint_screen_record));
            // Called from the click path on the main thread, so runOnUiThread runs the block at
            // once, closing dialogs before finish.
            runOnUiThread(() -> {
                mTvCommit.setClickable(true);
                dismissWaitwoTwoDialog();
                dismissWaitDialog();
                finish();
            });
        }
    }

    private void showFailRetryDialog() {
        // The custom layout is set on the window after show() because the dialog's window content
        // is installed when it is shown. Retry calls applyForTimestamp directly, without another
        // network check, while discard closes the screen.
        mFailRetryDialog = new AlertDialog.Builder(this).create();
        mFailRetryDialog.show();
        mFailRetryDialog.setCancelable(false);
        mFailRetryDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView title = (TextView) mFailRetryDialog.getWindow().findViewById(R.id.alert_content);
        TextView tvq = (TextView) mFailRetryDialog.getWindow().findViewById(R.id.tvq);
        tvq.setVisibility(View.GONE);
        title.setText(R.string.freeze_failed_retry_please);

        Button btn_ok = (Button) mFailRetryDialog.getWindow().findViewById(R.id.dialog_confirm);
        btn_ok.setText(R.string.retry);
        btn_ok.setOnClickListener(view -> {
            mFailRetryDialog.cancel();
            applyForTimestamp();
        });

        Button btn_cancel = mFailRetryDialog.getWindow().findViewById(R.id.dialog_cancel);
        btn_cancel.setText(R.string.discard);
        btn_cancel.setOnClickListener(view -> {
            mFailRetryDialog.cancel();
            finish();
        });
    }

    private void showNetworkRetryDialog() {
        // Confirm shows the wait dialog again and rechecks connectivity, which reopens this dialog
        // if the device is still offline. Cancel closes the wait dialog and the screen.
        mNetworkRetryDialog = new AlertDialog.Builder(this).create();
        mNetworkRetryDialog.show();
        mNetworkRetryDialog.setCancelable(false);
        mNetworkRetryDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView title = (TextView) mNetworkRetryDialog.getWindow().findViewById(R.id.alert_content);
        TextView tvq = (TextView) mNetworkRetryDialog.getWindow().findViewById(R.id.tvq);
        tvq.setVisibility(View.VISIBLE);
        title.setText(R.string.errormessage);

        View dialog_confirm = mNetworkRetryDialog.getWindow().findViewById(R.id.dialog_confirm);
        dialog_confirm.setOnClickListener(view -> {
            mNetworkRetryDialog.cancel();
            showWaitDialog(this, "正在获取时间戳，请稍候");
            checkNetwork();
        });
        View btn_cancel = mNetworkRetryDialog.getWindow().findViewById(R.id.dialog_cancel);
        btn_cancel.setOnClickListener(view -> {
            mNetworkRetryDialog.cancel();
            dismissWaitDialog();
            finish();
        });
    }

    private void checkNetwork() {
        // When connected, the request proceeds; when offline, the retry dialog opens and the first
        // wait dialog closes.
        if (NetWorkUtil.isNetworkConnected(this)) {
            checkGpsPosition();
        } else {
            showNetworkRetryDialog();
            dismissWaitDialog();
        }
    }

    /**
     * EventBus delivers onEvent on the posting thread, which may be the request's background
     * thread, so the UI changes are wrapped in runOnUiThread. Success rescans the file, returns
     * RESULT_OK and finishes. Error re-enables commit and offers a retry. Default re-enables
     * commit and finishes. Any other message string is ignored.
     */
    public void onEvent(LoginSuccessdEvent event) {
        switch (event.getMsg()) {
            case "SuccessMessage":
                runOnUiThread(() -> {
                    dismissWaitDialog();
                    dismissWaitwoTwoDialog();
                });
                Tools.scanFileAsync(this, mFilePath + File.separator + mFileName);
                setResult(RESULT_OK);
                finish();
                break;
            case "ErrorMessage":
                runOnUiThread(() -> {
                    mTvCommit.setClickable(true);
                    showFailRetryDialog();
                    dismissWaitwoTwoDialog();
                    dismissWaitDialog();
                });
                break;
            case "DefaultMessage":
                runOnUiThread(() -> {
                    mTvCommit.setClickable(true);
                    dismissWaitwoTwoDialog();
                    dismissWaitDialog();
                    finish();
                });
                break;
        }
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                previewVideo(mFilePath + File.separator + mFileName);
                break;
            case R.id.tv_discard:
                // Discarding stops the countdown, deletes the recording and rescans its path so
                // the media index drops it. It then relaunches ScreenRecordActivity with the
                // stored timestampCount, which defaults to -1 when none is saved.
                handler.removeCallbacks(r);
                Tools.deleteFile(mFilePath + File.separator + mFileName);
                Tools.scanFileAsync(this, mFilePath + File.separator + mFileName);
                setResult(RESULT_CANCELED);
                finish();

                int timestampCount = (int) SPUtils.get(this, "timestampCount", -1);
                ScreenRecordActivity.startInstance(this, timestampCount);
                MobclickAgent.onEvent(MyApplication.getContext(), "home_screen_giveup");
                break;
            case R.id.tv_commit:
                // Commit is made unclickable to block repeat submits. The error paths in
                // applyForTimestamp and onEvent make it clickable again.
                v.setClickable(false);
                handler.removeCallbacks(r);
                showWaitDialog(this, getString(R.string.applying_for_timestamp));
                checkNetwork();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_screen_determine");

                Map<String, String> map = new HashMap<>();
                // The analytics event carries the stored customerId, or an empty string when none
                // is saved.
                map.put("customerId", (String) SPUtils.get(this, "customerId", ""));
                MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_timeStamp", map);
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such as a
     * service or the application.
     */
    public static void startInstance(Context context, String filePath, String fileName) {
        Intent intent = new Intent(context, ScreenRecordPreviewActivity.class);
        intent.putExtra(KEY_FILE_PATH, filePath);
        intent.putExtra(KEY_FILE_NAME, fileName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the screen without the path and name extras, so onCreate reads null for both.
     */
    public static void startForResultInstance(Context context) {
        Intent intent = new Intent(context, ScreenRecordPreviewActivity.class);
        context.startActivity(intent);
    }
}
