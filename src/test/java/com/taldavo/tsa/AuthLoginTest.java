package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixsarex.activity.ChangePasswordActivity;
import cn.ixsarex.activity.LoginVerificationCodeActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.UserLoginActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.view.PrivacyAgreementUpdateDialog;
import cn.ixsarex.view.RegisterAgreementUpdateDialog;
import standin.server.BackEnd;

/**
 * Logging in from the login screen, by a code sent to the phone or by password, and what keeps or ends the
 * session afterwards: a token the back end refuses, an account that has been frozen.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret88";

    @Rule
    public final AppRule appRule = new AppRule();

    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;

    @Before
    public void setUp() {
        backEnd.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "AGREENTYINSIXIEYI", true);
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

    /** Waits until the screen has started {@code screen} (passing over what it started before), and starts it. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        Await.until(screen.getSimpleName(), () -> {
            Intent next;
            while (started[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    private static void awaitToast(String text) {
        Await.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private UserLoginActivity openPasswordLogin() {
        OnceLoginActivity login = Robolectric.buildActivity(OnceLoginActivity.class).setup().get();
        Ui.tap(login.findViewById(R.id.login_btn_user));
        return follow(login, UserLoginActivity.class);
    }

    /** Logs in with the password on UserLoginActivity, as far as the main screen; returns the stored token. */
    private String logInWithPassword(UserLoginActivity userLogin) {
        type(userLogin, R.id.login_phone, PHONE);
        type(userLogin, R.id.login_pssword, PASSWORD);
        Ui.tap(userLogin.findViewById(R.id.login_btn));
        Slider.pass(userLogin);
        follow(userLogin, Main2Activity.class);
        return (String) SPUtils.get(userLogin, "access_token", "");
    }

    private static TextView meHeaderId(Main2Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navbar)).setSelectedItemId(R.id.navbar_personal_center);
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(3).requireView().findViewById(R.id.text_id);
    }

    @Test
    public void codeLoginOpensMainScreenWithTheUserOnMe() {
        OnceLoginActivity login = Robolectric.buildActivity(OnceLoginActivity.class).setup().get();
        type(login, R.id.ed_num, PHONE);
        login.findViewById(R.id.agree_btn).performClick();
        Ui.tap(login.findViewById(R.id.activity_login_btn));
        Slider.pass(login);
        LoginVerificationCodeActivity verification = follow(login, LoginVerificationCodeActivity.class);
        assertEquals("验证码已发送至手机号" + PHONE.substring(0, 3) + "****" + PHONE.substring(7),
                ((TextView) verification.findViewById(R.id.text2)).getText().toString());
        String code = backEnd.lastCode(PHONE);

        type(verification, R.id.edit_underline, code);

        Main2Activity main = follow(verification, Main2Activity.class);
        assertTrue(verification.isFinishing());
        assertNull("the code is used up", backEnd.lastCode(PHONE));
        assertEquals(account, backEnd.byToken((String) SPUtils.get(main, "access_token", "")));
        assertEquals(true, SPUtils.get(main, "isLogin", false));
        assertEquals(account.id, SPUtils.get(main, "customerId", ""));
        TextView id = meHeaderId(main);
        Await.until("Me shows the user", () -> id.getVisibility() == View.VISIBLE);
        assertEquals("ID : " + account.fields.get("randNo"), id.getText().toString());
    }

    @Test
    public void passwordLoginRemembersThePassword() {
        String token = logInWithPassword(openPasswordLogin());
        assertEquals(account, backEnd.byToken(token));
        assertEquals(account.id, SPUtils.get(RuntimeEnvironment.getApplication(), "customerId", ""));

        UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.login_phone)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.login_pssword)).getText().toString());

        again.findViewById(R.id.rempassword).performClick();
        UserLoginActivity forgetting = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(PHONE, ((EditText) forgetting.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("", ((EditText) forgetting.findViewById(R.id.login_pssword)).getText().toString());
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() {
        UserLoginActivity userLogin = openPasswordLogin();
        type(userLogin, R.id.login_phone, PHONE);
        type(userLogin, R.id.login_pssword, "wrong123");
        Ui.tap(userLogin.findViewById(R.id.login_btn));
        Slider.pass(userLogin);
        awaitToast("密码错误,请重新输入！");

        type(userLogin, R.id.login_phone, "13900000009");
        type(userLogin, R.id.login_pssword, PASSWORD);
        Ui.tap(userLogin.findViewById(R.id.login_btn));
        Slider.pass(userLogin);
        awaitToast("该帐号不存在");

        assertFalse(userLogin.isFinishing());
        assertTrue(backEnd.accessTokens.isEmpty());
        assertEquals(false, SPUtils.get(userLogin, "isLogin", false));
    }

    @Test
    public void wrongCodeIsRefused() {
        String code = backEnd.sendCode(PHONE);
        Intent handedOn = new Intent(RuntimeEnvironment.getApplication(), LoginVerificationCodeActivity.class)
                .putExtra("phone", PHONE).putExtra("sendType", "PHONE").putExtra("nvc", "n");
        LoginVerificationCodeActivity verification =
                Robolectric.buildActivity(LoginVerificationCodeActivity.class, handedOn).setup().get();

        type(verification, R.id.edit_underline, code.equals("000000") ? "111111" : "000000");

        awaitToast("验证码错误，请重新输入");
        assertFalse(verification.isFinishing());
        assertEquals("the right code stays valid", code, backEnd.lastCode(PHONE));
        assertTrue(backEnd.accessTokens.isEmpty());
    }

    @Test
    public void refusedTokenIsRefreshedAndTheUserStaysLoggedIn() {
        String token = logInWithPassword(openPasswordLogin());
        backEnd.accessTokens.remove(token);

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        meHeaderId(main);

        Await.until("a new token", () -> !token.equals(SPUtils.get(main, "access_token", "")));
        String renewed = (String) SPUtils.get(main, "access_token", "");
        assertEquals(account, backEnd.byToken(renewed));
        assertNotEquals("", renewed);
        TextView id = meHeaderId(main);
        Await.until("Me shows the user", () -> id.getVisibility() == View.VISIBLE);
        assertEquals(true, SPUtils.get(main, "isLogin", false));
        assertEquals(renewed, SPUtils.get(main, "access_token", ""));
        assertEquals(1, backEnd.log.stream().filter(line -> line.equals("tokens of account " + account.id + " refreshed")).count());
    }

    /** The session the log-in screens leave behind, for the account. */
    private void loggedIn() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "access_token", backEnd.issueTokens(account)[0]);
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "customerId", account.id);
    }

    @Test
    public void updatedPrivacyAgreementIsSignedOnTheMainScreen() {
        account.fields.put("signedPrivacy", "0");
        loggedIn();

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        PrivacyAgreementUpdateDialog[] shown = new PrivacyAgreementUpdateDialog[1];
        Await.until("the privacy agreement update", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof PrivacyAgreementUpdateDialog && dialog.isShowing()) {
                    shown[0] = (PrivacyAgreementUpdateDialog) dialog;
                }
            }
            return shown[0] != null;
        });
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the sign-up agreement is up to date", dialog instanceof RegisterAgreementUpdateDialog);
        }

        shown[0].findViewById(R.id.dialog_update_right).performClick();

        Await.until("signed", () -> "1".equals(account.fields.get("signedPrivacy")));
        Await.until("dialog closed", () -> !shown[0].isShowing());
        assertFalse(main.isFinishing());
        assertEquals(true, SPUtils.get(main, "isLogin", false));
    }

    @Test
    public void frozenAccountIsLoggedOut() {
        loggedIn();
        SPUtils.put(RuntimeEnvironment.getApplication(), "BINDPHONE", PHONE);
        account.frozen = true;
        Intent changePassword = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra("type", "phone");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, changePassword).setup().get();

        Ui.tap(screen.findViewById(R.id.activity_changepasswordsendcode));
        Slider.pass(screen);

        OnceLoginActivity login = follow(screen, OnceLoginActivity.class);
        assertEquals("该帐号已被冻结,请联系客服！", ShadowToast.getTextOfLatestToast());
        assertEquals(false, SPUtils.get(login, "isLogin", false));
        assertEquals("", SPUtils.get(login, "access_token", ""));
        assertNull("no code was sent", backEnd.lastCode(PHONE));
    }
}
