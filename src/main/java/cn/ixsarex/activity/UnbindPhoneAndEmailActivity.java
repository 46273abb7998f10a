/*
 * Lets the user bind a new phone number or email address, or replace one already bound, after
 * proving ownership with a one-time code. The intent extra "type" picks one of four modes in
 * initdata, which sets accountType (EMAIL or PHONE) and isBindMode; the replace modes also take
 * the previous account and its code from the intent. Sending a code first opens a slider
 * verification screen for a result, and the returned token goes to SendCode, which on success
 * starts a 60-second TimeCount that locks the send view. A six-character code triggers a server
 * check whose outcome sets codeVerified, and checkchange turns that into the bind button's enabled
 * state. Pressing the button lets UnbindMethod pick one of four endpoints; an HTTP 200 reply
 * returns to the account information screen and closes this one.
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
import com.lzy.okgo.request.PostRequest;
import com.taldavo.tsa.R;

import java.util.regex.Pattern;

//换绑邮箱或手机
public class UnbindPhoneAndEmailActivity extends BaseActivity implements View.OnFocusChangeListener, NoDoubleClick {
    /**
     * Request code used when opening the slider screen; onActivityResult acts only when this code
     * comes back together with RESULT_OK.
     */
    public static final int REQUEST_SLIDERVERIFICATION = 1100;

    /**
     * Caption of the account field; initdata sets its text for the chosen mode.
     */
    TextView label;
    // 验证码
    TextView codeLabel;
    // 验证码按钮
    TextView sendCodeView;
    // 手机或邮箱
    EditText accountInput;
    // 输入验证码
    EditText codeInput;
    // 确认绑定按钮
    Button bindButton;

    // 传递过来的类型，并区分是绑定还是换绑，bindemail（绑定邮箱）bindphone（绑定手机号）unbindemail(换绑邮箱)unbindphone(换绑手机号)
    String bindType;
    // 账户填写类型，EMAIL（邮箱）PHONE（手机号）
    String accountType;

    /**
     * Patterns read from stored preferences in initdata and applied with Pattern.matches in
     * FousePhoneMethod, so the whole account text must match, not just part of it.
     */
    String phoneRegex;
    String emailRegex;

    /**
     * One listener instance is shared by the send-code view and the bind button, and it forwards
     * both clicks to onMultiClick.
     */
    NoDoubleClickListener clickListener = null;

    /**
     * Resend countdown, created anew after each successful send; onDestroy cancels it only if one
     * was ever created.
     */
    private TimeCount timeCount;

    /**
     * Set by the api/verifyCode response and cleared when the code field loses focus holding fewer
     * than six characters; checkchange reads only this flag to decide whether binding is allowed.
     */
    boolean codeVerified = false;

    /**
     * 账号输入是否有效
     **/
    boolean inputValid = false;

    // 是否是绑定模式
    boolean isBindMode = false;

    /**
     * Registered on the code field, so every edit re-applies the current codeVerified value to the
     * bind button.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkchange();
        }
    };

    /**
     * Starts server verification once the trimmed code reaches exactly six characters. Example:
     * typing "12345" sends nothing, the sixth character sends a request, and a seventh sends none.
     * It is registered before watcher, but the verify reply arrives later and calls checkchange
     * itself.
     */
    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // The connectivity check runs on every edit, so typing while offline shows the offline
            // toast once per keystroke.
            if (NetWorkUtil.isNetworkConnected(UnbindPhoneAndEmailActivity.this)) {
                if( codeInput.getText().toString().trim().length() == 6){
                    Verificationcode();
                }
            } else {
                ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "当前网络不可用,请联网后重新操作!");
            }
        }
    };

    /**
     * Endpoint last chosen by UnbindMethod; the request methods get it as their userPath argument.
     */
    String requestPath = null;
    /**
     * Only the replace modes fill these two, from the "unbindnum" and "unbindcode" extras, and
     * they are sent as the old account and old code.
     */
    String oldAccount;
    String oldCode;

    /**
     * Checks the account text after it passes through Tools.Deletespace. For PHONE it needs at
     * least 11 characters and a full regex match, so a 10-character value fails before the regex
     * is tried; for EMAIL only the regex is used. On failure it shows a toast, clears inputValid,
     * makes the send view clickable again and closes the wait dialog. Valid input changes none of
     * this state, and the type argument is not read.
     */
    private void FousePhoneMethod(String type) {
        sendCodeView.setClickable(false);
        if (accountType.equals("PHONE") && (Tools.Deletespace(accountInput
                .getText().toString()).length() < 11 || !Pattern.matches(phoneRegex, Tools.Deletespace(accountInput.getText().toString())))) {
            ToastUtil.makeLongText(this, "请输入正确帐号!");
            inputValid = false;
            sendCodeView.setClickable(true);
            dismissWaitDialog();
        } else if(accountType.equals("EMAIL") && !Pattern.matches(emailRegex, Tools.Deletespace(accountInput.getText().toString()))){
            ToastUtil.makeLongText(this, "请输入正确的邮箱!");
            inputValid = false;
            sendCodeView.setClickable(true);
            dismissWaitDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled slider result or any other request code does nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SLIDERVERIFICATION) {
                // Token produced by the slider screen; SendCode passes it along with the account
                // so the server can accept the send request.
                String sliderToken = data.getStringExtra("slider_verification");
                if (NetWorkUtil.isNetworkConnected(UnbindPhoneAndEmailActivity.this)) {
                    showWaitDialog(UnbindPhoneAndEmailActivity.this, "发送中");
                    SendCode(sliderToken);
                } else {
                    sendCodeView.setClickable(true);
                    ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "当前网络不可用,请联网后重新操作!");
                }
            }
        }
    }

    /**
     * Asks the server, through RequestTokenSendCodeUrl, to send a code to the account in the
     * chosen type. A success callback counts as a send only when the JSON field "code" equals the
     * string "200"; otherwise the send view is made clickable again and the server message, or a
     * default text, is shown. A transport error also re-enables the send view.
     */
    private void SendCode(String sliderToken) {
        RequestTokenSendCodeUrl(UnbindPhoneAndEmailActivity.this, Tools.Deletespace(accountInput.getText().toString()),
                accountType, sliderToken, new CallBack() {
                    @Override
                    public void onSuccess(String res) {
                        dismissWaitDialog();
                        // The body must be JSON with a "code" field; the value is compared as
                        // text, so a numeric 200 serialized the same way also matches.
                        JSONObject jsonObject = JSON.parseObject(res);
                        if (jsonObject.getString("code").equals("200")) {
                            dismissWaitDialog();
                            // 60000 ms at 1000 ms steps gives about sixty onTick calls, each
                            // showing the whole seconds left.
                            timeCount = new TimeCount(60000, 1000);
                            timeCount.start();
                            ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "验证码已发送,请注意查收!");
                        } else {
                            sendCodeView.setClickable(true);
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this,
                                        jsonObject.getString("message"));
                            }else{
                                ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this,
                                        "发送验证码失败,请重新发送！");
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissWaitDialog();
                        sendCodeView.setClickable(true);
                        ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this,
                                "网络异常,请稍后重试!");
                    }
                });
    }

    /**
     * Chooses the endpoint from the two mode fields: binding email goes to api/bind/email and
     * binding phone to api/bind/phone, both through bindPhoneOrEmail; replacing email goes to
     * api/change/bind/email through unBindEmail, and replacing phone to api/change/bind/phone
     * through unBindPhone. Any other accountType sends nothing.
     */
    private void UnbindMethod() {
        if(isBindMode){
            if(accountType.equals("EMAIL")){
                requestPath = "api/bind/email";
                bindPhoneOrEmail(requestPath);
            }else if(accountType.equals("PHONE")) {
                requestPath = "api/bind/phone";
                bindPhoneOrEmail(requestPath);
            }
        }else{
            if(accountType.equals("EMAIL")){
            requestPath = "api/change/bind/email";
            unBindEmail(requestPath);
            }else if(accountType.equals("PHONE")) {
                requestPath = "api/change/bind/phone";
                unBindPhone(requestPath);
            }
        }
    }
    /**
     * 校验验证码
     */
    private void Verificationcode() {
        // Posts the account as loginName and the code, both trimmed and passed through
        // Tools.Deletespace, with a bearer token read from stored preferences under
        // "access_token".
        PostRequest<String> request = OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() +"api/verifyCode").tag(this);
        request.params("loginName", Tools.Deletespace(accountInput.getText().toString().trim()));
        request.params("code", Tools.Deletespace(codeInput.getText().toString().trim()));
        request.headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("返回正确结果", "api/verifyCode" + response.body() + response.code());
                // Only the HTTP status decides success here; on 200 the body is logged but not
                // inspected.
                if (response.code() == 200) {
                    codeVerified = true;
                } else {
                    codeVerified = false;
                    // On other statuses the body is parsed as JSON, and its "message" is shown if
                    // present, else a string resource.
                    JSONObject object = JSON.parseObject(response.body());
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this,
                                object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(
                                UnbindPhoneAndEmailActivity.this,
                                getResources().getString(
                                        R.string.send_msg_hit));
                    }
                }
                // Called on both branches so the bind button follows the new flag at once.
                checkchange();// 检查绑定按钮是否可用
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A transport error leaves codeVerified as it was, so the button keeps its
                // previous state.
                bindButton.setClickable(true);
                ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    /**
     * Enables the bind button and gives it the pressed-style background when codeVerified is true;
     * otherwise disables it with the other background. inputValid is not consulted, so account
     * format does not affect the button.
     */
    private void checkchange() {
        if (codeVerified) {
            bindButton.setEnabled(true);
            bindButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        } else {
            bindButton.setEnabled(false);
            bindButton.setBackgroundResource(R.drawable.btn_blue1_shape);
        }
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     * Each of the four recognised "type" values sets the title, captions, hints, accountType and
     * isBindMode; only the two replace modes also read the old account and code.
     */
    private void initdata() {
        label = (TextView) findViewById(R.id.activity_phoneoremailtv);
        codeLabel = (TextView) findViewById(R.id.activity_phoneoremailtv1);
        sendCodeView = (TextView) findViewById(R.id.activity_phoneoremailtvsendcode);
        accountInput = (EditText) findViewById(R.id.activity_phoneoremailtvnum);
        codeInput = (EditText) findViewById(R.id.activity_phoneoremailtvcode);
        bindButton = (Button) findViewById(R.id.activity_phoneoremailbindbtn);

        setTitleLeftimg(R.mipmap.back);
        bindType = getIntent().getStringExtra("type");
        if (bindType.equals("unbindemail")) {
            setTitlename("换绑邮箱");
            bindButton.setText("确认绑定");
            label.setText("邮箱");
            accountInput.setHint("邮箱");
            accountType = "EMAIL";
            isBindMode = false;
            codeInput.setHint("邮箱验证码");
            codeLabel.setText("邮箱验证码");
            // Previous email and its verified code, sent later as oldMail and oldMailCode.
            oldAccount = getIntent().getStringExtra("unbindnum");
            oldCode = getIntent().getStringExtra("unbindcode");
        }else if(bindType.equals("unbindphone")){
            setTitlename("换绑手机号");
            bindButton.setText("确认绑定");
            label.setText("手机号码");
            accountInput.setHint("手机号码");
            accountType = "PHONE";
            isBindMode = false;
            codeInput.setHint("短信验证码");
            codeLabel.setText("短信验证码");
            // Previous phone and its code, sent later as oldPhone and oldPhoneCode.
            oldAccount = getIntent().getStringExtra("unbindnum");
            oldCode = getIntent().getStringExtra("unbindcode");
        }else if(bindType.equals("bindphone")){
            setTitlename("绑定手机");
            bindButton.setText("确认绑定");
            label.setText("手机号码");
            accountInput.setHint("手机号码");
            accountType = "PHONE";
            isBindMode = true;
            codeInput.setHint("短信验证码");
            codeLabel.setText("短信验证码");
        }else if(bindType.equals("bindemail")){
            setTitlename("绑定邮箱");
            bindButton.setText("确认绑定");
            label.setText("邮箱");
            accountInput.setHint("邮箱");
            accountType = "EMAIL";
            isBindMode = true;
            codeInput.setHint("邮箱验证码");
            codeLabel.setText("邮箱验证码");
        }

        // Both patterns come from preferences under these exact keys; if nothing is stored, the
        // empty default is what gets matched against.
        phoneRegex = (String) SPUtils.get(this, "PHONETYPE", "");
        emailRegex = (String) SPUtils.get(this, "EMIALTYPE", "");
        clickListener = new NoDoubleClickListener(this);
        sendCodeView.setOnClickListener(clickListener);
        bindButton.setOnClickListener(clickListener);
        // Both watchers and the focus listener are attached to the code field only, so
        // onFocusChange receives events from that field alone.
        codeInput.addTextChangedListener(codewatcher);
        codeInput.addTextChangedListener(watcher);
        codeInput.setOnFocusChangeListener(this);
    }

    /**
     * Binds a new account: posts loginName and code to userPath with the stored bearer token. On
     * HTTP 200 it opens AccountinformationActivity and finishes this screen; any other status
     * shows the body's "message" or a default code-error text in a dialog.
     */
    public void bindPhoneOrEmail(String userPath) {
        PostRequest<String> request = OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() +  userPath).tag(this);
        request.params("loginName", Tools.Deletespace(accountInput.getText().toString().trim()));
        request.params("code", Tools.Deletespace(codeInput.getText().toString().trim()));
        request.headers("Authorization", "bearer " + SPUtils.get(UnbindPhoneAndEmailActivity.this, "access_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("返回正确结果", userPath + response.body() + response.code());
                if (response.code() == 200) {
                    Intent intent = new Intent(UnbindPhoneAndEmailActivity.this, AccountinformationActivity.class);
                    // With FLAG_ACTIVITY_SINGLE_TOP, an account screen already at the top of the
                    // task receives onNewIntent instead of a second instance being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    JSONObject object = JSON.parseObject(response.body());
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this, "验证码错误");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * The countdown length and tick interval are passed straight to CountDownTimer; SendCode
         * uses 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the resend text, clickability and active color once the countdown ends, then
         * cancels the outer timeCount field.
         */
        @Override
        public void onFinish() {// 计时完毕
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            sendCodeView.setTextColor(Color.parseColor("#3988fe"));
            timeCount.cancel();
        }

        /**
         * Re-locks the send view on every tick and shows whole seconds left; integer division
         * makes 59500 ms display as "(59s)". The text turns grey while counting.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            sendCodeView.setClickable(false);
            sendCodeView.setText("(" + millisUntilFinished / 1000 + "s)"
                    + "重新获取");
            sendCodeView.setTextColor(Color.parseColor("#c1c1c1"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initdata looks up its views.
        setContentView(R.layout.activity_phoneoremail);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views after the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the code field loses focus, a trimmed code of at least six characters is sent for
        // verification if online; a shorter one shows a toast, clears codeVerified and disables
        // the button. Example: "12345" disables it, while "1234567" is verified here even though
        // the watcher ignores seven characters. Gaining focus only refreshes the button.
        switch (v.getId()) {
            case R.id.activity_phoneoremailtvnum:
                if (!hasFocus) {
                    // 此处为失去焦点时的处理内容
                    FousePhoneMethod("checkname");
                } else {
                    checkchange();
                }
                break;
            case R.id.activity_phoneoremailtvcode:
                if (!hasFocus) {
                    // 此处为失去焦点时的处理内容
                    if (!TextUtils.isEmpty(codeInput.getText().toString().trim())
                            && codeInput.getText().toString().trim().length() >= 6) {
                        if (NetWorkUtil.isNetworkConnected(UnbindPhoneAndEmailActivity.this)) {
                            Verificationcode();
                        } else {
                            ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "当前网络不可用,请联网后重新操作!");
                        }
                    } else {
                        ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "验证码错误,请重新输入!");
                        codeVerified = false;
                        checkchange();
                    }
                } else {
                    // 此处为得到焦点时的处理内容
                    checkchange();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both clicks arrive here through the shared listener.
     */
    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.activity_phoneoremailbindbtn:
                // Both fields must be non-empty before any request is made; the texts are not
                // trimmed, so a field holding only spaces passes. If either is empty, nothing
                // happens and no message is shown.
                if (!TextUtils.isEmpty(accountInput.getText().toString())
                        && !TextUtils.isEmpty(codeInput.getText().toString())) {
                    UnbindMethod();
                }
                break;
            case R.id.activity_phoneoremailtvsendcode:
                // Sending a code needs a network and a non-empty account; the account's format is
                // not checked here, and the slider screen gets its type from a string resource.
                if (NetWorkUtil.isNetworkConnected(UnbindPhoneAndEmailActivity.this)) {
                    if (!TextUtils.isEmpty(accountInput.getText().toString())) {
                        Intent intent = new Intent(this, SliderVerificationWebView.class);
                        intent.putExtra("type", getResources().getString(R.string.send_message_type));
                        startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
                    } else {
                        ToastUtil.makeLongText(this, "输入不能为空");
                    }
                } else {
                    ToastUtil.makeLongText(this, "当前网络不可用,请联网后重新操作!");
                }
                break;
        }
    }
    /**
     * Replaces the bound email: sends the new address through Tools.Space (not Tools.Deletespace)
     * and the trimmed new code the same way, plus the old address and code taken from the intent.
     * Results are handled as in bindPhoneOrEmail: 200 returns to the account screen, any other
     * status shows the message or a default text.
     */
    public void unBindEmail(String userPath) {
        PostRequest<String> request = OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() +  userPath).tag(this);
        request.params("newMail",           Tools.Space(accountInput.getText().toString()));
        request.params("newMailCode",             Tools.Space(codeInput.getText().toString().trim()));
        request.params("oldMail", oldAccount);
        request.params("oldMailCode", oldCode);
        request.headers("Authorization", "bearer " + SPUtils.get(UnbindPhoneAndEmailActivity.this, "access_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("返回正确结果", userPath + response.body() + response.code());
                if (response.code() == 200) {
                    Intent intent = new Intent(UnbindPhoneAndEmailActivity.this, AccountinformationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    JSONObject object = JSON.parseObject(response.body());
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this, "验证码错误");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    /**
     * Replaces the bound phone: the new number and code are trimmed and passed through
     * Tools.Deletespace, and the old pair comes from the intent. Results are handled as in
     * bindPhoneOrEmail.
     */
    public void unBindPhone(String userPath) {
        PostRequest<String> request = OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() +  userPath).tag(this);
        request.params("newPhone",           Tools.Deletespace(accountInput.getText().toString().trim()));
        request.params("newPhoneCode",             Tools.Deletespace(codeInput.getText().toString().trim()));
        request.params("oldPhone", oldAccount);
        request.params("oldPhoneCode", oldCode);
        request.headers("Authorization", "bearer " + SPUtils.get(UnbindPhoneAndEmailActivity.this, "access_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("返回正确结果", userPath + response.body() + response.code());
                if (response.code() == 200) {
                    Intent intent = new Intent(UnbindPhoneAndEmailActivity.this, AccountinformationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    JSONObject object = JSON.parseObject(response.body());
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(UnbindPhoneAndEmailActivity.this, "验证码错误");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.makeLongText(UnbindPhoneAndEmailActivity.this, "网络异常,请稍后重试!");
            }
        });
    }
}
