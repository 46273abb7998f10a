/*
 * Drives the login screen: on open it starts a one-tap carrier login through PhoneNumberAuthHelper
 * and also offers manual phone/email entry and three ShareSDK social logins. Every path ends by
 * getting an access_token from the auth server and storing it with SPUtils. Loginmethod then
 * fetches the customer profile, stores its fields as preferences and opens Main2Activity. One-tap
 * login runs sdkInit, then getResultWithToken. Manual entry runs the slider-check activity, then
 * onActivityResult, then SendCode. Social login runs showUser, then onComplete, then
 * thirdLoginMethod, then thirdLogin or BindPhoneActivity. The shared field platformType records
 * which route is active.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class OnceLoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener, NoDoubleClick {
    TextView userLoginBtn, registerBtn;
    RelativeLayout closeBtn,agreeLayout;
    Button loginBtn, weiboBtn, weixinBtn, qqBtn;
    ClearEditText phoneEdit;
    TextView agreementText;
    NoDoubleClickListener clickListener;
    ImageView agreeIcon;
    /**
     * Loaded in initdata from preferences, falling back to built-in defaults; used only by the
     * login-button check in onMultiClick.
     */
    String phoneRegex;
    String emailRegex;
    /**
     * Set in SendCode to "PHONE" or "EMAIL" and forwarded to both the send-code request and the
     * verification-code screen.
     */
    String sendMessageType;
    /**
     * Holds "oneLogin", "qq", "wechat" or "weibo"; thirdLoginMethod puts it in both the callback
     * URL path and a form parameter, so it must be set before showUser is called.
     */
    String platformType;
    String sendType;
    /**
     * Request code for the slider-verification activity; onActivityResult acts only on results
     * carrying this value.
     */
    int sliderRequestCode = 1100;
    /**
     * Agreement checkbox state; starts false with the gray icon, and both login-button branches
     * refuse to continue until it is true.
     */
    boolean agreed = false;

    /**
     * Built in sdkInit and handed to every PhoneNumberAuthHelper.getInstance call, so sdkInit must
     * run before oneKeyLogin.
     */
    private TokenResultListener mTokenResultListener;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private BaseUIConfig mUIConfig;


    /**
     * Order matters here: initdata binds the views, sdkInit creates the listener and helper,
     * BaseUIConfig.init receives that helper, and oneKeyLogin then needs both mUIConfig and the
     * listener to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        initdata();
        sdkInit((String) SPUtils.get(this, "ONECELOGINKETY", "YOUR_AUTH_SDK_SECRET"));
        mUIConfig = BaseUIConfig.init(2, this, mPhoneNumberAuthHelper);

        oneKeyLogin();
    }

    /**
     * Used by both the close button and the hardware back key, so leaving this screen always lands
     * on Main2Activity instead of the previous activity.
     */
    private void backmethod() {
        Main2Activity.startActivity(this);
        finish();
    }

    /**
     * Makes the two agreement titles in the consent sentence tappable. Each one opens
     * MyWebViewActivity with its agreement URL, or shows a no-network dialog when offline.
     */
    private void initbuleTextSpan() {
        SpannableStringBuilder spannableStr
                = new SpannableStringBuilder("我已阅读并接受 《用户注册与使用协议》《隐私保护协议》");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (NetWorkUtil.isNetworkConnected(OnceLoginActivity.this)) {
                    Intent intent = new Intent(OnceLoginActivity.this, MyWebViewActivity.class);
                    intent.putExtra("name", "用户注册与使用协议");
                    intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/registration");
                    startActivity(intent);
                } else {
                    ToastUtil.ShowDialog(OnceLoginActivity.this, "当前网络不可用,请联网后重新操作!");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the link text free of the default ClickableSpan underline; the colour is
                // applied separately below.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (NetWorkUtil.isNetworkConnected(OnceLoginActivity.this)) {
                    Intent intent = new Intent(OnceLoginActivity.this, MyWebViewActivity.class);
                    intent.putExtra("name", "隐私保护协议");
                    intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy");
                    startActivity(intent);
                } else {
                    ToastUtil.ShowDialog(OnceLoginActivity.this, "当前网络不可用,请联网后重新操作!");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Offsets index the literal above: positions 0 to 7 are the leading seven characters plus
        // a space, [8,19) covers the 11 characters of the first bracketed title, and [19,27)
        // covers the 8 characters of the second, ending at the string length 27; editing the
        // sentence means recomputing these.
        spannableStr.setSpan(clickableSpan, 8, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(clickableSpan1, 19, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both titles are tinted with colorPrimary over the same ranges as their click spans.
        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                8, 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                19, 27,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // the agreements could not be opened.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableStr);
    }

    /**
     * Binds views, routes all button clicks through one NoDoubleClickListener that calls back into
     * onMultiClick, loads the account patterns, sets up the agreement text and the input watcher,
     * initialises MobSDK and wires the agreement toggle. It also runs again from handleMessage.
     */
    private void initdata() {
        closeBtn = findViewById(R.id.close_btn);
        loginBtn = findViewById(R.id.activity_login_btn);
        userLoginBtn = findViewById(R.id.login_btn_user);
        registerBtn = findViewById(R.id.login_btn_register);
        weiboBtn = findViewById(R.id.btn_weibo);
        weixinBtn = findViewById(R.id.btn_weixin);
        qqBtn = findViewById(R.id.btn_qq);
        phoneEdit = findViewById(R.id.ed_num);
        agreementText = findViewById(R.id.tv_text);
        agreeLayout=findViewById(R.id.agree_btn);
        agreeIcon=findViewById(R.id.icon_agree);

        clickListener= new NoDoubleClickListener(this);

        userLoginBtn.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        registerBtn.setOnClickListener(clickListener);
        loginBtn.setOnClickListener(clickListener);
        weixinBtn.setOnClickListener(clickListener);
        weiboBtn.setOnClickListener(clickListener);
        qqBtn.setOnClickListener(clickListener);

        agreeIcon.setBackgroundResource(R.mipmap.register_gray);

        // The default phone pattern accepts exactly 11 digits whose first digit is 1; a stored
        // PHONETYPE or EMIALTYPE preference replaces the default.
        phoneRegex = (String) SPUtils.get(this, "PHONETYPE", "^(1)\\d{10}$");
        emailRegex = (String) SPUtils.get(this, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");


        initbuleTextSpan();
        phoneEdit.addTextChangedListener(phonewatcher);

        // MobSDK is initialised here, before any of the social-login buttons can be tapped.
        MobSDK.init(this);

        // Each tap flips agreed and swaps the icon between gray and blue, keeping the icon in step
        // with the flag.
        agreeLayout.setOnClickListener(view -> {
            if (agreed) {
                agreeIcon.setBackgroundResource(R.mipmap.register_gray);
                agreed = false;
            } else {
                agreeIcon.setBackgroundResource(R.mipmap.register_blue);
                agreed = true;
            }
        });
    }

    /**
     * Keeps the login button's enabled state and background in step with whether the input field
     * holds anything.
     */
    private TextWatcher phonewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The check uses the text left after Tools.Deletespace, so input made only of what
            // that helper removes keeps the button disabled; for example an empty field leaves
            // length 0 and the disabled shape.
            if (Tools.Deletespace(phoneEdit.getText().toString()).length() > 0) {
                loginBtn.setEnabled(true);
                loginBtn.setBackgroundResource(R.drawable.btn_blue_pressed_shape);

            } else {
                loginBtn.setEnabled(false);
                loginBtn.setBackgroundResource(R.drawable.btn_blue1_shape);
            }

        }
    };

    /**
     * 一键登录
     */
    private void oneKeyLogin() {
        // Fetches the helper with the listener built in sdkInit; configAuthPage then styles the
        // carrier page before getLoginToken opens it with 5000 passed as the timeout.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        mUIConfig.configAuthPage();

        //成功唤起一键登录页面
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
    }


    /**
     * 三方登录
     */
    private void thirdLogin(String openId, String thirdCode) {
        // Exchanges a bound social account's uniqueId and thirdCode for an access_token. A
        // non-empty token is stored and Loginmethod continues the login. Otherwise the server
        // message, or a generic network message, is shown.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/third/login")//
                .tag(this)//
                .params("uniqueId", openId)//
                .params("thirdCode", thirdCode)//
                .headers("mobile-device-id", Tools.getIMEI(this))
                .params("clientId", "954210")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The wait dialog opened in onComplete is closed here on both success and
                        // error, since thirdLoginMethod leaves it open when it chains into this
                        // request.
                        dismissWaitwoTwoDialog();
                        Log.e("返回正确结果", String.valueOf(response.code()));
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (!TextUtils.isEmpty(jsonObject.getString("access_token"))) {
                            SPUtils.put(OnceLoginActivity.this, "access_token", jsonObject.getString("access_token"));
                            Loginmethod();
                        } else {
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, jsonObject.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    /**
     * 三方登录绑定
     */
    private void thirdLoginMethod(Platform platForm) {
        // Sends the authorised platform's user id and token from its local database to the server.
        // The server answers whether that social account is already bound to a phone.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/third/mobile/callback/" + platformType)//
                .tag(this)//
                .params("platformType", platformType)//
                .params("openId", platForm.getDb().getUserId())//
                .params("thirdToken", platForm.getDb().getToken())//
                .params("clientId", "954210")
                .headers("mobile-device-id", Tools.getIMEI(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", response.body() + response.code());
                        // Only HTTP 200 is treated as a bind answer; any other code shows the
                        // body's message or a generic network error.
                        if (response.code() == 200) {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // A bound account goes straight on to thirdLogin with the identifiers
                            // the server returned, and the wait dialog stays up for that second
                            // request.
                            if (jsonObject.getBoolean("isBind")) {
                                thirdLogin(jsonObject.getString("uniqueId"), jsonObject.getString("thirdCode"));
                            } else {
                                // An unbound account is handed to BindPhoneActivity with uniqueId
                                // and thirdCode, and this screen finishes, so that flow's result
                                // does not come back here.
                                dismissWaitwoTwoDialog();
                                Intent intent = new Intent(OnceLoginActivity.this, BindPhoneActivity.class);
                                intent.putExtra("uniqueId", jsonObject.getString("uniqueId"));
                                intent.putExtra("thirdCode", jsonObject.getString("thirdCode"));
                                startActivity(intent);
                                finish();
                                /**
                                 * 3 友盟用户账号登录
                                 */
                                Map<String, String> mapCustomerId = new HashMap<>();
                                // The analytics event reads customerId from preferences, which
                                // holds whatever an earlier login stored, or "" if none did.
                                mapCustomerId.put("customerId", (String) SPUtils.get(OnceLoginActivity.this, "customerId", ""));
                                MobclickAgent.onEvent(MyApplication.getContext(), "mine_login", mapCustomerId);
                            }
                        } else {
                            dismissWaitwoTwoDialog();
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, jsonObject.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    /**
     * 验证码发送
     */

    private void SendCode(String nvc) {
        // Picks the send channel from Tools.getTypeusername's answer on the trimmed,
        // space-stripped input: "1" gives PHONE and "0" gives EMAIL. Any other answer leaves
        // sendType unchanged, but onMultiClick only reaches the slider for "0" or "1".
        if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString().trim())).equals("1")) {
            sendType = "PHONE";
        } else if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString().trim())).equals("0")) {
            sendType = "EMAIL";
        }

        // RequestGetSendCodeUrl comes from BaseActivity; the slider token nvc is passed along so
        // the server can accept the request.
        RequestGetSendCodeUrl(this, Tools.Deletespace(phoneEdit.getText().toString().trim()), sendType, nvc, new BaseActivity.CallBack() {
            @Override
            public void onError(String error) {
                /**关闭loading*/
                dismissWaitDialog();
                ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String response) {
                /**关闭loading*/
                dismissWaitDialog();

                JSONObject jsonObject = JSON.parseObject(response);
                // A "200" code opens the code-entry screen with the stripped account, the channel
                // and the same nvc. This screen stays open underneath.
                if (jsonObject.getString("code").equals("200")) {
                    Intent intent = new Intent(OnceLoginActivity.this, LoginVerificationCodeActivity.class);
                    intent.putExtra("phone", Tools.Deletespace(phoneEdit.getText().toString()));
                    intent.putExtra("sendType", sendType);
                    intent.putExtra("nvc", nvc);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                        ToastUtil.ShowDialog(OnceLoginActivity.this, jsonObject.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(OnceLoginActivity.this, "发送验证码失败,请重新发送！");
                    }

                }

            }
        });

    }

    /**
     * 登陆成功，请求获取用户数据
     */
    private void Loginmethod() {
        // The profile request carries no explicit parameters; an empty TreeMap is passed to
        // BaseActivity.RequestPostUrl.
        TreeMap<String, Object> paramsBase = new TreeMap<>();

        // Called only after an access_token has been stored, by thirdLogin or getResultWithToken,
        // so the profile request runs after the token has been saved.
        RequestPostUrl(OnceLoginActivity.this, UrlConfig.baseROOT, paramsBase, "/customer/login", new BaseActivity.CallBack() {
            @Override
            public void onError(String error) {
                /**关闭loading*/
                dismissWaitwoTwoDialog();
                ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                // Only code "0001" counts as success. The nested "model" JSON is then parsed and
                // its fields stored, with empty strings standing in for empty optional fields.
                if ("0001".equals(jsonObject.getString("code"))) {
                    JSONObject jsonObject2 = JSON.parseObject(jsonObject.getString("model"));

                    SPUtils.put(OnceLoginActivity.this, "customerId", jsonObject2.getString("userId"));
                    SPUtils.put(OnceLoginActivity.this, "BKEYNO", jsonObject2.getString("bkeyNo"));
                    SPUtils.put(OnceLoginActivity.this, "randNo", !TextUtils.isEmpty(jsonObject2.getString("randNo")) ? jsonObject2.getString("randNo") : "");
                    SPUtils.put(OnceLoginActivity.this, "USERNEWNAME", !TextUtils.isEmpty(jsonObject2.getString("userName")) ? jsonObject2.getString("userName") : "");
                    SPUtils.put(OnceLoginActivity.this, "identityId", !TextUtils.isEmpty(jsonObject2.getString("identityId")) ? jsonObject2.getString("identityId") : "");

                    // redPackets "0" stores false and any other non-empty value stores true; when
                    // the field is empty the stored flag keeps its earlier value.
                    if (!TextUtils.isEmpty(jsonObject2.getString("redPackets"))) {
                        if (jsonObject2.getString("redPackets").equals("0")) {
                            SPUtils.put(OnceLoginActivity.this, "ISTUREREMOVEREDEVENLPOES", false);
                        } else {
                            SPUtils.put(OnceLoginActivity.this, "ISTUREREMOVEREDEVENLPOES", true);
                        }
                    }
                    SPUtils.put(OnceLoginActivity.this, "REAL_NAME", !TextUtils.isEmpty(jsonObject2.getString("realName")) ? jsonObject2.getString("realName") : "");
                    SPUtils.put(OnceLoginActivity.this, "isLogin", true);

                    //专门为判断登录退出是否登录使用
                    SPUtils.put(OnceLoginActivity.this, "ISEXITLOGIN", true);

                    // A non-empty appStatus is stored as is, with ISAUTHENEVIDENCE true unless it
                    // equals "0". An empty one stores "0" and false. For example, "2" stores "2"
                    // and true.
                    if (!TextUtils.isEmpty(jsonObject2.getString("appStatus"))) {
                        SPUtils.put(OnceLoginActivity.this, "appStatus", jsonObject2.getString("appStatus"));
                        if (!jsonObject2.getString("appStatus").equals("0")) {
                            SPUtils.put(OnceLoginActivity.this, "ISAUTHENEVIDENCE", true);
                        } else {
                            SPUtils.put(OnceLoginActivity.this, "ISAUTHENEVIDENCE", false);
                        }
                    } else {
                        SPUtils.put(OnceLoginActivity.this, "appStatus", "0");
                        SPUtils.put(OnceLoginActivity.this, "ISAUTHENEVIDENCE", false);
                    }

                    /**关闭loading*/
                    dismissWaitwoTwoDialog();

                    // The preferences are all written before Main2Activity starts and this screen
                    // finishes, so the next screen reads the new session.
                    SPUtils.put(OnceLoginActivity.this, "Unmandatoryupdates", "2");
                    Main2Activity.startNewActivity(OnceLoginActivity.this);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    finish();

                    /**
                     * 3 友盟用户账号登录
                     */
                    Map<String, String> mapCustomerId = new HashMap<>();
                    mapCustomerId.put("customerId", (String) SPUtils.get(OnceLoginActivity.this, "customerId", ""));
                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_login", mapCustomerId);
                } else {
                    /**关闭loading*/
                    dismissWaitwoTwoDialog();
                    // "0004" gets the fixed frozen-account message, any other non-empty code shows
                    // the server's message, and a missing code falls back to the network error.
                    if (!TextUtils.isEmpty(jsonObject.getString("code"))) {
                        if (!jsonObject.getString("code").equals("0004")) {
                            ToastUtil.ShowDialog(OnceLoginActivity.this, jsonObject.getString("message"));
                        } else {
                            ToastUtil.ShowDialog(OnceLoginActivity.this, "该帐号已被冻结,请联系客服！");
                        }
                    } else {
                        ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
                    }

                }
            }
        });
    }


    /**
     * 一键登录
     */
    // 最后一个参数需要传入从SDK申请到的secret
    public void sdkInit(String secret) {
        // Builds the one-tap listener. On success, code 600001 records that the auth page opened.
        // Code 600000 carries the token: it shows the wait dialog, marks the route as oneLogin,
        // exchanges the token and then detaches the listener.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // The DETECTONECLICKLOGIN flag is written only when the carrier page actually
                    // opened.
                    if ("600001".equals(tokenRet.getCode())) {// 唤起授权页成功
                        Log.i("TAG", "唤起授权页成功：" + s);
                        SPUtils.put(OnceLoginActivity.this,"DETECTONECLICKLOGIN",true);
                    }
                    if ("600000".equals(tokenRet.getCode())) {// 获取token成功
                        Log.i("TAG", "获取token成功");
                        showWaitTDialog("登录中", OnceLoginActivity.this);
                        platformType = "oneLogin";
                        getResultWithToken(tokenRet.getToken());
                        // Detaching after the token arrives keeps later SDK callbacks from
                        // starting a second exchange.
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {// 获取token失败
                Log.e("TAG", "获取token失败：" + s);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // 700000 means the user backed out of the carrier page, so the whole login
                    // activity closes as well. Any other failure leaves the manual form on screen.
                    if ("700000".equals(tokenRet.getCode())) {// 点击授权页返回，即点击运营商授权页左上角返回
                        OnceLoginActivity.this.finish();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The listener is detached on every failure, parse errors included, since it runs
                // after the try/catch.
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        // 初始化sdk
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        // Enables the SDK's own logging and registers the secret, which is read from the
        // ONECELOGINKETY preference in onCreate.
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secret);
    }

    /**
     * Closes the carrier page first, then trades the one-tap token for an access_token. A
     * non-empty token is stored and Loginmethod follows. Otherwise the server message or a generic
     * error is shown.
     */
    public void getResultWithToken(String token) {
        mPhoneNumberAuthHelper.quitLoginPage();
        OkGo.<String>get(RestManager.sharedInstance().newCenterBaseUrl() + "api/oneKey/login")//
                .tag(this)//
                .params("accessCode", token)//
                .params("clientId", "954210")
                .headers("mobile-device-id", Tools.getIMEI(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", String.valueOf(response.code()));
                        dismissWaitwoTwoDialog();
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (!TextUtils.isEmpty(jsonObject.getString("access_token"))) {
                            SPUtils.put(OnceLoginActivity.this, "access_token", jsonObject.getString("access_token"));
                            Loginmethod();
                        } else {
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, jsonObject.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitwoTwoDialog();
                        ToastUtil.ShowDialog(OnceLoginActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Rebinds the views and listeners through initdata. Returning false leaves the message
        // marked as not handled by this callback.
        initdata();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the slider screen continues. Its slider_verification extra
        // becomes the nvc that SendCode forwards.
        if (resultCode == RESULT_OK && requestCode == sliderRequestCode) {
            String nvc = data.getStringExtra("slider_verification");
            showWaitDialog(this, "发送中");
            SendCode(nvc);
        }
    }

    @Override
    public void onMultiClick(View v) {
        Intent intent;
        Platform plat;
        // Every registered button is dispatched here by view id; ids not listed fall through and
        // nothing happens.
        switch (v.getId()) {
            case R.id.login_btn_register:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.close_btn:
                backmethod();
                break;
            case R.id.activity_login_btn: //登录

                // Tools.getTypeusername sorts the input: "0" is checked against emailRegex and "1"
                // against phoneRegex. Both then need agreement and a network connection before the
                // slider screen opens for a result.
                if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString())).equals("0")) {
                    //判断是否为邮箱
                    if (Pattern.matches(emailRegex, Tools.Deletespace(phoneEdit.getText().toString()))) {
                        // The email branch checks the agreement only after the format passes, so a
                        // badly formed account gets the wrong-account message first.
                        if (agreed){
                            if (NetWorkUtil.isNetworkConnected(this)) {
                                sendMessageType=getResources().getString(R.string.send_message_type);
                                Intent intent1 = new Intent(OnceLoginActivity.this, SliderVerificationWebView.class);
                                intent1.putExtra("type", getResources().getString(R.string.send_message_type));
                                startActivityForResult(intent1, sliderRequestCode);
                            } else {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, "当前网络不可用,请联网后重新操作!");
                            }
                        }else {
                            ToastUtil.ShowDialog(OnceLoginActivity.this,"请阅读并勾选协议");
                        }

                    } else {
                        ToastUtil.ShowDialog(OnceLoginActivity.this, "请输入正确帐号!");
                    }
                } else if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString())).equals("1")) {
                    //判断是否为手机号
                    if (Tools.Deletespace(phoneEdit.getText().toString()).length() < 11 || !Pattern.matches(phoneRegex, Tools.Deletespace(phoneEdit.getText().toString()))) {
                        // Reached when the stripped input is shorter than 11 characters or fails
                        // phoneRegex. With the default pattern, 1 followed by ten digits passes
                        // and anything else lands here.
                        ToastUtil.ShowDialog(OnceLoginActivity.this, "请输入正确帐号!");
                    } else {
                        // sendMessageType is loaded from resources, and the same string goes to
                        // the slider screen as "type".
                        if (agreed){
                            if (NetWorkUtil.isNetworkConnected(this)) {
                                sendMessageType=getResources().getString(R.string.send_message_type);
                                Intent intent1 = new Intent(OnceLoginActivity.this, SliderVerificationWebView.class);
                                intent1.putExtra("type", getResources().getString(R.string.send_message_type));
                                startActivityForResult(intent1, sliderRequestCode);
                            } else {
                                ToastUtil.ShowDialog(OnceLoginActivity.this, "当前网络不可用,请联网后重新操作!");
                            }
                        }else {
                            ToastUtil.ShowDialog(OnceLoginActivity.this,"请阅读并勾选协议");
                        }

                    }
                } else {
                    // Any other classification from Tools.getTypeusername is treated as an invalid
                    // account.
                    ToastUtil.ShowDialog(OnceLoginActivity.this, "请输入正确帐号!");
                }

                break;
            case R.id.login_btn_user: //用户名登录
                intent = new Intent(this, UserLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_qq:
                // Each social button first checks that the platform's client is installed. It then
                // removes any stored authorisation so showUser always asks again, records
                // platformType and requests the user, with results arriving in onComplete, onError
                // or onCancel.
                plat = ShareSDK.getPlatform(QQ.NAME);
                if (!plat.isClientValid()) {
                    ToastUtil.ShowDialog(this, "您没有安装QQ客户端!");
                    return;
                } else {
                    if (plat.isAuthValid()) plat.removeAccount(true);
                }
                platformType = "qq";
                // SSOSetting(false) is passed before showUser on all three platforms.
                plat.SSOSetting(false);
                plat.setPlatformActionListener(this);
                plat.showUser(null);
                break;
            case R.id.btn_weixin:
                plat = ShareSDK.getPlatform(Wechat.NAME);
                if (!plat.isClientValid()) {
                    ToastUtil.ShowDialog(this, "您没有安装微信客户端!");
                    return;
                } else {
                    if (plat.isAuthValid()) plat.removeAccount(true);
                }
                platformType = "wechat";
                plat.SSOSetting(false);
                plat.setPlatformActionListener(this);
                plat.showUser(null);
                break;
            case R.id.btn_weibo:
                plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (!plat.isClientValid()) {
                    ToastUtil.ShowDialog(this, "您没有安装新浪客户端!");
                    return;
                } else {
                    if (plat.isAuthValid()) {
                        plat.removeAccount(true);
                    }
                }
                platformType = "weibo";
                plat.SSOSetting(false);
                plat.setPlatformActionListener(this);
                plat.showUser(null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mUIConfig is always set in onCreate, which the lifecycle runs before onResume.
        mUIConfig.onResume();
    }

    /**
     * Forwards the authorised Platform through a main-looper Handler. The wait dialog and the bind
     * request then start on the UI thread, whichever thread delivered the callback.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message message = new Message();
        message.what = 0;
        message.obj = platform;
        // This anonymous callback, not the activity's own handleMessage, consumes the message;
        // msg.obj carries the Platform to thirdLoginMethod.
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                showWaitTDialog("登录中", OnceLoginActivity.this);
                thirdLoginMethod((Platform) msg.obj);
                return false;
            }
        }).sendMessage(message);

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Failure and cancel are also posted to the main looper because they show UI dialogs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.ShowDialog(OnceLoginActivity.this, "登录失败");
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.ShowDialog(OnceLoginActivity.this, "登录取消");
            }
        });
    }

    /**
     * The back key is consumed here, so it goes through backmethod and opens Main2Activity instead
     * of returning to the previous screen; other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backmethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
