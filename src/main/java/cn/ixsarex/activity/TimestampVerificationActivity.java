/*
 * Verifies a timestamp certificate against a chosen piece of evidence. The user picks an evidence
 * item in a separate screen, and onActivityResult sets the shared fields for either a local file
 * (evidenceDir) or a server-only item, whose stored hash is kept and whose certificate is
 * downloaded as Base64. On submit, the Handler's message codes run the steps in order on the main
 * thread: 100 shows the wait dialog, 300 asks the server for the certificate's hash algorithm, 400
 * sends the certificate and the file hash for verification, and 200 closes the dialog. Background
 * threads and network callbacks write fileBase64, fileHash and hashAlgorithm, which later steps
 * read.
 */
package cn.ixsarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.VerifyBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.models.EvidenceItem;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.rest.RestQueryMap;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment;
import cn.ixsarex.rights.viewer.evidence.EvidenceListFragment;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SHA1Util;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.ClearEditText;
import cn.ixsarex.view.LoadingAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.TreeMap;

/**
 * 时间戳验证
 */
public class TimestampVerificationActivity extends BaseActivity implements NoDoubleClick {
    ClearEditText fileInput, tsaInput;
    Button submitButton;
    RelativeLayout fileLayout, tsaLayout;
    TextView fileHint, tsaHint;
    /**
     * Request code used to match the evidence picker's result in onActivityResult.
     */
    private static final int EVIDENCE_LIST_REQUEST_CODE = 1212;
    String tsaRandomName;
    /**
     * Null before any selection, the parent directory for a local evidence file, or "" for an item
     * that exists only on the server; empty means "no local file to read or hash".
     */
    String evidenceDir = null;
    String evidenceType;
    String hashAlgorithm = null;
    /**
     * Base64 of the .tsa certificate, read from disk or downloaded; cleared on each new selection,
     * so getHash and getVerifySuccess treat empty as "certificate not available yet".
     */
    String fileBase64;
    /**
     * Uppercase hex digest of the evidence file for local items, or the item's stored hash for
     * server-only items.
     */
    String fileHash;
    LoadingAlertDialog loadingDialog = null;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Created on the main thread, so it delivers messages there; worker threads post codes here
     * instead of touching views. Messages are handled in send order, so a 100 sent before 300
     * shows the dialog before getHash runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                showWaitDialog(TimestampVerificationActivity.this, "正在获取时间戳验证信息，请稍候");
            } else if (msg.what == 200) {
                dismissWaitDialog();
            } else if (msg.what == 300) {
                getHash();
            } else if (msg.what == 400) {
                getVerifySuccess();
            }
        }
    };

    /**
     * Sends the close event only after the default back handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobclickAgent.onEvent(MyApplication.getContext(), "home_verify_close");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timestampverifcation);
        StatusBarCompat.setStatusBarColor(TimestampVerificationActivity.this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    /**
     * Binds the views and starts with both inputs hidden behind their hints and the submit button
     * disabled until checkButton enables it.
     */
    private void initdata() {
        setTitlename("时间戳验证");
        setTitleLeftimg(R.mipmap.back);
        fileInput = (ClearEditText) findViewById(R.id.activity_timestampverifiction_file);
        tsaInput = (ClearEditText) findViewById(R.id.activity_timestampverifiction_tsa);
        submitButton = (Button) findViewById(R.id.activity_timestampverifiction_btn);
        fileLayout = (RelativeLayout) findViewById(R.id.rl_file);
        tsaLayout = (RelativeLayout) findViewById(R.id.rl_tsa);
        fileHint = (TextView) findViewById(R.id.activity_timestampverifiction_tvfile);
        tsaHint = (TextView) findViewById(R.id.activity_timestampverifiction_tvtsa);
        submitButton.setBackgroundResource(R.drawable.btn_blue_normal_shape);
        // Clicks on every listened view reach onMultiClick through this listener.
        clickListener = new NoDoubleClickListener(this);
        submitButton.setOnClickListener(clickListener);
        fileLayout.setOnClickListener(clickListener);
        tsaLayout.setOnClickListener(clickListener);
        tsaHint.setOnClickListener(clickListener);
        fileInput.setVisibility(View.GONE);
        tsaInput.setVisibility(View.GONE);
        // Comes after setOnClickListener, because registering a click listener makes a view
        // clickable again.
        submitButton.setClickable(false);
        fileInput.setFocusable(false);
        tsaInput.setFocusable(false);
        // Setting text in onActivityResult fires these watchers, which swap hint and input and
        // re-run checkButton.
        fileInput.addTextChangedListener(mFileTextWatcher);
        tsaInput.addTextChangedListener(mTsaTextWatcher);
        tsaRandomName = "TSA" + ((String) SPUtils.get(this, "randNo", ""));
    }

    NoDoubleClickListener clickListener;

    /**
     * Routes clicks: the submit button starts verification, the hint and both rows open the
     * evidence picker, and the left button closes the screen.
     */
    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.activity_timestampverifiction_btn:
                //核验操作
                mHandler.sendEmptyMessage(100);
                // The wait message is already queued, so every branch that stops here sends 200 to
                // close the dialog before showing its error.
                if (NetWorkUtil.isNetworkConnected(this)) {
                    // Server-only evidence has no files to check; it relies on the certificate
                    // downloaded after selection and goes straight to the algorithm step.
                    if (TextUtils.isEmpty(evidenceDir)) {
                        mHandler.sendEmptyMessage(300);
                    } else {
                        // Both paths are built from the shown names, for example "a.jpg" and
                        // "a.jpg.tsa" in the same directory.
                        File file = new File(evidenceDir + File.separator + fileInput.getText().toString());
                        File file1 = new File(evidenceDir + File.separator + tsaInput.getText().toString());
                        if (file.exists()) {
                            if (file1.exists()) {
                                // Reads the certificate off the main thread. If the read fails,
                                // fileBase64 stays null from the selection reset, and getHash then
                                // reports the certificate as missing.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            byte[] bytes = FileUtils.readFileToBytes(evidenceDir + File.separator + tsaInput.getText().toString());
                                            fileBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mHandler.sendEmptyMessage(300);
                                    }
                                }).start();
                            } else {
                                mHandler.sendEmptyMessage(200);
                                ToastUtil.ShowDialog(TimestampVerificationActivity.this, "时间戳证书不存在");
                            }
                        } else {
                            mHandler.sendEmptyMessage(200);
                            ToastUtil.ShowDialog(TimestampVerificationActivity.this, "证据文件不存在");
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(200);
                    ToastUtil.ShowDialog(TimestampVerificationActivity.this, "当前网络不可用,请联网后重新操作!");
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_verify_start");
                break;
            case R.id.activity_timestampverifiction_tvtsa:
            // All three views open the same picker in selection mode; the result comes back
            // through onActivityResult with EVIDENCE_LIST_REQUEST_CODE.
            case R.id.rl_file:
            case R.id.rl_tsa:
                //选择文件
                HeadlessFragmentStackActivity.Companion
                        .startInstanceForResult(TimestampVerificationActivity.this, EvidenceFragment.class, EvidenceFragment.makeArgs(true), EVIDENCE_LIST_REQUEST_CODE);
                break;
            case R.id.left_btn:
                finish();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_verify_close");
                break;
        }
    }

    private TextWatcher mFileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Shows the entered file name, or the hint when the text is empty, then re-checks the
        // button state.
        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable.toString())) {
                fileHint.setVisibility(View.VISIBLE);
                fileInput.setVisibility(View.GONE);
            } else {
                fileHint.setVisibility(View.GONE);
                fileInput.setVisibility(View.VISIBLE);
            }
            checkButton();
        }
    };

    private TextWatcher mTsaTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Same hint/input swap as the file watcher, applied to the certificate name.
        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable.toString())) {
                tsaHint.setVisibility(View.VISIBLE);
                tsaInput.setVisibility(View.GONE);
            } else {
                tsaHint.setVisibility(View.GONE);
                tsaInput.setVisibility(View.VISIBLE);
            }
            checkButton();
        }
    };

    /**
     * Enables the submit button only when the certificate name, the certificate hint text and the
     * file name are all non-blank after trimming; otherwise disables it and restores the normal
     * background.
     */
    private void checkButton() {
        if (!TextUtils.isEmpty(tsaInput.getText().toString().trim()) && !TextUtils.isEmpty(tsaHint.getText().toString().trim()) && !TextUtils.isEmpty(fileInput.getText().toString().trim())) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue_normal_shape);
        }
    }

    /**
     * Handles only a successful pick that carries an evidence item; other results leave the
     * current selection unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && EVIDENCE_LIST_REQUEST_CODE == requestCode) {
            if (data != null) {
                // 证据项
                EvidenceItem item = EvidenceListFragment.getEvidenceItem(data);
                if (item != null) {
                    // Drops certificate content from any earlier selection, so it is never sent
                    // with the new file.
                    fileBase64 = null;
                    File evidenceFile = item.getEvidenceFile();
                    if (null != evidenceFile) {
                        // For a file at /data/ev/a.jpg this gives /data/ev; onMultiClick then
                        // looks for /data/ev/a.jpg and /data/ev/a.jpg.tsa.
                        evidenceDir = evidenceFile.getParent();
                    } else {
                        // Server-only item: the item's hash replaces the local digest, and the
                        // certificate is fetched right away so it is ready before submit.
                        evidenceDir = "";
                        fileHash = item.getHash();
                        loadEvidenceTsaBase64(item);
                    }
                    evidenceType = TsaUtils.getEvidenceType(item.getEvidenceType());
                    fileInput.setVisibility(View.VISIBLE);
                    tsaInput.setVisibility(View.VISIBLE);
                    fileHint.setVisibility(View.GONE);
                    tsaHint.setVisibility(View.GONE);
                    fileInput.setText(item.getEvidenceFileName());
                    // The certificate name is always the evidence file name plus ".tsa"; the local
                    // path check depends on this pairing.
                    String fileName = item.getEvidenceFileName() + ".tsa";
                    tsaInput.setText(fileName);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending downloads so their callbacks do not run against a destroyed screen.
        mCompositeDisposable.clear();
    }

    /**
     * Downloads the certificate for a server-only item on an IO thread and stores it on the main
     * thread. The dialog is shown on subscribe and closed after success or error; on error
     * fileBase64 stays null, and submit then stops in getHash.
     */
    private void loadEvidenceTsaBase64(EvidenceItem item) {
        TimestampVerificationActivity activity = TimestampVerificationActivity.this;
        Disposable disposable = RestManager.sharedInstance().getEvidenceTsaBase64(new RestQueryMap("evidenceId", item.getId(), "hash", item.getHash(), "type", 1))
                .map(result -> result)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showWaitDialog(TimestampVerificationActivity.this, "tsa文件下载中");
                    }
                })
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissWaitDialog();
                    }
                })
                .subscribe(result -> activity.fileBase64 = result.getData(),
                        e -> ToastUtil.ShowDialog(activity, "网络异常,请稍后重试!"));
        // Tracked so onDestroy can cancel it.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Runs on the main thread from message 300. It posts the certificate to get the hash algorithm
     * it uses, then computes the file digest with that algorithm and posts 400.
     */
    private void getHash() {
        // Closes the dialog directly here, because this return sends no 200 message.
        if (TextUtils.isEmpty(fileBase64)) {
            if (waitDialog != null) {
                waitDialog.dialogdimss();
                waitDialog = null;
            }
            ToastUtil.ShowDialog("tsa文件还没有下载完");
            return;
        }
        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("dataStream", fileBase64);
        RequestPostUrl(this, UrlConfig.baseROOT, treeMap, "/timestamp/get/hashAlgorithm", new CallBack() {
            @Override
            public void onError(String text) {
                mHandler.sendEmptyMessage(200);
                ToastUtil.ShowDialog(TimestampVerificationActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String value) {
                JSONObject json = JSON.parseObject(value);
                // Response code "4000" means success, and "model" holds the algorithm name.
                if (json.getString("code").equals("4000")) {
                    hashAlgorithm = json.getString("model");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only local evidence is hashed here; server-only items keep the hash
                            // set in onActivityResult.
                            if (!TextUtils.isEmpty(evidenceDir)) {
                                try {
                                    // An exact "SHA256" selects SHA-256; any other name falls back
                                    // to SHA-1. Both digests are uppercased before sending.
                                    if (hashAlgorithm.equals("SHA256")) {
                                        fileHash = Tools.fileToSHA256(evidenceDir + File.separator + fileInput.getText().toString()).toUpperCase();
                                    } else {
                                        fileHash = SHA1Util.SHA1EncodeFileHex(evidenceDir + File.separator + fileInput.getText().toString()).toUpperCase();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Nothing is verified without this file's hash: the wait closes.
                                    mHandler.sendEmptyMessage(200);
                                    return;
                                }
                            }
                            mHandler.sendEmptyMessage(400);
                        }
                    }).start();
                } else {
                    // Shows the server's message when present, otherwise a generic network error.
                    mHandler.sendEmptyMessage(200);
                    if (TextUtils.isEmpty(json.getString("message"))) {
                        ToastUtil.ShowDialog(TimestampVerificationActivity.this, "网络异常,请稍后重试!");
                    } else {
                        ToastUtil.ShowDialog(TimestampVerificationActivity.this, json.getString("message"));
                    }
                }
            }
        });
    }

    /**
     * Runs from message 400. It posts the certificate and the file hash to the verification
     * service and opens the result screen on HTTP 200.
     */
    private void getVerifySuccess() {
        // Returns without sending a request when no certificate content is held.
        if (TextUtils.isEmpty(fileBase64)) {
            return;
        }
        // Tagged with this activity, so requests can be grouped by this screen.
        OkGo.<String>post(RestManager.sharedInstance().VerifyBaseUrl() + "api/verify/fileBase64")
                .tag(this)
                .params("fileBase64", fileBase64)
                .params("hashCode", fileHash)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.ShowDialog(TimestampVerificationActivity.this, "网络异常,请稍后重试!");
                        mHandler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("验证时间戳", response.code() + "body" + response.body());
                        // Only HTTP 200 is treated as a verification result; its body is parsed
                        // into VerifyBean and passed on with the evidence type and file path.
                        if (response.code() == 200) {
                            Intent intent = new Intent(TimestampVerificationActivity.this, VerifySuccessActivity.class);
                            VerifyBean verifyBean = JSONObject.parseObject(response.body(), VerifyBean.class);
                            intent.putExtra("success", true);
                            intent.putExtra("type", evidenceType);
                            intent.putExtra("file", evidenceDir + File.separator + fileInput.getText().toString());
                            intent.putExtra("data", verifyBean);
                            startActivity(intent);
                        } else {
                            // For any other status, the body is read as JSON and its message is
                            // shown, or a generic error when the message is empty.
                            JSONObject json = JSON.parseObject(response.body());
                            if (TextUtils.isEmpty(json.getString("message"))) {
                                ToastUtil.ShowDialog(TimestampVerificationActivity.this, "网络异常,请稍后重试!");
                            } else {
                                ToastUtil.ShowDialog(TimestampVerificationActivity.this, json.getString("message"));
                            }
                        }
                        // Sent on both success and failure, so the wait dialog always closes once
                        // the server has responded.
                        mHandler.sendEmptyMessage(200);
                    }
                });
    }

}
