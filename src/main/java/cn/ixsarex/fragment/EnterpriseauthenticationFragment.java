/*
 * Drives an enterprise certification form that collects a business licence image, company, bank
 * and contact details, and an SMS code. Each input has a TextWatcher or focus check that sets a
 * boolean flag, and checkchange combines the flags into canSubmit and the submit button colour.
 * Tapping send code opens a slider-verification activity; its result token goes to sendSms, which
 * starts a 60-second countdown. Submitting is a chain: fetch upload info, PUT the licence bitmap
 * on a worker thread, then MyHandler starts the apply request with the stored businessUrl.
 * EventBus messages either prefill the form from the server or clear it back to its hints.
 */
package cn.ixsarex.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.ixsarex.activity.EnterpriseauthenticationActiivty;
import cn.ixsarex.activity.SliderVerificationWebView;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.BitmapCache;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.LoadImage;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.ChangeCameraDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Clicks from the three tappable views arrive through a NoDoubleClickListener that calls
 * onMultiClick; focus changes come here only for the email and contact phone boxes.
 */
public class EnterpriseauthenticationFragment extends BaseFragment implements View.OnFocusChangeListener, NoDoubleClick {

    /**
     * Passed to startActivityForResult after a successful apply and handled in onActivityResult.
     */
    public static final int REQUEST_CODE_ENTERPRISE_AUTHENTICATION = 1001;
    /**
     * Message.what sent to MyHandler when the licence PUT returns 200; it makes MyHandler start
     * the apply request.
     */
    public static final int CODE_ENTERPRISE_AUTHENTICATION_UPLOAD = 1002;
    /**
     * Message.what for any failed step of the upload chain; MyHandler dismisses the wait dialog
     * and shows a failure toast.
     */
    public static final int CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE = 1003;
    /**
     * Request code for the slider-verification activity; its OK result carries the token that
     * SendCode sends.
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;
    View rootView;
    EditText emailEdit;
    EditText enterpriseNameEdit;
    EditText creditCodeEdit;
    EditText bankNameEdit;
    EditText bankSubbranchEdit;
    EditText bankAccountEdit;
    EditText bankAccountNameEdit;
    EditText contactNameEdit;
    EditText contactPhoneEdit;
    EditText verificationCodeEdit;
    ImageView licenseImageView;
    TextView sendCodeView;
    Button submitButton;
    NoDoubleClickListener clickListener;
    String pendingValue;
    /**
     * Loaded from SPUtils in initdata and matched against the whole trimmed text with
     * Pattern.matches when the field loses focus.
     */
    String emailPattern;
    String phonePattern;
    /**
     * Written by getUpload on its worker thread after a 200 PUT, then read by getEnterpriseauther
     * as the businessUrl parameter.
     */
    String businessUrl;
    /**
     * Set by displayImage to the path of the last image shown, and handed to uploadImage on
     * submit.
     */
    String imagePath;
    /**
     * Each flag tracks one input; they are written by the per-field watchers, by onFocusChange, by
     * displayImage, by getDataMethod prefills and by the reset event, and checkchange reads nine
     * of them.
     */
    boolean accountCodeFilled = false;
    boolean bankNameValid = false;
    boolean creditCodeFilled = false;
    boolean nameFilled = false;
    boolean subbranchFilled = false;
    boolean imageFilled = false;
    boolean emailValid = false;
    /**
     * The only value onMultiClick checks before starting the submit chain; only checkchange
     * assigns it.
     */
    boolean canSubmit = false;
    boolean contactNameFilled = false;
    boolean contactPhoneValid = false;
    boolean verificationCodeFilled = false;

    /**
     * A new timer is made on each successful sendSms; onDestroy cancels the current one so its
     * ticks stop touching views.
     */
    private TimeCount timeCount;

    /**
     * A MyHandler created in initdata, which runs from onCreateView, so it is bound to the main
     * thread's looper.
     */
    private Handler handler;
    private Uri imageUri;
    /**
     * Fixed file the camera writes into; onActivityResult reads the photo back from here because
     * the camera result intent is not read.
     */
    private String mTempPhotoPath;

    private Bitmap orc_bitmap;

    /**
     * Token returned by the slider-verification activity, sent as the "nvc" parameter of sendSms.
     */
    String sliderVerification;

