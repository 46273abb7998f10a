/*
 * Drives the first step of password recovery, where the user enters a phone number or email,
 * proves it with a slider check, receives a code and then has that code verified. Tapping the send
 * button validates the account against regexes read from SPUtils, then opens the slider activity.
 * onActivityResult then sends the code request and starts a 60-second countdown on the send
 * button. Typing a code sets codeValid, and checkchange turns that flag into the next button's
 * clickable state and background. Pressing next posts the code to api/verifyCode; on HTTP 200 the
 * phone, code and accountType are stored in SPUtils and ForgotpasswordTwoActivity is opened.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.rights.sdk.rest.RestManager;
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

import java.util.regex.Pattern;

/**
 * Listens for focus changes on the account field, and receives both button clicks through
 * onMultiClick, which NoDoubleClickListener calls.
 */
public class ForgotpasswordActivity extends BaseActivity implements View.OnFocusChangeListener, NoDoubleClick {

    /**
     * Replaced with a new timer on each successful send and cancelled in onDestroy, so it may be
     * null until the first code is sent.
     */
    private TimeCount timeCount;
    /**
     * Identifies the slider verification result in onActivityResult; any other request code is
     * ignored there.
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;

    /**
     * Set true whenever the code field has non-blank text while online, or when the server accepts
     * the code; it is the only input that checkchange reads.
     */
    boolean codeValid = false;    //true表示验证码输入正确
    /**
     * Written by the account checks in onFocusChange and onMultiClick; checkchange does not read
     * it.
     */
    boolean phoneValid = false;   //true表示手机号码或邮箱输入正确

    EditText phoneInput;
    EditText codeInput;
    Button sendCodeButton;
    Button verifyCodeButton;

    RelativeLayout phoneLayout;
    RelativeLayout codeLayout;
    TextView hintView;

    NoDoubleClickListener noDoubleClickListener;

    /**
     * Both patterns are filled in init from SPUtils, using built-in defaults when nothing is
     * stored; the default phone pattern needs a leading 1 plus 10 digits, so "13800000000" (11
     * characters) matches.
     */
    String phoneRegex;
    String emailRegex;
    /**
     * "PHONE" when Tools.getTypeusername returns "1" and "EMAIL" when it returns "0"; for any
     * other result it keeps its previous value, which is null before the first classification.
     */
    String accountType;
    Intent intent = null;

    //验证码监听
    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only checks that the code is non-empty after Deletespace, with no server call, so one
        // typed character already enables the next button.
        @Override
        public void afterTextChanged(Editable s) {// 文本框内容非空判断
            if (NetWorkUtil.isNetworkConnected(ForgotpasswordActivity.this)) {
                if (Tools.Deletespace(codeInput.getText().toString()).length() > 0) {
                    CheckCodeTrueMethod();
                } else {
                    CheckCodeFalseMethod();
                }
            } else {
                // Offline, codeValid is left unchanged and only the warning is shown, so the
                // button keeps its previous state.
                ToastUtil.ShowDialog(ForgotpasswordActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
    };

    //  EidiText输入监听
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Attached to both inputs, so any edit refreshes the next button from the current
        // codeValid value.
        @Override
        public void afterTextChanged(Editable s) {
            checkchange();

        }
    };

    /**
     * 验证码校验正确
     */
    private void CheckCodeTrueMethod() {
        codeValid = true;
        checkchange();
    }

    /**
     * 验证码校验错误
     */
    private void CheckCodeFalseMethod() {
        codeValid = false;
        checkchange();
    }

    /*
     *手机或邮箱校验正确
     */
    private void CheckphoneTrueMethod() {
        phoneValid = true;
        checkchange();
    }

    //手机号码验证错误
    private void CheckphoneFalseMethod(String error) {
        ToastUtil.ShowDialog(this, error);
        phoneValid = false;
        checkchange();

    }


    /**
     * Called from onActivityResult after the wait dialog has been shown and the send button
     * disabled; both callbacks dismiss the dialog, and only the failure paths make the button
     * clickable again.
     */
    private void SendCode(String sliderVerification) {
        //类型：手机号或邮箱号
        if (Tools.getTypeusername(Tools.Deletespace(phoneInput.getText().toString())).equals("1")) {
            accountType = "PHONE";
        } else if (Tools.getTypeusername(Tools.Deletespace(phoneInput.getText().toString())).equals("0")) {
            accountType = "EMAIL";
        }
        //发送验证码
        RequestGetSendCodeUrl(this, Tools.Deletespace(phoneInput.getText().toString()), accountType, sliderVerification, new CallBack() {
            @Override
            public void onSuccess(String s) {
                dismissWaitDialog();
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject.getString("code").equals("200")) {
                    // 60000 ms total with 1000 ms ticks; while it runs, onTick keeps the button
                    // unclickable and shows the remaining seconds.
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();

                    ToastUtil.ShowDialog(ForgotpasswordActivity.this, "验证码已发送,请注意查收!");
                } else {
                    // A failed send frees the button for another try, showing the server's message
                    // when there is one; for example, a body carrying code "500" and message "x"
                    // displays "x".
                    sendCodeButton.setClickable(true);
                    if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                        ToastUtil.ShowDialog(ForgotpasswordActivity.this, jsonObject.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(ForgotpasswordActivity.this, "发送验证码失败,请重新发送！");
                    }

                }
            }


            @Override
            public void onError(String s) {
                dismissWaitDialog();
                sendCodeButton.setClickable(true);
                ToastUtil.ShowDialog(ForgotpasswordActivity.this, "网络异常,请稍后重试!");
            }

        });
    }

