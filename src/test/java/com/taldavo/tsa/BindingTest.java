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
import android.widget.Button;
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

import java.io.IOException;

import cn.ixsarex.activity.AccountinformationActivity;
import cn.ixsarex.activity.BindPhoneActivity;
import cn.ixsarex.activity.BindorUnbindPhoneAndEmailActivity;
import cn.ixsarex.activity.SliderVerificationWebView;
import cn.ixsarex.activity.UnbindPhoneAndEmailActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.BackEnd;

/** Binding and changing the phone or e-mail of an account, third-party bindings, and binding a phone after a third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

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

    /** An account of the back end, logged in on the app as its log-in leaves it. */
    private BackEnd.Account loggedIn(String phone, String email) {
        BackEnd.Account account = backEnd.newAccount();
        account.phone = phone;
        account.email = email;
        Ui.logIn(app, backEnd, account);
        return account;
    }

    /**
     * The account screen, started as the "me" tab starts it, once it shows the back end's answer (it keeps the
     * bound phone, or "" for none, under BINDPHONE).
     */
    private AccountinformationActivity accountScreen(Intent intent, String phone) {
        AccountinformationActivity screen = Ui.start(AccountinformationActivity.class, intent);
        Await.until("account info", () -> phone.equals(SPUtils.get(app, "BINDPHONE", "(not loaded)")));
        return screen;
    }

    /** Asks for a code (slider, then "send"), and returns the code the back end sent to that address. */
    private String sendCode(Activity screen, View sendButton, String to) {
        Ui.tap(sendButton);
        Slider.pass(screen);
        assertEquals(SliderVerificationWebView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Await.until("code sent to " + to, () -> backEnd.lastCode(to) != null);
        Await.until("toast", () -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        return backEnd.lastCode(to);
    }

    @Test
    public void changePhoneVerifiesTheOldOneAndShowsTheNewOne() {
        BackEnd.Account account = loggedIn("13800000001", null);
        AccountinformationActivity info = accountScreen(new Intent(app, AccountinformationActivity.class), "13800000001");
        assertEquals("138****0001", ((TextView) info.findViewById(R.id.tvphone)).getText().toString());

        Ui.tap(info.findViewById(R.id.rl_changephone));
        BindorUnbindPhoneAndEmailActivity verify = Ui.follow(info, BindorUnbindPhoneAndEmailActivity.class);
        EditText oldPhone = verify.findViewById(R.id.activity_phoneoremailtvnum);
        assertEquals("13800000001", oldPhone.getText().toString());
        assertFalse(oldPhone.isEnabled());
        String oldCode = sendCode(verify, verify.findViewById(R.id.activity_phoneoremailtvsendcode), "13800000001");
        Button next = verify.findViewById(R.id.activity_phoneoremailbindbtn);
        ((EditText) verify.findViewById(R.id.activity_phoneoremailtvcode)).setText(oldCode);
        Await.until("old code verified", next::isEnabled);

        Ui.tap(next);
        UnbindPhoneAndEmailActivity change = Ui.follow(verify, UnbindPhoneAndEmailActivity.class);
        ((EditText) change.findViewById(R.id.activity_phoneoremailtvnum)).setText("13900000002");
        String newCode = sendCode(change, change.findViewById(R.id.activity_phoneoremailtvsendcode), "13900000002");
        Button confirm = change.findViewById(R.id.activity_phoneoremailbindbtn);
        ((EditText) change.findViewById(R.id.activity_phoneoremailtvcode)).setText(newCode);
        Await.until("new code verified", confirm::isEnabled);

        Ui.tap(confirm);
        Await.until("back on the account screen", change::isFinishing);
        assertEquals("13900000002", account.phone);
        Intent back = shadowOf(change).getNextStartedActivity();
        assertEquals(AccountinformationActivity.class.getName(), back.getComponent().getClassName());
        AccountinformationActivity after = accountScreen(back, "13900000002");
        assertEquals("139****0002", ((TextView) after.findViewById(R.id.tvphone)).getText().toString());
        assertNull("both codes are used up", backEnd.lastCode("13900000002"));
    }

    @Test
    public void bindEmailWithACode() {
        BackEnd.Account account = loggedIn("13800000001", null);
        AccountinformationActivity info = accountScreen(new Intent(app, AccountinformationActivity.class), "13800000001");
        assertEquals("未绑定", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());

        Ui.tap(info.findViewById(R.id.rl_changeemail));
        UnbindPhoneAndEmailActivity bind = Ui.follow(info, UnbindPhoneAndEmailActivity.class);
        assertEquals("邮箱", ((TextView) bind.findViewById(R.id.activity_phoneoremailtv)).getText().toString());
        ((EditText) bind.findViewById(R.id.activity_phoneoremailtvnum)).setText("someone@example.com");
        String code = sendCode(bind, bind.findViewById(R.id.activity_phoneoremailtvsendcode), "someone@example.com");
        Button confirm = bind.findViewById(R.id.activity_phoneoremailbindbtn);
        ((EditText) bind.findViewById(R.id.activity_phoneoremailtvcode)).setText(code);
        Await.until("code verified", confirm::isEnabled);

        Ui.tap(confirm);
        Await.until("bound", bind::isFinishing);
        assertEquals("someone@example.com", account.email);
        AccountinformationActivity after = Ui.start(AccountinformationActivity.class, shadowOf(bind).getNextStartedActivity());
        Await.until("account info", () -> "someone@example.com".equals(SPUtils.get(app, "BINDEMAIL", "")));
        assertEquals("someone@example.com", ((TextView) after.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void bindingRefusesAnEmptyFieldAWrongCodeAndATakenNumber() {
        BackEnd.Account other = backEnd.newAccount();
        other.phone = "13700000003";
        BackEnd.Account account = loggedIn(null, "someone@example.com");
        AccountinformationActivity info = accountScreen(new Intent(app, AccountinformationActivity.class), "");
        assertEquals("未绑定", ((TextView) info.findViewById(R.id.tvphone)).getText().toString());
        Ui.tap(info.findViewById(R.id.rl_changephone));
        UnbindPhoneAndEmailActivity bind = Ui.follow(info, UnbindPhoneAndEmailActivity.class);
        View send = bind.findViewById(R.id.activity_phoneoremailtvsendcode);
        EditText phone = bind.findViewById(R.id.activity_phoneoremailtvnum);
        EditText code = bind.findViewById(R.id.activity_phoneoremailtvcode);
        Button confirm = bind.findViewById(R.id.activity_phoneoremailbindbtn);

        Ui.tap(send);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind).peekNextStartedActivity());

        phone.setText("13700000003");
        String sent = sendCode(bind, send, "13700000003");
        String wrong = sent.equals("000000") ? "111111" : "000000";
        ShadowToast.reset();
        code.setText(wrong);
        Await.until("wrong code refused", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isEnabled());

        code.setText(sent);
        Await.until("code verified", confirm::isEnabled);
        Ui.tap(confirm);
        Await.until("taken number refused", () -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertNull(account.phone);
    }

    @Test
    public void thirdPartyRowsShowBindingsAndABoundOneIsRemoved() {
        BackEnd.Account account = loggedIn("13800000001", null);
        account.thirdParty.put("wechat", "wx-user-1");
        AccountinformationActivity info = accountScreen(new Intent(app, AccountinformationActivity.class), "13800000001");
        assertEquals("已绑定", ((TextView) info.findViewById(R.id.tv_weixin)).getText().toString());
        assertEquals("未绑定", ((TextView) info.findViewById(R.id.tv_qq)).getText().toString());
        assertEquals("未绑定", ((TextView) info.findViewById(R.id.tv_Weibo)).getText().toString());

        // an unbound row starts a QQ authorization, which needs the QQ client
        Ui.tap(info.findViewById(R.id.rl_changeqq));
        assertEquals("您没有安装QQ客户端!", ShadowToast.getTextOfLatestToast());

        // the bound row offers to remove the binding
        Ui.tap(info.findViewById(R.id.rl_changewechat));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("确定解除与微信的绑定吗？", ((TextView) dialog.findViewById(R.id.alert_content)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Await.until("the WeChat row shows 未绑定", () -> "未绑定".equals(((TextView) info.findViewById(R.id.tv_weixin)).getText().toString()));
        assertNull(account.thirdParty.get("wechat"));
    }

    /** What OnceLoginActivity receives from the user centre once the platform has signed the user in. */
    private com.alibaba.fastjson.JSONObject thirdPartySignIn(String platform, String openId) throws IOException {
        Request request = new Request.Builder()
                .url(TestServer.get().baseUrl() + "api/third/mobile/callback/" + platform)
                .post(new FormBody.Builder().add("platformType", platform).add("openId", openId)
                        .add("thirdToken", "platform-token").add("clientId", "954210").build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return com.alibaba.fastjson.JSON.parseObject(response.body().string());
        }
    }

    private BindPhoneActivity bindPhoneScreen(String platform, String openId) throws IOException {
        com.alibaba.fastjson.JSONObject answer = thirdPartySignIn(platform, openId);
        assertFalse(answer.getBoolean("isBind"));
        // as OnceLoginActivity hands an unbound sign-in on
        Intent intent = new Intent(app, BindPhoneActivity.class);
        intent.putExtra("uniqueId", answer.getString("uniqueId"));
        intent.putExtra("thirdCode", answer.getString("thirdCode"));
        return Ui.start(BindPhoneActivity.class, intent);
    }

    @Test
    public void thirdPartySignInBindsAPhoneAndLogsIn() throws IOException {
        BindPhoneActivity screen = bindPhoneScreen("qq", "qq-user-7");
        EditText phone = screen.findViewById(R.id.activity_binding_phone);
        EditText code = screen.findViewById(R.id.activity_binding_edcode);
        Button bind = screen.findViewById(R.id.activity_binding_bangding);
        phone.requestFocus();
        phone.setText("13600000004");
        code.requestFocus();
        String sent = sendCode(screen, screen.findViewById(R.id.activity_binding_code), "13600000004");
        code.setText(sent);
        Await.until("code verified", bind::isClickable);
        Ui.tap(screen.findViewById(R.id.agree_layout));

        Ui.tap(bind);
        Await.until("logged in", screen::isFinishing);
        BackEnd.Account account = backEnd.find("13600000004");
        assertNotNull(account);
        assertEquals("qq-user-7", account.thirdParty.get("qq"));
        assertEquals(true, SPUtils.get(app, "isLogin", false));
        assertEquals(account, backEnd.byToken((String) SPUtils.get(app, "access_token", "")));
        assertEquals(account.id, SPUtils.get(app, "customerId", ""));
        assertEquals(Main2Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindPhoneRefusesAnEmptyPhoneAWrongCodeAndNoAgreement() throws IOException {
        BindPhoneActivity screen = bindPhoneScreen("wechat", "wx-user-8");
        EditText phone = screen.findViewById(R.id.activity_binding_phone);
        EditText code = screen.findViewById(R.id.activity_binding_edcode);
        Button bind = screen.findViewById(R.id.activity_binding_bangding);
        View send = screen.findViewById(R.id.activity_binding_code);

        Ui.tap(send);
        assertEquals("请输入正确帐号!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        phone.requestFocus();
        phone.setText("13600000005");
        code.requestFocus();
        String sent = sendCode(screen, send, "13600000005");
        ShadowToast.reset();
        code.setText(sent.equals("000000") ? "111111" : "000000");
        Await.until("wrong code refused", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isClickable());

        code.setText(sent);
        Await.until("code verified", bind::isClickable);
        Ui.tap(bind);
        assertEquals("请阅读并勾选协议", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(backEnd.find("13600000005"));
        assertEquals(false, SPUtils.get(app, "isLogin", false));
    }
}
