package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixsarex.activity.AccountinformationActivity;
import cn.ixsarex.activity.ChangePasswordActivity;
import cn.ixsarex.activity.ChangePasswordTwoActivity;
import cn.ixsarex.activity.ForgotpasswordActivity;
import cn.ixsarex.activity.ForgotpasswordTwoActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.SliderVerificationWebView;
import cn.ixsarex.activity.UserLoginActivity;
import cn.ixsarex.activity.VerificationmethodActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** A forgotten password reset with a code, and a password changed from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private static final String PHONE = "13900000007";
    private static final String EMAIL = "reader@example.com";

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;

    @Before
    public void setUp() {
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
    }

    private BackEnd.Account account(String phone, String email, String password) {
        BackEnd.Account account = backEnd.newAccount();
        account.phone = phone;
        account.email = email;
        account.password = password;
        return account;
    }

    /** Logs the account in on the app the way its log-in leaves it. */
    private void logIn(BackEnd.Account account) {
        Ui.logIn(app, backEnd, account);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void awaitToast(String text) {
        Await.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the screen starts that one (once the server has answered), and returns its intent. */
    private static Intent awaitStarted(Activity from, Class<?> type) {
        Await.until(type.getSimpleName() + " started", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Passes the slider the screen opened (see Slider); the screen's started list is kept in step. */
    private static void passSlider(Activity caller) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the slider was opened", started);
        assertEquals(SliderVerificationWebView.class.getName(), started.getComponent().getClassName());
        Slider.pass(caller);
    }

    /** Taps "send code", passes the slider, and returns the code the back end sent to that address. */
    private String sendCode(Activity screen, int sendButton, String to) {
        Ui.tap(screen.findViewById(sendButton));
        passSlider(screen);
        Await.until("code sent to " + to, () -> backEnd.lastCode(to) != null);
        awaitToast("验证码已发送,请注意查收!");
        return backEnd.lastCode(to);
    }

    /** Logs in on the password screen; true when the app went on to the main screen. */
    private boolean logInWithPassword(String name, String password) {
        UserLoginActivity login = Ui.start(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
        type(login, R.id.login_phone, name);
        type(login, R.id.login_pssword, password);
        ShadowToast.reset();
        Ui.tap(login.findViewById(R.id.login_btn));
        passSlider(login);
        Await.until("log-in answered", () -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return next != null && Main2Activity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Forgotten password, step one: the account and the code sent to it. Returns the second step. */
    private ForgotpasswordTwoActivity forgotPassword(UserLoginActivity login, String account) {
        Ui.tap(login.findViewById(R.id.login_btn_regotpwd));
        ForgotpasswordActivity forgot = Ui.follow(login, ForgotpasswordActivity.class);
        type(forgot, R.id.forgotpassword_phone, account);
        String code = sendCode(forgot, R.id.forgotpassword_btn_code, account);
        type(forgot, R.id.forgotpassword_code, code);
        Ui.tap(forgot.findViewById(R.id.forgotpassword_btn_yanzheng));
        Intent next = awaitStarted(forgot, ForgotpasswordTwoActivity.class);
        assertTrue(forgot.isFinishing());
        return Ui.start(ForgotpasswordTwoActivity.class, next);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThePhone() {
        BackEnd.Account account = account(PHONE, null, "oldpass1");
        UserLoginActivity login = Ui.start(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));

        ForgotpasswordTwoActivity reset = forgotPassword(login, PHONE);
        type(reset, R.id.forgottwopassword_rl, "newpass2");
        type(reset, R.id.forgottwopassword_re, "newpass2");
        Ui.tap(reset.findViewById(R.id.forgottwopassword_btn_yanzheng));

        awaitStarted(reset, OnceLoginActivity.class);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        assertEquals(false, SPUtils.get(app, "isLogin", true));
        assertEquals("", SPUtils.get(app, "code", "x"));
        assertEquals("newpass2", account.password);
        assertNull("the code is used up", backEnd.lastCode(PHONE));

        assertFalse(logInWithPassword(PHONE, "oldpass1"));
        assertEquals("密码错误,请重新输入！", ShadowToast.getTextOfLatestToast());
        assertTrue(logInWithPassword(PHONE, "newpass2"));
        assertEquals(true, SPUtils.get(app, "isLogin", false));
    }

    @Test
    public void forgottenPasswordRefusesAnEmptyAccountAndAWrongCode() {
        BackEnd.Account account = account(null, EMAIL, "oldpass1");
        UserLoginActivity login = Ui.start(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
        Ui.tap(login.findViewById(R.id.login_btn_regotpwd));
        ForgotpasswordActivity forgot = Ui.follow(login, ForgotpasswordActivity.class);

        Ui.tap(forgot.findViewById(R.id.forgotpassword_btn_code));
        assertEquals("请输入正确帐号!", ShadowToast.getTextOfLatestToast());
        assertNull("no slider without an account", shadowOf(forgot).getNextStartedActivity());

        type(forgot, R.id.forgotpassword_phone, EMAIL);
        String code = sendCode(forgot, R.id.forgotpassword_btn_code, EMAIL);
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(forgot, R.id.forgotpassword_code, wrong);
        ShadowToast.reset();
        Ui.tap(forgot.findViewById(R.id.forgotpassword_btn_yanzheng));
        awaitToast("验证码错误，请重新输入");
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertEquals(code, backEnd.lastCode(EMAIL));
        assertEquals("oldpass1", account.password);
    }

    @Test
    public void resetStepRefusesUnequalPasswordsAndACodeNoLongerValid() {
        BackEnd.Account account = account(PHONE, null, "oldpass1");
        // what the first step leaves for the second once the code checked out
        SPUtils.put(app, "phone", PHONE);
        SPUtils.put(app, "code", backEnd.sendCode(PHONE));
        SPUtils.put(app, "type", "PHONE");
        ForgotpasswordTwoActivity reset = Ui.start(ForgotpasswordTwoActivity.class, new Intent(app, ForgotpasswordTwoActivity.class));

        type(reset, R.id.forgottwopassword_rl, "newpass2");
        type(reset, R.id.forgottwopassword_re, "newpass3");
        Ui.tap(reset.findViewById(R.id.forgottwopassword_btn_yanzheng));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        backEnd.sendCode(PHONE); // a newer code replaces the one the first step checked
        type(reset, R.id.forgottwopassword_re, "newpass2");
        Ui.tap(reset.findViewById(R.id.forgottwopassword_btn_yanzheng));
        awaitToast("验证码错误，请重新输入");
        assertNull(shadowOf(reset).getNextStartedActivity());
        assertFalse(reset.isFinishing());
        assertEquals("oldpass1", account.password);
    }

    /** The account screen, once it shows what the back end has bound, and its password row tapped. */
    private VerificationmethodActivity verificationChoice() {
        AccountinformationActivity info = Ui.start(AccountinformationActivity.class, new Intent(app, AccountinformationActivity.class));
        TextView phone = info.findViewById(R.id.tvphone);
        // the layout shows "未绑定" until the back end's answer sets the bound phone
        Await.until("account info", () -> !"未绑定".equals(phone.getText().toString()));
        Ui.tap(info.findViewById(R.id.rl_changepasswrod));
        return Ui.follow(info, VerificationmethodActivity.class);
    }

    @Test
    public void passwordIsChangedWithTheCodeSentToTheBoundEmail() {
        BackEnd.Account account = account(PHONE, EMAIL, "oldpass1");
        logIn(account);
        String token = (String) SPUtils.get(app, "access_token", "");

        VerificationmethodActivity choice = verificationChoice();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.rl_phone).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.rl_email).getVisibility());
        Ui.tap(choice.findViewById(R.id.rl_email));
        ChangePasswordActivity verify = Ui.follow(choice, ChangePasswordActivity.class);
        assertEquals(EMAIL, ((TextView) verify.findViewById(R.id.activity_changepasswordtvnum)).getText().toString());

        String code = sendCode(verify, R.id.activity_changepasswordsendcode, EMAIL);
        type(verify, R.id.activity_changepasswordcode, code);
        Ui.tap(verify.findViewById(R.id.activity_changepassword_next));
        ChangePasswordTwoActivity change = Ui.start(ChangePasswordTwoActivity.class, awaitStarted(verify, ChangePasswordTwoActivity.class));

        type(change, R.id.activity_changepassword2, "newpass2");
        type(change, R.id.activity_changepassword3, "newpass2");
        assertTrue(change.findViewById(R.id.activity_changepassword_sure).isClickable());
        Ui.tap(change.findViewById(R.id.activity_changepassword_sure));

        awaitStarted(change, OnceLoginActivity.class);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals(false, SPUtils.get(app, "isLogin", true));
        assertEquals("newpass2", account.password);
        assertNull("the session is over", backEnd.byToken(token));
        assertNull("the code is used up", backEnd.lastCode(EMAIL));
    }

    @Test
    public void changeRefusesAWrongCodeAndUnequalPasswords() {
        BackEnd.Account account = account(PHONE, null, "oldpass1");
        logIn(account);

        VerificationmethodActivity choice = verificationChoice();
        assertEquals(View.GONE, choice.findViewById(R.id.rl_email).getVisibility());
        Ui.tap(choice.findViewById(R.id.rl_phone));
        ChangePasswordActivity verify = Ui.follow(choice, ChangePasswordActivity.class);
        String code = sendCode(verify, R.id.activity_changepasswordsendcode, PHONE);
        View next = verify.findViewById(R.id.activity_changepassword_next);
        // a full code is checked as soon as it is typed; a wrong one disables "next"
        type(verify, R.id.activity_changepasswordcode, code.equals("000000") ? "111111" : "000000");
        awaitToast(app.getString(R.string.send_msg_hit));
        assertFalse(next.isClickable());

        type(verify, R.id.activity_changepasswordcode, code);
        Await.until("the right code enables next", next::isClickable);
        Ui.tap(next);
        ChangePasswordTwoActivity change = Ui.start(ChangePasswordTwoActivity.class, awaitStarted(verify, ChangePasswordTwoActivity.class));
        assertFalse("nothing typed yet", change.findViewById(R.id.activity_changepassword_sure).isClickable());
        type(change, R.id.activity_changepassword2, "newpass2");
        type(change, R.id.activity_changepassword3, "newpass3");
        Ui.tap(change.findViewById(R.id.activity_changepassword_sure));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("oldpass1", account.password);
        assertEquals(code, backEnd.lastCode(PHONE));
    }
}
