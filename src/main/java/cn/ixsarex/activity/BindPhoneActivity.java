/*
 * Binds a phone number or email address to a third-party sign-in, then logs the user in. A code is
 * sent only after a slider check in another activity returns a token; the send request then starts
 * a 60-second countdown on the send button. The account is checked when its field loses focus, and
 * the code is checked with the server once it reaches six characters. The flags phoneValid and
 * codeValid are combined by checkchange to enable the bind button. Binding posts the uniqueId and
 * thirdCode from the launching intent, saves the returned access token, calls the customer login
 * endpoint and stores the profile through SPUtils before opening Main2Activity.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.R;

import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Handles focus changes for both input fields. Clicks from the bind, send-code, back and two
 * agreement views go through one NoDoubleClickListener and reach onMultiClick, which branches on
 * the view id.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnFocusChangeListener, NoDoubleClick {

    /**
     * Holds either a phone number or an email address. Most reads strip spaces with
     * Tools.Deletespace before matching or sending, so "138 0000 0000" is handled as
     * "13800000000".
     */
    EditText accountInput;
    EditText codeInput;
    Button sendCodeButton;
    Button bindButton;
    RelativeLayout backLayout;
    RelativeLayout phoneLayout;
    RelativeLayout codeLayout;

    /**
     * 返回按钮
     */
    RelativeLayout titleBackLayout;
    /**
     * 服务协议协议icon
     */
    ImageView agreeIcon;
    /**
     * 服务协议布局
     */
    RelativeLayout agreeLayout;
    /**
     * 注册协议TextView
     */
    TextView registrationAgreementView;
    /**
     * 隐私保护协议TextView
     */
    TextView privacyAgreementView;
    /**
     * 全局防止重复点击监听
     */
    NoDoubleClickListener clickListener;

    /**
     * Both patterns come from SPUtils, with fallbacks given in initdata. The fallback phone
     * pattern accepts exactly 11 digits with a leading 1.
     */
    String phonePattern;
    String emailPattern;
    /**
     * Read from the launching intent's extras and passed unchanged to the bind endpoint; each is
     * null if its extra is absent.
     */
    String uniqueId;
    String thirdCode;
    /**
     * Set by getBind and sendCode from the account classifier result: "1" gives "PHONE" and "0"
     * gives "EMAIL". Any other result leaves the value from an earlier call.
     */
    String bindType;
    /**
     * Token that the slider activity returns under "slider_verification". sendCode forwards it
     * with the send-code request.
     */
    String sliderVerification;
    /**
     * Set only by CheckCodeTrueMethod and CheckCodeFalseMethod; phoneValid is set only by the two
     * Checkphone methods. Both start false, so the bind button stays disabled until both checks
     * pass.
     */
    boolean codeValid = false;
    boolean phoneValid = false;

    /**
     * 协议跳转传值
     */
    Intent webIntent = null;
    /**
     * 是否同意协议
     */
    boolean agreed = false;

    /**
     * Request code used to start the slider activity; onActivityResult reacts only to results
     * carrying this code.
     */
    public final static int REQUEST_SLIDERVERIFICATION = 1100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    @Override
    protected void onDestroy() {
        // time is null until a code has been sent successfully. Cancelling it here stops ticks
        // from updating the button after the activity is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * Assigned a new TimeCount in sendCode after each successful send.
     */
    private TimeCount time;
    /**
     * Countdown shown on the send-code button. sendCode creates it with 60000 ms in total and a
     * 1000 ms interval, so it ticks about once per second.
     */
    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);}

        @Override
        public void onFinish() {//计时完毕时触发
            // Makes the button clickable again and switches it to its ready style once the
            // countdown ends.
            sendCodeButton.setText("重新获取");
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundResource(R.drawable.btn_blue3_shape);
            time.cancel();
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            sendCodeButton.setClickable(false);
            // Integer division drops the fraction. For example, 42350 ms left shows as "(42s)"
            // followed by the retry text; the button stays unclickable on every tick.
            sendCodeButton.setText("("+millisUntilFinished / 1000 +"s)"+"重新获取");
            sendCodeButton.setBackgroundResource(R.drawable.btn_blue_normal_shape);
        }
    }

    /**
     * Binds views and listeners, reads the intent extras and the two patterns, and sets up the
     * agreement toggle. onCreate calls it once, after setContentView, so the findViewById lookups
     * can succeed.
     */
    private void initdata() {
        setTitlename("绑定");
        accountInput = (EditText) findViewById(R.id.activity_binding_phone);
        codeInput = (EditText) findViewById(R.id.activity_binding_edcode);
        sendCodeButton = (Button) findViewById(R.id.activity_binding_code);
        bindButton = (Button) findViewById(R.id.activity_binding_bangding);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        codeLayout = (RelativeLayout) findViewById(R.id.rl_code);

        // Uses the same id as backLayout, so both fields point to the same view and it receives
        // the shared click listener.
        titleBackLayout = findViewById(R.id.back_layout);

        agreeIcon = findViewById(R.id.agree_icon);
        agreeLayout = findViewById(R.id.agree_layout);
        registrationAgreementView = findViewById(R.id.privacy_and_agreement);
        privacyAgreementView = findViewById(R.id.tv_use_agreement);

        // One listener instance is shared by all routed views, so every routed click reaches
        // onMultiClick.
        clickListener = new NoDoubleClickListener(this);

        bindButton.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);

        titleBackLayout.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        registrationAgreementView.setOnClickListener(clickListener);
        privacyAgreementView.setOnClickListener(clickListener);


        // codeInput has two watchers. watcher is registered first and refreshes the bind button;
        // codewatcher then starts server verification. The account field has only the refreshing
        // watcher.
        codeInput.addTextChangedListener(watcher);
        accountInput.addTextChangedListener(watcher);
        codeInput.addTextChangedListener(codewatcher);
        accountInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        setTitleLeftimg(R.mipmap.back);
        uniqueId = getIntent().getStringExtra("uniqueId");
        thirdCode = getIntent().getStringExtra("thirdCode");
        // The stored patterns are matched with Pattern.matches, so they must match the whole
        // stripped account string.
        phonePattern = (String) SPUtils.get(BindPhoneActivity.this, "PHONETYPE", "^(1)\\d{10}$");
        emailPattern = (String) SPUtils.get(BindPhoneActivity.this, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");

        // The agreement toggle has its own listener rather than the shared one. Each tap flips
        // agreed and swaps the icon, and the bind branch of onMultiClick checks this flag.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreed) {
                    agreeIcon.setBackgroundResource(R.mipmap.register_gray);
                    agreed = false;
                } else {
                    agreeIcon.setBackgroundResource(R.mipmap.register_blue);
                    agreed = true;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and goes to OnceLoginActivity through BackMethod instead of simply
        // closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackMethod();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Verifies the code as it is typed. This watcher is attached only to codeInput.
     */
    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (NetWorkUtil.isNetworkConnected(BindPhoneActivity.this)) {
                // Any edit that leaves six or more trimmed characters sends a request. Typing a
                // seventh character therefore sends a second verification with the longer code.
                if (codeInput.getText().toString().trim().length() >= 6) {
                    Verificationcode();
                } else {
                    // Fires only when a verified code is shortened. For example, deleting one
                    // digit from a verified six-digit code shows an error and clears codeValid; it
                    // does not fire while the user is still typing the first digits.
                    if (codeValid && codeInput.getText().toString().trim().length() < 6) {
                        CheckCodeFalseMethod("验证码错误");
                    }
                }
            } else {
                // With no network, every edit to the code field shows this message and nothing is
                // verified.
                ToastUtil.ShowDialog(BindPhoneActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
    };
    /**
     * Attached to both inputs. It only redraws the bind button from the current flags and never
     * changes them.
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

    /**
     * Posts the space-stripped account and code to api/verifyCode, tagged with this activity. The
     * result sets codeValid through the Check methods, and those update the bind button.
     */
    private void Verificationcode() {
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode")
                .tag(this)
                .params("loginName", Tools.Deletespace(accountInput.getText().toString().trim()))
                .params("code", Tools.Deletespace(codeInput.getText().toString().trim()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", "api/verifyCode" + response.body() + response.code());
                        // Only HTTP status 200 counts as a valid code. Any other status that
                        // reaches onSuccess is treated as a rejection and its JSON body is read
                        // for a message.
                        if (response.code() == 200) {
                            CheckCodeTrueMethod();
                        } else {
                            JSONObject object = JSON.parseObject(response.body());
                            if (!TextUtils.isEmpty(object.getString("message"))) {
                                CheckCodeFalseMethod(object.getString("message"));
                            } else {
                                // Falls back to the send_msg_hit string resource when the error
                                // body has no message.
                                CheckCodeFalseMethod(getResources().getString(R.string.send_msg_hit));
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A transport error leaves codeValid unchanged and only redraws the
                        // button.
                        checkchange();
                        ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    private void CheckCodeTrueMethod() {
        codeValid = true;
        checkchange();
    }

    /**
     * Shows the message, clears codeValid and redraws the button, in that order. Every rejection
     * path uses it.
     */
    private void CheckCodeFalseMethod(String s) {
        ToastUtil.ShowDialog(this, s);
        codeValid = false;
        checkchange();
    }

    /**
     * Enables the bind button only when both the account and the code have passed. For example,
     * phoneValid true and codeValid false gives an unclickable button in the btn_blue1_shape
     * style.
     */
    private void checkchange() {
        if (codeValid && phoneValid) {
            bindButton.setClickable(true);
            bindButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        } else {
            bindButton.setClickable(false);
            bindButton.setBackgroundResource(R.drawable.btn_blue1_shape);
        }
    }

    private void CheckphoneFalseMethod(String s) {
        ToastUtil.ShowDialog(this, s);
        phoneValid = false;
        checkchange();
    }

    private void CheckphoneTrueMethod() {
        phoneValid = true;
        checkchange();
    }

    /**
     * Checks a field when it loses focus (b is false). The code field only redraws the button when
     * it gains focus.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.activity_binding_edcode:
                if (!b) {
                    //输入验证码界面
                    if (!TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                        // A non-empty code with fewer than six characters fails locally without a
                        // request; six or more is checked with the server when the network is up.
                        if (codeInput.getText().toString().trim().length() >= 6) {
                            if (NetWorkUtil.isNetworkConnected(this)) {
                                Verificationcode();
                            } else {
                                ToastUtil.ShowDialog(BindPhoneActivity.this, "当前网络不可用,请联网后重新操作!");
                            }
                        } else {
                            CheckCodeFalseMethod("验证码错误");
                        }
                    } else {
                        CheckCodeFalseMethod("验证码不能为空");
                    }
                } else {
                    checkchange();
                }
                break;
            case R.id.activity_binding_phone:
                if (!b) {
                    // The classifier result picks the rule: "1" applies the length and phone
                    // pattern, "0" applies the email pattern.
                    if (Tools.getTypeusername(Tools.Deletespace(accountInput.getText().toString())).equals("1")) {
                        //手机验证
                        if (Tools.Deletespace(accountInput.getText().toString()).length() >= 11 && Pattern.matches(phonePattern, Tools.Deletespace(accountInput.getText().toString()))) {
                            CheckphoneTrueMethod();
                        } else {
                            CheckphoneFalseMethod("请输入正确帐号!");
                        }
                    } else if (Tools.getTypeusername(Tools.Deletespace(accountInput.getText().toString())).equals("0")) {
                        //邮箱验证
                        if (Pattern.matches(emailPattern, Tools.Deletespace(accountInput.getText().toString()))) {
                            CheckphoneTrueMethod();
                        } else {
                            CheckphoneFalseMethod("请输入正确帐号!");
                        }
                    } else {
                        // Any other classifier result marks the account valid here, unlike the
                        // send-code path in onMultiClick, which rejects it.
                        CheckphoneTrueMethod();
                    }
                }
                // Also runs when the account field gains focus, so the bind button reflects the
                // current flags either way.
                checkchange();
                break;
        }
    }

    /**
     * Posts the bind request for the account type and leaves the login step to the success
     * callback. The classifier input here is only trimmed, while the posted account also has its
     * inner spaces removed.
     */
    private void getBind() {
        if (Tools.getTypeusername(accountInput.getText().toString().trim()).equals("1")) {
            //手机验证
            bindType = "PHONE";
        } else if (Tools.getTypeusername(accountInput.getText().toString().trim()).equals("0")) {
            //邮箱验证
            bindType = "EMAIL";
        }
        if (bindType.equals("PHONE")) {
            // Sends the third-party identifiers, the phone number and the code. The device id goes
            // in the mobile-device-id header.
            OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/third/bind/phone")
                    .tag(this)
                    .params("uniqueId", uniqueId)
                    .params("thirdCode", thirdCode)
                    .params("phone", Tools.Deletespace(accountInput.getText().toString()))
                    .params("code", Tools.Deletespace(codeInput.getText().toString()))
                    .params("clientId", "YOUR_CLIENT_ID")
                    .headers("mobile-device-id", Tools.getIMEI(BindPhoneActivity.this))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The wait dialog is closed first on both success and error, before
                            // any response handling.
                            dismissWaitwoTwoDialog();
                            Log.e("返回正确结果", String.valueOf(response.code()));
                            if (response.code() == 200) {
                                JSONObject object = JSON.parseObject(response.body());
                                // A 200 response with an access_token is saved under
                                // "access_token" and login follows. A 200 response without a token
                                // shows the server message, or a generic network message if there
                                // is none.
                                if (!TextUtils.isEmpty(object.getString("access_token"))) {
                                    SPUtils.put(BindPhoneActivity.this, "access_token", object.getString("access_token"));
                                    Loginmethod();
                                } else {
                                    if (!TextUtils.isEmpty(object.getString("message"))) {
                                        ToastUtil.ShowDialog(BindPhoneActivity.this, object.getString("message"));
                                    } else {
                                        ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
                                    }
                                }
                            } else {
                                // Non-200 responses also have their body parsed as JSON for a
                                // message.
                                JSONObject object = JSON.parseObject(response.body());
                                if (!TextUtils.isEmpty(object.getString("message"))) {
                                    ToastUtil.ShowDialog(BindPhoneActivity.this, object.getString("message"));
                                } else {
                                    ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            dismissWaitwoTwoDialog();
                            ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
                        }
                    });
        } else {
            // Same as the phone branch, except for the endpoint path and the "email" parameter.
            // This branch runs for any bindType other than "PHONE".
            OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/third/bind/email")
                    .tag(this)
                    .params("uniqueId", uniqueId)
                    .params("thirdCode", thirdCode)
                    .params("email", Tools.Deletespace(accountInput.getText().toString()))
                    .params("code", Tools.Deletespace(codeInput.getText().toString()))
                    .params("clientId", "YOUR_CLIENT_ID")
                    .headers("mobile-device-id", Tools.getIMEI(BindPhoneActivity.this))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            dismissWaitwoTwoDialog();
                            Log.e("返回正确结果", String.valueOf(response.code()));
                            if (response.code() == 200) {
                                JSONObject object = JSON.parseObject(response.body());
                                if (!TextUtils.isEmpty(object.getString("access_token"))) {
                                    SPUtils.put(BindPhoneActivity.this, "access_token", object.getString("access_token"));
                                    Loginmethod();
                                } else {
                                    if (!TextUtils.isEmpty(object.getString("message"))) {
                                        ToastUtil.ShowDialog(BindPhoneActivity.this, object.getString("message"));
                                    } else {
                                        ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
                                    }
                                }
                            } else {
                                JSONObject object = JSON.parseObject(response.body());
                                if (!TextUtils.isEmpty(object.getString("message"))) {
                                    ToastUtil.ShowDialog(BindPhoneActivity.this, object.getString("message"));
                                } else {
                                    ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            dismissWaitwoTwoDialog();
                            ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
                        }
                    });
        }
    }

    /**
     * Posts an empty TreeMap to /customer/login under UrlConfig.baseROOT through RequestPostUrl.
     * It is called only after the bind response's token has been saved. A body code of "0001"
     * means success, and the fields under "model" are stored.
     */
    private void Loginmethod() {
        //类似key-value存储
        TreeMap<String, Object> predic = new TreeMap<>();
        RequestPostUrl(this, UrlConfig.baseROOT, predic, "/customer/login", new CallBack() {
            @Override
            public void onSuccess(String result_value) {
                JSONObject object = JSON.parseObject(result_value);
                // Success is the string "0001" in the JSON body's "code" field, not an HTTP
                // status.
                if ("0001".equals(object.getString("code"))) {
                    JSONObject data_object = JSON.parseObject(object.getString("model"));
                    // Saves the account with spaces removed as USER_NAME. The profile fields come
                    // from the nested "model" JSON string.
                    SPUtils.put(BindPhoneActivity.this, "USER_NAME", Tools.Deletespace(accountInput.getText().toString().trim()));
                    SPUtils.put(BindPhoneActivity.this, "customerId", data_object.getString("userId"));  //用户ID
                    SPUtils.put(BindPhoneActivity.this, "BKEYNO", data_object.getString("bkeyNo"));
                    // Missing or empty values are stored as "", so later reads of these keys get a
                    // string rather than a leftover value.
                    SPUtils.put(BindPhoneActivity.this, "randNo", TextUtils.isEmpty(data_object.getString("randNo")) ? "" : data_object.getString("randNo"));
                    SPUtils.put(BindPhoneActivity.this, "USERNEWNAME", TextUtils.isEmpty(data_object.getString("userName")) ? "" : data_object.getString("userName"));
                    SPUtils.put(BindPhoneActivity.this, "identityId", TextUtils.isEmpty(data_object.getString("identityId")) ? "" : data_object.getString("identityId"));  //身份证号
                    // redPackets "0" stores false, and any other non-empty value stores true. If
                    // redPackets is missing, the stored flag is left as it was.
                    if (!TextUtils.isEmpty(data_object.getString("redPackets"))) {
                        if (data_object.getString("redPackets").equals("0")) {
                            SPUtils.put(BindPhoneActivity.this, "ISTUREREMOVEREDEVENLPOES", false);
                        } else {
                            SPUtils.put(BindPhoneActivity.this, "ISTUREREMOVEREDEVENLPOES", true);
                        }
                    }
                    if (!TextUtils.isEmpty(data_object.getString("realName"))) {
                        SPUtils.put(BindPhoneActivity.this, "REAL_NAME", data_object.getString("realName"));
                    }
                    //是否是登陆状态
                    SPUtils.put(BindPhoneActivity.this, "isLogin", true);
                    SPUtils.put(BindPhoneActivity.this, "ISEXITLOGIN", true);
                    // appStatus "0" stores false and any other value stores true. If appStatus is
                    // missing, "0" and false are stored.
                    if (!TextUtils.isEmpty(data_object.getString("appStatus"))) {   //数据是否为空
                        SPUtils.put(BindPhoneActivity.this, "appStatus", data_object.getString("appStatus"));
                        if (data_object.getString("appStatus").equals("0")) {
                            SPUtils.put(BindPhoneActivity.this, "ISAUTHENEVIDENCE", false);
                        } else {
                            SPUtils.put(BindPhoneActivity.this, "ISAUTHENEVIDENCE", true);
                        }
                    } else {
                        SPUtils.put(BindPhoneActivity.this, "appStatus", "0"); //默认状态
                        SPUtils.put(BindPhoneActivity.this, "ISAUTHENEVIDENCE", false);
                    }
                    dismissWaitDialog();  //取消弹窗
                    SPUtils.put(BindPhoneActivity.this, "Unmandatoryupdates", "2");
                    Main2Activity.startActivity(BindPhoneActivity.this);
                } else {
                    dismissWaitDialog();  //取消弹窗
                    // An empty code shows the password message, and "0004" shows the
                    // frozen-account message and calls exitmethod. Any other code shows the
                    // server's message.
                    if (TextUtils.isEmpty(object.getString("code"))) {
                        ToastUtil.ShowDialog(BindPhoneActivity.this, "密码错误,请重新输入！");
                    } else {
                        if (!object.getString("code").equals("0004")) {
                            ToastUtil.ShowDialog(BindPhoneActivity.this, object.getString("message"));
                        } else {
                            ToastUtil.ShowDialog(BindPhoneActivity.this, "该帐号已被冻结,请联系客服！");
                            exitmethod(BindPhoneActivity.this);
                        }
                    }
                }
                // Runs after both the success and the failure branch of onSuccess, so this screen
                // closes either way. onError keeps it open.
                finish();
            }

            @Override
            public void onError(String errMag) {
                dismissWaitDialog();  //取消弹窗
                ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    /**
     * Used by both the back key and the back layout. It opens OnceLoginActivity with a slide
     * animation and then closes this activity.
     */
    private void BackMethod() {
        startActivity(new Intent(BindPhoneActivity.this, OnceLoginActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        finish();
    }

    @Override
    public void onMultiClick(View v) {
        Intent intent;
        String message;
        switch (v.getId()) {
            // The bind branch checks only the agreement flag and the network. The account and code
            // checks act through the button's clickable state, which checkchange sets.
            case R.id.activity_binding_bangding:
                //绑定
                if (agreed) {
                    if (NetWorkUtil.isNetworkConnected(this)) {
                        getBind();
                    } else {
                        message = "当前网络不可用,请联网后重新操作!";
                        ToastUtil.ShowDialog(this, message);
                    }
                } else {
                    message = "请阅读并勾选协议";
                    ToastUtil.ShowDialog(this, message);
                }
                break;
            case R.id.activity_binding_code:
                // Disables the button while the account is checked. Every branch below makes it
                // clickable again, including the valid ones before the slider activity starts.
                sendCodeButton.setClickable(false);
                if (!TextUtils.isEmpty(accountInput.getText().toString())) {
                    if (Tools.getTypeusername(Tools.Deletespace(accountInput.getText().toString())).equals("1")) {
                        //手机验证
                        if (Tools.Deletespace(accountInput.getText().toString()).length() >= 11 && Pattern.matches(phonePattern, Tools.Deletespace(accountInput.getText().toString()))) {
                            sendCodeButton.setClickable(true);

                            //拼图验证
                            intent = new Intent(BindPhoneActivity.this, SliderVerificationWebView.class);
                            intent.putExtra("type", getResources().getString(R.string.send_message_type));
                            startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                        } else {
                            CheckphoneFalseMethod("请输入正确帐号!");
                            sendCodeButton.setClickable(true);
                        }
                    } else if (Tools.getTypeusername(Tools.Deletespace(accountInput.getText().toString())).equals("0")) {
                        //邮箱验证
                        if (Pattern.matches(emailPattern, Tools.Deletespace(accountInput.getText().toString()))) {
                            sendCodeButton.setClickable(true);

                            //拼图验证
                            intent = new Intent(BindPhoneActivity.this, SliderVerificationWebView.class);
                            intent.putExtra("type", getResources().getString(R.string.send_message_type));
                            startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                        } else {
                            CheckphoneFalseMethod("请输入正确帐号!");
                            sendCodeButton.setClickable(true);
                        }
                    } else {
                        // A classifier result other than "1" or "0", or an empty field, is
                        // rejected here, so no code is sent.
                        CheckphoneFalseMethod("请输入正确帐号!");
                        sendCodeButton.setClickable(true);
                    }
                } else {
                    CheckphoneFalseMethod("请输入正确帐号!");
                    sendCodeButton.setClickable(true);
                }
                break;
            case R.id.back_layout:
                BackMethod();
                break;
            case R.id.tv_use_agreement:
                //隐私协议
                if (NetWorkUtil.isNetworkConnected(this)) {
                    // Both agreement views open MyWebViewActivity with a title and a server URL,
                    // and only when the network is up.
                    webIntent = new Intent(this, MyWebViewActivity.class);
                    webIntent.putExtra("name", "隐私保护协议");
                    webIntent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy");
                    startActivity(webIntent);
                } else {
                    message = "当前网络不可用,请联网后重新操作!";
                    ToastUtil.ShowDialog(this, message);
                }
                break;
            case R.id.privacy_and_agreement:
                //用户协议
                if (NetWorkUtil.isNetworkConnected(this)) {
                    webIntent = new Intent(this, MyWebViewActivity.class);
                    webIntent.putExtra("name", "用户注册与使用协议");
                    webIntent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/registration");
                    startActivity(webIntent);
                } else {
                    message = "当前网络不可用,请联网后重新操作!";
                    ToastUtil.ShowDialog(this, message);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful slider result with this request code; a cancelled check does
        // nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SLIDERVERIFICATION) {
            sliderVerification = data.getStringExtra("slider_verification");
            // The wait dialog is shown before the network check. The offline branch closes it at
            // once, and otherwise sendCode's callbacks close it.
            showWaitDialog(BindPhoneActivity.this, "发送中");
            if (NetWorkUtil.isNetworkConnected(BindPhoneActivity.this)) {
                sendCode();
            } else {
                sendCodeButton.setClickable(true);
                dismissWaitDialog();
                ToastUtil.ShowDialog(BindPhoneActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Sets bindType from the trimmed account in the same way as getBind, then asks
        // RequestGetSendCodeUrl to send a code to the stripped account with the slider token.
        if (Tools.getTypeusername(accountInput.getText().toString().trim()).equals("1")) {
            //手机验证
            bindType = "PHONE";
        } else if (Tools.getTypeusername(accountInput.getText().toString().trim()).equals("0")) {
            //邮箱验证
            bindType = "EMAIL";
        }
        RequestGetSendCodeUrl(this, Tools.Deletespace(accountInput.getText().toString()), bindType, sliderVerification, new CallBack() {
            @Override
            public void onSuccess(String result_value) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(result_value);
                // Success is the string "200" in the body's "code" field. The countdown starts
                // only then and keeps the button unclickable until it finishes.
                if (object.getString("code").equals("200")) {
                    //重新计时
                    time = new TimeCount(60 * 1000, 1000);
                    time.start();
                    ToastUtil.ShowDialog(BindPhoneActivity.this, "验证码已发送,请注意查收!");
                } else {
                    // On failure the button is made clickable again right away, and the server
                    // message is shown, or a fixed text if there is none.
                    sendCodeButton.setClickable(true);
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(BindPhoneActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(BindPhoneActivity.this, "发送验证码失败,请重新发送！");
                    }
                }
            }

            @Override
            public void onError(String errMag) {
                dismissWaitDialog();
                sendCodeButton.setClickable(true);
                ToastUtil.ShowDialog(BindPhoneActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

}
