/*
 * Collects an enterprise contact's name, phone, optional email and SMS code, then forwards them
 * with the company and bank details received in the launching intent to
 * EnterpriseInformationActivity. Requesting a code first opens a slider verification screen for a
 * result. Its token is posted with the phone number to the sendSms endpoint, and a 200 reply
 * starts a 60-second countdown that keeps the send view locked. Three filled flags, kept current
 * by text watchers and by the reopen prefill, drive checkchange, which enables or greys out the
 * submit button.
 */
package cn.ixsarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.R;

import java.util.regex.Pattern;

/**
 * Fields are bound in initdata and must be set before initListener attaches watchers and click
 * handlers that read them.
 */
public class EnterpriseContactActivity extends BaseActivity {
    EditText contactNameEdit;
    EditText contactPhoneEdit;
    EditText verificationCodeEdit;
    EditText emailEdit;
    Button submitButton;
    TextView sendCodeView;
    String companyName;
    String creditCode;
    String sliderVerification;
    String bankName;
    String bankCode;
    String bankSubBranchName;
    String oldContactName;
    String oldContactPhone;
    String oldContactEmail;

    /**
     * Filled in initdata from SPUtils under the keys shown, with a fallback pattern passed as the
     * default argument; both clickers match against these.
     */
    String phoneRegex;
    String emailRegex;
    private TimeCount timeCount;
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only the slider
     * verification result triggers sending the SMS.
     */
    public  static  final int REQUEST_SLIDERVERIFICATION = 0X44C;
    boolean isReOpen = false;
    /**
     * Submit is enabled only while all three flags are true; the code flag is never prefilled, so
     * at least six code characters must be typed even on reopen.
     */
    boolean contactNameFilled = false;
    boolean contactPhoneFilled = false;
    boolean verificationCodeFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_contacts);
        // initdata must run first: initListener uses the views it binds and ends with checkchange,
        // which reads the flags initdata may set.
        initdata();
        initListener();
    }

    private void initdata() {
        setTitlename("联系人信息");
        setTitleLeftimg(R.mipmap.back);
        contactNameEdit = findViewById(R.id.contact_name_text);
        contactPhoneEdit = findViewById(R.id.contact_phone_text);
        emailEdit = findViewById(R.id.activity_email_edtext);
        verificationCodeEdit = findViewById(R.id.verification_code_text);
        sendCodeView = findViewById(R.id.send_verification_code);
        submitButton = findViewById(R.id.activity_sure);

        companyName = getIntent().getStringExtra("name");
        creditCode = getIntent().getStringExtra("uscc");
        bankName = getIntent().getStringExtra("BankName");
        bankCode = getIntent().getStringExtra("BankCode");
        bankSubBranchName = getIntent().getStringExtra("BankSubBranchName");
        isReOpen = getIntent().getBooleanExtra("isReOpen",false);

        // The prefill runs before any watcher is attached, so the watchers do not fire for it and
        // the name and phone flags are set by hand here.
        if (isReOpen) {
            oldContactName = getIntent().getStringExtra("oldContactName");
            oldContactPhone = getIntent().getStringExtra("oldContactPhone");
            oldContactEmail = getIntent().getStringExtra("oldContactEmail");
            contactPhoneEdit.setText(oldContactPhone);
            contactNameEdit.setText(oldContactName);
            if(!TextUtils.isEmpty(oldContactPhone)){
                contactPhoneFilled = true;
            }else {
                contactPhoneFilled = false;
            }
            if(!TextUtils.isEmpty(oldContactName)){
                contactNameFilled = true;
            }else {
                contactNameFilled = false;
            }
            if(!TextUtils.isEmpty(oldContactEmail)){
                emailEdit.setText(oldContactEmail);
            }
        }

        // The default phone pattern accepts exactly eleven digits starting with 1, for example 1
        // followed by any ten digits.
        phoneRegex = (String) SPUtils.get(EnterpriseContactActivity.this, "PHONETYPE", "^(1)\\d{10}$");
        emailRegex = (String) SPUtils.get(EnterpriseContactActivity.this, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");
    }

    private void initListener(){
        // Each field gets two watchers; the generic one always calls checkchange, and the
        // field-specific one updates its flag and calls it too.
        contactNameEdit.addTextChangedListener(watcher);
        contactPhoneEdit.addTextChangedListener(watcher);
        verificationCodeEdit.addTextChangedListener(watcher);

        contactNameEdit.addTextChangedListener(contactnamewatcher);
        contactPhoneEdit.addTextChangedListener(contactphonewatcher);
        verificationCodeEdit.addTextChangedListener(verificationcodewatcher);

        submitButton.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                // Spaces are removed with Tools.Deletespace before checking, so a number typed
                // with spaces can still pass; fewer than 11 remaining characters fails before the
                // regex runs.
                if (Tools.Deletespace(contactPhoneEdit.getText().toString()).length() <11 || !Pattern.matches(phoneRegex, Tools.Deletespace(contactPhoneEdit.getText().toString()))) {
                    ToastUtil.ShowDialog(EnterpriseContactActivity.this, "请输入正确手机号!");
                }else if(!TextUtils.isEmpty(Tools.Deletespace(emailEdit.getText().toString())) && !Pattern.matches(emailRegex, Tools.Deletespace(emailEdit.getText().toString()))){
                    ToastUtil.ShowDialog(EnterpriseContactActivity.this, "请输入正确的邮箱!");
                }else {
                    Intent intent = new Intent(EnterpriseContactActivity.this, EnterpriseInformationActivity.class);
                    intent.putExtra("name", companyName);
                    intent.putExtra("uscc", creditCode);
                    intent.putExtra("BankName",bankName);
                    intent.putExtra("BankCode",bankCode);
                    intent.putExtra("BankSubBranchName",bankSubBranchName);
                    // These extras carry the raw field text, not the space-stripped values used
                    // for validation.
                    intent.putExtra("ContactName",contactNameEdit.getText().toString());
                    intent.putExtra("ContactPhone",contactPhoneEdit.getText().toString());
                    intent.putExtra("ContactEmail",!TextUtils.isEmpty(emailEdit.getText().toString())?emailEdit.getText().toString():"");
                    intent.putExtra("ContacCode",verificationCodeEdit.getText().toString());
                    startActivity(intent);
                }
            }
        }));
        sendCodeView.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
        @Override
        public void onMultiClick(View v) {
            // Emptiness is tested on the raw text, so a phone field holding only spaces passes
            // here and is then rejected by the length check.
            if (!TextUtils.isEmpty(contactPhoneEdit.getText().toString()))
                if (Tools.Deletespace(contactPhoneEdit.getText().toString()).length() <11 || !Pattern.matches(phoneRegex, Tools.Deletespace(contactPhoneEdit.getText().toString()))) {
                    ToastUtil.ShowDialog(EnterpriseContactActivity.this, "请输入正确手机号!");
                } else {
                    // The phone is only sent after the slider screen returns; the result is
                    // handled in onActivityResult.
                    Intent sliderVerificationIntent = new Intent(EnterpriseContactActivity.this, SliderVerificationWebView.class);
                    sliderVerificationIntent.putExtra("type", getResources().getString(R.string.send_message_type));
                    startActivityForResult(sliderVerificationIntent,REQUEST_SLIDERVERIFICATION);
                }
            else {
                sendCodeView.setClickable(true);
                ToastUtil.ShowDialog(EnterpriseContactActivity.this, "手机号不能为空,请重新输入!");
            }
        }
    }));

    checkchange();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled slider result or another request code leaves the send view and state
        // unchanged.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_SLIDERVERIFICATION){
            sliderVerification = data.getStringExtra("slider_verification");
            if(NetWorkUtil.isNetworkConnected(this)){
                // The send view is locked before the request so it cannot be tapped again; onError
                // or a non-200 reply unlocks it, and on success the countdown keeps it locked.
                sendCodeView.setClickable(false);
                SendCode();
            }else {
                sendCodeView.setClickable(true);
                ToastUtil.ShowDialog(EnterpriseContactActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching the view after the
        // activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    private void SendCode(){
        // The phone is trimmed and space-stripped, nvc carries the slider token from
        // onActivityResult, and the bearer token comes from the stored access_token.
        OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl()+"api/identification/sendSms")
                .tag(this)
                .params("phone", Tools.Deletespace(contactPhoneEdit.getText().toString().trim()))
                .params("nvc",sliderVerification)
                .headers("Authorization", "bearer "+SPUtils.get(EnterpriseContactActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body()+response.code());
                        // Only HTTP 200 counts as sent; any other code reaching onSuccess has its
                        // body parsed as JSON to show the server's message field, or a generic
                        // failure text if that is empty.
                        if(response.code() == 200){
                            // 60000 ms total with 1000 ms ticks; integer division in onTick turns
                            // 59500 ms into 59s, so the label counts down in whole seconds.
                            timeCount = new TimeCount(60000, 1000);
                            timeCount.start();
                            ToastUtil.ShowDialog(EnterpriseContactActivity.this, "验证码已发送,请注意查收!");
                        }else{
                            sendCodeView.setClickable(true);
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            if(!TextUtils.isEmpty(jsonObject.getString("message"))){
                                ToastUtil.ShowDialog(EnterpriseContactActivity.this, jsonObject.getString("message"));
                            }else {
                                ToastUtil.ShowDialog(EnterpriseContactActivity.this, "发送验证码失败,请重新发送！");
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitDialog();
                        sendCodeView.setClickable(true);
                        ToastUtil.ShowDialog(EnterpriseContactActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    /**
     * Inner countdown that updates sendCodeView once a second and frees it when the time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // After the countdown the view reads as a retry label and is clickable again for a new
            // slider round.
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick locks the view again, so nothing else can unlock it mid-countdown.
            sendCodeView.setClickable(false);
            sendCodeView.setText("("+millisUntilFinished / 1000+"s)"+"重新获取");
        }
    }

    /**
     * Attached to all three fields only to re-run checkchange after every edit.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkchange();
        }
    };

    private TextWatcher contactnamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any character counts, so a name of only spaces still sets the flag.
            if(contactNameEdit.getText().toString().length() > 0){
                contactNameFilled = true;
            }else{
                contactNameFilled = false;
            }
            checkchange();
        }
    };

    private TextWatcher contactphonewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Like the name flag, this checks only that some text exists; format is checked on
            // submit.
            if(contactPhoneEdit.getText().toString().length() > 0){
                contactPhoneFilled = true;
            }else{
                contactPhoneFilled = false;
            }

            checkchange();
        }
    };

    private TextWatcher verificationcodewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // While offline a message is shown as well.
            if (!NetWorkUtil.isNetworkConnected(EnterpriseContactActivity.this)) {
                ToastUtil.ShowDialog(EnterpriseContactActivity.this, "当前网络不可用,请联网后重新操作!");
            }
                // Trimmed length of six or more sets the flag. Example: typing 12345 with the flag
                // false returns early; the sixth digit sets it true; deleting back to five clears
                // it and re-runs checkchange.
                if(verificationCodeEdit.getText().toString().trim().length()>=6){
                    verificationCodeFilled = true;
                }else {
                    if(verificationCodeFilled && verificationCodeEdit.getText().toString().trim().length()<6){
                        verificationCodeFilled = false;
                    }else {
                        // The flag is already false and stays false, so there is nothing to
                        // recompute here; the generic watcher still calls checkchange.
                        return;
                    }
                }
                checkchange();
        }
    };

    /**
     * Toggles both clickability and background color so the button looks disabled whenever any
     * required field is incomplete.
     */
    private void checkchange(){
        if(contactNameFilled && contactPhoneFilled && verificationCodeFilled){
            submitButton.setClickable(true);
            submitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }else {
            submitButton.setClickable(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.blue3));
        }
    }
}
