/*
 * Runs the bank-card step of real-name verification: the user enters a card number, a phone number
 * and an SMS code, and the name and ID number arrive as intent extras. Sending a code first checks
 * the phone against a stored pattern and opens a slider check for a result. Only a successful
 * slider result posts the SMS request, which then starts a 60-second countdown on the send button.
 * Four boolean flags, kept current by text watchers and focus changes, feed checkchange, which
 * decides whether the confirm button may submit. Submitting verifies the code with the server
 * first and then posts the card application; a 200 reply shows a success popup that leads to the
 * results screen.
 */
package cn.ixsarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.AuthenticationPop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

/**
 * 银行卡认证页面
 */
public class FourElementsBankActivity extends BaseActivity implements View.OnFocusChangeListener , NoDoubleClick {
    /**
     * 滑块视图
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;
    /**
     * 银行卡号
     */
    EditText bankNumEdit;
    /**
     * 手机号
     */
    EditText phoneEdit;
    /**
     * 验证码
     */
    EditText codeEdit;
    /**
     * 发送验证码
     */
    TextView sendCodeView;
    /**
     * 确认按钮
     */
    Button confirmButton;
    /**
     * 点击事件
     */
    NoDoubleClickListener clickListener;
    /**
     * 定时器
     */
    private TimeCount timeCount;
    /**
     * 手机号正则表达式
     */
    String phoneRegex;
    /**
     * Set from the launching intent's "name" extra in initdata and sent unchanged as the "name"
     * parameter of the application.
     */
    String realName;
    /**
     * Set from the intent's "code" extra, not from any field on screen, and sent as "idCard".
     */
    String idCard;
    /**
     * Token returned by the slider check under "slider_verification"; it goes out as "nvc" with
     * the SMS request, so it must be set before sendCode runs.
     */
    String sliderVerification;