    /*
   手机或邮箱验证码
     */
    private void Verificationcode(final String type) {
        // The type argument chooses the outcome: "surecode" moves to the next screen on success,
        // while "edcode" only re-checks the code and refreshes the button. Account type is derived
        // from the trimmed text, but loginName is sent with all spaces removed by Deletespace.
        if (Tools.getTypeusername(phoneInput.getText().toString().trim()).equals("1")) {
            accountType = "PHONE";
        } else if (Tools.getTypeusername(phoneInput.getText().toString().trim()).equals("0")) {
            accountType = "EMAIL";
        }
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode")
                .tag(this)
                .params("loginName", Tools.Deletespace(phoneInput.getText().toString()))
                .params("code", codeInput.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", "api/verifyCode" + response.body() + response.code());
                        // Success is judged by the HTTP status alone, not by a code field in the
                        // body as in SendCode.
                        if (response.code() == 200) {
                            CheckCodeTrueMethod();
                            // The stored phone, code and type are the values that init reads back
                            // when this screen is reopened with the goback extra.
                            if (type.equals("surecode")) {
                                SPUtils.put(ForgotpasswordActivity.this, "phone", Tools.Deletespace(phoneInput.getText().toString()));
                                SPUtils.put(ForgotpasswordActivity.this, "code", Tools.Deletespace(codeInput.getText().toString()));
                                SPUtils.put(ForgotpasswordActivity.this, "type", accountType);
                                Intent intent = new Intent(ForgotpasswordActivity.this, ForgotpasswordTwoActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // Non-200 bodies are parsed for a message; an empty message falls back
                            // to the generic network-error text.
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowDialog(ForgotpasswordActivity.this, jsonObject.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(ForgotpasswordActivity.this, "网络异常,请稍后重试!");
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        //网络异常
                        ToastUtil.ShowDialog(ForgotpasswordActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    /*
        真正判断按钮是否可点
     */
    private void checkchange() {
        // Enables and colours the next button from codeValid alone; it must run after every change
        // to that flag, which is why each Check* helper ends by calling it.
        if (codeValid) {
            verifyCodeButton.setClickable(true);
            verifyCodeButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        } else {
            verifyCodeButton.setClickable(false);
            verifyCodeButton.setBackgroundResource(R.drawable.btn_blue1_shape); //按钮不可用灰色
        }
    }

    private void init() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename("找回密码");
        phoneInput = findViewById(R.id.forgotpassword_phone);
        codeInput = findViewById(R.id.forgotpassword_code);
        sendCodeButton = findViewById(R.id.forgotpassword_btn_code);
        verifyCodeButton = findViewById(R.id.forgotpassword_btn_yanzheng);
        phoneLayout = findViewById(R.id.rl_phone);
        codeLayout = findViewById(R.id.rl_code);
        hintView = findViewById(R.id.tv2);
        noDoubleClickListener = new NoDoubleClickListener(this);
        verifyCodeButton.setOnClickListener(noDoubleClickListener);
        sendCodeButton.setOnClickListener(noDoubleClickListener);
        intent = getIntent();
        // init runs before initview adds the text watchers, so restoring text here does not fire
        // them; the button is enabled only when the "edcode" server check returns 200.
        if (intent.getBooleanExtra("goback", false) == true) {
            // 根据goback的值是否改变来判定是否从下一个界面跳转回来的，若有，则自动填入数据
            phoneInput.setText((String) SPUtils.get(this, "phone", ""));
            codeInput.setText((String) SPUtils.get(this, "code", ""));
            Verificationcode("edcode");
        }

        // The stored patterns take priority; the literals are only fallbacks when SPUtils has no
        // value under these keys.
        phoneRegex = (String) SPUtils.get(this, "PHONETYPE", "^(1)\\d{10}$");
        emailRegex = (String) SPUtils.get(this, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");

    }

    private void initview() {
        phoneInput.addTextChangedListener(watcher);
        codeInput.addTextChangedListener(watcher);
        // codeInput has both watchers, added in this order, so each edit refreshes the button and
        // then re-evaluates codeValid.
        codeInput.addTextChangedListener(codewatcher);
        phoneInput.setOnFocusChangeListener(this);
        verifyCodeButton.setClickable(false);    //下一步按钮不可点

    }

    //滑动验证回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled slider returns without sending; the send button was already made clickable
        // before the slider opened.
        if (requestCode == REQUEST_SLIDERVERIFICATION && resultCode == RESULT_OK) {
            // The slider token is passed through unchanged to SendCode as its only argument.
            String sliderVerification = data.getStringExtra("slider_verification");
            if (NetWorkUtil.isNetworkConnected(this)) {
                showWaitDialog(this, "发送中");
                // Disabled before the request so a second send cannot start while the first is
                // pending; SendCode's failure paths re-enable it.
                sendCodeButton.setClickable(false);
                SendCode(sliderVerification);
            } else {
                sendCodeButton.setClickable(true);
                ToastUtil.ShowDialog(this, "当前网络不可用,请联网后重新操作!");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        init();
        initview();


    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish no longer update the send button once
        // the activity is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {

            //验证码输入框
            case R.id.forgotpassword_code:
                // On leaving the code field, an empty code clears codeValid, a code under 6
                // characters such as "12345" is rejected locally, and anything longer is checked
                // with the server when online.
                if (!hasFocus) {//失去焦点
                    if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                        CheckCodeFalseMethod();
                        ToastUtil.ShowDialog(this, "验证码不能为空");
                        return;
                    } else if (codeInput.getText().toString().trim().length() < 6) {
                        ToastUtil.ShowDialog(this, "验证码错误");
                        return;
                    } else {
                        if (NetWorkUtil.isNetworkConnected(this)) {
                            Verificationcode("edcode");
                        } else {
                            ToastUtil.ShowDialog(this, "当前网络不可用,请联网后重新操作!");
                        }
                        return;
                    }

                }
                break;

            case R.id.forgotpassword_phone:
                if (!hasFocus) {//失去焦点
                    // Emails must match emailRegex, and phone numbers must have at least 11
                    // characters and match phoneRegex; for example, the 10-digit "1380000000"
                    // fails the length test. Any other classification is treated as an invalid
                    // account.
                    if (Tools.getTypeusername(Tools.Deletespace(phoneInput.getText().toString())).equals("0")) {//用户名是邮箱
                        if (!Pattern.matches(emailRegex, Tools.Deletespace(phoneInput.getText().toString()))) {
                            CheckphoneFalseMethod("请输入正确帐号!");
                            return;
                        }

                    } else if (Tools.getTypeusername(Tools.Deletespace(phoneInput.getText().toString())).equals("1")) {//输入手机号码
                        if (Tools.Deletespace(phoneInput.getText().toString()).length() < 11 || !Pattern.matches(phoneRegex, Tools.Deletespace(phoneInput.getText().toString()))) {
                            CheckphoneFalseMethod("请输入正确帐号!");
                            return;
                        }
                    } else {
                        CheckphoneFalseMethod("请输入正确帐号!");
                        return;
                    }

                    CheckphoneTrueMethod();//输入正确
                    return;

                }

                break;

            default:
                return;
        }
        // Reached only on focus gain, since every focus-loss branch above returns first.
        checkchange();
    }


    @Override
    public void onMultiClick(View v) {


        //点击下一步
        int i = v.getId();
        String text = "";
        if (i == R.id.forgotpassword_btn_yanzheng) {

            // Exactly 6 characters are required after spaces are removed, so "12345" and "1234567"
            // both show the error without a request.
            if (Tools.Deletespace(codeInput.getText().toString()).length()==6) {//判断Code
                if (NetWorkUtil.isNetworkConnected(this)) {
                    Verificationcode("surecode");//判断Code
                } else {
                    text = "当前网络不可用,请联网后重新操作!";
                    ToastUtil.ShowDialog(this, text);
                }

            } else {
                text = "验证码错误";
                ToastUtil.ShowDialog(this, text);
            }

        } else if (i == R.id.forgotpassword_btn_code) {//用户名发送验证码
            // Disabled at once to block repeat taps while the account is checked; every exit path
            // below makes it clickable again.
            sendCodeButton.setClickable(false);
            if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                if (Tools.getTypeusername(Tools.Deletespace(phoneInput.getText().toString())).equals("0")) {//用户名是邮箱
                    if (!Pattern.matches(emailRegex, Tools.Deletespace(phoneInput.getText().toString()))) {
                        CheckphoneFalseMethod("请输入正确帐号!");
                        sendCodeButton.setClickable(true);
                        return;
                    }

                } else if (Tools.getTypeusername(Tools.Deletespace(phoneInput.getText().toString())).equals("1")) {//输入手机号码
                    if (Tools.Deletespace(phoneInput.getText().toString()).length() < 11 || !Pattern.matches(phoneRegex, Tools.Deletespace(phoneInput.getText().toString()))) {
                        CheckphoneFalseMethod("请输入正确帐号!");
                        sendCodeButton.setClickable(true);
                        return;
                    }
                } else {
                    CheckphoneFalseMethod("请输入正确帐号!");
                    sendCodeButton.setClickable(true);
                    return;
                }


                // Re-enabled before the slider opens; onActivityResult disables it again only when
                // the send actually starts.
                sendCodeButton.setClickable(true);  //按钮可点击

                Intent verifyIntent = new Intent(this, SliderVerificationWebView.class);
                // Tells the slider page which kind of verification this is, using the
                // send_message_type string resource.
                verifyIntent.putExtra("type", getResources().getString(R.string.send_message_type));
                startActivityForResult(verifyIntent, REQUEST_SLIDERVERIFICATION);


            } else {
                sendCodeButton.setClickable(true);

                ToastUtil.ShowDialog(this, "请输入正确帐号!");
                return;
            }

        } else if (i == R.id.tv_back) {
            finish();

        }
    }


    //定义一个倒计时的内部类
    class TimeCount extends CountDownTimer {
        /**
         * The first argument is the total duration and the second is the interval between onTick
         * calls, both in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override

        public void onFinish() {//计时完毕时触发
            //对应的样式恢复
            sendCodeButton.setText("重新获取");
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundResource(R.drawable.btn_blue3_shape);
            timeCount.cancel();

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            //变成倒计时间
            sendCodeButton.setClickable(false);
            // Integer division drops the fraction, so 42500 ms remaining is shown as "(42s)重新获取".
            sendCodeButton.setText("(" + millisUntilFinished / 1000 + "s)重新获取");
            sendCodeButton.setBackgroundResource(R.drawable.btn_blue_normal_shape);


        }


    }
}
