/*
 * Second step of a password reset. It reads the phone, verification code and signup type that were
 * saved in SPUtils, checks a new password and its confirmation, and posts them to api/recover. If
 * that succeeds, it calls api/logout, clears the stored reset and login values, and opens
 * OnceLoginActivity. Checks run when either field loses focus and again when the confirm button is
 * pressed. Two flags record whether each field last passed, and Comparepasswords decides whether
 * to report a mismatch or send the request. Both the back key and the title-bar back area open
 * ForgotpasswordActivity with "goback" set to true.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

public class ForgotpasswordTwoActivity extends BaseActivity implements View.OnFocusChangeListener, NoDoubleClick {
    /**
     * Set true only by CheckTruePassword, which runs when the new password passes the format rule
     * while the confirmation is still empty. Set false by CheckFalsePassword. When it is true, the
     * confirm button skips the password format check.
     */
    private boolean ispasswordture = false;
    /**
     * Set true when the confirmation passes the format rule or matches the password, and set false
     * by CheckFalseRlPassword. Comparepasswords needs it to be true before comparing.
     */
    private boolean isrepasswordtrue = false;
    private EditText ed_password, ed_repassword;
    private Button sure_btn;
    RelativeLayout passwordLayout, repasswordLayout, backLayout;
    Intent intent = null;
    /**
     * Filled in initdata from the SPUtils keys "phone", "code" and "type", each defaulting to "".
     * They are sent unchanged to api/recover.
     */
    String phone, code, signupType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgottwopassword);
        StatusBarCompat.setStatusBarColor(ForgotpasswordTwoActivity.this, Color.parseColor("#3988fe"), true);
        // initdata must run first, because initlistener uses the EditText fields it looks up.
        initdata();
        initlistener();
    }

    private void initdata() {
        setTitlename("重置密码");
        setTitleLeftimg(R.mipmap.back);
        ed_password = (EditText) findViewById(R.id.forgottwopassword_rl);
        ed_repassword = (EditText) findViewById(R.id.forgottwopassword_re);
        sure_btn = (Button) findViewById(R.id.forgottwopassword_btn_yanzheng);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
        repasswordLayout = (RelativeLayout) findViewById(R.id.rl_repassword);
        backLayout = (RelativeLayout) findViewById(R.id.titleBarBackRelativeLayout);
        // The activity is passed as the NoDoubleClick handler, so taps on both views arrive in
        // onMultiClick.
        sure_btn.setOnClickListener(new NoDoubleClickListener(ForgotpasswordTwoActivity.this));
        backLayout.setOnClickListener(new NoDoubleClickListener(ForgotpasswordTwoActivity.this));
        sure_btn.setClickable(true);
        sure_btn.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
        intent = getIntent();
        // These values are reset to "" after a successful logout, so a second reset needs them
        // stored again.
        phone = (String) SPUtils.get(ForgotpasswordTwoActivity.this, "phone", "");
        code = (String) SPUtils.get(ForgotpasswordTwoActivity.this, "code", "");
        signupType = (String) SPUtils.get(ForgotpasswordTwoActivity.this, "type", "");
    }

    private void initlistener() {
        ed_password.setOnFocusChangeListener(ForgotpasswordTwoActivity.this);
        ed_repassword.setOnFocusChangeListener(ForgotpasswordTwoActivity.this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Validation only runs when a field loses focus. The confirm field passes "onfocus", so
        // Comparepasswords will not send a request from here.
        switch (view.getId()) {
            case R.id.forgottwopassword_rl://新密码
                if (!hasFocus)
                    watcherpasswordmethod();
                break;
            case R.id.forgottwopassword_re://确认密码
                if (!hasFocus)
                    watcherRepasswordmethod("onfocus");
                break;
        }
    }

    private void BackMethod() {
        Intent intent = new Intent(ForgotpasswordTwoActivity.this, ForgotpasswordActivity.class);
        intent.putExtra("goback", true);
        ForgotpasswordTwoActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        finish();
    }

    /**
     * The type "Reset" comes from the confirm button, and "onfocus" comes from focus loss. When
     * called with "Reset", CheckTrueRlPassword has just set isrepasswordtrue, so the outer test
     * holds and the result depends on the text comparison. With "onfocus", the comparison only
     * happens once the password flag is true.
     */
    private void Comparepasswords(String type) {//再次确认密码与第一次输入密码对比
        if ((ispasswordture || type.equals("Reset")) && isrepasswordtrue) {
            // Both fields are trimmed before comparing. For example, "abc123" against "abc124"
            // shows the mismatch message, turns the confirm border orange and clears
            // isrepasswordtrue.
            if (!ed_password.getText().toString().trim().equals(ed_repassword.getText().toString().trim())) {
                CheckFalseRlPassword("两次密码输入不一致");
            } else {
                repasswordLayout.setBackgroundResource(R.drawable.border_btn_grey);
                isrepasswordtrue = true;
                if (type.equals("Reset")) {
                    ForgotpasswordMethod();
                }
            }
        } else {
            if (type.equals("Reset")) {
                ForgotpasswordMethod();
            }
        }
    }

    //修改密码
    private void ForgotpasswordMethod() {
        // Sends the form to api/recover. The tag ties the request to this activity for OkGo's
        // cancel-by-tag.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/recover")
                .tag(this)
                .params("loginName", phone)
                .params("code", code)
                .params("password", Tools.Deletespace(ed_password.getText()
                        .toString()))
                .params("signupType", signupType)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The wait dialog is dismissed on both error and success before any
                        // message is shown.
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", "api/recover" + response.body() + response.code());
                        dismissWaitDialog();
                        // Only HTTP 200 moves on to logout. Any other code has its body parsed as
                        // JSON, and the "message" field is shown if it is present; otherwise the
                        // generic network message is shown.
                        if (response.code() == 200) {
                            loginOut();
                        } else {
                            JSONObject object = JSON.parseObject(response.body());
                            if (!TextUtils.isEmpty(object.getString("message")))
                                ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, object.getString("message"));
                            else
                                ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, "网络异常,请稍后重试!");
                        }
                    }
                });
    }

    private void watcherpasswordmethod() {
        // Rule: the trimmed text must be 6 to 20 ASCII letters or digits. The regex already covers
        // the empty and length checks. For example, "ab12" fails on length and "abc_123" fails on
        // the underscore; both show the 6-20 message and an orange border.
        if (!TextUtils.isEmpty(ed_password.getText().toString().trim()) && ed_password.getText().toString().trim().length() >= 6 && Pattern.matches("^[a-zA-Z0-9]{6,20}$", ed_password.getText().toString().trim())) {
            // An empty confirmation marks the password valid. Otherwise the two fields are
            // compared directly, and a mismatch marks the confirmation invalid rather than the
            // password.
            if (TextUtils.isEmpty(ed_repassword.getText().toString().trim())) {
                CheckTruePassword();
            } else {
                if (!ed_password.getText().toString().trim().equals(ed_repassword.getText().toString().trim())) {
                    CheckFalseRlPassword("两次密码输入不一致");
                } else {
                    repasswordLayout.setBackgroundResource(R.drawable.border_btn_grey);
                    isrepasswordtrue = true;
                }
            }
        } else {
            CheckFalsePassword("请输入6-20位的字母或数字");
        }
    }

    private void watcherRepasswordmethod(String type) {
        // Uses the same 6-20 letters-or-digits rule on the trimmed confirmation. If it passes, the
        // type is passed on through CheckTrueRlPassword to Comparepasswords.
        if (!TextUtils.isEmpty(ed_repassword.getText().toString().trim()) && ed_repassword.getText().toString().trim().length() >= 6 && Pattern.matches("^[a-zA-Z0-9]{6,20}$", ed_repassword.getText().toString().trim())) {
            CheckTrueRlPassword(type);
        } else {
            CheckFalseRlPassword("请输入6-20位的字母或数字");
        }
    }

    /**
     * Marks the new password invalid: clears its flag, turns its border orange and shows the given
     * message.
     */
    private void CheckFalsePassword(String str) {
        ispasswordture = false;
        passwordLayout.setBackgroundResource(R.drawable.border_btn_orange);
        ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, str);
    }

    private void CheckTruePassword() {
        passwordLayout.setBackgroundResource(R.drawable.border_btn_grey);
        ispasswordture = true;
    }

    /**
     * Marks the confirmation invalid in the same way and clears isrepasswordtrue, which stops
     * Comparepasswords from comparing until the field passes again.
     */
    private void CheckFalseRlPassword(String str) {
        ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, str);
        isrepasswordtrue = false;
        repasswordLayout.setBackgroundResource(R.drawable.border_btn_orange);
    }

    /**
     * The flag is set before Comparepasswords so its isrepasswordtrue test holds. Comparepasswords
     * may set it back to false if the texts differ.
     */
    private void CheckTrueRlPassword(String str) {
        repasswordLayout.setBackgroundResource(R.drawable.border_btn_grey);
        isrepasswordtrue = true;
        Comparepasswords(str);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default back handling. BackMethod starts the previous screen
        // itself and finishes this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackMethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.forgottwopassword_btn_yanzheng:
                // With no network, only a message is shown and no check or request runs.
                if (NetWorkUtil.isNetworkConnected(ForgotpasswordTwoActivity.this)) {
                    // The password text is re-checked only while ispasswordture is false.
                    // Otherwise control goes straight to the confirmation check.
                    if (!ispasswordture && (TextUtils.isEmpty(ed_password.getText().toString().trim()) || ed_password.getText().toString().trim().length() < 6 || !Pattern.matches("^[a-zA-Z0-9]{6,20}$", ed_password.getText().toString().trim()))) {
                        CheckFalsePassword("请输入6-20位的字母或数字");
                    } else {
                        // "Reset" makes a passing, matching confirmation end in
                        // ForgotpasswordMethod.
                        watcherRepasswordmethod("Reset");
                    }
                } else {
                    ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, "当前网络不可用,请联网后重新操作!");
                }
                break;
            case R.id.titleBarBackRelativeLayout:
                BackMethod();
                break;
        }
    }

    // 退出登录并清除本地找回密码相关数据
    private void loginOut() {
        // Logs out using the access token stored in SPUtils under "access_token" (default ""),
        // sent as a bearer Authorization header.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/logout")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(ForgotpasswordTwoActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, "退出失败");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // A non-200 code or a network error shows "退出失败" even though api/recover
                        // already accepted the new password. In that case the stored phone, code
                        // and type are kept.
                        if (response.code() == 200) {
                            ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, "修改密码成功");
                            //清空用户sp的数据
                            Intent intent = new Intent(ForgotpasswordTwoActivity.this, OnceLoginActivity.class);
                            // SINGLE_TOP reuses OnceLoginActivity if it is already at the top of
                            // the task instead of creating another instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            ForgotpasswordTwoActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            // finish only schedules the activity to close, so the SPUtils writes
                            // below still run in this callback.
                            finish();
                            SPUtils.put(ForgotpasswordTwoActivity.this, "phone", "");
                            SPUtils.put(ForgotpasswordTwoActivity.this, "code", "");
                            SPUtils.put(ForgotpasswordTwoActivity.this, "type", "");
                            SPUtils.put(ForgotpasswordTwoActivity.this, "isLogin", false);//判断用户是否登录
                            SPUtils.put(ForgotpasswordTwoActivity.this, "ISTRUEACCOUNTREDEVENLOES", true);
                            SPUtils.put(ForgotpasswordTwoActivity.this, "FISRSTPHONETYPE", false);
                            SPUtils.put(ForgotpasswordTwoActivity.this, "FRISTEEVIDENCE", false);
                        } else {
                            ToastUtil.ShowDialog(ForgotpasswordTwoActivity.this, "退出失败");
                        }
                    }
                });
    }

}
