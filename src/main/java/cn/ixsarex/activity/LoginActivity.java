/*
 * Runs the sign-in screen: the login button is enabled only while both fields hold text, the
 * username and password are kept in shared preferences, and a login can start from password plus
 * slider check, WeChat/Weibo/QQ authorization through ShareSDK, or the one-key phone-number flow
 * that onCreate starts at once. Each path that gets a non-empty access_token stores it and calls
 * Loginmethod. Loginmethod posts to /customer/login and, by the returned code, saves the profile
 * into prefs and opens Main2Activity, opens BindPhoneActivity, or shows an error dialog. The
 * asynchronous steps share loginTypeName and loginTypeCode, which each entry path sets before its
 * request, and a wait dialog that the response handlers dismiss.
 */
package cn.ixsarex.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.BaseUIConfig;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mob.MobSDK;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements Handler.Callback,
        View.OnFocusChangeListener, PlatformActionListener, NoDoubleClick {
    EditText usernameEdit;// 用户名框
    EditText passwordEdit;// 密码框
    ImageView passwordToggleImage;// 密码是否显示图片
    ImageView rememberPasswordImage;// 记住密码图片
    Button loginButton;// 登录按钮
    Button forgotPasswordButton;// 忘记密码按钮
    RelativeLayout backLayout;// 返回按钮
    TextView smsLoginText;// 验证码登录按钮
    RelativeLayout usernameRowLayout;//用户名所在的一行
    RelativeLayout passwordRowLayout;//密码所在的一行
    RelativeLayout rememberPasswordLayout;//记住密码按钮
    RelativeLayout passwordToggleLayout;//显示隐藏密码按钮
    RelativeLayout qqLayout;//qq登录按钮
    RelativeLayout weiboLayout;//新浪微博登录按钮
    RelativeLayout weixinLayout;//微信登录按钮
    RelativeLayout registerLayout;//注册按钮

    TextView titleLeftText;//标题
    TextView titleRightText;//标题右边文字

    NoDoubleClickListener clickListener;// 防按钮重复点击
    /**
     * Whether the username field currently holds text; together with ispasswordture it decides
     * whether checkchange enables the login button.
     */
    private boolean isusernameture = false;
    /**
     * Whether the password field currently holds text, set by the password watcher and by
     * PasswordFocusChange.
     */
    private boolean ispasswordture = false;
    /**
     * Loaded from ISGOUREMPASSWORD in init and flipped by the rempassword click; while true,
     * checkchange and a successful login write the typed credentials back to prefs.
     */
    boolean rememberPassword = true;//记住密码是否选中，true为选中，默认记住密码
    String savedUserName;//缓存中存储的用户名
    String savedPassword;//缓存中存储的密码
    String phoneType;//手机类型
    /**
     * Requested through PermissionsUtils in init; when granted, the callback reads the device IMEI
     * into imei.
     */
    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    String imei;

    /**
     * Numeric code sent as loginType to /customer/login; only onActivityResult sets it, from the
     * detected kind of username.
     */
    String loginTypeCode;

    /**
     * Login mode label. It is PHONE, EMAIL or USERNAME after the slider check, wechat, weibo or qq
     * before a ShareSDK authorization, and oneLogin after a one-key token. Loginmethod adds its
     * form fields only for the first three, and thirdLoginMethod appends the label to its callback
     * URL.
     */
    String loginTypeName;

    /**
     * Request code for the slider verification screen, matched again in onActivityResult.
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;

    /**
     * Built in sdkInit and passed to both PhoneNumberAuthHelper.getInstance calls, so one-key
     * token results arrive here.
     */
    private TokenResultListener mTokenResultListener;
    /**
     * Created in onCreate after sdkInit; it configures the auth page and must exist before
     * onResume calls its onResume.
     */
    private BaseUIConfig mUIConfig;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    // 控制登录按钮的可点击性
    private void checkchange() {
        // Both flags must be true to enable the button. For example, clearing the username while
        // the password is present sets isusernameture false, and this branch switches to the
        // disabled background at once.
        if (ispasswordture && isusernameture) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.btn_blue1_shape);
        }

        //如果记住密码被选中
        if (rememberPassword == true) {
            //然后将输入的用户名和密码保存在SharedPreferences对象中
            SPUtils.put(LoginActivity.this, "USER_NAME", usernameEdit.getText().toString().trim());
            // While remember is on, this saves the trimmed text of both fields on every
            // evaluation, including an empty field.
            SPUtils.put(LoginActivity.this, "PASSWORD", passwordEdit.getText().toString().trim());
        }
    }

    // 监听文字变化
    private TextWatcher passwordwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. Length 1 or more marks the password present and length 0
            // marks it absent. Spaces count as text here, unlike the trimmed check in
            // PasswordFocusChange.
            if (passwordEdit.getText().toString().length() > 0) {
                PasswordTrueFocuswatcher();
            } else {
                PasswordFalseFocuswatcher();
            }
        }
    };

    private void PasswordTrueFocuswatcher() {
        // Only re-evaluates when the username flag is already true, because checkchange can enable
        // the button only when both flags are set.
        ispasswordture = true;
        if (isusernameture) {
            checkchange();
        }
    }

    private void PasswordFalseFocuswatcher() {
        // Always re-evaluates, so the button is disabled as soon as the password is emptied.
        ispasswordture = false;
        checkchange();
    }

    // 监听文字变化
    private TextWatcher namewatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule for the username. Typing the first character of "abc" with a password
            // already present goes through UserNameTrueFocuswatcher and enables the button.
            if (usernameEdit.getText().toString().length() > 0) {
                UserNameTrueFocuswatcher();
            } else {
                UserNameFalseFocuswatcher();
            }
        }
    };

    private void UserNameTrueFocuswatcher() {
        // Sets the flag, and calls checkchange only when the password flag is already true.
        isusernameture = true;
        if (ispasswordture) {
            checkchange();
        }
    }

    private void UserNameFalseFocuswatcher() {
        // Clearing the username always re-runs checkchange, which disables the button.
        isusernameture = false;
        checkchange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        StatusBarCompat.setStatusBarColor(LoginActivity.this, Color.parseColor("#3988fe"), true);

        // init binds the views and may pre-fill both fields from prefs before initlisteners
        // attaches the watchers. The restore therefore sets the flags through the focus-change
        // helpers rather than through the watchers.
        init();
        initlisteners();

        // sdkInit must run first: it builds mTokenResultListener and the PhoneNumberAuthHelper
        // that BaseUIConfig.init receives on the next line. The auth info is read from prefs key
        // ONECELOGINKETY and falls back to the inline default.
        sdkInit((String) SPUtils.get(this, "ONECELOGINKETY", "B1c7tLRTAIYu+JHCvkmIaGn5jmVwufTFJXfROjw4Rjw/QGLc9C7E/RyHXTczuOVx1R4TsSH+9ENF4jtjDe40YfnjmZlmIOtlOYrg5W1LBf9jaHYPYTob3LMEdN+6HmLIOwhYoOrOvj2Vdo/IdRd7YKxtjwqmki0r6VhS8n/pjl8AkkKAYPHNAdtVMCcBqV01EPMJEHINzDaw0jrz9AoFH1E5N+ihFmxFbeCTaUq6h0suYtBgRkC2P4defIL/1ks76oRn91c0gn6EnbGPL18G6+OTgcA4UKo3+STAb6QPOyDkmxjrHvdvLe=="));
        mUIConfig = BaseUIConfig.init(2, this, mPhoneNumberAuthHelper);
        // Starts the one-key flow immediately; its outcome arrives in mTokenResultListener.
        oneKeyLogin();
    }

    private void init() {
        //绑定布局文件控件对象
        usernameEdit = (EditText) findViewById(R.id.login_phone);
        passwordEdit = (EditText) findViewById(R.id.login_pssword);
        passwordToggleImage = (ImageView) findViewById(R.id.login_imgedisplay);
        rememberPasswordImage = (ImageView) findViewById(2131296938);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgotPasswordButton = (Button) findViewById(R.id.login_btn_regotpwd);
        backLayout = (RelativeLayout) findViewById(R.id.iv_title_left);
        smsLoginText = (TextView) findViewById(R.id.login_btn_sms);
        usernameRowLayout = (RelativeLayout) findViewById(R.id.lin1);
        passwordRowLayout = (RelativeLayout) findViewById(R.id.lin2);
        rememberPasswordLayout = (RelativeLayout) findViewById(R.id.rempassword);
        passwordToggleLayout = (RelativeLayout) findViewById(R.id.re_imgedisplay);
        qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
        weiboLayout = (RelativeLayout) findViewById(R.id.rl_weibo);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        registerLayout=(RelativeLayout) findViewById(R.id.re_register);

        titleLeftText = (TextView) findViewById(R.id.iv_title_name);
        titleRightText = (TextView) findViewById(R.id.title_right);

        //绑定标题
        titleLeftText.setText("登录");
        titleRightText.setText("注册");

        // One listener instance is shared by every clickable view below and routes clicks to
        // onMultiClick on this activity.
        clickListener = new NoDoubleClickListener(this);
        //绑定按钮点击事件
        forgotPasswordButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        rememberPasswordLayout.setOnClickListener(clickListener);
        passwordToggleLayout.setOnClickListener(clickListener);
        weixinLayout.setOnClickListener(clickListener);
        weiboLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        registerLayout.setOnClickListener(clickListener);
        smsLoginText.setOnClickListener(clickListener);

        //获取手机类型
        phoneType = (String) SPUtils.get(LoginActivity.this, "PHONETYPE", "");

        // Resets the show-password flag, so the password starts masked and the first toggle click
        // shows it.
        SPUtils.put(LoginActivity.this, "PWDDISAPLY", false);

        //登陆按钮默认不可用
        loginButton.setBackgroundResource(R.drawable.btn_blue1_shape);
        loginButton.setClickable(false);

        // Asks for READ_PHONE_STATE; permissionsResultCallback receives the outcome.
        PermissionsUtils.getInstance().chekPermissions(this, permissions,
                permissionsResultCallback);

        //获取缓存中的用户名。如果缓存中有用户名，则用缓存中的用户名填充布局
        savedUserName = (String) SPUtils.get(LoginActivity.this, "USER_NAME", "");
        // A saved name fills the field with the cursor at its end. The watchers are not attached
        // yet, so UserNameFocusChange sets isusernameture instead.
        if (!TextUtils.isEmpty(savedUserName)) {
            usernameEdit.setText(savedUserName);
            usernameEdit.setSelection(savedUserName.length());
            //控制登录按钮可用性
            UserNameFocusChange();
        }

        //判断是否选中“记住密码”
        rememberPassword = (Boolean) SPUtils.get(LoginActivity.this, "ISGOUREMPASSWORD", true);
        // The remember flag defaults to true when ISGOUREMPASSWORD was never written. The saved
        // password is restored only in that case, and the check image follows the choice.
        if (rememberPassword){
            rememberPasswordImage.setBackgroundResource(R.mipmap.register_blue);
            //获取缓存中的密码。如果缓存中有密码，则用缓存中的密码填充密码编辑框。
            savedPassword = (String) SPUtils.get(LoginActivity.this, "PASSWORD", "");
            if (!TextUtils.isEmpty(savedPassword)) {
                passwordEdit.setText(savedPassword);
                passwordEdit.setSelection(savedPassword.length());
                //控制登录按钮可用性
                PasswordFocusChange();
            }
        }else {
            rememberPasswordImage.setBackgroundResource(R.mipmap.register_gray);
        }
        MobSDK.init(this);//初始化MobSDK,用于第三方登录
    }

    //添加文本改变监听
    private void initlisteners() {
        // Attached after init's pre-fill, so the restored text does not fire the watchers. Both
        // fields also report focus changes to onFocusChange.
        passwordEdit.addTextChangedListener(passwordwatcher);
        usernameEdit.addTextChangedListener(namewatcher);
        usernameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
    }

    private void Loginmethod(final String nvc) {
        // Final step of every token path. Each caller passes the trimmed username text as nvc, and
        // it becomes loginCode. The sorted map holds the form fields that RequestPostUrl posts to
        // /customer/login under UrlConfig.baseROOT.
        TreeMap<String, Object> pwd_map = new TreeMap<String, Object>();
        // Only the password path adds loginCode and loginType. For wechat, weibo, qq or oneLogin
        // the map stays empty.
        if (loginTypeName.equals("PHONE") || loginTypeName.equals("EMAIL") || loginTypeName.equals("USERNAME")) {
            pwd_map.put("loginCode", nvc);
            pwd_map.put("loginType", loginTypeCode);
        }

        RequestPostUrl(LoginActivity.this, UrlConfig.baseROOT, pwd_map, "/customer/login",
                new CallBack() {
                    @Override
                    public void onSuccess(String result) {

                        JSONObject result_JSONobj = JSON.parseObject(result);

                        // Code 0001 is success: the model object supplies the user id, bkeyNo,
                        // profile fields and flags saved below, before Main2Activity opens.
                        if ("0001".equals(result_JSONobj.getString("code"))) {// 登陆验证成功
                            JSONObject Model_JSONobj = JSON.parseObject(result_JSONobj.getString("model"));
                            //模型对象获取数据
                            if (!TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                                SPUtils.put(LoginActivity.this, "USER_NAME", usernameEdit.getText().toString().trim());    //用户登录名
                            }
                            SPUtils.put(LoginActivity.this, "customerId", Model_JSONobj.getString("userId"));//用户id

                            SPUtils.put(LoginActivity.this, "BKEYNO", Model_JSONobj.getString("bkeyNo"));//BKEYNO

                            if (rememberPassword && !TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                                SPUtils.put(LoginActivity.this, "PASSWORD", passwordEdit.getText().toString().trim());    //用户登录密码
                            }
                            // Each optional profile field falls back to an empty string when the
                            // model lacks it or has it empty.
                            SPUtils.put(LoginActivity.this, "randNo", (!TextUtils.isEmpty(Model_JSONobj.getString("randNo"))) ? Model_JSONobj.getString("randNo") : "");

                            SPUtils.put(LoginActivity.this, "USERNEWNAME", (!TextUtils.isEmpty(Model_JSONobj.getString("userName"))) ? Model_JSONobj.getString("userName") : "");//用户姓名

                            SPUtils.put(LoginActivity.this, "identityId", (!TextUtils.isEmpty(Model_JSONobj.getString("identityId"))) ? Model_JSONobj.getString("identityId") : "");//身份证号

                            // redPackets is written only when present. "0" stores false and any
                            // other value, such as "3", stores true. When it is absent, the
                            // earlier stored value stays.
                            if (!TextUtils.isEmpty(Model_JSONobj.getString("redPackets"))) {    //是否有红包
                                SPUtils.put(LoginActivity.this, "ISTUREREMOVEREDEVENLPOES", (Model_JSONobj.getString("redPackets").equals("0")) ? false : true);
                            }

                            SPUtils.put(LoginActivity.this, "REAL_NAME", (!TextUtils.isEmpty(Model_JSONobj.getString("realName"))) ? Model_JSONobj.getString("realName") : "");//用户真实姓名

                            SPUtils.put(LoginActivity.this, "isLogin", true);//是否登录

                            SPUtils.put(LoginActivity.this, "ISEXITLOGIN", true);//是否退出登录

                            // An appStatus of "0" marks the account as not verified and any other
                            // value marks it verified. When appStatus is absent, it is stored as
                            // "0" and ISAUTHENEVIDENCE as false.
                            if (!TextUtils.isEmpty(Model_JSONobj.getString("appStatus"))) {
                                SPUtils.put(LoginActivity.this, "appStatus", Model_JSONobj.getString("appStatus"));
                                SPUtils.put(LoginActivity.this, "ISAUTHENEVIDENCE", Model_JSONobj.getString("appStatus").equals("0") ? false : true);//是否认证过
                            } else {
                                SPUtils.put(LoginActivity.this, "appStatus", "0");
                                SPUtils.put(LoginActivity.this, "ISAUTHENEVIDENCE", false);
                            }

                            // The dialog is dismissed before navigating, and finish removes this
                            // screen from the back stack once Main2Activity starts.
                            dismissWaitwoTwoDialog();
                            SPUtils.put(LoginActivity.this, "Unmandatoryupdates", "2");
                            Main2Activity.startNewActivity(LoginActivity.this);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            finish();
                            // The analytics event reads customerId back from prefs, so it carries
                            // the userId saved above.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("customerId", (String) SPUtils.get(LoginActivity.this, "customerId", ""));
                            MobclickAgent.onEvent(MyApplication.getContext(),"mine_login",map);
                        } else if ("0006".equals(result_JSONobj.getString("code"))) {    //第三方登录成功，绑定手机号

                            // Code 0006 requires a phone binding. BindPhoneActivity receives the
                            // numeric loginType and the username under the key usernme as spelled,
                            // and this screen finishes.
                            dismissWaitwoTwoDialog();

                            //登录类型是哪种第三方的登录
                            Intent bindIntent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                            bindIntent.putExtra("loginType", loginTypeCode);
                            bindIntent.putExtra("usernme", nvc);
                            startActivity(bindIntent);
                            finish();
                            // This branch saves no customerId, so the event carries whatever prefs
                            // already held.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("customerId", (String) SPUtils.get(LoginActivity.this, "customerId", ""));
                            MobclickAgent.onEvent(MyApplication.getContext(),"mine_login",map);
                        } else {    //登陆验证失败

                            dismissWaitwoTwoDialog();

                            // Failure handling: 0004 shows a frozen-account message, any other
                            // non-empty code shows the server message, and an empty or missing
                            // code falls back to a wrong-password message.
                            if (!TextUtils.isEmpty(result_JSONobj.getString("code"))) {
                                if (result_JSONobj.getString("code").equals("0004")) {
                                    ToastUtil.ShowDialog(LoginActivity.this, "该帐号已被冻结,请联系客服！");
                                } else {
                                    ToastUtil.ShowDialog(LoginActivity.this, result_JSONobj.getString("message"));
                                }
                            } else {
                                ToastUtil.ShowDialog(LoginActivity.this, "密码错误,请重新输入！");
                            }
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        // Transport failure: the dialog is dismissed and a generic network message
                        // is shown, with no prefs changed.
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(LoginActivity.this, "网络异常,请稍后重试!");
                    }
                });


    }

    @Override
    public boolean handleMessage(Message msg) {
        // Re-runs the whole of init, including view binding, the permission check and the pref
        // restore, and returns false.
        init();
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus only re-evaluates the button. Losing focus validates the trimmed text and
        // shows a dialog when it is empty, so leaving a blank field warns at once.
        switch (v.getId()) {
            case R.id.login_phone:
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    checkchange();
                } else {

                    // 此处为失去焦点时的处理内容
                    UserNameFocusChange();
                }
                break;
            case R.id.login_pssword:
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    checkchange();
                } else {
                    // 此处为失去焦点时的处理内容
                    PasswordFocusChange();
                }
                break;
            default:
                break;
        }
    }

    private void PasswordFocusChange() {
        // Trimmed check: a password of only spaces counts as empty here and clears ispasswordture,
        // even though the watcher had set it true.
        if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            ToastUtil.ShowDialog(LoginActivity.this, "密码不能为空,请重新输入！");
            PasswordFalseFocuswatcher();
        } else {
            PasswordTrueFocuswatcher();
        }
    }

    private void UserNameFocusChange() {
        // Same trimmed check for the username; a blank name shows its dialog and clears
        // isusernameture.
        if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
            ToastUtil.ShowDialog(LoginActivity.this, "用户名不能为空");
            UserNameFalseFocuswatcher();
        } else {
            UserNameTrueFocuswatcher();
        }
    }


    // 权限检测回调监听
    PermissionsUtils.IPermissionsResult permissionsResultCallback = new PermissionsUtils.IPermissionsResult() {
        // Runs when READ_PHONE_STATE is granted and stores the IMEI from Tools.getIMEI.
        public void passPermissons() {
            imei = Tools.getIMEI(LoginActivity.this);
        }

        public void forbitPermissons() {
            ToastUtil.ShowDialog(LoginActivity.this, "获取权限失败!");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionsUtils, which made the request in init.
        PermissionsUtils.getInstance().onRequestPermissionsResult(LoginActivity.this,
                requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sends the user to Main2Activity, instead of only closing
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backmethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backmethod() {
        // Shared by the hardware back key and the title back button: starts Main2Activity through
        // its static helper, then finishes.
        Main2Activity.startActivity(LoginActivity.this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When GETTSAERRORMEAGE is true, the text under GETTSAERRORMEAGESTRING is shown once as a
        // long toast. Both keys are then cleared, so later resumes stay silent.
        if ((Boolean) SPUtils.get(LoginActivity.this, "GETTSAERRORMEAGE", false)) {
            ToastUtil.makeLongText(LoginActivity.this, (String) SPUtils.get(LoginActivity.this, "GETTSAERRORMEAGESTRING", ""));
            SPUtils.put(LoginActivity.this, "GETTSAERRORMEAGE", false);
            SPUtils.put(LoginActivity.this, "GETTSAERRORMEAGESTRING", "");
        }
        // Forwards the resume to the one-key UI config created in onCreate.
        mUIConfig.onResume();
    }

    @Override
    public void onMultiClick(View v) {
        // Each view registered in init arrives here by id; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.iv_title_left:
                backmethod();
                break;

            case R.id.login_btn_regotpwd:
                startActivity(new Intent(LoginActivity.this,
                        ForgotpasswordActivity.class));
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_register_forgetPwd");
                break;

            case R.id.re_imgedisplay:
                // The show/hide state lives in pref PWDDISAPLY rather than in a field. True means
                // shown, so a click masks the text again; false switches to plain text.
                if ((Boolean) SPUtils.get(LoginActivity.this, "PWDDISAPLY", false)) {
                    passwordToggleImage.setBackgroundResource(R.mipmap.login_nodisplay);
                    // 隐藏密码
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    SPUtils.put(LoginActivity.this, "PWDDISAPLY", false);
                } else {
                    passwordToggleImage.setBackgroundResource(R.mipmap.login_display);
                    // 显示密码
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    SPUtils.put(LoginActivity.this, "PWDDISAPLY", true);
                }
                // Puts the cursor after the last character once the transformation changes, e.g.
                // at position 8 for an 8-character password.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;

            case R.id.login_btn:
                // Checks connectivity first, then that the untrimmed password is non-empty. The
                // actual request waits for the slider screen's result in onActivityResult.
                if (NetWorkUtil.isNetworkConnected(this)) {
                    if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {  // 密码不为空
                        //滑动图片验证码
                        Intent sliderVerification_intent = new Intent(LoginActivity.this, SliderVerificationWebView.class);
                        // The type extra is the login_type string resource; the slider screen
                        // returns its token in the slider_verification extra.
                        sliderVerification_intent.putExtra("type", getResources().getString(R.string.login_type));
                        startActivityForResult(sliderVerification_intent, REQUEST_SLIDERVERIFICATION);

                    } else {
                        ToastUtil.makeLongText(LoginActivity.this, "密码不能为空,请重新输入！");
                    }
                } else {
                    ToastUtil.ShowDialog(LoginActivity.this, "当前网络不可用,请联网后重新操作!");
                }
                break;

            case R.id.rl_weixin:
                // For each platform, a missing client app ends with a toast. Otherwise an existing
                // authorization is removed so a new one is requested, loginTypeName is set for
                // thirdLoginMethod, this activity becomes the listener, and showUser starts the
                // authorization.
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);//微信
                if (!wechat.isClientValid()) {
                    String toastString = "您没有安装微信客户端!";
                    ToastUtil.makeShortText(LoginActivity.this, toastString);
                    // return leaves onMultiClick directly, with the same effect as break here.
                    return;
                } else {
                    if (wechat.isAuthValid()) {
                        wechat.removeAccount(true);
                    }
                    loginTypeName = "wechat";
                    wechat.SSOSetting(false);
                    //shareSDK方法
                    wechat.setPlatformActionListener(this);//设置分享事件回调
                    //shareSDK方法
                    wechat.showUser(null);//执行登录功能
                }
                break;

            case R.id.rl_weibo:
                // Same sequence as WeChat, with loginTypeName set to weibo.
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);//新浪微博
                if (!sinaWeibo.isClientValid()) {
                    String toastString = "您没有安装新浪客户端!";
                    ToastUtil.makeShortText(LoginActivity.this, toastString);
                    return;
                } else {
                    if (sinaWeibo.isAuthValid()) {
                        sinaWeibo.removeAccount(true);
                    }
                    loginTypeName = "weibo";
                    sinaWeibo.SSOSetting(false);
                    //shareSDK方法
                    sinaWeibo.setPlatformActionListener(this);//设置分享事件回调
                    //shareSDK方法
                    sinaWeibo.showUser(null);//执行登录功能
                }
                break;

            case R.id.rl_qq:
                // Same sequence again, with loginTypeName set to qq.
                Platform qq = ShareSDK.getPlatform(QQ.NAME);//QQ
                if (!qq.isClientValid()) {
                    String toastString = "您没有安装QQ客户端!";
                    ToastUtil.makeShortText(LoginActivity.this, toastString);
                    return;
                } else {
                    if (qq.isAuthValid()) {
                        qq.removeAccount(true);
                    }
                    loginTypeName = "qq";
                    qq.SSOSetting(false);
                    //shareSDK方法
                    qq.setPlatformActionListener(this);//设置分享事件回调
                    //shareSDK方法
                    qq.showUser(null);//执行登录功能
                }
                break;

            case R.id.login_btn_sms:
                // Opens the SMS-code login screen without finishing this one.
                SmsCodeLoginActivity.startActivity(LoginActivity.this);
                break;

            case R.id.re_register:
                //转到注册界面
                startActivity(new Intent(LoginActivity.this,
                        RegisterActivity.class));
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_register");
                break;

            case R.id.rempassword:
                // Toggles remember password and persists the choice to ISGOUREMPASSWORD, which
                // init reads on the next build. Turning it off leaves any stored PASSWORD in
                // place.
                if (rememberPassword==true){
                    rememberPasswordImage.setBackgroundResource(R.mipmap.register_gray);
                    rememberPassword=false;
                    SPUtils.put(LoginActivity.this, "ISGOUREMPASSWORD", false);
                }else {
                    rememberPasswordImage.setBackgroundResource(R.mipmap.register_blue);
                    rememberPassword=true;
                    SPUtils.put(LoginActivity.this, "ISGOUREMPASSWORD", true);
                }
                break;

        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The authorized platform is wrapped in a Message and delivered to a handler on the main
        // looper, so the wait dialog and the request start on the main thread. The int and map
        // arguments are not used.
        Message msg = new Message();
        msg.what=0;
        msg.obj=platform;
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                showWaitTDialog("登录中", LoginActivity.this);
                thirdLoginMethod((Platform) msg.obj);
                return false;
            }
        }).sendMessage(msg);
    }

    private void thirdLoginMethod(final Platform platform) {
        // Trades the platform's user id and token, from platform.getDb(), for a uniqueId and
        // thirdCode. The URL ends with loginTypeName, e.g. .../callback/qq after a QQ
        // authorization.
        OkGo.<String>post(RestManager.sharedInstance()
                .newCenterBaseUrl() +  "api/third/mobile/callback/" + loginTypeName)
                .tag(this)
                .params("platformType", loginTypeName)
                .params("openId", platform.getDb().getUserId())
                .params("thirdToken", platform.getDb().getToken())
                .params("clientId", "954210")
                .headers("mobile-device-id", Tools.getIMEI(LoginActivity.this))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", response.body() + response.code());

                        // Only HTTP 200 is read as a bind result. isBind true continues to
                        // thirdLogin with uniqueId and thirdCode; false opens BindPhoneActivity
                        // with both values and finishes this screen.
                        if(response.code() == 200){
                            JSONObject result_JSONobj =JSON.parseObject(response.body());


                            if (result_JSONobj.getBoolean("isBind")){

                                thirdLogin(result_JSONobj.getString("uniqueId"),  result_JSONobj.getString("thirdCode"));

                            } else {

                                dismissWaitwoTwoDialog();
                                //跳转到手机绑定界面
                                Intent bindIntent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                                bindIntent.putExtra("uniqueId", result_JSONobj.getString("uniqueId"));
                                bindIntent.putExtra("thirdCode", result_JSONobj.getString("thirdCode"));
                                startActivity(bindIntent);
                                finish();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("customerId", (String) SPUtils.get(LoginActivity.this, "customerId", ""));
                                MobclickAgent.onEvent(MyApplication.getContext(),"mine_login",map);
                            }
                        } else {
                            // Any other status shows the body's message, or the network message
                            // when the body has none.
                            dismissWaitwoTwoDialog();

                            JSONObject result_JSONobj =JSON.parseObject(response.body());

                            if (!TextUtils.isEmpty(result_JSONobj.getString("message"))) {
                                ToastUtil.ShowDialog(LoginActivity.this, result_JSONobj.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(LoginActivity.this, "网络异常,请稍后重试!");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Transport failure ends the flow with the network message after
                        // dismissing the dialog.
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(LoginActivity.this, "网络异常,请稍后重试!");
                    }

                });
    }

    private void thirdLogin(String uniqueId, String thirdCode) {
        // Second step for a bound third-party account: trades uniqueId and thirdCode for an
        // access_token at api/third/login. It then continues with Loginmethod, like the password
        // path.
        OkGo.<String>post(RestManager.sharedInstance()
                .newCenterBaseUrl() +  "api/third/login")
                .tag(this)
                .params("uniqueId", uniqueId)
                .params("thirdCode", thirdCode)
                .headers("mobile-device-id", Tools.getIMEI(LoginActivity.this))
                .params("clientId", "954210")
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitwoTwoDialog();
                        // 响应体含access_token，只记录状态码
                        Log.e("返回正确结果", String.valueOf(response.code()));

                        JSONObject result_JSONobj =JSON.parseObject(response.body());

                        // A non-empty access_token is the only success signal. It is stored under
                        // access_token before Loginmethod runs, and loginTypeName still names the
                        // platform, so Loginmethod sends no loginCode.
                        if (!TextUtils.isEmpty(result_JSONobj.getString("access_token"))) {
                            SPUtils.put(LoginActivity.this, "access_token", result_JSONobj.getString("access_token"));
                            Loginmethod(usernameEdit.getText().toString().trim());
                        } else {
                            // Without a token, the server message is shown; an empty message falls
                            // back to the wrong-password text.
                            if (!TextUtils.isEmpty(result_JSONobj.getString("message"))) {
                                ToastUtil.ShowDialog(LoginActivity.this, result_JSONobj.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(LoginActivity.this, "密码错误,请重新输入！");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(LoginActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancel and error callbacks post their toast to the main looper, as onComplete does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.makeShortText(LoginActivity.this, "登录取消");
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.makeShortText(LoginActivity.this, "登录失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; any other result from the slider screen is ignored and no
        // dialog is shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SLIDERVERIFICATION: //滑动验证界面返回

                    // The slider token comes back in the slider_verification extra; an empty token
                    // shows a retry message instead of logging in.
                    String nvc = data.getStringExtra("slider_verification");
                    if (!TextUtils.isEmpty(nvc)){
                        // Tools.getTypeusername classifies the trimmed username. Its results "1",
                        // "0" and "2" map to loginTypeCode "1", "2" and "0", with the names PHONE,
                        // EMAIL and USERNAME, so a result of "0" later sends loginType 2. Any
                        // other result keeps the earlier values.
                        if (Tools.getTypeusername(usernameEdit.getText().toString().trim()).equals("1")){
                            loginTypeCode = "1";
                            loginTypeName = "PHONE";
                        } else if (Tools.getTypeusername(usernameEdit.getText().toString().trim()).equals("0")){
                            loginTypeCode = "2";
                            loginTypeName = "EMAIL";
                        } else if (Tools.getTypeusername(usernameEdit.getText().toString().trim()).equals("2")){
                            loginTypeCode = "0";
                            loginTypeName = "USERNAME";
                        }
                        // Shows the wait dialog, then loginMethod sends the slider token with the
                        // credentials.
                        showWaitTDialog("登录中", this);
                        loginMethod(nvc);
                    } else {
                        ToastUtil.makeLongText(LoginActivity.this, "登录失败，请重新登录");
                    }
                    break;
            }
        }
    }

    private void loginMethod(String nvc) {
        // First step of the password path. It posts the trimmed name and password, loginTypeName,
        // the slider token nvc, a clientId and the IMEI header to api/login. A returned
        // access_token is stored and passed on to Loginmethod.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/login")
                .tag(this)
                .params("loginName", usernameEdit.getText().toString().trim())
                .params("password", passwordEdit.getText().toString().trim())
                .params("loginType", loginTypeName)
                .params("nvc",nvc)
                .headers("mobile-device-id", Tools.getIMEI(LoginActivity.this))
                .params("clientId","954210")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(LoginActivity.this, "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is dismissed before Loginmethod starts its own request.
                        dismissWaitwoTwoDialog();
                        // 响应体含access_token，只记录状态码
                        Log.e("返回正确结果", String.valueOf(response.code()));

                        JSONObject result_JSONobj =JSON.parseObject(response.body());

                        // Same success rule as the other token exchanges: a non-empty
                        // access_token, whatever the status code.
                        if (!TextUtils.isEmpty(result_JSONobj.getString("access_token"))) {
                            SPUtils.put(LoginActivity.this, "access_token", result_JSONobj.getString("access_token"));
                            Loginmethod(usernameEdit.getText().toString().trim());
                        } else {
                            if (!TextUtils.isEmpty(result_JSONobj.getString("message"))) {
                                ToastUtil.ShowDialog(LoginActivity.this, result_JSONobj.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(LoginActivity.this, "密码错误,请重新输入！");
                            }
                        }
                    }
                });
    }

    /**
     * 一键登录
     **/
    private void oneKeyLogin() {
        // Fetches the helper again with the listener from sdkInit, configures the auth page
        // through mUIConfig, then requests a login token with a timeout value of 5000.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        mUIConfig.configAuthPage();
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
    }


    /**
     * 初始化一键登录SDK
     * @param authInfo 授权信息
     **/
    public void sdkInit(String authInfo) {
        // Token callbacks. 600001 is only logged as the auth page opening. 600000 carries the
        // token: loginTypeName becomes oneLogin, getResultWithToken exchanges it, and the listener
        // is detached so later callbacks are not handled. After building this listener, sdkInit
        // creates the helper, enables SDK logging and sets the auth info.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i("TAG", "获取token成功");
                        showWaitTDialog("登录中", LoginActivity.this);
                        loginTypeName = "oneLogin";
                        getResultWithToken(tokenRet.getToken());
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // Any failure detaches the listener, and failure code 700000 also finishes this
                // screen.
                Log.e("TAG", "获取token失败：" + s);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("700000".equals(tokenRet.getCode())) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };


        // 获取授权认证管理实例
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        //sdk debug调试日志
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        //设置Sdk配置信息
        mPhoneNumberAuthHelper.setAuthSDKInfo(authInfo);
    }

    public void getResultWithToken(final String cucmcToken) {

        // Closes the auth page first, then sends the token as accessCode in a GET to
        // api/oneKey/login.
        mPhoneNumberAuthHelper.quitLoginPage();
        OkGo.<String>get(RestManager.sharedInstance().newCenterBaseUrl() + "api/oneKey/login")
                .tag(this)
                .params("accessCode", cucmcToken)
                .params("clientId","954210")
                .headers("mobile-device-id", Tools.getIMEI(LoginActivity.this))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(LoginActivity.this, "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // 响应体含access_token，只记录状态码
                        Log.e("返回正确结果", "" + response.code());
                        dismissWaitwoTwoDialog();

                        JSONObject result_JSONobj =JSON.parseObject(response.body());

                        // With loginTypeName set to oneLogin, Loginmethod sends no loginCode, so
                        // an empty username field does not change its request.
                        if (!TextUtils.isEmpty(result_JSONobj.getString("access_token"))) {
                            SPUtils.put(LoginActivity.this, "access_token", result_JSONobj.getString("access_token"));
                            Loginmethod(usernameEdit.getText().toString().trim());
                        } else {
                            // Without a token, the server message is shown, or the wrong-password
                            // text when the message is empty.
                            if (!TextUtils.isEmpty(result_JSONobj.getString("message"))) {
                                ToastUtil.ShowDialog(LoginActivity.this, result_JSONobj.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(LoginActivity.this, "密码错误,请重新输入！");
                            }
                        }
                    }
                });
    }
}
