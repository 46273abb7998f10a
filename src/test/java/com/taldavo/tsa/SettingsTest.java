package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.ixsarex.activity.AccountAndSecurityActivity;
import cn.ixsarex.activity.DevelopmentEnvironmentSelectionActivity;
import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.SettingActivity;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.utils.UpdateUserNameDialogFragment;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;
import standin.server.BackEnd;
import standin.server.ProfileAndSettings;

/** The settings screen (version check, agreements, log-out), the environment switch and account and security. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;

    @Before
    public void setUp() {
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        ProfileAndSettings.withdrawRelease();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
    }

    @After
    public void noRelease() {
        ProfileAndSettings.withdrawRelease();
    }

    /** An account of the back end, logged in on the app as its log-in leaves it; returns its access token. */
    private String logIn(BackEnd.Account account) {
        String token = backEnd.issueTokens(account)[0];
        SPUtils.put(app, "access_token", token);
        SPUtils.put(app, "customerId", account.id);
        SPUtils.put(app, "isLogin", true);
        return token;
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screens an activity has started, by class name. */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    private static void toast(String text) {
        Await.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionCheckShowsWhetherANewerReleaseIsOut() {
        SettingActivity settings = start(SettingActivity.class);
        Await.until("version checked", () -> text(settings, R.id.activity_about_inspectcode).length() > 0);
        assertEquals("系统设置", text(settings, R.id.title_text));
        assertEquals("已是最新版本", text(settings, R.id.activity_about_inspectcode));
        assertFalse(settings.findViewById(R.id.rl_version_introduction).isClickable());

        int installed = Integer.parseInt(Tools.getVersionCode(app));
        ProfileAndSettings.publishRelease(installed + 1, false, "新版本", "修复问题", "https://download.example/app.apk");
        SettingActivity again = start(SettingActivity.class);
        Await.until("newer release found", () -> "新版本更新".equals(text(again, R.id.activity_about_inspectcode)));
        assertTrue(again.findViewById(R.id.rl_version_introduction).isClickable());
    }

    @Test
    public void agreementsOpenInTheWebScreen() {
        SettingActivity settings = start(SettingActivity.class);

        Ui.tap(settings.findViewById(R.id.acivity_about_userregistaion));
        Intent registration = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("用户注册与使用协议", registration.getStringExtra("name"));
        assertEquals(RestManager.sharedInstance().newCenterBaseUrl() + "agreement/registration", registration.getStringExtra("url"));

        Ui.tap(settings.findViewById(R.id.acivity_about_Privacyprotocol));
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私保护协议", privacy.getStringExtra("name"));
        assertEquals(RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy", privacy.getStringExtra("url"));
    }

    @Test
    public void logOutEndsTheSessionOnBothSides() {
        BackEnd.Account account = backEnd.newAccount();
        account.phone = "13800000031";
        String token = logIn(account);
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("退出登录", text(settings, R.id.tv_login));

        Ui.tap(settings.findViewById(R.id.activity_setting_exit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.alert_content)).getText().toString().startsWith("您确定要退出"));
        confirm.findViewById(R.id.dialog_confirm).performClick();

        Await.until("logged out", settings::isFinishing);
        assertTrue(started(settings).contains(OnceLoginActivity.class.getName()));
        assertEquals(false, SPUtils.get(app, "isLogin", true));
        assertEquals("", SPUtils.get(app, "access_token", "?"));
        assertEquals("", SPUtils.get(app, "customerId", "?"));
        assertNull(backEnd.byToken(token));
    }

    @Test
    public void loggedOutTheRowLeadsToLogin() {
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("请点击登录", text(settings, R.id.tv_login));

        Ui.tap(settings.findViewById(R.id.activity_setting_exit));
        assertTrue(started(settings).contains(OnceLoginActivity.class.getName()));
        assertEquals(false, SPUtils.get(app, "isLogin", true));
    }

    @Test
    public void switchingEnvironmentClearsTheSessionAndLeavesTheApp() {
        logIn(backEnd.newAccount());
        DevelopmentEnvironmentSelectionActivity screen = start(DevelopmentEnvironmentSelectionActivity.class);
        assertEquals("环境地址修改", text(screen, R.id.title_name));
        // nothing stored yet: the test environment is ticked
        assertEquals(View.VISIBLE, screen.findViewById(R.id.test_image).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.formal_image).getVisibility());

        screen.findViewById(R.id.formal_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.formal_image).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.test_image).getVisibility());

        screen.findViewById(R.id.title_right_layout).performClick();
        toast("正试环境地址");
        assertEquals(false, SPUtils.get(app, "DEVELOPMENT", true));
        assertEquals(false, SPUtils.get(app, "isLogin", true));
        assertEquals("", SPUtils.get(app, "customerId", "?"));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
    }

    /** The user-name dialog the screen shows, once it is on screen. */
    private static UpdateUserNameDialogFragment nameDialog(AccountAndSecurityActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(UpdateUserNameDialogFragment.class.getSimpleName());
        assertNotNull("the user-name dialog is shown", dialog);
        return (UpdateUserNameDialogFragment) dialog;
    }

    private static void enterName(UpdateUserNameDialogFragment dialog, String name) {
        ((EditText) dialog.requireView().findViewById(R.id.dialog_input_name)).setText(name);
        dialog.requireView().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void accountAndSecuritySetsTheUserNameOnce() {
        BackEnd.Account account = backEnd.newAccount();
        account.phone = "13800000032";
        logIn(account);
        BackEnd.Account other = backEnd.newAccount();
        other.username = "taken_1";
        AccountAndSecurityActivity screen = start(AccountAndSecurityActivity.class);
        Await.until("account shown", () -> "13800000032".equals(text(screen, R.id.tv_phone)));
        assertEquals("账号与安全", text(screen, R.id.title_name));
        assertEquals("未设置", text(screen, R.id.tv_name));
        assertEquals("未绑定", text(screen, R.id.tv_email));

        Ui.tap(screen.findViewById(R.id.rl_change_name));
        UpdateUserNameDialogFragment dialog = nameDialog(screen);
        assertEquals(screen.getString(R.string.add_user_name_five),
                ((TextView) dialog.requireView().findViewById(R.id.title_text_view)).getText().toString());

        enterName(dialog, "");
        toast("用户名不能输入为空");
        enterName(dialog, "12345");
        toast("请输入正确的格式");
        enterName(dialog, "taken_1");
        toast("该用户名已被使用");
        assertTrue(((DialogFragment) dialog).getShowsDialog() && dialog.isAdded());

        enterName(dialog, "new_user1");
        Await.until("name shown", () -> "new_user1".equals(text(screen, R.id.tv_name)));
        assertEquals("new_user1", account.username);
        assertFalse(screen.findViewById(R.id.rl_change_name).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
