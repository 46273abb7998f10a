/*
 * Second step of a password change: the user types a new password twice, and the pair is sent to
 * the server together with a code that arrived in the launching Intent. Two flags, isFirst and
 * isSecond, record whether each field holds a valid 6–20 character alphanumeric password. Text
 * watchers, focus changes and Comparepasswords all update these flags, and each path ends in
 * checkchange, which turns the confirm button on only when both flags are true. On confirm,
 * changepassword posts the new password, and only a 200 reply leads to loginOut. When the logout
 * also returns 200, stored session keys are cleared and the login screen is opened.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.R;

import java.util.regex.Pattern;

/**
 * Handles clicks through onMultiClick, reached via a NoDoubleClickListener built from this
 * activity, and handles field focus through onFocusChange.
 */
public class ChangePasswordTwoActivity extends BaseActivity implements View.OnFocusChangeListener, NoDoubleClick {

    /**
     * First field: the new password; its trimmed text is what changepassword sends.
     */
    EditText editText_pwdinput12;
    /**
     * Second field: the repeated password, checked against the first.
     */
    EditText editText_pwdinput13;
    Button button_sure;
    RelativeLayout re_imgedisplay1;
    RelativeLayout re_imgedisplay2;
    ImageView imageView_display1;
    ImageView imageView_display11;
    /**
     * Verification code from the Intent extra "code", sent as the "code" parameter of the change
     * request; it stays null if the extra is absent.
     */
    String code;
    String type;
    String userName;
    /**
     * One instance is shared by both visibility toggles and the confirm button, so all three go
     * through onMultiClick.
     */
    NoDoubleClickListener noDoubleClickListener = null;