    /**
     * Input flags combined by checkchange, and all three must be true for submitEnabled. codeValid
     * turns true on any non-empty code text and is cleared by a rejected verification. phoneValid
     * changes only on focus loss or a rejected send attempt, not while typing.
     */
    boolean codeValid = false;
    boolean phoneValid = false;
    boolean bankNumFilled = false;
    boolean submitEnabled = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful slider result starts the SMS request; any other slider result
        // re-enables the send button.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SLIDERVERIFICATION) {
            // The wait dialog shown next is dismissed by sendCode's callbacks, or right away below
            // when there is no network.
            sliderVerification = data.getStringExtra("slider_verification");
            showWaitDialog(this,"发送中");
            if (NetWorkUtil.isNetworkConnected(FourElementsBankActivity.this)) {
                sendCode();
            } else {
                sendCodeView.setClickable(true);
                dismissWaitDialog();
                ToastUtil.ShowDialog(FourElementsBankActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        } else if (requestCode == REQUEST_SLIDERVERIFICATION) {
            sendCodeView.setClickable(true);
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown's onTick and onFinish from updating the send button after
        // the screen is destroyed; timeCount stays null until an SMS has been sent successfully.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourelementsbank);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }
    /**
     * 初始化
     */
    private void initdata() {
        setTitleLeftimg(R.mipmap.cancel_icon);
        setTitlename("银行卡号实名认证");
        bankNumEdit=findViewById(R.id.activity_fourelementsbank_num);
        phoneEdit=findViewById(R.id.activity_fourelementsbank_phone);
        codeEdit=findViewById(R.id.activity_fourelementsbank_code);
        sendCodeView=findViewById(R.id.activity_fourelementsbank_sendcode);
        confirmButton=findViewById(R.id.activity_fourelementsbank_sure);
        // Phone pattern read from SharedPreferences under "PHONETYPE"; both onFocusChange and the
        // send-code branch test it with Pattern.matches.
        phoneRegex = (String) SPUtils.get(FourElementsBankActivity.this, "PHONETYPE","");
        clickListener = new NoDoubleClickListener(this);
        confirmButton.setOnClickListener(clickListener);
        sendCodeView.setOnClickListener(clickListener);
        // Both the shared watcher and the field-specific watchers call checkchange. Listeners run
        // in the order added, so for the card and code fields the second call, made after the flag
        // is updated, settles the button state.
        bankNumEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(codewatcher);
        bankNumEdit.addTextChangedListener(accountnumwatcher);
        // Only the phone field is registered for focus changes here, so its validation happens
        // when the user leaves that field.
        phoneEdit.setOnFocusChangeListener(this);
        idCard=getIntent().getStringExtra("code");
        realName=getIntent().getStringExtra("name");
    }
    /**
     * 根据输入状态更新确认按钮
     */
    private void checkchange() {
        // Recomputes submitEnabled from the three flags and shows it through the button colour.
        // The confirm branch of onMultiClick checks submitEnabled, so a pale button also ignores
        // taps.
        if (bankNumFilled&& codeValid && phoneValid ) {
            submitEnabled = true;
            confirmButton.setBackgroundColor(Color.parseColor("#3988fe"));
        } else {
            submitEnabled = false;
            confirmButton.setBackgroundColor(Color.parseColor("#77b4fd"));
        }
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            //手机号
            case R.id.activity_fourelementsbank_phone:
                // Validation runs only when the phone field loses focus. The space-stripped text
                // must have at least 11 characters and match phoneRegex, so a 10-character entry
                // fails before the pattern is tried. Gaining focus leaves phoneValid unchanged and
                // only re-evaluates the button.
                if (!hasFocus) {
                    //判断是否是合法手机号
                    if (Tools.Deletespace(phoneEdit.getText().toString()).length() >= 11 && Pattern.matches(phoneRegex, Tools.Deletespace(phoneEdit.getText().toString()))) {
                        phoneValid = true;
                    } else {
                        phoneValid = false;
                        ToastUtil.ShowDialog(FourElementsBankActivity.this, "请输入正确手机号!");
                        checkchange();
                        return;
                    }
                }
                checkchange();
                break;
            case R.id.activity_fourelementsbank_code:
                // On leaving the code field, an empty code or one shorter than 6 characters is
                // rejected locally. Otherwise the code is checked with the server, and the early
                // return leaves checkchange to Verificationcode's callback.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                        codeValid = false;
                        checkchange();
                        ToastUtil.ShowDialog(FourElementsBankActivity.this, "验证码不能为空");
                        return;
                    }
                    if (codeEdit.getText().toString().trim().length() < 6) {
                        ToastUtil.ShowDialog(FourElementsBankActivity.this, "验证码错误");
                        codeValid = false;
                        checkchange();
                        return;
                    }
                    if (NetWorkUtil.isNetworkConnected(FourElementsBankActivity.this)) {
                        Verificationcode();
                    } else {
                        ToastUtil.ShowDialog(FourElementsBankActivity.this, "当前网络不可用,请联网后重新操作!");
                    }
                    return;
                }
                checkchange();
                break;
        }

    }
    /**
     * 验证码验证
     */
    private void Verificationcode() {
        //验证验证码
        RequestTokenVerificationcodeUrl(FourElementsBankActivity.this,phoneEdit.getText().toString().trim(),codeEdit.getText().toString().trim(), new CallBack() {
            // The error path re-enables the send button and closes any wait dialog opened by the
            // confirm branch.
            @Override
            public void onError(String data) {
                sendCodeView.setClickable(true);
                dismissWaitDialog();
                ToastUtil.ShowDialog(FourElementsBankActivity.this, "网络异常,请稍后重试!");
            }
            @Override
            public void onSuccess(String data) {
                // The callback delivers a status string, and only exactly "200" counts as a
                // verified code.
                if (data.equals("200")) {
                    codeValid = true;
                    //延迟100毫秒后提交认证
                    new Handler().postDelayed(new Runnable(){
                        // The application is posted 100 ms later from a new thread. The wait
                        // dialog stays up until getElementMethod's callback dismisses it.
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        getElementMethod();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }, 100);

                } else {
                    // A rejected code clears codeValid, so the checkchange below turns the button
                    // pale until the code text changes again.
                    dismissWaitDialog();
                    ToastUtil.makeLongText(FourElementsBankActivity.this, "验证码错误");
                    codeValid = false;

                }
                checkchange();
            }
        });
    }
    /**
     * Posts the verified phone and code, the intent's name and ID number and the raw card text
     * (not trimmed) to the personal identification endpoint. It authorises with the access token
     * stored in SharedPreferences. Success is judged by HTTP status 200 alone.
     */
    private void getElementMethod() {
        OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/personal/apply")
                .tag(this)
                .params("phone", phoneEdit.getText().toString().trim())
                .params("code", codeEdit.getText().toString().trim())
                .params("name", realName)
                .params("idCard", idCard)
                .params("bankNo", bankNumEdit.getText().toString())
                .params("clientId", "YOUR_CLIENT_ID")
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitDialog();
                        ToastUtil.makeLongText(FourElementsBankActivity.this, "网络异常,请稍后重试!");
                    }
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body()+response.code());
                        // Any other status is treated as a refusal, and its JSON body's "message"
                        // is shown in the fail popup.
                        if (response.code() == 200) {
                            new AuthenticationPop(FourElementsBankActivity.this, "success", "", "确定").setOnClickListener(new AuthenticationPop.OnButtonClickListener() {
                                // Tapping the popup's button starts the results screen and
                                // finishes this one. The LoginSuccessdEvent is posted 100 ms later
                                // through a Handler created here, after finish has already been
                                // requested.
                                @Override
                                public void OnLeftCilck() {
                                    //延迟100毫秒发送事件
                                    new Handler().postDelayed(new Runnable(){
                                        public void run() {
                                            EventBus.getDefault().post(new LoginSuccessdEvent("deteleenterpriseauthen"));
                                        }
                                    }, 100);
                                    //跳转成功页面
                                    Intent intent = new Intent(FourElementsBankActivity.this, CertificationresultsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        } else {
                            JSONObject object = JSON.parseObject(response.body());
                            dismissWaitDialog();
                            // The fail popup's button does nothing, so the user stays on this
                            // screen to correct the input and resubmit.
                            new AuthenticationPop(FourElementsBankActivity.this, "fail", object.getString("message"), "确定").setOnClickListener(new AuthenticationPop.OnButtonClickListener() {
                                @Override
                                public void OnLeftCilck() {

                                }
                            });

                        }
                    }
                });
    }

    @Override
    public void onMultiClick(View view) {
        switch (view.getId()){
            case R.id.activity_fourelementsbank_sendcode:
                // The send button is disabled before any check, so rapid taps cannot launch two
                // slider checks. Each failing branch below re-enables it, and on the success path
                // onActivityResult does that.
                sendCodeView.setClickable(false);
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    // Same phone rule as onFocusChange. Passing it opens the slider check, whose
                    // result arrives in onActivityResult under REQUEST_SLIDERVERIFICATION.
                    if (Tools.Deletespace(phoneEdit.getText().toString()).length() >= 11 && Pattern.matches(phoneRegex, Tools.Deletespace(phoneEdit.getText().toString()))) {
                        Intent intent = new Intent(FourElementsBankActivity.this, SliderVerificationWebView.class);
                        intent.putExtra("type", getResources().getString(R.string.send_message_type));
                        startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                    } else {
                        phoneValid = false;
                        checkchange();
                        sendCodeView.setClickable(true);
                        ToastUtil.ShowDialog(FourElementsBankActivity.this, "请输入正确手机号!");
                    }
                } else {
                    sendCodeView.setClickable(true);
                    phoneValid = false;
                    checkchange();
                    ToastUtil.ShowDialog(FourElementsBankActivity.this, "账号不能为空,请重新输入!");
                }
                break;
            case R.id.activity_fourelementsbank_sure:
                // Taps are ignored unless checkchange enabled submission. The code is verified
                // with the server again on every submit, even if it passed on focus loss, and the
                // application is posted only after that succeeds.
                if (submitEnabled) {
                    if (NetWorkUtil.isNetworkConnected(FourElementsBankActivity.this)) {
                        showWaitDialog(this,"认证中");
                        Verificationcode();
                    } else {
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(FourElementsBankActivity.this, "当前网络不可用,请联网后重新操作!");
                    }
                }

                break;
        }
    }
    /**
     * 发送验证码
     */
    private void sendCode() {
        // Requests an SMS for the trimmed phone number, passing the slider token as "nvc". After a
        // 200 reply the button stays disabled because the countdown takes it over; an error or any
        // other status re-enables it at once.
        OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/sendSms")
                .tag(this)
                .params("phone", phoneEdit.getText().toString().trim())
                .params("nvc", sliderVerification)
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitDialog();
                        sendCodeView.setClickable(true);
                        ToastUtil.ShowDialog(FourElementsBankActivity.this, "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body()+response.code());
                        if (response.code() == 200) {
                            // 60000 ms in steps of 1000 ms gives about one tick per second for a
                            // minute.
                            timeCount = new TimeCount(60000, 1000);
                            timeCount.start();
                            ToastUtil.ShowDialog(FourElementsBankActivity.this, "验证码已发送,请注意查收!");
                        } else {
                            sendCodeView.setClickable(true);
                            ToastUtil.ShowDialog(FourElementsBankActivity.this, "发送验证码失败,请重新发送！");
                        }
                    }
                });
    }
    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }
        /**
         * Restores the send button once the minute is up, so the user can request a new code.
         */
        @Override
        //计时完毕时触发
        public void onFinish() {
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            timeCount.cancel();
        }
        @Override
        //计时过程显示
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and shows whole seconds left by integer
            // division: with 59999 ms remaining it shows (59s).
            sendCodeView.setClickable(false);
            sendCodeView.setText("(" + millisUntilFinished / 1000 + "s)" + "重新获取");
        }
    }
    /**
     * 银行卡号输入框监听事件
     */
    private TextWatcher accountnumwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        // The card number counts as filled on any non-empty text, spaces included; its format is
        // not checked here.
        @Override
        public void afterTextChanged(Editable s) {
            if (bankNumEdit.getText().toString().length() >0) {
                bankNumFilled=true;
            } else {
                bankNumFilled=false;
            }
            checkchange();                  //每次有输入字符都要执行这个函数重新判断按钮使用哪种背景
        }
    };
    /**
     * 输入框监听事件
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        // Shared by all three fields; it only re-evaluates the button, so typing in the phone
        // field does not change phoneValid.
        @Override
        public void afterTextChanged(Editable s) {
            checkchange();                  //每次有输入字符都要执行这个函数重新判断按钮使用哪种背景
        }
    };
    /**
     * 验证码输入框监听事件
     */
    private TextWatcher codewatcher = new TextWatcher() {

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
            // Any non-empty trimmed code sets codeValid, so the button can turn active before the
            // server has checked the code; that check happens on submit.
            if (codeEdit.getText().toString().trim().length() > 0) {
                codeValid=true;
            } else {
                codeValid = false;
            }
            checkchange();                  //每次有输入字符都要执行这个函数重新判断按钮使用哪种背景
        }
    };
}
