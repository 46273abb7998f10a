/*
 * Handles binding a phone number or email, or verifying the current one before changing it, with
 * the mode chosen by the type extra. initdata sets the labels and, for the two unbind modes, locks
 * the account field to the content extra. Sending a code first opens SliderVerificationWebView for
 * a result; onActivityResult passes its token to sendcodeMethod, which starts a 60-second resend
 * countdown on success. A six-character code is posted to api/verifyCode, and the shared
 * codeVerified flag, applied through checkchange, enables the confirm button only after an HTTP
 * 200 reply. Confirming moves on to UnbindPhoneAndEmailActivity only in the unbind modes.
 */
package cn.ixsarex.activity;

import android.app.Activity;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.R;

public class BindorUnbindPhoneAndEmailActivity extends BaseActivity implements View.OnFocusChangeListener, NoDoubleClick {
    TextView titleLabel;
    TextView sendCodeView;
    EditText accountEdit;
    EditText codeEdit;
    Button bindButton;
    /**
     * A new timer is created on each successful send and cancelled in onDestroy, so no tick
     * touches views after the activity is gone.
     */
    private TimeCount timeCount;
    NoDoubleClickListener clickListener = null;
    /**
     * The type extra, matched against unbindemail, bindemail, bindphone and unbindphone; initdata
     * calls equals on it, so the extra must be present.
     */
    String actionType;
    /**
     * Either EMAIL or PHONE, sent with the code request; it stays null if the type extra matches
     * none of the four modes.
     */
    String accountType;
    TextView codeLabel;
    /**
     * True only after the server accepted the code now in the field; any edit resets it, and
     * checkchange turns it into the confirm button's enabled state.
     */
    boolean codeVerified = false;

    /**
     * True for the two unbind modes, whose account field is filled in and locked.
     */
    boolean isUnbind = false;
    /**
     * Request code used to match the slider verification result in onActivityResult.
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;
    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit first invalidates an earlier verification and disables the button; only
            // when the trimmed code is exactly 6 characters is it checked online. Typing the sixth
            // digit sends one request, and a seventh makes the length 7, which sends none.
            codeVerified = false;
            checkchange();
            if (NetWorkUtil.isNetworkConnected(BindorUnbindPhoneAndEmailActivity.this)) {
                if (codeEdit.getText().toString().trim().length() == 6) {
                    Verificationcode();
                }
            } else {
                // While offline, every edit shows this toast and no check is made.
                ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
    };

    /**
     * Success path of Verificationcode: marks the code as verified and enables the confirm button.
     */
    private void CodeTrueFacuseWatcher() {
        codeVerified = true;
        checkchange();
    }

