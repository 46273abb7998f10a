/*
 * Runs the phone step of personal real-name authentication: the user enters a phone number and an
 * SMS code, and the form is sent together with the name and ID number passed in by the starting
 * Intent. Three text watchers keep the shared phoneValid and codeValid flags current, and
 * checkchange turns them into the submit button's state. Sending a code takes two steps:
 * onMultiClick validates the number and opens the slider verification screen for a result.
 * onActivityResult then hands the returned token to sendCode, and a 200 reply starts a TimeCount
 * countdown on the send view. Submitting calls getPhoneAuthen, which shows a success or failure
 * popup depending on the HTTP code.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.TextView;

import androidx.annotation.Nullable;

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

import java.util.regex.Pattern;

public class PhoneRealNameAuthenActivity extends BaseActivity implements NoDoubleClick {
    EditText phoneEdit, codeEdit;
    TextView sendCodeView;
    Button submitButton;
    NoDoubleClickListener clickListener;
    String realName, idCard, phoneRegex;
    /**
     * Both flags start false, so submit starts disabled. phonewatcher and the send-code checks set
     * phoneValid, codewatcher sets codeValid, and checkchange enables submit only when both are
     * true.
     */
    boolean phoneValid = false, codeValid = false;
    /**
     * A new timer is created on each successful SMS send, and onDestroy cancels it.
     */
    private TimeCount timeCount;
    /**
     * Request code passed to startActivityForResult for the slider check and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;

    /**
     * Registered on both fields before the field-specific watchers. Watchers fire in registration
     * order, so this checkchange call sees the flags before they change, and the later watcher's
     * own checkchange applies the new value.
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

    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // With no connection the flag keeps its previous value and only the offline message is
            // shown.
            if (NetWorkUtil.isNetworkConnected(PhoneRealNameAuthenActivity.this)) {
                // Any non-blank text counts, for example " 12 " trims to "12" with length 2, so
                // codeValid becomes true; the code's content is not checked here.
                codeValid = codeEdit.getText().toString().trim().length() > 0 ? true : false;
                checkchange();
            } else {
                ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
    };

    private TextWatcher phonewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The length test runs first, so the regex and its error message only apply once at
            // least 11 characters remain after Tools.Deletespace. Shorter input just clears the
            // flag without a message while the user types.
            if (Tools.Deletespace(phoneEdit.getText().toString()).length() >= 11) {
                // phoneRegex is read in initdata from the SPUtils key "PHONETYPE", and
                // Pattern.matches requires the whole string to match.
                if (Pattern.matches(phoneRegex, Tools.Deletespace(phoneEdit.getText().toString()))) {
                    phoneValid = true;
                } else {
                    phoneValid = false;
                    ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "请输入正确手机号!");
                }
            } else {
                phoneValid = false;
            }
            checkchange();
        }
    };

    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename(getResources().getString(R.string.phone_authen));
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = findViewById(R.id.edit_code);
        sendCodeView = findViewById(R.id.btn_sendcode);
        submitButton = findViewById(R.id.activity_sure);
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(codewatcher);
        phoneEdit.addTextChangedListener(phonewatcher);
        clickListener = new NoDoubleClickListener(this);
        sendCodeView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        phoneRegex = (String) SPUtils.get(this, "PHONETYPE", "");
        // The name and ID number come from the Intent extras "name" and "code" and are sent
        // unchanged by getPhoneAuthen.
        idCard = getIntent().getStringExtra("code");
        realName = getIntent().getStringExtra("name");
        // This must come after setOnClickListener, because View.setOnClickListener makes the view
        // clickable again. Submit stays disabled until checkchange finds both flags true.
        submitButton.setClickable(false);
    }

    /**
     * Keeps the submit button's clickable state and colour in step with the two flags:
     * colorPrimary when enabled, blue3 otherwise.
     */
    private void checkchange() {
        if (codeValid && phoneValid) {
            submitButton.setClickable(true);
            submitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.blue3));
        }
    }

    @Override
    public void onMultiClick(View view) {
        // Clicks on the send-code view and the submit button arrive here through
        // NoDoubleClickListener.
        switch (view.getId()) {
            case R.id.activity_sure:
                // The wait dialog opens before the connectivity check, so the offline branch must
                // dismiss it; on the online path, getPhoneAuthen's callbacks dismiss it.
                showWaitDialog(PhoneRealNameAuthenActivity.this, "认证中");
                if (NetWorkUtil.isNetworkConnected(PhoneRealNameAuthenActivity.this)) {
                    getPhoneAuthen();
                } else {
                    dismissWaitDialog();
                    ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "当前网络不可用,请联网后重新操作!");
                }
                break;
            case R.id.btn_sendcode:
                // Repeats phonewatcher's checks in order: non-empty, at least 11 characters after
                // space removal, regex match, then network. The slider screen opens only when all
                // four pass, and the flow continues in onActivityResult.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    if (Tools.Deletespace(phoneEdit.getText().toString()).length() >= 11) {
                        if (Pattern.matches(phoneRegex, Tools.Deletespace(phoneEdit.getText().toString()))) {
                            if (NetWorkUtil.isNetworkConnected(PhoneRealNameAuthenActivity.this)) {
                                Intent intent = new Intent(this, SliderVerificationWebView.class);
                                // The slider screen receives a "type" extra taken from the
                                // send_message_type string resource.
                                intent.putExtra("type", getResources().getString(R.string.send_message_type));
                                startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                            } else {
                                sendCodeView.setClickable(true);
                                dismissWaitDialog();
                                ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "当前网络不可用,请联网后重新操作!");
                            }
                        } else {
                            // An invalid number clears the flag and runs checkchange, so submit is
                            // disabled even if it was enabled before.
                            phoneValid = false;
                            checkchange();
                            sendCodeView.setClickable(true);
                            ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "请输入正确手机号!");
                            dismissWaitDialog();
                        }
                    } else {
                        phoneValid = false;
                        checkchange();
                        sendCodeView.setClickable(true);
                        ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "请输入正确手机号!");
                        dismissWaitDialog();
                    }
                } else {
                    sendCodeView.setClickable(true);
                    dismissWaitDialog();
                    phoneValid = false;
                    checkchange();
                    ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "手机号不能为空,请重新输入!");
                }
                break;
        }
    }

    /**
     * nvc is the token returned by the slider screen. The phone is trimmed and passed through
     * Tools.Deletespace, and the SPUtils "access_token" goes in a bearer Authorization header. The
     * request is tagged with this activity.
     */
    private void sendCode(String nvc) {
        OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/sendSms")
                .tag(this)
                .params("phone", Tools.Deletespace(phoneEdit.getText().toString().trim()))
                .params("nvc", nvc)
                .headers("Authorization", "bearer " + SPUtils.get(PhoneRealNameAuthenActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body() + response.code());
                        // Only HTTP 200 counts as sent. Any other code that reaches onSuccess
                        // makes the send view clickable again and shows the failure message.
                        if (response.code() == 200) {
                            // A 60-second countdown with one tick per second; on each tick the
                            // send view stays unclickable.
                            timeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
                            timeCount.start();//开始计时
                            ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "验证码已发送,请注意查收!");
                        } else {
                            sendCodeView.setClickable(true);
                            ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "发送验证码失败,请重新发送！");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitDialog();
                        sendCodeView.setClickable(true);
                        ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "发送验证码失败,请重新发送！");
                    }
                });

    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * When time runs out, the label switches to the retry text and the view becomes clickable.
         * cancel() here acts on the outer timeCount field, which holds this timer.
         */
        @Override
        public void onFinish() {//计时完毕时触发
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates, so 59,400 ms left shows "(59s)" and 800 ms left shows
            // "(0s)".
            sendCodeView.setClickable(false);
            sendCodeView.setText("(" + millisUntilFinished / 1000 + "s)" + "重新获取");
        }
    }

    /**
     * Submits name, ID number, phone and code. Spaces are removed from both the phone and the
     * code.
     */
    private void getPhoneAuthen() {
        // Uses the same bearer header as sendCode. Only HTTP 200 opens the success popup.
        OkGo.<String>post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/personal/phoneApply")
                .tag(this)
                .params("name", realName)
                .params("idCard", idCard)
                .params("phone", Tools.Deletespace(phoneEdit.getText().toString().trim()))
                .params("code", Tools.Deletespace(codeEdit.getText().toString()))
                .params("clientId", "YOUR_CLIENT_ID")
                .headers("Authorization", "bearer " + SPUtils.get(PhoneRealNameAuthenActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body() + response.code());
                        if (response.code() == 200) {
                            new AuthenticationPop(PhoneRealNameAuthenActivity.this, "success", "", "确定")
                                    .setOnClickListener(new AuthenticationPop.OnButtonClickListener() {
                                        @Override
                                        public void OnLeftCilck() {
                                            // Confirming the success popup opens
                                            // CertificationresultsActivity and finishes this
                                            // screen, so pressing back does not return here.
                                            startActivity(new Intent(PhoneRealNameAuthenActivity.this, CertificationresultsActivity.class));
                                            finish();
                                        }
                                    });
                        } else {
                            // For any other code, fastjson parses the body and its "message" field
                            // is shown in the fail popup.
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            new AuthenticationPop(PhoneRealNameAuthenActivity.this, "fail", jsonObject.getString("message"), "确定")
                                    .setOnClickListener(new AuthenticationPop.OnButtonClickListener() {
                                        @Override
                                        public void OnLeftCilck() {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A request error only closes the wait dialog and shows a short message;
                        // the entered phone and code stay in place.
                        dismissWaitDialog();
                        ToastUtil.makeShortText(PhoneRealNameAuthenActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; if the slider screen returns any other result, nothing
        // changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SLIDERVERIFICATION:
                   // The slider token comes back in the "slider_verification" extra and goes to
                   // sendCode as nvc.
                   String nvc = data.getStringExtra("slider_verification");
                    showWaitDialog(PhoneRealNameAuthenActivity.this, "发送中");
                    if (NetWorkUtil.isNetworkConnected(PhoneRealNameAuthenActivity.this)) {
                        sendCode(nvc);
                    } else {
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(PhoneRealNameAuthenActivity.this, "当前网络不可用,请联网后重新操作!");
                        sendCodeView.setClickable(true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_real_name_authen);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();

    }

    @Override
    protected void onDestroy() {
        // timeCount stays null until a send succeeds. Cancelling it here stops ticks from updating
        // the view after the activity is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }
}
