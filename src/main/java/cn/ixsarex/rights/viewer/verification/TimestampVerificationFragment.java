/*
 * Lets the user pick a stored evidence item and checks its timestamp against the verification
 * server. Tapping the file or .tsa area passes storage-permission prompts and opens the evidence
 * picker. onActivityResult fills both fields and, when the item's .tsa file is missing, offers to
 * download it; the outcome comes back through onEvent. Submit reads the .tsa as Base64 on a worker
 * thread, then mHandler chains getHash (fetch the algorithm, hash the evidence file) and
 * getVerifySuccess. These steps share evidenceItem, evidenceDir, fileBase64, hashCode, retryCount
 * and tsaUrl, so each step relies on the fields set by the one before.
 */
package cn.ixsarex.rights.viewer.verification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.activity.VerifySuccessActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.bean.VerifyBean;
import cn.ixsarex.fragment.BaseFragment;
import cn.ixsarex.http.GetFileTsaUtils;
import cn.ixsarex.rights.sdk.models.EvidenceItem;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment;
import cn.ixsarex.rights.viewer.evidence.EvidenceListFragment;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SHA1Util;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.ClearEditText;
import cn.ixsarex.view.ShowLoginStoragePop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldavo.tsa.R;
import com.zhuge.analysis.stat.ZhugeSDK;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public class TimestampVerificationFragment extends BaseFragment implements NoDoubleClick {
    View rootView;
    ClearEditText fileEditText;
    ClearEditText tsaEditText;
    Button submitButton;
    RelativeLayout fileLayout, tsaLayout;
    TextView fileHintText, tsaHintText;
    /**
     * evidenceDir stays null until an item is picked and becomes "" when the item has no file;
     * submit treats both as a missing file. fileBase64 holds the Base64 of the .tsa file, not of
     * the evidence file. hashCode holds the evidence file's hash in upper-case hex.
     */
    String evidenceDir = null, hashAlgorithm = null, evidenceType , fileBase64, hashCode;
    String  logTag = "TimestampVerificationActivity";
    /**
     * Cleared in onDestroyView.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    NoDoubleClickListener clickListener;
    EvidenceItem evidenceItem;
    /**
     * Set by the server in getHash; false sends the user to the failure screen without posting a
     * verification.
     */
    boolean checkHash = false;
    /**
     * Counts .tsa download attempts for the current item; onEvent retries while it is below 3, and
     * closeDialog resets it to 0.
     */
    int retryCount = 0;
    /**
     * Kept so that onEvent can retry a failed download without asking the server again.
     */
    String tsaUrl = "";
    /**
     * Tags the evidence picker launch so that onActivityResult can tell its result from others.
     */
    private static final int EVIDENCE_LIST_REQUEST_CODE = 1212;
    /**
     * Created on first use and reused after that.
     */
    ShowLoginStoragePop storagePop = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_timestampverifcation, container, false);
        // The view can be created again while the fragment lives, and EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        return rootView;
    }

    private void initData() {
        fileEditText = (ClearEditText) rootView.findViewById(R.id.activity_timestampverifiction_file);
        tsaEditText = (ClearEditText) rootView.findViewById(R.id.activity_timestampverifiction_tsa);
        submitButton = (Button) rootView.findViewById(R.id.activity_timestampverifiction_btn);
        fileLayout = (RelativeLayout) rootView.findViewById(R.id.rl_file);
        tsaLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tsa);
        fileHintText = (TextView) rootView.findViewById(R.id.activity_timestampverifiction_tvfile);
        tsaHintText = (TextView) rootView.findViewById(R.id.activity_timestampverifiction_tvtsa);
        // Starts in the inactive look; checkButton switches to the pressed look once both fields
        // hold text.
        submitButton.setBackgroundResource(R.drawable.btn_blue_normal_shape);
        clickListener = new NoDoubleClickListener(this);
        submitButton.setOnClickListener(clickListener);
        fileLayout.setOnClickListener(clickListener);
        tsaLayout.setOnClickListener(clickListener);
        tsaHintText.setOnClickListener(clickListener);
        // Until an item is picked, both fields are hidden and their hint texts show in their
        // place.
        fileEditText.setVisibility(View.GONE);
        tsaEditText.setVisibility(View.GONE);
        submitButton.setClickable(false);
        // The fields only display names chosen through the picker, so they are never edited by
        // typing.
        fileEditText.setFocusable(false);
        tsaEditText.setFocusable(false);
        // The watchers fire on every setText, which keeps hint visibility and the submit button in
        // step with the field contents.
        fileEditText.addTextChangedListener(mFileTextWatcher);
        tsaEditText.addTextChangedListener(mTsaTextWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the evidence picker launched in nextEvidence are handled here.
        if (Activity.RESULT_OK == resultCode && EVIDENCE_LIST_REQUEST_CODE == requestCode) {
            if (data != null) {
                evidenceItem = EvidenceListFragment.getEvidenceItem(data);
                if (evidenceItem != null) {
                    // Dropped so that a .tsa read for an earlier item cannot be sent with this
                    // one.
                    fileBase64 = null;
                    File file = evidenceItem.getEvidenceFile();
                    if (file != null) {
                        // Both files are looked for in this directory: the evidence file under its
                        // own name and the .tsa under the same name plus ".tsa".
                        evidenceDir = file.getParent();
                        String mPath = "mPath" + evidenceDir;
                    } else {
                        evidenceDir = "";
                    }
                    // Stored for VerifySuccessActivity, which receives it as the "type" extra.
                    evidenceType = TsaUtils.getEvidenceType(evidenceItem.getEvidenceType());
                    fileEditText.setVisibility(View.VISIBLE);
                    tsaEditText.setVisibility(View.VISIBLE);
                    fileHintText.setVisibility(View.GONE);
                    tsaHintText.setVisibility(View.GONE);
                    fileEditText.setText(evidenceItem.getEvidenceFileName());
                    // For an evidence file "a.mp4" the expected timestamp file is "a.mp4.tsa".
                    String tsafileName = evidenceItem.getEvidenceFileName() + ".tsa";
                    if (evidenceItem.getEvidenceTsaFile().exists()) {
                        tsaEditText.setText(tsafileName);
                    } else {
                        // The name of an earlier pick's .tsa is cleared, so submit stays off until
                        // this item's .tsa is downloaded.
                        tsaEditText.setText("");
                        String title = "提示";
                        // Asks whether to download the missing .tsa; nothing happens unless the
                        // confirm button is pressed.
                        TsaAlertDialogFragment fragment = TsaAlertDialogFragment.newInstance(
                                TsaAlertDialogFragment.makeArgs(title, getResources().getString(R.string.time_no_evidence_hint_title),
                                        getResources().getString(R.string.update_download),
                                        getResources().getString(R.string.cancel)));
                        fragment.show(getChildFragmentManager(), TsaAlertDialogFragment.class.getSimpleName());
                        fragment.setConfirmDialogListener(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                // An item whose apply status is "5" gets the overdraft dialog and
                                // no download.
                                if (evidenceItem.getApplyStatus().equals("5")) {
                                    TsaUtils.overdraftDialog(getActivity(), getActivity().getResources().getString(R.string.verification_v));
                                } else {
                                    if (NetWorkUtil.isNetworkConnected(getActivity())) {
                                        // The count goes up once for this first attempt, so
                                        // together with the retries in onEvent at most three
                                        // downloads run before closeDialog gives up.
                                        retryCount++;
                                        downEvidenceTsaBase64(evidenceItem);
                                    } else {
                                        ToastUtil.ShowDialog("当前网络不可用,请联网后重新操作!");
                                    }
                                }
                                return null;
                            }
                        });
                    }
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Unregistering here balances the registration in onCreateView.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mCompositeDisposable.clear();
        // Cancels pending requests tagged with this fragment, such as the verification post, so
        // their callbacks do not touch a destroyed view.
        OkGo.getInstance().cancelTag(this);
    }


    /**
     * Posts the Base64 of the .tsa together with the evidence hash. Every branch ends the wait
     * dialog, either through message 200 or through closeMessage.
     */
    private void getVerifySuccess() {
        // Tagged with this fragment so that onDestroyView can cancel the request.
        PostRequest postRequest = (PostRequest) ((PostRequest) ((PostRequest) OkGo.post(RestManager.sharedInstance().VerifyBaseUrl() + "api/verify/fileBase64").tag(this)).params("fileBase64", fileBase64, new boolean[0])).params("hashCode", hashCode, new boolean[0]);
        postRequest.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                closeMessage("网络异常,请稍后重试!");
                ZhugeSDK.getInstance().track(getActivity(), getResources().getString(R.string.zhu_ge_network_error));
            }

            @Override
            public void onSuccess(Response<String> response) {
                String responseLog = response.code() + "body" + response.body();
                // HTTP 200 means the timestamp matched; the parsed VerifyBean and the evidence
                // file path go to the result screen.
                if (response.code() == 200) {
                    mHandler.sendEmptyMessage(200);
                    VerifyBean bean = JSON.parseObject(response.body(), VerifyBean.class);
                    Intent intent = new Intent(getActivity(), VerifySuccessActivity.class);
                    intent.putExtra("success", true);
                    intent.putExtra("type", evidenceType);
                    // Built from the same directory and file name that the hash was computed from.
                    intent.putExtra("file", evidenceDir + File.separator + fileEditText.getText().toString());
                    intent.putExtra("data", bean);
                    startActivity(intent);
                } else {
                    // HTTP 400 opens the failure screen without any details.
                    if (response.code() == 400) {
                        mHandler.sendEmptyMessage(200);
                        Intent intent = new Intent(getActivity(), VerifySuccessActivity.class);
                        intent.putExtra("success", false);
                        startActivity(intent);
                    } else {
                        // Any other status shows the server's "message", or the generic network
                        // error when it is empty.
                        JSONObject obj = JSON.parseObject(response.body());
                        if (TextUtils.isEmpty(obj.getString("message"))) {
                            closeMessage("网络异常,请稍后重试!");
                            ZhugeSDK.getInstance().track(getActivity(), getResources().getString(R.string.zhu_ge_network_error));
                        } else {
                            closeMessage(obj.getString("message"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server, for this item's id, which hash algorithm to use and whether the hash is to
     * be checked at all, sending the .tsa Base64 along.
     */
    private void getHash() {
        // The parameter map is sorted by key.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("dataStream", fileBase64);
        params.put("bid", evidenceItem.getId());
        RequestPostUrl(getActivity(), RestManager.sharedInstance().rightsBaseUrl(), params, "timestamp/get/hashAlgorithm", new CallBack() {
            @Override
            public void onError(String e) {
                closeMessage("网络异常,请稍后重试!");
                ZhugeSDK.getInstance().track(getActivity(), getResources().getString(R.string.zhu_ge_network_error));
            }

            @Override
            public void onSuccess(String result) {
                JSONObject obj = JSON.parseObject(result);
                // Here success is the string code "4000", unlike the integer 6000 that
                // downEvidenceTsaBase64 checks for.
                if (obj.getString("code").equals("4000")) {
                    JSONObject object = JSON.parseObject(obj.getString("data"));
                    hashAlgorithm = object.getString("hashAlgorithm");
                    checkHash = object.getBoolean("checkHash");
                    if (checkHash) {
                        // Hashing a large file would block the UI thread, so it runs on a worker
                        // that reports back through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only the exact string "SHA256" picks SHA-256; every other
                                    // value falls back to SHA-1.
                                    if (hashAlgorithm.equals("SHA256")) {
                                        hashCode = Tools.fileToSHA256(evidenceDir + File.separator + fileEditText.getText().toString()).toUpperCase();
                                    } else {
                                        hashCode = SHA1Util.SHA1EncodeFileHex(evidenceDir + File.separator + fileEditText.getText().toString()).toUpperCase();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On a hashing error the dialog is closed and the exception is
                                    // reported; no verification is posted.
                                    mHandler.sendEmptyMessage(200);
                                    Map<String, String> map = new HashMap<>();
                                    CrashReport.postException(e.hashCode(), e.getMessage(), "时间戳验证计算hash值异常", "", map);
                                    return;
                                }

                                // Message 400 moves the chain on to getVerifySuccess on the
                                // handler's thread.
                                mHandler.sendEmptyMessage(400);
                            }
                        }).start();
                    } else {
                        mHandler.sendEmptyMessage(200);
                        Intent intent = new Intent(getActivity(), VerifySuccessActivity.class);
                        intent.putExtra("success", false);
                        startActivity(intent);
                    }
                } else {
                    // A non-4000 reply shows the server's message when there is one, else the
                    // generic network error.
                    if (TextUtils.isEmpty(obj.getString("message"))) {
                        ZhugeSDK.getInstance().track(getActivity(), getResources().getString(R.string.zhu_ge_network_error));
                        closeMessage("网络异常,请稍后重试!");
                    } else {
                        closeMessage(obj.getString("message"));
                    }

                }
            }
        });

    }

    /**
     * Looks up the item by id to get its .tsa download URL and then starts the download. The wait
     * dialog stays open until onEvent learns the outcome or closeDialog runs.
     */
    private void downEvidenceTsaBase64(EvidenceItem evidenceItem) {
        showWaitDialog(getActivity(), "网络请求中");
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("bid", evidenceItem.getId());
        RequestPostUrl(getActivity(), RestManager.sharedInstance().rightsBaseUrl(), params, "evidence/searchByBid", new CallBack() {
            @Override
            public void onError(String e) {
                closeDialog();
            }

            @Override
            public void onSuccess(String result) {
                JSONObject obj = JSON.parseObject(result);
                // A 6000 code with a non-empty tsaUrl is the only path to a download; every other
                // reply ends in closeDialog.
                if (obj.getIntValue("code") == 6000) {
                    JSONObject object = JSON.parseObject(obj.getString("data"));
                    if (!TextUtils.isEmpty(object.getString("tsaUrl"))) {
                        tsaUrl = object.getString("tsaUrl");
                        // Saves into the item's evidence path under its file name; the "timestamp"
                        // argument and the download result reach this fragment as a
                        // LoginSuccessdEvent in onEvent.
                        GetFileTsaUtils.downloadTsa(getActivity(), object.getString("tsaUrl"), evidenceItem.getEvidencePath(), evidenceItem.getEvidenceFileName(), "timestamp");

                    } else {
                        closeDialog();
                    }
                } else {
                    closeDialog();
                }
            }
        });

    }

    /**
     * Ends a failed download flow, so the next confirm starts counting attempts from zero again.
     */
    private void closeDialog() {
        retryCount = 0;
        dismissWaitDialog();
        ToastUtil.ShowDialog("网络异常,请稍后重试!");
        ZhugeSDK.getInstance().track(getActivity(), getResources().getString(R.string.zhu_ge_network_error));

    }

    private TextWatcher mFileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field goes back to its hint text.
            if (TextUtils.isEmpty(s.toString())) {
                fileHintText.setVisibility(View.VISIBLE);
                fileEditText.setVisibility(View.GONE);
            } else {
                fileHintText.setVisibility(View.GONE);
                fileEditText.setVisibility(View.VISIBLE);
            }
            // Runs after every change so that the button state follows the text.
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

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the file field: empty text brings back the hint.
            if (TextUtils.isEmpty(s.toString())) {
                tsaHintText.setVisibility(View.VISIBLE);
                tsaEditText.setVisibility(View.GONE);
            } else {
                tsaHintText.setVisibility(View.GONE);
                tsaEditText.setVisibility(View.VISIBLE);
            }
            checkButton();

        }
    };

    /**
     * Submit becomes clickable only when the .tsa name, the .tsa hint text and the file name are
     * all non-empty after trimming.
     */
    private void checkButton() {
        if (TextUtils.isEmpty(tsaEditText.getText().toString().trim()) ||
                TextUtils.isEmpty(tsaHintText.getText().toString().trim()) ||
                TextUtils.isEmpty(fileEditText.getText().toString().trim())) {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.btn_blue_normal_shape);
        } else {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        }
    }


    @Override
    public void onMultiClick(View v) {
        // The listener is a NoDoubleClickListener, so repeated taps are filtered before they reach
        // this method.
        switch (v.getId()) {
            case R.id.activity_timestampverifiction_btn:
                ZhugeSDK.getInstance().track(getContext(), getResources().getString(R.string.zhu_ge_verification_click));
                // The wait dialog is shown first; every failing branch below closes it again
                // through closeMessage.
                mHandler.sendEmptyMessage(100);
                if (NetWorkUtil.isNetworkConnected(getActivity())) {
                    if (!TextUtils.isEmpty(evidenceDir)) {
                        // Both paths use the directory taken from the picked item's evidence file.
                        File file = new File(evidenceDir + File.separator + fileEditText.getText().toString());
                        File tsafile = new File(evidenceDir + File.separator + tsaEditText.getText().toString());
                        if (file.exists()) {
                            if (tsafile.exists()) {
                                // Reading the .tsa file runs off the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            fileBase64 = Base64.encodeToString(FileUtils.readFileToBytes(tsafile.getPath()), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            e.toString();
                                            Map<String, String> map = new HashMap<>();
                                            CrashReport.postException(e.hashCode(), e.getMessage(), "时间戳验证读取mbase64异常", "", map);
                                        }
                                        // Message 300 is posted after the try block, so getHash
                                        // starts once the read has finished or failed.
                                        mHandler.sendEmptyMessage(300);
                                    }
                                }).start();
                            } else {
                                closeMessage(getResources().getString(R.string.time_no_evidence_hint_tsa));
                            }
                        } else {
                            closeMessage("证据文件不存在");
                        }
                    } else {
                        closeMessage("证据文件不存在");
                    }
                } else {
                    closeMessage("当前网络不可用,请联网后重新操作!");
                }
                break;

            // The .tsa hint, the file row and the .tsa row all open the same picker.
            case R.id.activity_timestampverifiction_tvtsa:
            case R.id.rl_file:
            case R.id.rl_tsa:
                // Once this flag is set, taps go straight to nextEvidence and skip the permission
                // prompts.
                if (!(boolean) SPUtils.get(getActivity(), "CUNCHUQUANXIANTANKUANNEWEVIDENCE", false)) {
                    checkPermissions();
                } else {
                    nextEvidence();
                }

                break;
        }
    }


    /**
     * Closes the wait dialog through the handler and then shows the message.
     */
    private void closeMessage(String message) {
        mHandler.sendEmptyMessage(200);
        ToastUtil.ShowDialog(getActivity(), message);
    }


    /**
     * Drives verification as a chain of steps on the thread that created the fragment: 100 shows
     * the wait dialog, 200 dismisses it, 300 asks for the hash algorithm and 400 posts the
     * verification. Worker threads only post these codes, so every network call and UI change
     * starts from this thread. A code that arrives after the fragment has left its activity is
     * dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    showWaitDialog(getActivity(), "正在获取时间戳验证信息，请稍候");
                    break;
                case 200:
                    dismissWaitDialog();
                    break;
                case 300:
                    getHash();
                    break;
                case 400:
                    getVerifySuccess();
                    break;
            }
        }
    };

    /**
     * 申请手机存储权限
     */
    private void applyPermission() {
        List<String> permissionArr = new ArrayList<>();
        // API 33 and above uses the media read permissions in place of external storage ones; each
        // one is requested only if its flag is still false.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!(boolean) SPUtils.get(getActivity(), "PERMISSIONREADMEDIAIMAGES", false)) {
                permissionArr.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (!(boolean) SPUtils.get(getActivity(), "PERMISSIONREADMEDIARADIO", false)) {
                permissionArr.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
            if (!(boolean) SPUtils.get(getActivity(), "PERMISSIONREADMEDIAVIDEO", false)) {
                permissionArr.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            // Below API 33, write and read are requested together under one flag.
            if (!(boolean) SPUtils.get(getActivity(), "WRITE_READ_EXTERNALSTORAGE", false)) {
                permissionArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionArr.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        String[] mPermissionList1 = permissionArr.toArray(new String[permissionArr.size()]);
        // The outcome comes back through permissionResult.
        PermissionsUtils.getInstance().chekPermissions(getActivity(), mPermissionList1, permissionResult);
    }

    /**
     * 申请结果回调
     */
    PermissionsUtils.IPermissionsResult permissionResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            //true 为申请过某一条权限
            SPUtils.put(getActivity(), "WRITE_READ_EXTERNALSTORAGE", true);
            // All four flags are set whatever the API level, so a later checkPermissions finds
            // every check true.
            SPUtils.put(getActivity(), "PERMISSIONREADMEDIARADIO", true);
            SPUtils.put(getActivity(), "PERMISSIONREADMEDIAIMAGES", true);
            SPUtils.put(getActivity(), "PERMISSIONREADMEDIAVIDEO", true);
        }

        // Denial sets the same keys as a grant, so the stored flags do not tell a grant from a
        // denial.
        @Override
        public void forbitPermissons() {
            SPUtils.put(getActivity(), "WRITE_READ_EXTERNALSTORAGE", true);
            SPUtils.put(getActivity(), "PERMISSIONREADMEDIARADIO", true);
            SPUtils.put(getActivity(), "PERMISSIONREADMEDIAIMAGES", true);
            SPUtils.put(getActivity(), "PERMISSIONREADMEDIAVIDEO", true);
        }
    };

    private void checkPermissions() {
        // This fragment only calls this method while the flag is false, so the outer check holds
        // on those calls.
        boolean permissionsHindSee = (boolean) SPUtils.get(getActivity(), "CUNCHUQUANXIANTANKUANNEWEVIDENCE", false);
        if (!permissionsHindSee) {
            boolean permissionsAllow;
            // On API 33 and above all three media flags must be set; below it, the one storage
            // flag is enough.
            if (Build.VERSION.SDK_INT >= 33) {
                permissionsAllow = (boolean) SPUtils.get(getActivity(), "PERMISSIONREADMEDIARADIO", false) &&
                        (boolean) SPUtils.get(getActivity(), "PERMISSIONREADMEDIAIMAGES", false) &&
                        (boolean) SPUtils.get(getActivity(), "PERMISSIONREADMEDIAVIDEO", false);

            } else {
                permissionsAllow = (boolean) SPUtils.get(getActivity(), "WRITE_READ_EXTERNALSTORAGE", false);
            }

            // The flags show the prompt was already handled, so the prompt flag is set and the
            // picker opens right away.
            if (permissionsAllow) {
                SPUtils.put(getActivity(), "CUNCHUQUANXIANTANKUANNEWEVIDENCE", true);
                nextEvidence();
            } else {
                // This tap does not open the picker; the next tap finds the prompt flag set and
                // goes straight to nextEvidence.
                showStoragePermissions();
            }

        }

    }

    /**
     * 存储区域提示
     */
    private void showStoragePermissions() {
        // A popup already in use is dismissed and shown again rather than built twice.
        if (storagePop != null) {
            storagePop.dialogDismiss();
        } else {
            storagePop = new ShowLoginStoragePop(getActivity(), getResources().getString(R.string.authority_three));
        }
        storagePop.LoginStorageShow();
        // The listener is set anew each time the popup is shown.
        storagePop.setOnClickListener(new ShowLoginStoragePop.OnButtonClickListener() {
            @Override
            public void OnLeftCilck() {
                // The left button marks everything as handled without asking the system for
                // permissions.
                SPUtils.put(getActivity(), "CUNCHUQUANXIANTANKUANNEWEVIDENCE", true);
                SPUtils.put(getActivity(), "WRITE_READ_EXTERNALSTORAGE", true);
                SPUtils.put(getActivity(), "PERMISSIONREADMEDIARADIO", true);
                SPUtils.put(getActivity(), "PERMISSIONREADMEDIAIMAGES", true);
                SPUtils.put(getActivity(), "PERMISSIONREADMEDIAVIDEO", true);
            }

            @Override
            public void OnRightCilck() {
                SPUtils.put(getActivity(), "CUNCHUQUANXIANTANKUANNEWEVIDENCE", true);
                // The right button marks the prompt as handled and asks the system for the
                // permissions.
                applyPermission();
            }
        });
    }

    private void nextEvidence() {
        //当全部文件权限模块开关 && 手机内版本不低于30
        if (TsaUtils.showPermissions(getActivity())) {
            // On API 30 and above, without all-files access, the picker is not opened; the
            // ALLFILEQUANXIAN flag picks which of two dialogs is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                boolean isPop = (boolean) SPUtils.get(getActivity(), "ALLFILEQUANXIAN", false);
                if (!isPop) {
                    TsaUtils.showStoragePermissions(getActivity());
                } else {
                    TsaUtils.showNoAllPermissions(getActivity());
                }
            } else {
                // Opens EvidenceFragment in picking mode, and its result comes back to
                // onActivityResult under EVIDENCE_LIST_REQUEST_CODE.
                HeadlessFragmentStackActivity.Companion.startInstanceForResult(this, EvidenceFragment.class, EvidenceFragment.makeArgs(true), EVIDENCE_LIST_REQUEST_CODE);
            }
        }
    }


    /**
     * EventBus delivers the download outcome here by the onEvent method-name rule, telling success
     * from failure by the end of the message.
     */
    public void onEvent(LoginSuccessdEvent event) {
        String message = event.getMsg();
        if (!TextUtils.isEmpty(message)) {
            // "timestampRefreshFail" does not end with "timestampRefresh", so a failure never
            // matches this branch.
            if (message.endsWith("timestampRefresh")) {
                dismissWaitDialog();
                // Setting the .tsa name fires mTsaTextWatcher, which can enable submit.
                tsaEditText.setText(evidenceItem.getEvidenceFileName() + ".tsa");
            } else if (message.endsWith("timestampRefreshFail")) {
                // Starting from zero, the confirm sets 1, failures at 1 and 2 retry, and a failure
                // at 3 ends in closeDialog.
                if (retryCount < 3) {
                    retryCount++;
                    // Reuses the URL stored by downEvidenceTsaBase64, with no new lookup.
                    GetFileTsaUtils.downloadTsa(getActivity(), tsaUrl, evidenceItem.getEvidencePath(), evidenceItem.getEvidenceFileName(), "timestamp");
                } else {
                    // Gives up after three attempts: the dialog closes, the network error shows
                    // and the count resets.
                    closeDialog();
                }
            }
        }
    }


}