    private TextWatcher accountbranchwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        // Marks the branch field filled for any non-empty text, then recomputes the button state.
        @Override
        public void afterTextChanged(Editable s) {
            if (bankSubbranchEdit.getText().toString().length() > 0) {
                subbranchFilled = true;
            } else {
                subbranchFilled = false;
            }
            checkchange();

        }

    };

    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        // Any non-empty credit code counts as filled; its format is not checked here.
        @Override
        public void afterTextChanged(Editable s) {
            if (creditCodeEdit.getText().toString().length() > 0) {
                creditCodeFilled = true;
            } else {
                creditCodeFilled = false;
            }
            checkchange();

        }

    };

    private TextWatcher accountnamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        // Text that is not all Chinese shows a toast and clears the flag; chineseFilter normally
        // blocks such input first, so this mostly matters for text set in code.
        @Override
        public void afterTextChanged(Editable s) {
            if (bankNameEdit.getText().toString().length() > 0) {

                if (Tools.checkChinese(bankNameEdit.getText().toString())) {
                    bankNameValid = true;
                } else {
                    ToastUtil.makeShortText(getActivity(), "请输入汉字");
                    bankNameValid = false;
                }


            } else {
                bankNameValid = false;
            }
            checkchange();

        }

    };

    private TextWatcher namewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        // Mirrors the enterprise name into the bank account name box; clearing the name also
        // clears that box and restores its hint.
        @Override
        public void afterTextChanged(Editable s) {
            if (enterpriseNameEdit.getText().toString().length() > 0) {
                nameFilled = true;
                // This setText fires the account name box's own generic watcher, so checkchange
                // runs once more from there.
                bankAccountNameEdit.setText(enterpriseNameEdit.getText().toString());
            } else {
                bankAccountNameEdit.setText("");
                nameFilled = false;
                bankAccountNameEdit.setHint(getResources().getString(R.string.please_bank_account_name));

            }
            checkchange();

        }

    };

    private TextWatcher verificationcodewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        // With no network the flag is left as it was and only a dialog is shown.
        @Override
        public void afterTextChanged(Editable s) {
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                // Six or more trimmed characters count as filled, e.g. "123456" sets the flag and
                // "12345" does not.
                if (verificationCodeEdit.getText().toString().trim().length() >= 6) {

                    verificationCodeFilled = true;
                    checkchange();
                } else if (verificationCodeFilled && verificationCodeEdit.getText().toString().trim().length() < 6) {
                    verificationCodeFilled = false;
                    checkchange();
                }
            } else {
                ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            }
        }

    };

    private TextWatcher contactnamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            if (contactNameEdit.getText().toString().length() > 0) {


                contactNameFilled = true;

            } else {

                contactNameFilled = false;

            }
            checkchange();

        }

    };

    private TextWatcher contactphonewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        // Any non-empty text sets the phone flag; the pattern check happens only in onFocusChange,
        // and the next edit here overwrites its result.
        @Override
        public void afterTextChanged(Editable s) {
            if (contactPhoneEdit.getText().toString().length() > 0) {


                contactPhoneValid = true;

            } else {


                contactPhoneValid = false;

            }
            checkchange();

        }

    };


    private TextWatcher accountcodewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Any non-empty account number counts as filled.
        @Override
        public void afterTextChanged(Editable s) {
            if (bankAccountEdit.getText().toString().length() > 0) {


                accountCodeFilled = true;

            } else {

                accountCodeFilled = false;

            }
            checkchange();

        }

    };
    /**
     * Registered on every field before the per-field watchers, so it runs checkchange on the old
     * flags first; the field's own watcher then updates its flag and runs checkchange again,
     * leaving the button matching the new text.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            checkchange();

        }
    };

    /**
     * Only RESULT_OK is handled. REQUEST_CODE_ENTERPRISE_AUTHENTICATION is passed to startActivityForResult after a
     * successful apply, and it finishes the host activity. 0 and 1 are the camera and gallery
     * request codes. They also serve as permission request codes, but those arrive through a
     * separate callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ENTERPRISE_AUTHENTICATION:
                    getActivity().finish();
                    break;
                case REQUEST_SLIDERVERIFICATION:
                    // The slider token is stored before SendCode, which reads it as "nvc".
                    sliderVerification = data.getStringExtra("slider_verification");
                    if (NetWorkUtil.isNetworkConnected(getActivity())) {
                        // The send view stays unclickable until sendSms fails or the countdown
                        // ends.
                        sendCodeView.setClickable(false);
                        SendCode();
                    } else {
                        sendCodeView.setClickable(true);
                        ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
                    }

                    break;
                case 1: {
                    try {
                        // Only API levels above 19 take the document-URI path; API 19 itself goes
                        // to handleImageBeforeKitKat.
                        if (Build.VERSION.SDK_INT > 19) {
                            handleImgeOnKitKat(data);
                        } else {
                            handleImageBeforeKitKat(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 0: {
                    try {
                        // The camera wrote to mTempPhotoPath through EXTRA_OUTPUT, so the photo is
                        // decoded from that path rather than from data.
                        displayImage(mTempPhotoPath);
                    } catch (Exception e) {
                        // If the file cannot be decoded, decodeFile returns null and displayImage
                        // throws; the flag is cleared so the button is disabled.
                        e.printStackTrace();
                        imageFilled = false;
                        checkchange();
                    }

                    break;
                }
            }
        }
        // Passes every result on to the superclass, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enterprise, container, false);

        // initdata must run first: initlistener attaches watchers to the views it looks up.
        initdata();
        initlistener();
        // Registered only after the views exist, because both onEvent branches write to them.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Guards against the timer never having been started when no code was sent.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * EventBus delivers LoginSuccessdEvent here by method name; only two msg values act, any other
     * is ignored.
     */
    public void onEvent(LoginSuccessdEvent messageEvent) {

        String msg = messageEvent.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("enterpriseauthen")) {
                getDataMethod();
                // Calling initlistener again adds no duplicate watchers because addWatcher removes
                // each one before adding it.
                initlistener();
            } else if (msg.equals("deteleenterpriseauthen")) {

                // The licence view returns to the bundled placeholder; imageFilled is cleared
                // because that bitmap is not an uploaded image.
                Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(),
                        R.mipmap.businesslicence);
                licenseImageView.setImageBitmap(bm);
                pendingValue = "";
                imageFilled = false;
                emailValid = false;
                creditCodeFilled = false;
                contactPhoneValid = false;
                verificationCodeFilled = false;
                contactNameFilled = false;
                subbranchFilled = false;
                accountCodeFilled = false;
                bankNameValid = false;
                // Each setText here also fires that field's watchers, which recompute flags;
                // nameFilled is cleared that way through namewatcher rather than explicitly.
                emailEdit.setText("");
                bankAccountEdit.setText("");
                bankNameEdit.setText("");
                creditCodeEdit.setText("");
                enterpriseNameEdit.setText("");
                bankAccountNameEdit.setText("");
                verificationCodeEdit.setText("");
                contactNameEdit.setText("");
                contactPhoneEdit.setText("");
                emailEdit.setHint(getResources().getString(R.string.please_enterprise_email));
                enterpriseNameEdit.setHint(getResources().getString(R.string.please_name_business_license));
                creditCodeEdit.setHint(getResources().getString(R.string.please_unified_social_credit_code));
                bankNameEdit.setHint(getResources().getString(R.string.please_bank_deposit));
                bankAccountEdit.setHint(getResources().getString(R.string.please_bank_account));
                bankAccountNameEdit.setHint(getResources().getString(R.string.please_bank_account_name));
                verificationCodeEdit.setHint(getResources().getString(R.string.verification_code));
                contactPhoneEdit.setHint(getResources().getString(R.string.please_contact_phone));
                contactNameEdit.setHint(getResources().getString(R.string.please_contact_name));
                // Runs last so the button reflects the fully cleared form.
                checkchange();
            }
        }

    }

    /**
     * Posts the contact phone and slider token with the stored bearer token; starts the countdown
     * on 200, and on any other code or error makes the send view clickable again.
     */
    private void SendCode() {
        OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/sendSms")
                .tag(this)
                .params("phone", Tools.Deletespace(contactPhoneEdit.getText().toString().trim()))
                .params("nvc", sliderVerification)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body() + response.code());


                        if (response.code() == 200) {
                            // 60000 ms in 1000 ms steps gives sixty ticks before onFinish
                            // re-enables the view.
                            timeCount = new TimeCount(60000, 1000);
                            timeCount.start();
                            ToastUtil.ShowDialog(getActivity(), "验证码已发送,请注意查收!");
                        } else {
                            sendCodeView.setClickable(true);
                            ToastUtil.ShowDialog(getActivity(), "发送验证码失败,请重新发送！");
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitDialog();
                        sendCodeView.setClickable(true);
                        ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                    }
                });
    }

    /**
     * All nine flags must be true for canSubmit; one colour marks the enabled state and another
     * the disabled state.
     */
    private void checkchange() {
        if (accountCodeFilled && bankNameValid && creditCodeFilled && nameFilled && imageFilled && contactNameFilled && contactPhoneValid && verificationCodeFilled && subbranchFilled) {

            canSubmit = true;
            submitButton.setBackgroundColor(Color.parseColor("#3988fe"));
        } else {

            canSubmit = false;
            submitButton.setBackgroundColor(Color.parseColor("#9ac1ff"));
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.activity_email_edtext:
                // Validation runs only when the box loses focus, so typing alone never shows the
                // email dialog.
                if (!hasFocus) {

                    if (Pattern.matches(emailPattern, Tools.Deletespace(emailEdit.getText().toString()))) {

                        emailValid = true;
                    } else {
                        ToastUtil.ShowDialog(getActivity(), "请输入正确邮箱帐号!");
                        emailValid = false;
                    }
                }

                break;

            case R.id.contact_phone_text:
                if (!hasFocus) {
                    // A number that fails the pattern clears the flag and disables submit even if
                    // the phone watcher had set it.
                    if (Pattern.matches(phonePattern, Tools.Deletespace(contactPhoneEdit.getText().toString()))) {


                        contactPhoneValid = true;
                    } else {
                        ToastUtil.ShowDialog(getActivity(), "请输入正确手机号!");
                        contactPhoneValid = false;
                    }

                }
                break;

            default:
                // Returns without checkchange for any other view.
                return;
        }

        checkchange();
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sure:

                // When canSubmit is false the tap does nothing but log the analytics event below.
                if (canSubmit) {

                    showWaitDialog(getActivity(), "提交中");
                    // Handler created on the main thread; the 100 ms delay lets the wait dialog
                    // show before the work thread starts.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {//创建一个子线程
                                @Override
                                public void run() {//子线程的执行方法

                                    try {
                                        // uploadImage only enqueues the getUploadInfo request, so
                                        // this thread ends quickly; the rest of the chain is
                                        // driven by its callbacks.
                                        uploadImage(imagePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    };
                    handler.postDelayed(runnable, 100);

                }

                // The analytics event is logged on every submit tap, whether or not submission
                // started.
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_certification_submit");
                break;
            case R.id.fragment_qiye_imageview:
                ChangeCameraDialog changeCameraDialog = new ChangeCameraDialog(getActivity(), R.style.LoadDialog);
                changeCameraDialog.show();
                // Left button picks the camera and right button the gallery; the permission
                // request codes 0 and 1 match the ones onRequestPermissionsResult maps back to
                // each.
                changeCameraDialog.setOnClickListener(new ChangeCameraDialog.PopDialogListener() {
                    @Override
                    public void OnLeftCilck() {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            //申请存储权限
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        } else {
                            getAvatarFromCamera();
                        }

                    }

                    @Override
                    public void OnRightCilck() {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            //申请存储权限
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            getAvatarFromGallery();
                        }
                    }

                    @Override
                    public void OnCancelCilck() {

                    }
                });


                break;
            case R.id.send_verification_code://发送验证码
                // Empty phone shows a dialog; otherwise the code is sent only after the slider
                // activity returns with REQUEST_SLIDERVERIFICATION.
                if (!TextUtils.isEmpty(contactPhoneEdit.getText().toString())) {

                    Intent intent = new Intent(getActivity(), SliderVerificationWebView.class);
                    intent.putExtra("type", getResources().getString(R.string.send_message_type));
                    startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                } else {
                    sendCodeView.setClickable(true);
                    ToastUtil.ShowDialog(getActivity(), "手机号不能为空,请重新输入!");
                }
                break;

            default:
                break;
        }
    }

    private void initdata() {
        bankAccountEdit = rootView.findViewById(R.id.activity_qiyezhanghu_edtext);
        bankNameEdit = rootView.findViewById(R.id.activity_qiyeaccount_edtext);
        creditCodeEdit = rootView.findViewById(R.id.activity_code_edtext);
        enterpriseNameEdit = rootView.findViewById(R.id.activity_qiyname_edtext);
        emailEdit = rootView.findViewById(R.id.activity_email_edtext);
        licenseImageView = rootView.findViewById(R.id.fragment_qiye_imageview);
        bankAccountNameEdit = rootView.findViewById(R.id.bank_account_name_text);
        bankSubbranchEdit = rootView.findViewById(R.id.account_opening_branch_text);
        contactNameEdit = rootView.findViewById(R.id.contact_name_text);
        contactPhoneEdit = rootView.findViewById(R.id.contact_phone_text);
        verificationCodeEdit = rootView.findViewById(R.id.verification_code_text);
        sendCodeView = rootView.findViewById(R.id.send_verification_code);
        submitButton = rootView.findViewById(R.id.activity_sure);
        clickListener = new NoDoubleClickListener(this);
        submitButton.setOnClickListener(clickListener);
        licenseImageView.setOnClickListener(clickListener);
        sendCodeView.setOnClickListener(clickListener);
        // Patterns come from stored preferences rather than constants, so they must be saved under
        // these keys before focus checks run.
        emailPattern = (String) SPUtils.get(getActivity(), "EMIALTYPE", "");
        phonePattern = (String) SPUtils.get(getActivity(), "PHONETYPE", "");
        // Restricts bank name input at entry time, in addition to the check in its watcher.
        bankNameEdit.setFilters(new InputFilter[]{chineseFilter});

        // Created here so it belongs to the main thread; getUpload posts to it from a worker
        // thread.
        handler = new MyHandler();
    }

    /**
     * 只能输入中文的过滤器
     */
    InputFilter chineseFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any non-Chinese character rejects the whole inserted chunk by returning "", e.g.
            // pasting "中A" inserts nothing; returning null keeps the input unchanged.
            for (int i = start; i < end; i++) {
                if (!Tools.isChinese(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Registers the generic watcher first and the per-field watchers second; see the note on
     * watcher for why that order still ends in the right button state. emailEdit and
     * contactPhoneEdit get the focus listener here.
     */
    private void initlistener() {
        addWatcher(bankAccountEdit, watcher);
        addWatcher(bankNameEdit, watcher);
        addWatcher(creditCodeEdit, watcher);
        addWatcher(enterpriseNameEdit, watcher);
        addWatcher(emailEdit, watcher);
        addWatcher(contactNameEdit, watcher);
        addWatcher(contactPhoneEdit, watcher);
        addWatcher(verificationCodeEdit, watcher);
        addWatcher(bankSubbranchEdit, watcher);

        addWatcher(bankAccountEdit, accountcodewatcher);
        addWatcher(bankNameEdit, accountnamewatcher);
        addWatcher(creditCodeEdit, codewatcher);
        addWatcher(enterpriseNameEdit, namewatcher);
        addWatcher(contactNameEdit, contactnamewatcher);
        addWatcher(contactPhoneEdit, contactphonewatcher);
        addWatcher(verificationCodeEdit, verificationcodewatcher);
        addWatcher(bankSubbranchEdit, accountbranchwatcher);

        emailEdit.setOnFocusChangeListener(this);
        contactPhoneEdit.setOnFocusChangeListener(this);
    }

    private void addWatcher(EditText edit, TextWatcher textWatcher) {
        // Removing first makes the call idempotent, so initlistener can run again from onEvent
        // without stacking watchers.
        edit.removeTextChangedListener(textWatcher);
        edit.addTextChangedListener(textWatcher);
    }

    /**
     * Step one of submit: asks the server for an upload URL and the businessUrl to send later.
     */
    public void uploadImage(final String imagePath) {


        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/getUploadInfo")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", response.body() + response.code());
                        // On 200 the body must contain uploadUrl and businessUrl; the PUT runs on
                        // a new thread because getUpload uses a blocking OkHttp call.
                        if (response.code() == 200) {
                            final JSONObject jsonObject = JSON.parseObject(response.body());
                            final String uploadUrl = jsonObject.getString("uploadUrl");
                            final String businessUrl = jsonObject.getString("businessUrl");

                            new Thread(new Runnable() {//创建一个子线程
                                @Override
                                public void run() {//子线程的执行方法
                                    getUpload(uploadUrl, imagePath, businessUrl);
                                }
                            }).start();
                        } else {
                            // The failure message is handled directly on the current thread
                            // instead of being queued on the handler.
                            Message message = handler.obtainMessage();
                            message.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                            handler.handleMessage(message);
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Message message = handler.obtainMessage();
                        message.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                        handler.handleMessage(message);
                    }
                });
    }

    /**
     * Step two of submit: PUTs the licence image as raw bytes to the upload URL, then reports the
     * outcome to MyHandler.
     */
    private void getUpload(String url, String filePath, String businessUrl) {

        // The bytes come from the bitmap shown in licenseImageView, so whatever is displayed is
        // what gets uploaded.
        Bitmap bitmap = ((BitmapDrawable) licenseImageView.getDrawable()).getBitmap();
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), Tools.Bitmap2Bytes(bitmap));
        Request request = new Request.Builder()
                .header("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .url(url)
                .put(body)
                .build();
        try {
            // Blocking execute; this method must run off the main thread.
            okhttp3.Response response = client.newCall(request).execute();
            Log.e("数据", "code" + response.code());
            response.close();
            if (response.code() == 200) {
                // Stored only on success, so getEnterpriseauther sends the businessUrl that
                // matches the uploaded image.
                this.businessUrl = businessUrl;
                Message message = handler.obtainMessage();
                message.obj = url;
                message.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD;
                // sendMessage hops back to the main thread, where MyHandler starts the apply step.
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage();
                message.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                handler.sendMessage(message);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
            handler.sendMessage(message);
        }


    }

    /**
     * Step three of submit. The two branches send the same fields, except that email is added only
     * when the email box is non-empty. That matches checkchange, which does not require email. On
     * 200 the first branch finishes the host activity right away. The second waits for request
     * code REQUEST_CODE_ENTERPRISE_AUTHENTICATION in onActivityResult. On failure the body is parsed as JSON and its "message" is
     * shown, with a generic network text when it is empty.
     */
    private void getEnterpriseauther() {

        if (TextUtils.isEmpty(emailEdit.getText().toString())) {
            // businessUrl here is the value getUpload stored after the successful PUT.
            OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/apply")
                    .tag(this)
                    .params("name", Tools.Deletespace(enterpriseNameEdit.getText().toString()))
                    .params("uscc", Tools.Deletespace(creditCodeEdit.getText().toString()))
                    .params("bankName", Tools.Deletespace(bankNameEdit.getText().toString()))
                    .params("bankNo", Tools.Deletespace(bankAccountEdit.getText().toString()))
                    .params("contactsName", Tools.Deletespace(contactNameEdit.getText().toString()))
                    .params("bankAccountName", Tools.Deletespace(bankAccountNameEdit.getText().toString()))
                    .params("contactsPhone", Tools.Deletespace(contactPhoneEdit.getText().toString()))
                    .params("code", Tools.Deletespace(verificationCodeEdit.getText().toString()))
                    .params("businessUrl", businessUrl)
                    .params("bankSubbranch", Tools.Deletespace(bankSubbranchEdit.getText().toString()))
                    .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                    .params("clientId", "YOUR_CLIENT_ID")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            dismissWaitDialog();
                            Log.e("返回正确结果", response.body() + response.code());


                            if (response.code() == 200) {
                                ToastUtil.makeLongText(getActivity(), "资料提交成功，请使用对公账户打款完成验证");
                                Intent intent = new Intent(getActivity(), EnterpriseauthenticationActiivty.class);
                                startActivityForResult(intent, REQUEST_CODE_ENTERPRISE_AUTHENTICATION);
                                getActivity().finish();

                            } else {
                                // The error body must be JSON; an empty "message" falls back to
                                // the generic network text.
                                JSONObject jsonObject = JSON.parseObject(response.body());
                                if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                    ToastUtil.ShowDialog(getActivity(), jsonObject.getString("message"));
                                } else {
                                    ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                                }

                            }


                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            dismissWaitDialog();
                            ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                        }
                    });
        } else {
            OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/apply")
                    .tag(this)
                    .params("email", Tools.Deletespace(emailEdit.getText().toString()))
                    .params("name", Tools.Deletespace(enterpriseNameEdit.getText().toString()))
                    .params("uscc", Tools.Deletespace(creditCodeEdit.getText().toString()))
                    .params("bankName", Tools.Deletespace(bankNameEdit.getText().toString()))
                    .params("bankNo", Tools.Deletespace(bankAccountEdit.getText().toString()))
                    .params("contactsName", Tools.Deletespace(contactNameEdit.getText().toString()))
                    .params("bankAccountName", Tools.Deletespace(bankAccountNameEdit.getText().toString()))
                    .params("contactsPhone", Tools.Deletespace(contactPhoneEdit.getText().toString()))
                    .params("code", Tools.Deletespace(verificationCodeEdit.getText().toString()))
                    .params("businessUrl", businessUrl)
                    .params("bankSubbranch", Tools.Deletespace(bankSubbranchEdit.getText().toString()))
                    .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                    .params("clientId", "YOUR_CLIENT_ID")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            dismissWaitDialog();
                            Log.e("返回正确结果", response.body() + response.code());


                            if (response.code() == 200) {
                                ToastUtil.makeLongText(getActivity(), "资料提交成功，请使用对公账户打款完成验证");
                                Intent intent = new Intent(getActivity(), EnterpriseauthenticationActiivty.class);
                                startActivityForResult(intent, REQUEST_CODE_ENTERPRISE_AUTHENTICATION);


                            } else {
                                JSONObject jsonObject = JSON.parseObject(response.body());
                                if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                    ToastUtil.ShowDialog(getActivity(), jsonObject.getString("message"));
                                } else {
                                    ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                                }

                            }


                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            dismissWaitDialog();
                            ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                        }
                    });
        }
    }

    /**
     * Runs on the main looper and turns upload outcomes into either the apply request or a failure
     * toast.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_ENTERPRISE_AUTHENTICATION_UPLOAD:
                    // getEnterpriseauther only enqueues an OkGo request, so the thread is
                    // short-lived.
                    new Thread(new Runnable() {//创建一个子线程
                        @Override
                        public void run() {//子线程的执行方法

                            getEnterpriseauther();
                        }
                    }).start();
                    break;

                case CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE:
                    // Ends the submit attempt: hides the dialog shown in onMultiClick and shows a
                    // failure toast.
                    dismissWaitDialog();
                    ToastUtil.makeShortText(getActivity(), "提交失败");
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * Used with 60000 ms total and 1000 ms steps in SendCode.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }


        @Override
        public void onFinish() {//计时完毕时触发
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            // Cancels through the field, which holds this same timer.
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            sendCodeView.setClickable(false);
            sendCodeView.setText("(" + millisUntilFinished / 1000 + "s)重新获取");

        }
    }

    /**
     * Resolves a gallery URI to a file path through BitmapCache and shows it; URIs it does not
     * recognise leave the path null, so displayImage reports failure.
     */
    @TargetApi(19)
    private void handleImgeOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();

        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like "image:42"; the part after the colon becomes the
                // selection "_id=42" on the external images table.
                String id = docId.split(":")[1];
                String seletion = MediaStore.Images.Media._ID + "=" + id;

                imagePath = BitmapCache.getImagePath(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, seletion);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids are parsed as a number; a non-numeric id throws, and the
                // catch in onActivityResult swallows it.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = BitmapCache.getImagePath(getActivity(), contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果不是document类型的Uri，就用普通的方式处理
            imagePath = BitmapCache.getImagePath(getActivity(), uri, null);
        }
        displayImage(imagePath);


    }

    /**
     * Used at API 19 and below, where the URI is read directly without document handling.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = BitmapCache.getImagePath(getActivity(), uri, null);
        displayImage(imagePath);
    }

    /**
     * Decodes the file, rotates landscape images upright, shows the result and sets imageFilled;
     * an empty path clears the flag and shows a failure toast.
     */
    private void displayImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            this.imagePath = imagePath;
            Matrix matrix = new Matrix();
            // decodeFile returns null for an unreadable file, and the next line then throws to the
            // caller.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            int width = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            // 横向图片旋转为竖向
            if (width > imageHeight) {
                // A 4000x3000 image is rotated 90 degrees and shown as 3000x4000; square or
                // portrait images are left as they are.
                matrix.postRotate(90);
            }

            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (bitmap1 == null) {
                bitmap1 = bitmap;
            }

            // The original is recycled only when createBitmap returned a new bitmap, so the
            // displayed one is never recycled.
            if (bitmap != bitmap1) {
                bitmap.recycle();
            }
            if (bitmap1 != null) {
                final Bitmap finalBitmap = bitmap1;
                // Posted to the UI thread because this can run from a path that is not on it.
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        licenseImageView.setImageBitmap(finalBitmap);
                    }
                });
                imageFilled = true;
            } else {
                imageFilled = false;
            }
            checkchange();
        } else {
            imageFilled = false;
            checkchange();
            ToastUtil.makeShortText(getActivity(), "图片获取失败");
        }
    }

    private void getAvatarFromCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // A fixed file name, so each new photo overwrites the previous one.
        mTempPhotoPath = Conts.TSA_ROOT_New_personal_PATH + File.separator + "photoqiye" + ".jpeg";

        // From Android 7.0 the camera app needs a content URI from FileProvider with this
        // authority; older versions get a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(getActivity(), "com.taldavo.tsa.fileprovider", new File(mTempPhotoPath));
        } else {
            imageUri = Uri.fromFile(new File(mTempPhotoPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 0);
    }

    /**
     * 选择图库
     */
    private void getAvatarFromGallery() {
        // The picked image comes back in onActivityResult under request code 1.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, 1);
    }

    /**
     * Prefills the form from the enterprise part of the identification info; each non-empty field
     * sets its text and flag, then checkchange runs once.
     */
    private void getDataMethod() {

        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/info")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();

                        Log.e("返回正确结果", response.body() + response.code());

                        if (response.code() == 200) {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // The "enterprise" value is parsed as its own JSON string and is
                            // expected to be present on a 200.
                            JSONObject messageJSON = JSON.parseObject(jsonObject.getString("enterprise"));

                            if (!TextUtils.isEmpty(messageJSON.getString("businessUrl"))) {
                                LoadImage.diaplayimage(messageJSON.getString("businessUrl"), licenseImageView);
                                imageFilled = true;
                            }
                            if (!TextUtils.isEmpty(messageJSON.getString("name"))) {
                                // This setText also fires namewatcher, which copies the name into
                                // the bank account name box as well.
                                enterpriseNameEdit.setText(messageJSON.getString("name"));
                                bankAccountNameEdit.setText(messageJSON.getString("name"));
                                nameFilled = true;
                            }
                            if (!TextUtils.isEmpty(messageJSON.getString("uscc"))) {
                                creditCodeEdit.setText(messageJSON.getString("uscc"));
                                creditCodeFilled = true;
                            }
                            if (!TextUtils.isEmpty(messageJSON.getString("bankName"))) {
                                bankNameEdit.setText(messageJSON.getString("bankName"));
                                // Set after setText so the prefilled bank name counts as valid
                                // whatever its watcher decided.
                                bankNameValid = true;
                            }

                            if (!TextUtils.isEmpty(messageJSON.getString("bankNo"))) {
                                bankAccountEdit.setText(messageJSON.getString("bankNo"));
                                accountCodeFilled = true;
                            }
                            if (!TextUtils.isEmpty(messageJSON.getString("contactsName"))) {
                                contactNameEdit.setText(messageJSON.getString("contactsName"));
                                contactNameFilled = true;
                            }
                            if (!TextUtils.isEmpty(messageJSON.getString("contactsPhone"))) {
                                contactPhoneEdit.setText(messageJSON.getString("contactsPhone"));
                                contactPhoneValid = true;
                            }
                            if (!TextUtils.isEmpty(messageJSON.getString("bankSubbranch"))) {
                                bankSubbranchEdit.setText(messageJSON.getString("bankSubbranch"));
                                subbranchFilled = true;
                            }
                            // verificationCodeFilled is never prefilled, so the button stays
                            // disabled until a new code is typed.
                            checkchange();
                        } else if (response.code() == 401) {
                            dismissWaitDialog();
                            loginOutMethod(getActivity());
                        } else {
                            ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                            dismissWaitDialog();
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                        dismissWaitDialog();
                    }
                });
    }

    /**
     * Request codes 0 and 1 come from the camera and gallery buttons; a grant resumes that same
     * action and a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAvatarFromCamera();
            } else {
                ToastUtil.makeShortText(getActivity(), "获取权限失败!");
            }
        }
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAvatarFromGallery();
            } else {
                ToastUtil.makeShortText(getActivity(), "获取权限失败!");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
