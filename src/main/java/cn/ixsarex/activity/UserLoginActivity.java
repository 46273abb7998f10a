/*
 * Runs a two-step sign-in screen. Pressing login first opens a slider-verification screen for a
 * result. The returned token, the account text and the password are then posted to the center
 * service. When that service returns an access token, a second request sends the MD5 of the
 * password to the customer login endpoint. Its result is stored in SPUtils before the app moves on
 * to the main, bind-phone or error path. Two flags, one for the account field and one for the
 * password field, are updated by text watchers and focus changes. Together they decide whether the
 * login button is enabled.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import cn.ixsarex.view.ClearEditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;
import com.xiaoleilu.hutool.crypto.digest.DigestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UserLoginActivity extends BaseActivity implements View.OnFocusChangeListener, NoDoubleClick {
    ClearEditText accountEdit;
    EditText passwordEdit;
    ImageView displayImage;
    ImageView rememberImage;
    Button loginButton;
    TextView forgotPasswordText;
    TextView codeLoginText;
    RelativeLayout displayLayout;
    RelativeLayout closeLayout;
    RelativeLayout rememberLayout;
    /**
     * Filled from SPUtils in init to prefill the fields; savedPassword is read only when
     * remember-password is on.
     */
    String savedUserName;
    String savedPassword;
    String phoneRegex;
    String loginType;
    String loginTypeName;
    /**
     * Validity flags for the two fields; checkchange enables the login button only while both are
     * true.
     */
    private boolean isusernameture = false;
    private boolean ispasswordture = false;

    /**************拉起滑动验证码**************/

    public static final int REQUEST_SLIDERVERIFICATION = 1100;

    //是否记住密码
    boolean rememberPassword = true;

    /**
     * One shared debounced listener serves every view routed to onMultiClick; the
     * remember-password row uses a plain listener instead.
     */
    NoDoubleClickListener clickListener;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the slider screen does nothing here.
        switch (resultCode) {
            case RESULT_OK:

                switch (requestCode) {

                    case REQUEST_SLIDERVERIFICATION:

                        // An empty or absent slider token counts as a failed verification and
                        // shows the failure message without sending any request.
                        String sliderverification = data.getStringExtra("slider_verification");
                        if (!TextUtils.isEmpty(sliderverification)) {
                            // Maps the account classification to two parallel codes: "1" becomes
                            // phone ("1"/"PHONE"), "0" becomes email ("2"/"EMAIL"), and "2"
                            // becomes username ("0"/"USERNAME"). Any other result leaves both
                            // fields with their previous values. loginTypeName goes to the first
                            // request and loginType to the second.
                            if (Tools.getTypeusername(accountEdit.getText().toString().trim())
                                    .equals("1")) {  // 手机

                                loginType = "1";

                                loginTypeName = "PHONE";

                            } else if (Tools.getTypeusername(accountEdit.getText().toString().trim())
                                    .equals("0")) {   // 邮箱

                                loginType = "2";

                                loginTypeName = "EMAIL";

                            } else if (Tools.getTypeusername(accountEdit.getText().toString().trim())
                                    .equals("2")) {   //用户名

                                loginType = "0";

                                loginTypeName = "USERNAME";
                            }
                            // The wait dialog is dismissed in every callback branch of both
                            // requests, so each path leading here must end in one of them.
                            showWaitTDialog("登录中", this);
                            loginMethod(sliderverification);
                        } else {
                            ToastUtil.ShowDialog(this, "登录失败，请重新登录");
                        }
                        break;
                }
                break;
        }
    }




    private void loginMethod(String sliderverification) {
        // First request. An access token in the JSON body unlocks the second request; otherwise
        // the server message is shown, or a wrong-password text when the message is empty.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/login")
                .tag(this)// 请求的 tag, 主要用于取消对应的请求
                .params("loginName", accountEdit.getText().toString().trim())
                .params("password", passwordEdit.getText().toString().trim())
                .params("loginType", loginTypeName)
                .params("nvc", sliderverification)
                .headers("mobile-device-id", Tools.getIMEI(this))
                .params("clientId", "954210")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitwoTwoDialog();
                        JSONObject set_res = JSON.parseObject(response.body());

                        if (!TextUtils.isEmpty(set_res.getString("access_token"))) {
                            SPUtils.put(UserLoginActivity.this, "access_token", set_res.getString("access_token"));
                            // Chains to the customer login. The access token is already in SPUtils
                            // before that call starts.
                            Loginmethod(accountEdit.getText().toString().trim());
                        } else {
                            if (!TextUtils.isEmpty(set_res.getString("message"))) {
                                ToastUtil.ShowDialog(UserLoginActivity.this, set_res.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(UserLoginActivity.this, "密码错误,请重新输入！");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A transport failure on the first request stops the flow here and
                        // Loginmethod is never called.
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(UserLoginActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        init();
        initlisteners();
    }

    /**
     * Binds views and listeners, then restores the saved account, password and display state from
     * SPUtils.
     */
    private void init() {

        accountEdit = (ClearEditText) findViewById(R.id.login_phone);// 邮箱/手机号/用户名
        passwordEdit = (EditText) findViewById(R.id.login_pssword);// 密码
        displayImage = (ImageView) findViewById(R.id.login_imgedisplay);// 显示密码图像

        rememberLayout = (RelativeLayout) findViewById(R.id.rempassword);// 记住密码左右布局
        rememberImage = (ImageView) findViewById(R.id.loginaccountremimg);// 记住密码图片

        loginButton = (Button) findViewById(R.id.login_btn);// 登录
        forgotPasswordText = (TextView) findViewById(R.id.login_btn_regotpwd);// 忘记密码

        closeLayout = (RelativeLayout) findViewById(R.id.close_btn);// 关闭按钮事件
        displayLayout = (RelativeLayout) findViewById(R.id.re_imgedisplay);// 显示密码之类的布局事件

        codeLoginText = (TextView) findViewById(R.id.login_btn_code);

        clickListener = new NoDoubleClickListener(this);
        forgotPasswordText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
        displayLayout.setOnClickListener(clickListener);
        codeLoginText.setOnClickListener(clickListener);
        // Flips the remember flag and its icon, and persists the flag immediately so init restores
        // it next time.
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rememberPassword) {
                    rememberImage.setBackgroundResource(R.mipmap.register_gray);
                    rememberPassword = false;
                } else {
                    rememberImage.setBackgroundResource(R.mipmap.register_blue);
                    rememberPassword = true;
                }
                // 改变是否记住密码状态
                SPUtils.put(UserLoginActivity.this, "ISGOUREMPASSWORD", rememberPassword);
            }
        });

        // 获取手机正则
        phoneRegex = (String) SPUtils.get(this, "PHONETYPE", "^(1)\\d{10}$");

        // 是否显示密码
        SPUtils.put(this, "PWDDISAPLY", false);

        // The button starts with the dimmed background until both field flags turn true.
        // PWDDISAPLY was just reset to false, so the password toggle also starts from masked.
        loginButton.setBackgroundResource(R.drawable.btn_blue1_shape);

        // Restoring a saved account runs the same check as losing focus, so isusernameture is
        // already true before the user types.
        savedUserName = (String) SPUtils.get(this, "USER_NAME", "");
        if (!TextUtils.isEmpty(savedUserName)) {
            accountEdit.setText(savedUserName);
            accountEdit.setSelection(savedUserName.length());
            UserNameFocusChange();
        }

        // 记住密码时取缓存中的密码
        rememberPassword = (boolean) SPUtils.get(this, "ISGOUREMPASSWORD", true);
        // Overwrites the field default of true with the stored choice, so the icon and password
        // prefill follow the last toggle.
        if (rememberPassword) {
            savedPassword = (String) SPUtils.get(this, "PASSWORD", "");
            if (!TextUtils.isEmpty(savedPassword)) {
                passwordEdit.setText(savedPassword);
                passwordEdit.setSelection(savedPassword.length());
                PasswordFocusChange();
            }
            rememberImage.setBackgroundResource(R.mipmap.register_blue);
        } else {
            rememberImage.setBackgroundResource(R.mipmap.register_gray);
        }
        MobSDK.init(UserLoginActivity.this);
    }
    /**
     * Watchers update the flags while typing, and focus changes run the empty checks with a toast
     * when a field is left.
     */
    private void initlisteners() {
        passwordEdit.addTextChangedListener(passwordwatcher);
        accountEdit.addTextChangedListener(namewatcher);
        accountEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);

    }

    private TextWatcher passwordwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text marks the password valid. Whitespace counts here, while
            // PasswordFocusChange trims first.
            if (passwordEdit.getText().toString().length() > 0) {
                PasswordTrueFocuswatcher();
            } else {
                PasswordFalseFocuswatcher();
            }
        }
    };

    /**
     * 用户名监听
     */
    private TextWatcher namewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (accountEdit.getText().toString().length() > 0) {
                UserNameTrueFocuswatcher();
            } else {
                UserNameFalseFocuswatcher();
            }
        }
    };

    @Override
    public void onFocusChange(View view, boolean b) {
        // Gaining focus only refreshes the button; losing it validates the field and may show an
        // empty-field toast.
        switch (view.getId()) {
            case R.id.login_phone:
                if (b) {// 获得焦点时刷新按钮状态
                    checkchange();
                } else {
                    UserNameFocusChange();
                }
                break;
            case R.id.login_pssword:
                if (b) {
                    checkchange();
                } else {
                    PasswordFocusChange();
                }
                break;
        }
    }

    private void UserNameFocusChange() {

        // Spaces are stripped before the empty test, so an account of only spaces is rejected on
        // blur.
        if (TextUtils.isEmpty(Tools.Deletespace(accountEdit.getText().toString().trim()))) {
            ToastUtil.ShowDialog(this, "用户名不能为空");
            // 用户名无效
            UserNameFalseFocuswatcher();
            return;
        }
        UserNameTrueFocuswatcher();
    }

    private void PasswordFocusChange() {

        if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            ToastUtil.ShowDialog(this, "密码不能为空,请重新输入！");
            // 密码无效
            PasswordFalseFocuswatcher();
            return;
        }
        PasswordTrueFocuswatcher();
    }

    private void UserNameFalseFocuswatcher() {
        // 用户名框状态
        isusernameture = false;
        checkchange();
    }

    private void PasswordFalseFocuswatcher() {
        // 密码框状态
        ispasswordture = false;
        checkchange();
    }

    /**
     * Only re-evaluates the button when the password is also valid. The false-side methods always
     * call checkchange, so clearing a field dims the button at once.
     */
    private void UserNameTrueFocuswatcher() {
        // 用户名框状态
        isusernameture = true;
        if (ispasswordture) {
            checkchange();
        }
    }

    private void PasswordTrueFocuswatcher() {
        // 密码框状态
        ispasswordture = true;
        if (isusernameture) {
            checkchange();
        }
    }

    /**
     * 登录按钮变亮，记住密码时保存用户名和密码
     *
     */
    private void checkchange() {
        // Example: a password is typed while the account field is empty, so ispasswordture is true
        // and isusernameture is false. The button stays unclickable until the account text
        // arrives.
        if (ispasswordture && isusernameture) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.btn_blue1_shape);
        }
        // While remember-password is on, every refresh writes the raw field texts to SPUtils, not
        // just successful logins.
        if (rememberPassword) {
            SPUtils.put(this, "USER_NAME", accountEdit.getText().toString());
            SPUtils.put(this, "PASSWORD", passwordEdit.getText().toString());
        }
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.re_imgedisplay:// 显示密码
                // PWDDISAPLY holds the current visibility, and each tap switches between masked
                // and plain text.
                if ((boolean) SPUtils.get(this, "PWDDISAPLY", false)) {
                    displayImage.setBackgroundResource(R.mipmap.login_nodisplay);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    SPUtils.put(this, "PWDDISAPLY", false);
                } else {
                    displayImage.setBackgroundResource(R.mipmap.login_display);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    SPUtils.put(this, "PWDDISAPLY", true);
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;
            case R.id.close_btn:// 关闭当前活动
                finish();
                break;
            case R.id.login_btn:// 登录按钮
                // 判断是否有网络
                if (NetWorkUtil.isNetworkConnected(UserLoginActivity.this)) {
                    // Only the password is rechecked here; the account is not.
                    if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    /*
                     * 弹出滑动验证码
                     */
                        Intent intent = new Intent(UserLoginActivity.this, SliderVerificationWebView.class);
                        // Tells the verification screen which flow it serves, using a string
                        // resource.
                        intent.putExtra("type", getResources().getString(R.string.login_type));
                        startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                    } else {
                        ToastUtil.ShowDialog(this, "密码不能为空,请重新输入！");
                    }
                } else {
                    ToastUtil.ShowDialog(this, "当前网络不可用,请联网后重新操作!");
                }
                break;
            case R.id.login_btn_regotpwd:// 忘记密码
                startActivity(new Intent(UserLoginActivity.this, ForgotpasswordActivity.class));

                // Records an analytics event for the forgot-password tap after starting that
                // screen.
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_register_forgetPwd");

                break;
            case R.id.login_btn_code:
                // Switches to the code-login screen and closes this one.
                Intent intent = new Intent(UserLoginActivity.this, OnceLoginActivity.class);
                startActivity(intent);
            finish();
        }
    }


    /**
     * 登录方法
     */
    private void Loginmethod(String username) {
        // A TreeMap keeps the parameters ordered by key when they are handed to RequestPostUrl.
        TreeMap<String, Object> paramsMap = new TreeMap<>();
        paramsMap.put("loginCode", username);
        // The password is sent as its MD5 hex digest, computed from the trimmed text.
        paramsMap.put("password", DigestUtil.md5Hex(passwordEdit.getText().toString().trim()));
        paramsMap.put("loginType", loginType);
        // 调用登录接口
        RequestPostUrl(this, UrlConfig.baseROOT, paramsMap, "/customer/login", new CallBack() {
            @Override
            public void onSuccess(String data) {
                JSONObject set_res = JSON.parseObject(data);
                // "0001" means success. The body's "model" string is parsed again as JSON and its
                // fields are written to SPUtils. Empty profile fields are stored as "" so values
                // from an earlier account do not remain.
                if ("0001".equals(set_res.getString("code"))) {// 登录成功

                    JSONObject set_res1 = JSON.parseObject(set_res.getString("model"));

                    if (!TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                        SPUtils.put(UserLoginActivity.this, "USER_NAME", Tools.Deletespace(accountEdit.getText().toString().trim()));
                    }
                    // customerId is read back below for the analytics event.
                    SPUtils.put(UserLoginActivity.this, "customerId", set_res1.getString("userId"));
                    SPUtils.put(UserLoginActivity.this, "BKEYNO", set_res1.getString("bkeyNo"));
                    if (rememberPassword && !TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                        SPUtils.put(UserLoginActivity.this, "PASSWORD", passwordEdit.getText().toString().trim());
                    }
                    if (!TextUtils.isEmpty(set_res1.getString("randNo"))) {
                        SPUtils.put(UserLoginActivity.this, "randNo", set_res1.getString("randNo"));
                    } else {
                        SPUtils.put(UserLoginActivity.this, "randNo", "");
                    }
                    if (!TextUtils.isEmpty(set_res1.getString("userName"))) {
                        SPUtils.put(UserLoginActivity.this, "USERNEWNAME", set_res1.getString("userName"));
                    } else {
                        SPUtils.put(UserLoginActivity.this, "USERNEWNAME", "");
                    }

                    if (!TextUtils.isEmpty(set_res1.getString("identityId"))) {
                        SPUtils.put(UserLoginActivity.this, "identityId", set_res1.getString("identityId"));
                    } else {
                        SPUtils.put(UserLoginActivity.this, "identityId", "");
                    }
                    // Unlike the other fields, an empty redPackets leaves the previous
                    // ISTUREREMOVEREDEVENLPOES value in place; "0" maps to false and anything else
                    // to true.
                    if (!TextUtils.isEmpty(set_res1.getString("redPackets"))) {
                        if (set_res1.getString("redPackets").equals("0")) {
                            SPUtils.put(UserLoginActivity.this, "ISTUREREMOVEREDEVENLPOES", false);
                        } else {
                            SPUtils.put(UserLoginActivity.this, "ISTUREREMOVEREDEVENLPOES", true);
                        }
                    }
                    if (!TextUtils.isEmpty(set_res1.getString("realName"))) {
                        SPUtils.put(UserLoginActivity.this, "REAL_NAME", set_res1.getString("realName"));
                    } else {
                        SPUtils.put(UserLoginActivity.this, "REAL_NAME", "");
                    }
                    SPUtils.put(UserLoginActivity.this, "isLogin", true);
                    SPUtils.put(UserLoginActivity.this, "ISEXITLOGIN", true);

                    // An empty appStatus is stored as "0" with ISAUTHENEVIDENCE false; any non-"0"
                    // value sets it true.
                    if (!TextUtils.isEmpty(set_res1.getString("appStatus"))) {
                        SPUtils.put(UserLoginActivity.this, "appStatus", set_res1.getString("appStatus"));
                        if (set_res1.getString("appStatus").equals("0")) {
                            SPUtils.put(UserLoginActivity.this, "ISAUTHENEVIDENCE", false);
                        } else {
                            SPUtils.put(UserLoginActivity.this, "ISAUTHENEVIDENCE", true);
                        }
                    } else {
                        SPUtils.put(UserLoginActivity.this, "appStatus", "0");
                        SPUtils.put(UserLoginActivity.this, "ISAUTHENEVIDENCE", false);
                    }
                    dismissWaitwoTwoDialog();
                    SPUtils.put(UserLoginActivity.this,"Unmandatoryupdates","2");
                    // Opens the main screen with a slide animation and finishes this activity so
                    // back does not return to login.
                    Main2Activity.startNewActivity(UserLoginActivity.this);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    finish();

                    // Runs after finish() is requested, which only schedules destruction, so the
                    // event is still sent.
                    Map<String, String> map = new HashMap<>();
                    map.put("customerId", (String) SPUtils.get(UserLoginActivity.this,"customerId", ""));

                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_login",map);

                } else if ("0006".equals(set_res.getString("code"))) {// 未绑定手机信息
                    dismissWaitwoTwoDialog();
                    Intent intent = new Intent(UserLoginActivity.this, BindPhoneActivity.class);
                    intent.putExtra("loginType", loginType);
                    intent.putExtra("usernme", username);
                    startActivity(intent);
                    finish();

                    Map<String, String> map = new HashMap<>();
                    map.put("customerId", (String) SPUtils.get(UserLoginActivity.this,"customerId", ""));

                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_login",map);

                } else {
                    dismissWaitwoTwoDialog();
                    // "0004" gets a fixed frozen-account text, any other code shows the server
                    // message, and a missing code falls back to the wrong-password text.
                    if (!TextUtils.isEmpty(set_res.getString("code"))) {
                        if (set_res.getString("code").equals("0004")) {
                            ToastUtil.ShowDialog(UserLoginActivity.this, "该帐号已被冻结,请联系客服！");
                        } else {
                            ToastUtil.ShowDialog(UserLoginActivity.this, set_res.getString("message"));
                        }
                    } else {
                        ToastUtil.ShowDialog(UserLoginActivity.this, "密码错误,请重新输入！");
                    }
                }
            }

            @Override
            public void onError(String data) {
                // A transport failure in the second request leaves the access token stored by the
                // first one in SPUtils.
                dismissWaitwoTwoDialog();
                ToastUtil.ShowDialog(UserLoginActivity.this, "网络异常,请稍后重试!");
            }
        });
    }
}