    private void Verificationcode() {
        // Posts the account and the code, with spaces removed by Tools.Deletespace, under the
        // bearer access token; the request is tagged with this activity.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode")
                .tag(this)
                .params("loginName", Tools.Deletespace(accountEdit.getText().toString().trim()))
                .params("code", Tools.Deletespace(codeEdit.getText().toString().trim()))
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Reapplies the current flag unchanged; a network failure never marks the
                        // code as verified.
                        checkchange();
                        ToastUtil.ShowDialog(BindorUnbindPhoneAndEmailActivity.this, "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", "api/verifyCode" + response.body() + response.code());
                        // Only HTTP 200 counts as verified; any other status has its body parsed
                        // as JSON for a message.
                        if (response.code() == 200) {
                            CodeTrueFacuseWatcher();
                        } else {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            codeVerified = false;
                            checkchange();
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                // Shows the server's message when there is one, otherwise the
                                // send_msg_hit string.
                                ToastUtil.ShowDialog(BindorUnbindPhoneAndEmailActivity.this, jsonObject.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(BindorUnbindPhoneAndEmailActivity.this, getResources().getString(R.string.send_msg_hit));
                            }
                        }
                    }
                });

    }

    private void checkchange() {
        // The only place that maps codeVerified onto the button: enabled with the pressed-blue
        // background when true, disabled with the plain background when false.
        if (codeVerified) {
            bindButton.setEnabled(true);
            bindButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        } else {
            bindButton.setEnabled(false);
            bindButton.setBackgroundResource(R.drawable.btn_blue1_shape);
        }
    }

    /// 初始化
    private void initdata() {
        titleLabel = findViewById(R.id.activity_phoneoremailtv);
        codeLabel = findViewById(R.id.activity_phoneoremailtv1);
        sendCodeView = findViewById(R.id.activity_phoneoremailtvsendcode);
        accountEdit = findViewById(R.id.activity_phoneoremailtvnum);
        codeEdit = findViewById(R.id.activity_phoneoremailtvcode);
        bindButton = findViewById(R.id.activity_phoneoremailbindbtn);
        setTitleLeftimg(R.mipmap.back);
        Intent intent = getIntent();
        actionType = intent.getStringExtra("type");
        // Each mode sets the title, button text, labels and hints. The unbind modes fill the
        // account from the content extra and turn off enabled, focusable and the key listener, so
        // the number cannot be edited.
        if (actionType.equals("unbindemail")) {
            setTitlename("换绑邮箱");
            bindButton.setText("验证后绑定新邮箱");
            accountEdit.setText(getIntent().getStringExtra("content"));
            accountEdit.setEnabled(false);
            accountEdit.setFocusable(false);
            accountEdit.setKeyListener(null);
            titleLabel.setText("邮箱");
            accountEdit.setHint("邮箱");
            codeEdit.setHint("邮箱验证码");
            codeLabel.setText("邮箱验证码");
            isUnbind = true;
            accountType = "EMAIL";
        } else if (actionType.equals("bindemail")) {
            setTitlename("绑定邮箱");
            bindButton.setText("确认绑定");
            titleLabel.setText("邮箱");
            isUnbind = false;
            accountType = "EMAIL";
            codeEdit.setHint("邮箱验证码");
            codeLabel.setText("邮箱验证码");
        } else if (actionType.equals("bindphone")) {
            setTitlename("绑定手机");
            bindButton.setText("确认绑定");
            titleLabel.setText("手机号码");
            accountEdit.setHint("手机号码");
            accountType = "PHONE";
            isUnbind = false;
            codeEdit.setHint("短信验证码");
            codeLabel.setText("短信验证码");
        } else if (actionType.equals("unbindphone")) {
            setTitlename("换绑手机号");
            bindButton.setText("验证后绑定新手机号");
            titleLabel.setText("手机号码");
            accountType = "PHONE";
            accountEdit.setText(getIntent().getStringExtra("content"));
            accountEdit.setEnabled(false);
            accountEdit.setFocusable(false);
            accountEdit.setKeyListener(null);
            isUnbind = true;
            codeEdit.setHint("短信验证码");
            codeLabel.setText("短信验证码");
        }

        // The send link and the confirm button share one NoDoubleClickListener built on this
        // activity's onMultiClick.
        clickListener = new NoDoubleClickListener(this);
        sendCodeView.setOnClickListener(clickListener);
        bindButton.setOnClickListener(clickListener);

        // The focus listener checks the code when the field loses focus, and the text watcher
        // checks it on each edit.
        codeEdit.setOnFocusChangeListener(this);
        codeEdit.addTextChangedListener(codewatcher);

    }

    /**
     * 获取验证码请求
     */
    private void sendcodeMethod(String sliderToken) {
        // Sends the space-stripped account, accountType and slider token through
        // RequestTokenSendCodeUrl; the reply's code field is compared as the string 200.
        RequestTokenSendCodeUrl(BindorUnbindPhoneAndEmailActivity.this, Tools.Deletespace(accountEdit.getText().toString()), accountType, sliderToken, new CallBack() {
            @Override
            public void onSuccess(String info) {
                JSONObject jsonObject = JSON.parseObject(info);
                if (jsonObject.getString("code").equals("200")) {

                    dismissWaitDialog();
                    // Starts a 60000 ms countdown ticking every 1000 ms; its ticks keep the send
                    // link unclickable until onFinish.
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                    ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "验证码已发送,请注意查收!");
                } else {
                    dismissWaitDialog();
                    // On failure the link becomes clickable again, because onActivityResult
                    // disabled it before sending.
                    sendCodeView.setClickable(true);
                    if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                        ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, jsonObject.getString("message"));
                    } else {
                        ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "发送验证码失败,请重新发送！");
                    }
                }
            }

            @Override
            public void onError(String message) {
                dismissWaitDialog();
                sendCodeView.setClickable(true);
                ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            //参数依次为总时长，步长（每次减少多少）
        }

        @Override
        public void onFinish() {
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            sendCodeView.setTextColor(Color.parseColor("#3988fe"));
            // Restores the link's text, clickability and blue colour once the countdown ends.
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeView.setClickable(false);
            // Integer division truncates, so a tick at 59999 ms shows (59s) and one at 999 ms
            // shows (0s).
            sendCodeView.setText("(" + millisUntilFinished / 1000 + "s)" + "重新获取");
            sendCodeView.setTextColor(Color.parseColor("#c1c1c1"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with the slider request code triggers a send; data is expected
        // to carry the slider_verification token in that case.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SLIDERVERIFICATION) {
                String result = data.getStringExtra("slider_verification");
                //发送短信验证码
                if (NetWorkUtil.isNetworkConnected(BindorUnbindPhoneAndEmailActivity.this)) {
                    showWaitDialog(BindorUnbindPhoneAndEmailActivity.this, "发送中");
                    // The send link is disabled while the request runs, and sendcodeMethod
                    // re-enables it on error.
                    sendCodeView.setClickable(false);
                    sendcodeMethod(result);
                } else {
                    sendCodeView.setClickable(true);
                    ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "当前网络不可用,请联网后重新操作!");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phoneoremail);
        com.githang.statusbar.StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();

    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so it stops updating sendCodeView after the activity is
        // destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.activity_phoneoremailtvcode:
                // Gaining focus only reapplies the flag to the button.
                if (b) {
                    checkchange();

                } else {
                    // When focus leaves the field, an empty code or one shorter than 6 characters
                    // shows an error and clears the flag; 6 or more is verified online again.
                    if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                        ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "验证码错误,请重新输入!");
                        codeVerified = false;
                    } else if (codeEdit.getText().toString().trim().length() < 6) {
                        ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "验证码错误,请重新输入!");
                        codeVerified = false;
                    } else {
                        if (NetWorkUtil.isNetworkConnected(BindorUnbindPhoneAndEmailActivity.this)) {
                            Verificationcode();
                        } else {
                            ToastUtil.ShowDialog(BindorUnbindPhoneAndEmailActivity.this, "当前网络不可用,请联网后重新操作!");
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.activity_phoneoremailbindbtn:
                // Needs both fields filled in; the unbind modes pass the type, code and account
                // number on to UnbindPhoneAndEmailActivity, and the bind modes do nothing here.
                if (!TextUtils.isEmpty(accountEdit.getText().toString()) && !TextUtils.isEmpty(codeEdit.getText().toString())) {
                    if (actionType.equals("unbindemail") || actionType.equals("unbindphone")) {
                        Intent intent = new Intent(BindorUnbindPhoneAndEmailActivity.this, UnbindPhoneAndEmailActivity.class);
                        intent.putExtra("type", actionType);
                        intent.putExtra("unbindcode", codeEdit.getText().toString());
                        intent.putExtra("unbindnum", accountEdit.getText().toString());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.activity_phoneoremailtvsendcode:
                // When online and the account is filled in, opens the slider check with the
                // send_message_type string; its result comes back to onActivityResult under
                // REQUEST_SLIDERVERIFICATION.
                if (NetWorkUtil.isNetworkConnected(BindorUnbindPhoneAndEmailActivity.this)) {
                    if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
                        Intent intent = new Intent(BindorUnbindPhoneAndEmailActivity.this,
                                SliderVerificationWebView.class);
                        intent.putExtra("type", getResources().getString(R.string.send_message_type));
                        startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                    } else {
                        ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "输入不能为空");
                    }
                } else {
                    sendCodeView.setClickable(true);
                    ToastUtil.makeLongText(BindorUnbindPhoneAndEmailActivity.this, "当前网络不可用,请联网后重新操作!");
                }
                break;
        }
    }
}
