/*
 * Shows a saved image in a zoomable view and lets the user either apply for a timestamp on it or
 * give it up. The caller passes a folder, a file name and a URL, and the file path is always built
 * as folder, separator, name. A click on the entry layout, routed through onMultiClick, starts the
 * request on a background thread. The outcome comes back as a LoginSuccessdEvent through EventBus,
 * and its message chooses between finishing with RESULT_OK, offering a retry, or finishing
 * plainly.
 */
package cn.ixsarex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.GetFileTsaUtils;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewPreviewActivity extends BaseActivity implements NoDoubleClick {
    /**
     * The intent extra keys carry the class name as a prefix, so they cannot clash with extras
     * from other screens.
     */
    private static String CLASS_NAME = "cn.ixsarex.activity.WebViewPreviewActivity";
    private static String KEY_PATH = CLASS_NAME + ".KEY_PATH";// 保存路径
    private static String KEY_NAME = CLASS_NAME + ".KEY_NAME";
    private static String KEY_URL = CLASS_NAME + ".KEY_URL";
    RelativeLayout previewLayout;
    SubsamplingScaleImageView previewImageView;

    String savePath;
    String fileName;
    String fileUrl;

    /**
     * RESULT_OK is set only when a SuccessMessage event arrives, so any other way out of this
     * screen returns to the caller without that result.
     */
    public static void newForResultInstance(Activity context, String path, String name, String url, int requestCode) {
        Intent intent = new Intent(context, WebViewPreviewActivity.class);
        intent.putExtra(KEY_PATH, path);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_URL, url);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_preview);
        // Registration must come before the request starts, or the result event would be missed;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        savePath = getIntent().getStringExtra(KEY_PATH);
        fileName = getIntent().getStringExtra(KEY_NAME);
        fileUrl = getIntent().getStringExtra(KEY_URL);
        initView();
    }

    private void initView() {
        setTitlename(getString(R.string.preview_page));
        setTitleLeftimg(R.mipmap.back);
        setTitleright(getString(R.string.freeze), new NoDoubleClickListener(this));
        previewLayout = findViewById(R.id.entryLayout);
        previewImageView = findViewById(R.id.iv_preview);
        // A custom minimum scale of 1.0 stops zooming out below the image's native size; the
        // initial state shows it at scale 1 from the top-left corner, unrotated.
        previewImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        previewImageView.setMinScale(1.0f);
        previewImageView.setImage(ImageSource.uri(savePath + File.separator + fileName),
                new ImageViewState(1f, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
    }

    @Override
    public void close(View view) {
        super.close(view);
        // Deletes the file first, then scans the same path so the media index drops the removed
        // file.
        Tools.deleteFile(savePath + File.separator + fileName);
        Tools.scanFileAsync(this, savePath + File.separator + fileName);
        MobclickAgent.onEvent(MyApplication.getContext(), "home_web_giveup");
    }

    @Override
    public void onBackPressed() {
        // The parent call finishes the screen; the cleanup below still runs afterwards, matching
        // close().
        super.onBackPressed();
        Tools.deleteFile(savePath + File.separator + fileName);
        Tools.scanFileAsync(this, savePath + File.separator + fileName);
        MobclickAgent.onEvent(MyApplication.getContext(), "home_web_giveup");
    }

    @Override
    public void onMultiClick(View view) {
        switch (view.getId()) {
            case R.id.entryLayout:
                applyForTimestamp();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_web_determine");
                break;
            default:
                break;
        }
    }

    /**
     * 申请时间戳
     */
    private void applyForTimestamp() {
        // Blocks further taps while a request is in flight; only the ErrorMessage and
        // DefaultMessage events make the layout clickable again.
        previewLayout.setClickable(false);
        showWaitDialog(this, getString(R.string.applying_for_timestamp));
        new Thread(() -> {
            try {
                // When the stored "Controlrequestonetsa" flag is true, the request is skipped
                // entirely.
                if (!(boolean) SPUtils.get(WebViewPreviewActivity.this, "Controlrequestonetsa", false)) {
                    GetFileTsaUtils.getFileShaMethod(WebViewPreviewActivity.this, fileName, savePath + File.separator, "4",
                            "JPG", "1", "00:00:00", fileUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the flag is reset to false and an ErrorMessage is posted on the
                // main thread, which leads to the retry dialog.
                SPUtils.put(WebViewPreviewActivity.this, "Controlrequestonetsa", false);
                runOnUiThread(() -> EventBus.getDefault().post(new LoginSuccessdEvent("ErrorMessage")));
            }
        }).start();
        // This analytics event is logged as soon as the thread starts, before any result is known.
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", SPUtils.get(this, "customerId", ""));
        MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_timeStamp", map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private AlertDialog mFailRetryDialog;

    private void showFailRetryDialog() {
        // The dialog is shown before its window content is replaced, so the views looked up below
        // come from dialog_newconfirm.
        mFailRetryDialog = new AlertDialog.Builder(WebViewPreviewActivity.this).create();
        mFailRetryDialog.show();
        mFailRetryDialog.setCancelable(false);
        mFailRetryDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alert_content = ((TextView) mFailRetryDialog.getWindow().findViewById(R.id.alert_content));
        TextView tvq = ((TextView) mFailRetryDialog.getWindow().findViewById(R.id.tvq));
        tvq.setVisibility(View.GONE);
        alert_content.setText(R.string.freeze_failed_retry_please);
        Button confirm = ((Button) mFailRetryDialog.getWindow().findViewById(R.id.dialog_confirm));
        confirm.setText(R.string.retry);
        // Retry closes the dialog and calls applyForTimestamp again, which disables the layout and
        // shows the wait dialog once more.
        confirm.setOnClickListener(view -> {
            mFailRetryDialog.cancel();
            applyForTimestamp();
        });
        Button cancel = ((Button) mFailRetryDialog.getWindow().findViewById(R.id.dialog_cancel));
        cancel.setText(R.string.discard);
        cancel.setOnClickListener(view -> {
            mFailRetryDialog.cancel();
            // Discarding ends the screen and then removes the file, just like back or close.
            finish();
            Tools.deleteFile(savePath + File.separator + fileName);
            Tools.scanFileAsync(this, savePath + File.separator + fileName);
            MobclickAgent.onEvent(MyApplication.getContext(), "home_web_giveup");
        });
    }

    /**
     * EventBus can deliver this handler on the posting thread, which may be a background thread,
     * so UI work is wrapped in runOnUiThread.
     */
    public void onEvent(LoginSuccessdEvent tokenEvent) {
        switch (tokenEvent.getMsg()) {
            case "SuccessMessage":
                // On success the file is kept and rescanned, then the screen returns RESULT_OK to
                // the caller.
                runOnUiThread(() -> dismissWaitDialog());
                Tools.scanFileAsync(this, savePath + File.separator + fileName);
                setResult(RESULT_OK);
                finish();
                break;
            case "ErrorMessage":
                runOnUiThread(() -> {
                    showFailRetryDialog();
                    previewLayout.setClickable(true);
                    dismissWaitDialog();
                });
                break;
            // Re-enables the layout and leaves without setting a result or deleting the file.
            case "DefaultMessage":
                runOnUiThread(() -> {
                    previewLayout.setClickable(true);
                    dismissWaitDialog();
                    finish();
                });
                break;
            default:
                break;
        }
    }

}
