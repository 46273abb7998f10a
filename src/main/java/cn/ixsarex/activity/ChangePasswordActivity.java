/*
 * Runs the first step of changing the password: a code is sent to the bound email or phone and
 * checked before moving on. initdata picks the channel from the "type" extra and shows the stored
 * address. Tapping send opens SliderVerificationWebView for a result, and onActivityResult passes
 * its ticket to SendCode, which starts a 60-second TimeCount on success. Typing six characters
 * checks the code through Verificationcode to enable the next button. Tapping next checks the code
 * again and opens ChangePasswordTwoActivity.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

/**
 * 修改密码界面: 向绑定的手机或邮箱发送验证码并校验
 */

public class ChangePasswordActivity extends BaseActivity implements NoDoubleClick {


    /**
     * The send-code view doubles as the countdown label; TimeCount rewrites its text, color and
     * clickability.
     */
    TextView sendCodeView, hintText;

    EditText code_edit;

    Button next;

    TextView num;

    /**
     * One listener instance serves both the send view and the next button; onMultiClick tells them
     * apart by id.
     */
    NoDoubleClickListener clickListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }


    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename("修改密码");

        hintText = (TextView) findViewById(R.id.activity_changepasswordtv);
        num = (TextView) findViewById(R.id.activity_changepasswordtvnum);
        code_edit = (EditText) findViewById(R.id.activity_changepasswordcode);
        next = (Button) findViewById(R.id.activity_changepassword_next);
        sendCodeView = (TextView) findViewById(R.id.activity_changepasswordsendcode);

        clickListener = new NoDoubleClickListener(this);

        // 获取验证码
        sendCodeView.setOnClickListener(clickListener);

        next.setOnClickListener(clickListener);

        code_edit.addTextChangedListener(codewatcher);
        // The extra picks the channel: "email" or "phone" sets verifyType to the upper-case name
        // sent with requests and fills num from the matching saved bind value, defaulting to an
        // empty string.
        String type = getIntent().getStringExtra("type");
        if (type.equals("email")) {
            hintText.setText("验证码将发送至您的邮箱");
            verifyType = "EMAIL";
            num.setText((String) SPUtils.get(this, "BINDEMAIL",""));
        } else if (type.equals("phone")) {
            verifyType = "PHONE";
            hintText.setText("验证码将发送至您的手机");
            num.setText((String) SPUtils.get(this, "BINDPHONE",""));
        }
    }

    /**
     * Channel name sent when requesting a code and passed on to ChangePasswordTwoActivity; it is
     * set only in initdata.
     */
    String verifyType;

    /**
     * Current countdown, kept so that onDestroy and onFinish can cancel it.
     */
    private TimeCount timeCount;

    /**
     * 请求验证码
     */
    private void SendCode(String ticket) {

        // Sends the trimmed address shown in num, the channel and the slider ticket; the wait
        // dialog opened in onActivityResult is closed in both callbacks.
        RequestTokenSendCodeUrl(ChangePasswordActivity.this, num.getText().toString().trim(), verifyType, ticket, new CallBack() {
            @Override
            public void onSuccess(String data) {
                dismissWaitDialog();
                JSONObject parse = JSON.parseObject(data);

                // Only a JSON code of "200" counts as sent and starts the 60000 ms countdown,
                // ticking each 1000 ms. Any other code makes the send view clickable again and
                // shows the server message, or a generic failure text when the message is empty.
                if (parse.getString("code").equals("200")) {
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();

                    ToastUtil.ShowDialog(ChangePasswordActivity.this, "验证码已发送,请注意查收!");
                } else {
                    sendCodeView.setClickable(true);

                    if (!TextUtils.isEmpty(parse.getString("message"))) {
                        ToastUtil.ShowDialog(ChangePasswordActivity.this, parse.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(ChangePasswordActivity.this, "发送验证码失败,请重新发送！");
                    }
                }
            }

            @Override
            public void onError(String data) {
                dismissWaitDialog();
                sendCodeView.setClickable(true);
                ToastUtil.ShowDialog(ChangePasswordActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            // Next re-checks the code in "changepassword" mode, so the second screen opens only on
            // a fresh success.
            case R.id.activity_changepassword_next:  // 校验验证码 确认下一步
                Verificationcode("changepassword");
                break;
            case R.id.activity_changepasswordsendcode: // 获取验证码

                // Sending needs a slider check first: the web view returns a ticket through
                // onActivityResult under REQUEST_SLIDERVERIFICATION, and the code is sent only
                // from there.
                if (NetWorkUtil.isNetworkConnected(this)) {

                    Intent intent = new Intent(this, SliderVerificationWebView.class);
                    intent.putExtra("type", getResources().getString(R.string.send_message_type));

                    startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);

                } else {
                    ToastUtil.ShowDialog(ChangePasswordActivity.this, "当前网络不可用,请联网后重新操作!");
                }
                break;
        }
    }


    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (NetWorkUtil.isNetworkConnected(ChangePasswordActivity.this)) {
                // The check fires once the trimmed input reaches six characters, e.g. "123456",
                // and again on every later edit that keeps that length; "checkcode" mode only
                // updates the next button.
                if (code_edit.getText().toString().trim().length() == 6) {
                    Verificationcode("checkcode");
                }
            } else {
                ToastUtil.ShowDialog(ChangePasswordActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
    };


    /**
     * 校验验证码
     */

    private void Verificationcode(final String type) {
        // The callback gets a bare status string, not JSON. "200" enables next and, in
        // "changepassword" mode, opens the second step with the code, channel and address. "403"
        // and "429" disable next and show their own hint strings, and any other status changes
        // nothing.
        RequestTokenVerificationcodeUrl(ChangePasswordActivity.this, num.getText().toString().trim(), code_edit.getText().toString().trim(), new CallBack() {
            @Override
            public void onSuccess(String data) {
                if (data.equals("200")) {
                    next.setClickable(true);
                    next.setBackgroundResource(R.drawable.btn_blue_pressed_shape);

                    if (type.equals("changepassword")) {
                        Intent intent = new Intent(ChangePasswordActivity.this, ChangePasswordTwoActivity.class);
                        intent.putExtra("code", code_edit.getText().toString().trim());
                        intent.putExtra("type", verifyType);
                        intent.putExtra("num", num.getText().toString());
                        startActivity(intent);
                    }
                } else if (data.equals("403")) {
                    next.setClickable(false);
                    next.setBackgroundResource(R.drawable.btn_blue1_shape);
                    ToastUtil.ShowDialog(ChangePasswordActivity.this, getResources().getString(R.string.send_msg_hit));
                } else if (data.equals("429")) {
                    next.setClickable(false);
                    next.setBackgroundResource(R.drawable.btn_blue1_shape);
                    ToastUtil.ShowDialog(ChangePasswordActivity.this, getResources().getString(R.string.send_msg_hit_repeat));
                }
            }

            @Override
            public void onError(String data) {
                // A failed check makes the send view clickable again and leaves the next button as
                // it was.
                sendCodeView.setClickable(true);
                ToastUtil.ShowDialog(ChangePasswordActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a slider closed without RESULT_OK leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SLIDERVERIFICATION) {

            String ticket = data.getStringExtra("slider_verification");

            // The network is checked again because time may pass while the slider is open.
            if (NetWorkUtil.isNetworkConnected(ChangePasswordActivity.this)) {
                showWaitDialog(ChangePasswordActivity.this, "发送中");
                SendCode(ticket);
            } else {
                sendCodeView.setClickable(true);
                ToastUtil.ShowDialog(ChangePasswordActivity.this, "当前网络不可用,请联网后重新操作!");
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown here stops later ticks from writing to views after the activity
        // is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the send view's text, blue color and clickability so a new code can be
            // requested.
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            sendCodeView.setTextColor(Color.parseColor("#3988fe"));
            // This cancels through the outer timeCount field, which holds this timer.
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            sendCodeView.setClickable(false);
            // Seconds come from integer division, e.g. 45300 ms left shows "(45s)重新获取"; the view
            // stays grey and unclickable until onFinish.
            sendCodeView.setText("(" + millisUntilFinished / 1000 + "s)重新获取");
            sendCodeView.setTextColor(Color.parseColor("#c1c1c1"));
        }
    }

    /**
     * Request code that pairs the slider's startActivityForResult with the check in
     * onActivityResult.
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;
}
