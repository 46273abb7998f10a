package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Consumer;

import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.rights.viewer.privacy.PermissionSettingsActivity;
import cn.ixsarex.rights.viewer.privacy.PrivacySettingsActivity;
import cn.ixsarex.rights.viewer.report.ReportViewActivity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/**
 * The link report and the privacy settings. Nothing in the program starts either screen, so each starts with the
 * intent its own startActivity helper builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAndPrivacyTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final BackEnd backEnd = TestServer.get().backEnd;
    private final String link = TestServer.get().baseUrl() + "page/shared";

    @Before
    public void setUp() {
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        // a phone's shared storage, which the all-files-access check looks at
        ShadowEnvironment.addExternalDir("emulated/0");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Starts the screen of the type with the intent that the helper, given a caller screen, starts. */
    private static <T extends Activity> T start(Class<T> type, Consumer<Activity> helper) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        helper.accept(caller);
        return Ui.follow(caller, type);
    }

    private ReportViewActivity startReport() {
        return start(ReportViewActivity.class, caller -> ReportViewActivity.startActivity(caller, link));
    }

    /** Scrolls the list of reasons to the reason and taps it, as the user does. */
    private static void pick(ReportViewActivity report, String reason) {
        RecyclerView list = report.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (reason.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                Ui.tap(row.findViewById(R.id.report_layout));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no reason " + reason);
    }

    @Test
    public void reportIsStoredWithItsReasonAndContact() {
        ReportViewActivity report = startReport();
        assertEquals("举报", text(report, R.id.title_name));
        assertEquals(link, text(report, R.id.tv_report_url));

        pick(report, "侵权盗版");
        ((EditText) report.findViewById(R.id.ed_report_phone)).setText("13800138000");
        ((EditText) report.findViewById(R.id.note_edit_view)).setText("未经许可转载");
        assertEquals("6/200", text(report, R.id.char_count_text_view));
        Ui.tap(report.findViewById(R.id.btn_report));

        Await.until("report stored and screen closed", () -> backEnd.reports.size() == 1 && report.isFinishing());
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = backEnd.reports.get(0);
        assertEquals(link, stored.get("link"));
        assertEquals("侵权盗版", stored.get("reason"));
        assertEquals("13800138000", stored.get("phone"));
        assertEquals("未经许可转载", stored.get("reasonDetail"));
        assertNull(stored.get("email"));
    }

    @Test
    public void reportNeedsAWellFormedContact() {
        ReportViewActivity report = startReport();
        View submit = report.findViewById(R.id.btn_report);
        pick(report, "广告营销");
        assertFalse("no phone or e-mail: submit stays off", submit.isClickable());

        ((EditText) report.findViewById(R.id.ed_report_email)).setText("someone@");
        assertTrue(submit.isClickable());
        Ui.tap(submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的邮箱!", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        assertTrue(backEnd.reports.isEmpty());
    }

    private static void assertOpensAppSettings(Activity from) {
        Intent settings = shadowOf(from).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", from.getPackageName(), null), settings.getData());
    }

    @Test
    public void privacySettingsShowTheSdkListAndEachPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PrivacySettingsActivity privacy = start(PrivacySettingsActivity.class, PrivacySettingsActivity::startActivity);
        assertEquals("隐私设置", text(privacy, R.id.title_name));

        Ui.tap(privacy.findViewById(R.id.rl_three_news));
        MyWebViewActivity sdks = Ui.follow(privacy, MyWebViewActivity.class);
        assertEquals("第三方SDK目录", text(sdks, R.id.title_name));
        assertEquals(TestServer.get().baseUrl() + "agreement/vabSdk",
                shadowOf((WebView) sdks.findViewById(R.id.map)).getLastLoadedUrl());

        Ui.tap(privacy.findViewById(R.id.rl_main_setting));
        PermissionSettingsActivity permissions = Ui.follow(privacy, PermissionSettingsActivity.class);
        assertEquals("权限设置", text(permissions, R.id.title_name));
        assertEquals("已开启", text(permissions, R.id.tv_setting_camera));
        assertEquals(View.GONE, permissions.findViewById(R.id.image_camera).getVisibility());
        assertEquals("去设置", text(permissions, R.id.tv_setting_radio));
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.image_radio).getVisibility());

        Ui.tap(permissions.findViewById(R.id.rl_camera));
        assertNull(shadowOf(permissions).getNextStartedActivity());
        Ui.tap(permissions.findViewById(R.id.rl_radio));
        assertOpensAppSettings(permissions);
    }

    @Test
    public void missingImageStorageIsExplainedBeforeTheSettingsOpen() {
        PermissionSettingsActivity permissions = start(PermissionSettingsActivity.class,
                caller -> PermissionSettingsActivity.startActivity(caller, "Permission"));
        assertEquals(View.GONE, permissions.findViewById(R.id.rl_picture).getVisibility());
        assertEquals("去设置", text(permissions, R.id.tv_setting_picture_cun));

        Ui.tap(permissions.findViewById(R.id.rl_picture_cun));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(permissions).peekNextStartedActivity());
        DialogFragment dialog = (DialogFragment) permissions.getSupportFragmentManager()
                .findFragmentByTag("MoreContentAlertDialogFragment");
        View shown = dialog.requireView();
        assertEquals("提示", ((TextView) shown.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("开启存储权限后，才能保存和读取取证文件",
                ((TextView) shown.findViewById(R.id.description_text_view)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.cancel_button).getVisibility());
        TextView confirm = shown.findViewById(R.id.confirm_button);
        assertEquals("去开启", confirm.getText().toString());

        confirm.performClick();
        assertOpensAppSettings(permissions);
    }
}