    /**
     * Validity flags; both start false, so the button is disabled until each field has passed the
     * pattern check.
     */
    boolean isFirst = false;
    boolean isSecond = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepasswordtwo);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    /**
     * Dispatches by view id; any id not listed is ignored.
     */
    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.re_imgedisplay1:
                // Toggling visibility of an empty field is refused with the format hint, so the
                // stored preference changes only when there is text.
                if (!TextUtils.isEmpty(editText_pwdinput12.getText().toString())) {
                    // The show/hide state is read from preferences rather than from the field, so
                    // it persists across visits and is restored by initdata.
                    boolean bln = (boolean) SPUtils.get(ChangePasswordTwoActivity.this, "PWDCHANGEONEDISAPLY", false);
                    if (!bln) {
                        imageView_display1.setBackgroundResource(R.mipmap.login_display);
                        editText_pwdinput12.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        bln = true;
                    } else {
                        imageView_display1.setBackgroundResource(R.mipmap.login_nodisplay);
                        editText_pwdinput12.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        bln = false;
                    }
                    // Saves the new state so the next toggle and the next screen start from it.
                    SPUtils.put(ChangePasswordTwoActivity.this, "PWDCHANGEONEDISAPLY", bln);
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    editText_pwdinput12.setSelection(editText_pwdinput12.getText().length());
                } else {
                    ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                }
                break;
            case R.id.re_imgedisplay2:
                if (!TextUtils.isEmpty(editText_pwdinput13.getText().toString())) {
                    boolean bln1 = (boolean) SPUtils.get(ChangePasswordTwoActivity.this, "PWDDCHANGETWOISAPLY", false);
                    if (!bln1) {
                        imageView_display11.setBackgroundResource(R.mipmap.login_display);
                        editText_pwdinput13.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        bln1 = true;
                    } else {
                        imageView_display11.setBackgroundResource(R.mipmap.login_nodisplay);
                        editText_pwdinput13.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        bln1 = false;
                    }
                    SPUtils.put(ChangePasswordTwoActivity.this, "PWDDCHANGETWOISAPLY", bln1);
                    editText_pwdinput13.setSelection(editText_pwdinput13.getText().length());
                } else {
                    ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                }
                break;
            // Re-checks on click that the trimmed texts are equal, independent of the flags; for
            // example, "abc123" and "abc124" show the mismatch toast and send nothing.
            case R.id.activity_changepassword_sure:
                if (editText_pwdinput12.getText().toString().trim().length() == editText_pwdinput13.getText().toString().trim().length()
                        && editText_pwdinput12.getText().toString().trim().equals(editText_pwdinput13.getText().toString().trim())) {
                    changepassword();
                } else {
                    ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "两次密码输入不一致");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds views, restores the saved visibility states, wires the listeners, sets the initial
     * button state and reads the Intent extras; onCreate calls it once, after setContentView,
     * because findViewById needs the layout.
     */
    private void initdata() {
        editText_pwdinput12 = (EditText) findViewById(R.id.activity_changepassword2);
        editText_pwdinput13 = (EditText) findViewById(R.id.activity_changepassword3);
        button_sure = (Button) findViewById(R.id.activity_changepassword_sure);
        re_imgedisplay1 = (RelativeLayout) findViewById(R.id.re_imgedisplay1);
        re_imgedisplay2 = (RelativeLayout) findViewById(R.id.re_imgedisplay2);
        imageView_display1 = (ImageView) findViewById(R.id.activity_changepassword_imgedisplay);
        imageView_display11 = (ImageView) findViewById(R.id.activity_changepassword_imgedisplay1);
        // Only the "shown" state needs applying; a false value leaves the field's default masking.
        if ((boolean) SPUtils.get(ChangePasswordTwoActivity.this, "PWDCHANGEONEDISAPLY", false)) {
            imageView_display1.setBackgroundResource(R.mipmap.login_display);
            editText_pwdinput12.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        if ((boolean) SPUtils.get(ChangePasswordTwoActivity.this, "PWDDCHANGETWOISAPLY", false)) {
            imageView_display11.setBackgroundResource(R.mipmap.login_display);
            editText_pwdinput13.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Focus listeners are attached to both fields, so leaving either field runs its validation
        // in onFocusChange.
        noDoubleClickListener = new NoDoubleClickListener(this);
        re_imgedisplay1.setOnClickListener(noDoubleClickListener);
        re_imgedisplay2.setOnClickListener(noDoubleClickListener);
        editText_pwdinput12.addTextChangedListener(newpasswatcher);
        editText_pwdinput13.addTextChangedListener(newrepasswatcher);
        editText_pwdinput13.setOnFocusChangeListener(this);
        editText_pwdinput12.setOnFocusChangeListener(this);
        button_sure.setOnClickListener(noDoubleClickListener);
        // Runs with both flags false, so the button starts unclickable with the inactive
        // background.
        checkchange();
        setTitleLeftimg(R.mipmap.back);
        setTitlename("修改密码");
        // The extras are read after the listeners are set; no listener reads them before
        // changepassword runs.
        code = getIntent().getStringExtra("code");
        type = getIntent().getStringExtra("type");
        userName = getIntent().getStringExtra("num");
    }

    /**
     * Sends the trimmed first-field text and the code, with the stored access_token as a bearer
     * header; a missing token gives "bearer " plus the empty default.
     */
    private void changepassword() {
        // Tagged with the activity so requests can be looked up or cancelled by this tag through
        // OkGo.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/mobile/changePassword")
                .tag(this)
                .params("newPassword", editText_pwdinput12.getText().toString().trim())
                .params("code", code)
                .headers("Authorization", "bearer " + SPUtils.get(ChangePasswordTwoActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", "api/mobile/changePassword" + response.body() + response.code());
                        // onSuccess can still carry a non-200 status; only 200 moves on to logout,
                        // and any other code shows the same network error as onError.
                        if (response.code() == 200) {
                            loginOut();
                        } else {
                            ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "网络异常,请稍后重试!");
                        }
                    }
                });
    }

    /**
     * Logs out with the same bearer token, so the session ends after the password change.
     */
    private void loginOut() {
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/logout")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(ChangePasswordTwoActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "退出失败");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only a 200 reply clears local state; on any failure the stored keys are
                        // kept and the screen stays open.
                        if (response.code() == 200) {
                            ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "修改密码成功");
                            Intent intent = new Intent(ChangePasswordTwoActivity.this, OnceLoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            // Login and first-run keys are reset so the next screens start as for
                            // a user who is not logged in; "isLogin" is set to false.
                            SPUtils.put(ChangePasswordTwoActivity.this, "phone", "");
                            SPUtils.put(ChangePasswordTwoActivity.this, "code", "");
                            SPUtils.put(ChangePasswordTwoActivity.this, "type", "");
                            SPUtils.put(ChangePasswordTwoActivity.this,"isLogin",false);
                            SPUtils.put(ChangePasswordTwoActivity.this, "ISTRUEACCOUNTREDEVENLOES", true);
                            SPUtils.put(ChangePasswordTwoActivity.this, "FISRSTPHONETYPE", false);
                            SPUtils.put(ChangePasswordTwoActivity.this, "FRISTEEVIDENCE", false);
                            // Closes this screen after starting the login activity, so back does
                            // not return here.
                            finish();
                        } else {
                            ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "退出失败");
                        }
                    }
                });

    }

    /**
     * Runs when either field gains or loses focus. Gaining focus only refreshes the button. Losing
     * focus re-validates that field and sets its flag.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.activity_changepassword2:
                if (hasFocus) {
                    checkchange();
                } else {
                    //失去焦点时进行相关的验证跟提示工作
                    if (!TextUtils.isEmpty(editText_pwdinput12.getText().toString().trim())) {
                        if (editText_pwdinput12.getText().toString().trim().length() >= 6) {
                            // The pattern allows only ASCII letters and digits, 6 to 20 of them;
                            // for example, "abc123" passes, "abc_12" fails, and 21 characters
                            // fail.
                            if (Pattern.matches("^[a-zA-Z0-9]{6,20}$", editText_pwdinput12.getText().toString().trim())) {
                                isFirst = true;
                                // A valid first field may still differ from the second, so
                                // Comparepasswords checks the pair and can clear isSecond.
                                Comparepasswords();
                            } else {
                                ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                                isFirst = false;
                                checkchange();
                            }
                        } else {
                            ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                            isFirst = false;
                            checkchange();
                        }
                    } else {
                        ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                        isFirst = false;
                        checkchange();
                    }
                }
                break;
            case R.id.activity_changepassword3:
                if (hasFocus) {
                    checkchange();
                } else {
                    //失去焦点时进行相关的验证跟提示工作
                    if (!TextUtils.isEmpty(editText_pwdinput13.getText().toString().trim())) {

                        if (editText_pwdinput13.getText().toString().trim().length() >= 6) {
                            if (Pattern.matches("^[a-zA-Z0-9]{6,20}$", editText_pwdinput13.getText().toString().trim())) {
                                // A valid second field whose length differs from the first field's
                                // is rejected on blur. For example, "abcdef" against "abcdefg"
                                // clears isSecond even though each is valid alone.
                                if (editText_pwdinput12.getText().toString().trim().length() == editText_pwdinput13.getText().toString().trim().length()) {
                                    isSecond = true;
                                    Comparepasswords();
                                } else {
                                    isSecond = false;
                                    checkchange();
                                    ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                                }
                            } else {
                                ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                                isSecond = false;
                                checkchange();
                            }
                        } else {
                            ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                            isSecond = false;
                            checkchange();
                        }
                    } else {
                        ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                        isSecond = false;
                        checkchange();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Watches the first field. It does nothing below 6 trimmed characters, so deleting text down
     * to 5 leaves isFirst as it was until the field loses focus.
     */
    private TextWatcher newpasswatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone_s = editText_pwdinput12.getText().toString().trim();
            // The length test uses the trimmed text, but the pattern tests the raw text. For
            // example, "abc123 " passes the length test yet fails the pattern because of the
            // trailing space.
            if (phone_s.length() >= 6) {
                if (Pattern.matches("^[a-zA-Z0-9]{6,20}$", editText_pwdinput12.getText().toString())) {
                    isFirst = true;
                } else {
                    ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                    isFirst = false;
                }
                // Refreshes the button after every check of 6 or more characters, whether it
                // passed or failed.
                checkchange();
            }
        }
    };

    /**
     * Watches the second field with the same rules as the first-field watcher, setting isSecond
     * instead of isFirst.
     */
    private TextWatcher newrepasswatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone_s = editText_pwdinput13.getText().toString().trim();

            // Short input, under 6 trimmed characters, leaves isSecond unchanged and skips the
            // button refresh.
            if (phone_s.length() >= 6) {
                if (Pattern.matches("^[a-zA-Z0-9]{6,20}$", editText_pwdinput13.getText().toString())) {
                    isSecond = true;
                } else {
                    isSecond = false;
                    ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "请输入6-20位的字母或数字");
                }
                checkchange();
            }
        }
    };

    /**
     * Compares the pair only when both flags are already true; otherwise it just refreshes the
     * button from the current flags.
     */
    private void Comparepasswords() {
        if (isFirst && isSecond) {
            if (editText_pwdinput12.getText().toString().trim().length() == editText_pwdinput13.getText().toString().trim().length()
                    && editText_pwdinput12.getText().toString().trim().equals(editText_pwdinput13.getText().toString().trim())) {
                // The flags stay true on a match, so no refresh is needed; the button already
                // reflects the earlier checks.
                isSecond = true;
            } else {
                ToastUtil.ShowDialog(ChangePasswordTwoActivity.this, "两次密码输入不一致");
                // A mismatch clears isSecond, not isFirst, so correcting the second field is
                // enough to enable the button again.
                isSecond = false;
                checkchange();
            }
        } else {
            checkchange();
        }
    }

    /**
     * Sole place where the button's clickability and background are set; it must run after any
     * flag change for the UI to match the flags.
     */
    private void checkchange() {
        if (isFirst && isSecond) {
            {
                button_sure.setClickable(true);
                button_sure.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
            }
        } else {
            button_sure.setClickable(false);
            button_sure.setBackgroundResource(R.drawable.btn_blue1_shape);
        }
    }

}
