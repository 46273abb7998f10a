/*
 * Logs a user in with a six-digit code sent to a phone or email address. The account, the slider
 * token (nvc) and the send type come in with the intent, and a 60-second resend countdown starts
 * at once. When six characters are typed, three requests run in a chain: the code is checked, a
 * code login returns an access token, and a customer login returns the profile, which is written
 * to SPUtils before Main2Activity opens. A resend first gets a fresh nvc from
 * SliderVerificationWebView through onActivityResult, then calls SendCode. The wait dialog shown
 * before the chain is dismissed on each failure branch or just before navigating away.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import cn.ixsarex.utils.StringTools;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.SeparatedEditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LoginVerificationCodeActivity extends BaseActivity {
    RelativeLayout closeButton;

    SeparatedEditText codeInput;

    TextView sendCodeView, tipText;

    /**
     * loginAccount comes from the "phone" extra, though it can hold an email address when sendType
     * is "EMAIL"; verifyNvc starts as the intent's nvc and is replaced after each successful
     * resend.
     */
    String loginAccount, verifyNvc;

    private TimeCount timeCount;
    //发送验证码类型
    String sendType;

    //发送验证码滑块验证requestCode
    int sliderRequestCode = 1100;

    //登录接口
    private void LoginSmsMethod() {
        // The body holds the account and the type (PHONE or EMAIL) that was last set on sendType.
        TreeMap<String, Object> mmap = new TreeMap<>();
        mmap.put("loginCode", loginAccount);
        mmap.put("loginType", sendType);
        RequestPostUrl(this, UrlConfig.baseROOT, mmap, "/customer/login", new CallBack() {
            @Override
            public void onError(String response) {
                dismissWaitDialog();
                ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String response) {
                JSONObject object = JSON.parseObject(response);
                // Only a code of "0001" counts as success; any other code, or none, goes to the
                // error branch below.
                if ("0001".equals(object.getString("code"))) {
                    JSONObject jsObj = JSON.parseObject(object.getString("model"));
                    SPUtils.put(LoginVerificationCodeActivity.this, "customerId", jsObj.getString("userId"));
                    SPUtils.put(LoginVerificationCodeActivity.this, "BKEYNO", jsObj.getString("bkeyNo"));
                    // Missing or empty randNo, userName and identityId are stored as "", so later
                    // reads always find a string.
                    SPUtils.put(LoginVerificationCodeActivity.this, "randNo", TextUtils.isEmpty(jsObj.getString("randNo")) ? "" : jsObj.getString("randNo"));
                    SPUtils.put(LoginVerificationCodeActivity.this, "USERNEWNAME", TextUtils.isEmpty(jsObj.getString("userName")) ? "" : jsObj.getString("userName"));
                    SPUtils.put(LoginVerificationCodeActivity.this, "identityId", TextUtils.isEmpty(jsObj.getString("identityId")) ? "" : jsObj.getString("identityId"));
                    if (!TextUtils.isEmpty(jsObj.getString("redPackets"))) {
                        // A redPackets of "0" stores false and any other non-empty value stores
                        // true; when it is absent, the previously stored flag is left as it was.
                        SPUtils.put(LoginVerificationCodeActivity.this, "ISTUREREMOVEREDEVENLPOES", jsObj.getString("redPackets").equals("0") ? false : true);

                    }
                    SPUtils.put(LoginVerificationCodeActivity.this, "REAL_NAME", jsObj.getString("realName") == null ? "" : jsObj.getString("realName"));
                    SPUtils.put(LoginVerificationCodeActivity.this, "isLogin", true);
                    SPUtils.put(LoginVerificationCodeActivity.this, "ISEXITLOGIN", true);
                    // With no appStatus in the reply, the user is stored as status "0" and not
                    // authenticated, rather than keeping values from an earlier session.
                    if (!TextUtils.isEmpty(jsObj.getString("appStatus"))) {
                        //存入appStatus
                        SPUtils.put(LoginVerificationCodeActivity.this, "appStatus", jsObj.getString("appStatus"));
                        SPUtils.put(LoginVerificationCodeActivity.this, "ISAUTHENEVIDENCE", jsObj.getString("appStatus").equals("0") ? false : true);
                    } else {
                        SPUtils.put(LoginVerificationCodeActivity.this, "appStatus", "0");
                        SPUtils.put(LoginVerificationCodeActivity.this, "ISAUTHENEVIDENCE", false);
                    }

                    // The dialog is dismissed before finish() so it is not left attached to a
                    // finishing activity.
                    dismissWaitDialog();

                    SPUtils.put(LoginVerificationCodeActivity.this, "Unmandatoryupdates", "2");
                    Main2Activity.startNewActivity(LoginVerificationCodeActivity.this);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    finish();
                    //友盟统计登录
                    Map<String, String> map = new HashMap<>();
                    // Reads back the customerId stored above, so the analytics event carries the
                    // id from this login.
                    String customerId = (String) SPUtils.get(LoginVerificationCodeActivity.this, "customerId", "");
                    map.put("customerId", customerId);
                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_login", map);
                } else {
                    dismissWaitDialog();
                    // An empty code shows a generic wrong-password message, "0004" shows the
                    // frozen-account message, and any other code shows the server's message.
                    if (!TextUtils.isEmpty(object.getString("code"))) {
                        if (object.getString("code").equals("0004")) {
                            ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "该帐号已被冻结,请联系客服！");
                        } else {
                            ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, object.getString("message"));
                        }

                    } else {
                        ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "密码错误,请重新输入！");
                    }
                }
            }
        });
    }

    // 请求后台发送验证码接口
    private void SendCode(String nvc) {
        //1为手机号
        if (Tools.getTypeusername(loginAccount).equals("1")) {
            // Tools.getTypeusername returning "1" selects PHONE and "0" selects EMAIL; any other
            // value keeps the sendType already set from the intent.
            sendType = "PHONE";
        } else if (Tools.getTypeusername(loginAccount).equals("0")) {
            sendType = "EMAIL";
        }
        RequestGetSendCodeUrl(this, loginAccount, sendType, nvc, new CallBack() {
            @Override
            public void onError(String response) {
                dismissWaitDialog();
                ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String response) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(response);
                // On a "200" code, the nvc that produced this send becomes the one codeLogin will
                // post, and a new 60-second countdown disables the resend view again.
                if (object.getString("code").equals("200")) {
                    verifyNvc = nvc;
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                    ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "验证码已发送,请注意查收!");
                } else {
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "发送验证码失败,请重新发送！");
                    }

                }
            }
        });
    }

    /*验证输入的验证码*/
    private void Verificationcode() {
        //1为手机号
        if (Tools.getTypeusername(loginAccount).equals("1")) {
            sendType = "PHONE";
        } else if (Tools.getTypeusername(loginAccount).equals("0")) {
            sendType = "EMAIL";
        }

        // The account and the typed code are sent; the reply decides whether codeLogin runs.
        PostRequest request = OkGo.post(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode")
                .tag(this);

        request.params("loginName", Tools.Deletespace(loginAccount));
        //用户输入验证码
        String verificationcode = Tools.Deletespace(codeInput.getText().toString());
        request.params("code", verificationcode);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissWaitDialog();
                ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 moves on to codeLogin, and its body is not read; on any other
                // status the body's message is shown, or the default string resource if it has
                // none.
                if (response.code() == 200) {
                    codeLogin();
                } else {
                    dismissWaitDialog();
                    JSONObject object = JSON.parseObject(response.body());
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, getResources().getString(R.string.send_msg_hit));
                    }

                }
            }
        });
    }

    /*验证码登录*/
    private void codeLogin() {
        PostRequest request = OkGo.post(RestManager.sharedInstance().newCenterBaseUrl() + "api/login")
                .tag(this);

        // The typed code is posted as the "password" field, with loginType "SMS" and the current
        // verifyNvc.
        request.params("loginName", loginAccount)
                .params("password", Tools.Deletespace(codeInput.getText().toString().trim()));

        request.params("loginType", "SMS");
        request.params("nvc", verifyNvc);


        request.params("clientId", "YOUR_CLIENT_ID");
        request.headers("mobile-device-id", Tools.getIMEI(this));

        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissWaitDialog();
                ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object = JSON.parseObject(response.body());
                // A non-empty access_token is the only success test. It is stored before
                // LoginSmsMethod runs, and LoginSmsMethod keeps the wait dialog open until the
                // profile reply arrives.
                if (!TextUtils.isEmpty(object.getString("access_token"))) {
                    SPUtils.put(LoginVerificationCodeActivity.this, "access_token", object.getString("access_token"));
                    LoginSmsMethod();
                } else {
                    //  token生成失败，登录失败
                    dismissWaitDialog();
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "登录失败");
                    }

                }

            }
        });
    }

    private void initData() {
        tipText = (TextView) findViewById(R.id.text2);
        sendCodeView = (TextView) findViewById(R.id.send_code);
        codeInput = (SeparatedEditText) findViewById(R.id.edit_underline);

        closeButton = (RelativeLayout) findViewById(R.id.close_btn);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // This fires every time an edit leaves exactly six characters, so deleting one
                // digit and typing it again starts the whole verify-and-login chain again.
                if (codeInput.getText().length() == 6) {
                    showWaitDialog(LoginVerificationCodeActivity.this, "登录中");
                    Verificationcode();
                }
            }
        });

        loginAccount = getIntent().getStringExtra("phone");
        verifyNvc = getIntent().getStringExtra("nvc");
        sendType = getIntent().getStringExtra("sendType");
        // "PHONE" shows the masked phone number, and any other value is shown as a masked email
        // address.
        tipText.setText(sendType.equals("PHONE") ? "验证码已发送至手机号" + StringTools.settingphone(loginAccount) : "验证码已发送至邮箱" + StringTools.settingemail(loginAccount));

        //使用1分钟的定时器，倒计时间隔为1000ms
        timeCount = new TimeCount(60000, 1000);
        timeCount.start();

        // Resending never calls SendCode directly. It opens the slider page, and onActivityResult
        // picks up the token it returns.
        sendCodeView.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View view) {
                if (NetWorkUtil.isNetworkConnected(LoginVerificationCodeActivity.this)) {
                    Intent sliderIntent = new Intent(LoginVerificationCodeActivity.this, SliderVerificationWebView.class);
                    sliderIntent.putExtra("type", getResources().getString(R.string.send_message_type));
                    startActivityForResult(sliderIntent, sliderRequestCode);
                } else {
                    ToastUtil.ShowDialog(LoginVerificationCodeActivity.this, "当前网络不可用,请联网后重新操作!");
                }
            }
        }));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //获取滑块验证的返回值Nvc
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and request code 1100 are required; the slider's "slider_verification"
        // extra becomes the nvc for SendCode.
        if (resultCode == RESULT_OK && requestCode == sliderRequestCode) {
            String dataStr = data.getStringExtra("slider_verification");
            showWaitDialog(this, "发送中");
            SendCode(dataStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verificontion_code);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick/onFinish from updating sendCodeView after the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class, so it writes straight to the activity's sendCodeView and its timeCount field.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            // Cancels whichever timer is in the field, which is this one unless a newer TimeCount
            // has replaced it.
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clickability is reset on every tick, so the view stays disabled for the whole
            // countdown.
            sendCodeView.setClickable(false);
            // Integer division truncates: 59400 ms left shows "重新获取(59s)", and the last tick reads
            // 0s or 1s before onFinish.
            sendCodeView.setText("重新获取" + "(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
