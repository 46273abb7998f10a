package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.RegisterActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** Signing up from the login screen: phone or e-mail, a code sent after the slider, a password, a referral code. */
@RunWith(RobolectricTestRunner.class)
public class AuthRegisterTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final BackEnd backEnd = TestServer.get().backEnd;

    @Before
    public void setUp() {
        backEnd.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "AGREENTYINSIXIEYI", true);
    }

    /** A tap as a user makes it: the screens ignore a second tap within a second (NoDoubleClickListener). */

    /** OnceLoginActivity, then its "register" link. */
    private RegisterActivity openRegister() {
        OnceLoginActivity login = Robolectric.buildActivity(OnceLoginActivity.class).setup().get();
        Ui.tap(login.findViewById(R.id.login_btn_register));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        EditText edit = screen.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    /** Types the account, leaves the field, passes the slider; returns the code the back end sent. */
    private String askForCode(RegisterActivity register, String account) {
        type(register, R.id.register_phone, account);
        register.findViewById(R.id.register_code).requestFocus();
        Ui.tap(register.findViewById(R.id.register_btn_code));
        Slider.pass(register);
        Await.until("code sent to " + account, () -> backEnd.lastCode(account) != null);
        Await.until("toast", () -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        return backEnd.lastCode(account);
    }

    /** Fills in the code (checked by the back end as soon as it has six digits), the password and the agreement. */
    private void complete(RegisterActivity register, String code, String password) {
        type(register, R.id.register_code, code);
        register.findViewById(R.id.register_password).requestFocus();
        type(register, R.id.register_password, password);
        Ui.tap(register.findViewById(R.id.re_gouxuan));
    }

    private void assertLoggedInAs(RegisterActivity register, BackEnd.Account account) {
        Await.until("main screen", () -> {
            Intent next = shadowOf(register).peekNextStartedActivity();
            return next != null && Main2Activity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(register.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(true, SPUtils.get(register, "isLogin", false));
        assertEquals(account.id, SPUtils.get(register, "customerId", ""));
        assertEquals(account.fields.get("randNo"), SPUtils.get(register, "randNo", ""));
        assertEquals(account, backEnd.byToken((String) SPUtils.get(register, "access_token", "")));
    }

    @Test
    public void registersWithPhoneAndReferralCode() {
        BackEnd.Account inviter = backEnd.newAccount();
        inviter.phone = "13900000001";
        inviter.password = "inviter1";
        inviter.inviterCode = "K3Q9";
        RegisterActivity register = openRegister();

        String code = askForCode(register, "13800138000");
        complete(register, code, "secret88");
        type(register, R.id.register_regiternum, "K3Q9");
        Await.until("code checked", () -> register.findViewById(R.id.register_btn).isClickable());
        Ui.tap(register.findViewById(R.id.register_btn));

        Await.until("account opened", () -> backEnd.find("13800138000") != null);
        BackEnd.Account account = backEnd.find("13800138000");
        assertEquals("secret88", account.password);
        assertEquals(inviter.id, account.fields.get("invitedBy"));
        assertNull("the code is used up", backEnd.lastCode("13800138000"));
        assertLoggedInAs(register, account);
        assertEquals("13800138000", SPUtils.get(register, "PHONE", ""));
    }

    @Test
    public void registersWithEmail() {
        RegisterActivity register = openRegister();

        String code = askForCode(register, "li.hua@example.com");
        complete(register, code, "mail_2024");
        Await.until("code checked", () -> register.findViewById(R.id.register_btn).isClickable());
        Ui.tap(register.findViewById(R.id.register_btn));

        Await.until("account opened", () -> backEnd.find("li.hua@example.com") != null);
        BackEnd.Account account = backEnd.find("li.hua@example.com");
        assertEquals("li.hua@example.com", account.email);
        assertNull(account.phone);
        assertNull(account.fields.get("invitedBy"));
        assertLoggedInAs(register, account);
    }

    @Test
    public void emptyAccountFieldOpensNoSlider() {
        RegisterActivity register = openRegister();

        Ui.tap(register.findViewById(R.id.register_btn_code));

        assertEquals("请输入正确帐号!", ShadowToast.getTextOfLatestToast());
        assertNull(Slider.opened(register));
        assertTrue(backEnd.outbox.isEmpty());
    }

    @Test
    public void wrongCodeIsRefused() {
        RegisterActivity register = openRegister();
        String code = askForCode(register, "13800138000");
        String wrong = code.equals("000000") ? "111111" : "000000";

        complete(register, wrong, "secret88");

        Await.until("refusal", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.findViewById(R.id.register_btn).isClickable());
        assertEquals("the right code stays valid", code, backEnd.lastCode("13800138000"));
        assertTrue(backEnd.accounts.isEmpty());
    }

    @Test
    public void takenPhoneAndUnknownReferralCodeAreRefused() {
        BackEnd.Account holder = backEnd.newAccount();
        holder.phone = "13800138000";
        holder.password = "holder12";
        RegisterActivity register = openRegister();
        String code = askForCode(register, "13800138000");
        complete(register, code, "secret88");
        Await.until("code checked", () -> register.findViewById(R.id.register_btn).isClickable());

        Ui.tap(register.findViewById(R.id.register_btn));
        Await.until("taken", () -> "该手机号已注册,请直接登录".equals(ShadowToast.getTextOfLatestToast()));

        holder.phone = "13900000001";
        type(register, R.id.register_regiternum, "NOPE");
        Ui.tap(register.findViewById(R.id.register_btn));
        Await.until("unknown referral code", () -> "注册码不存在,请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, backEnd.accounts.size());
        assertEquals(false, SPUtils.get(register, "isLogin", false));
        assertFalse(register.isFinishing());
    }
}
