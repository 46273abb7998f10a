package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import cn.ixsarex.activity.LoginActivity;
import cn.ixsarex.activity.SmsCodeLoginActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/**
 * The older log-in screens: LoginActivity (account and password) and SmsCodeLoginActivity (a code sent to the
 * phone or e-mail), which LoginActivity opens from its "code login" link. No screen of the app opens
 * LoginActivity itself, so the tests start it on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret88";

    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;

    @Before
    public void setUp() {
        backEnd.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "AGREENTYINSIXIEYI", true);
        // LoginActivity asks for the phone state at start; the user has allowed it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        account = backEnd.newAccount();
        account.phone = PHONE;
        account.password = PASSWORD;
    }

    /** A tap as a user makes it: the screens ignore a second tap within a second (NoDoubleClickListener). */

    private static void type(Activity screen, int id, String text) {
        EditText edit = screen.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** LoginActivity, then its "code login" link. */
    private SmsCodeLoginActivity openSmsLogin() {
        LoginActivity login = openLogin();
        Ui.tap(login.findViewById(R.id.login_btn_sms));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SmsCodeLoginActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(login).clearNextStartedActivities();
        return Robolectric.buildActivity(SmsCodeLoginActivity.class, next).setup().get();
    }

    private void assertLoggedIn(Activity screen) {
        Await.until("main screen", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && Main2Activity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(screen.isFinishing());
        assertEquals(true, SPUtils.get(screen, "isLogin", false));
        assertEquals(account.id, SPUtils.get(screen, "customerId", ""));
        assertEquals(account.fields.get("randNo"), SPUtils.get(screen, "randNo", ""));
        assertEquals(PHONE, SPUtils.get(screen, "USER_NAME", ""));
        assertEquals(account, backEnd.byToken((String) SPUtils.get(screen, "access_token", "")));
    }

    @Test
    public void passwordLoginOpensMainScreenAndIsRemembered() {
        LoginActivity login = openLogin();
        assertEquals("登录", text(login, R.id.iv_title_name));
        assertEquals("注册", text(login, R.id.title_right));

        type(login, R.id.login_phone, PHONE);
        type(login, R.id.login_pssword, PASSWORD);
        assertTrue(login.findViewById(R.id.login_btn).isClickable());
        Ui.tap(login.findViewById(R.id.login_btn));
        Slider.pass(login);

        assertLoggedIn(login);
        assertEquals(PASSWORD, SPUtils.get(login, "PASSWORD", ""));

        // "remember password" is ticked by default: the screen opens again filled in
        LoginActivity again = openLogin();
        assertEquals(PHONE, text(again, R.id.login_phone));
        assertEquals(PASSWORD, text(again, R.id.login_pssword));
        assertTrue(again.findViewById(R.id.login_btn).isClickable());
    }

    @Test
    public void emptyPasswordOpensNoSlider() {
        LoginActivity login = openLogin();
        type(login, R.id.login_phone, PHONE);

        Ui.tap(login.findViewById(R.id.login_btn));

        assertEquals("密码不能为空,请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertTrue(backEnd.accessTokens.isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        type(login, R.id.login_phone, PHONE);
        type(login, R.id.login_pssword, "secret89");
        Ui.tap(login.findViewById(R.id.login_btn));
        Slider.pass(login);
        shadowOf(login).clearNextStartedActivities();

        Await.until("refusal", () -> "密码错误,请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(false, SPUtils.get(login, "isLogin", false));
        assertTrue(backEnd.accessTokens.isEmpty());
    }

    /** Types the account, passes the slider for the code; returns the code the back end sent. */
    private String askForCode(SmsCodeLoginActivity sms) {
        type(sms, R.id.activity_sms_code_login__phone, PHONE);
        Ui.tap(sms.findViewById(R.id.activity_sms_code_login_btn_code));
        Slider.pass(sms);
        Await.until("code sent", () -> backEnd.lastCode(PHONE) != null);
        Await.until("toast", () -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the send button waits for the countdown", sms.findViewById(R.id.activity_sms_code_login_btn_code).isClickable());
        return backEnd.lastCode(PHONE);
    }

    @Test
    public void codeLoginNeedsTheAgreementAndOpensMainScreen() {
        SmsCodeLoginActivity sms = openSmsLogin();
        assertEquals("验证码登录", text(sms, R.id.title_name));
        View loginButton = sms.findViewById(R.id.activity_sms_code_login_btn);
        assertFalse(loginButton.isClickable());

        String code = askForCode(sms);
        type(sms, R.id.activity_sms_code_login_code, code);
        Await.until("code checked", loginButton::isClickable);

        Ui.tap(loginButton);
        assertEquals("请阅读并勾选协议", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent before the agreement is ticked", code, backEnd.lastCode(PHONE));

        Ui.tap(sms.findViewById(R.id.rl_gou));
        Ui.tap(loginButton);

        assertLoggedIn(sms);
        assertNull("the code is used up", backEnd.lastCode(PHONE));
    }

    @Test
    public void emptyPhoneFieldOpensNoSlider() {
        SmsCodeLoginActivity sms = openSmsLogin();

        Ui.tap(sms.findViewById(R.id.activity_sms_code_login_btn_code));

        assertEquals("手机号不能为空,请重新输入!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sms).getNextStartedActivityForResult());
        assertTrue(backEnd.outbox.isEmpty());
    }

    @Test
    public void wrongCodeKeepsLoginClosed() {
        SmsCodeLoginActivity sms = openSmsLogin();
        String code = askForCode(sms);
        String wrong = code.equals("000000") ? "111111" : "000000";

        type(sms, R.id.activity_sms_code_login_code, wrong);

        Await.until("refusal", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.findViewById(R.id.activity_sms_code_login_btn).isClickable());
        assertEquals("the right code stays valid", code, backEnd.lastCode(PHONE));
        assertTrue(backEnd.accessTokens.isEmpty());
    }
}
