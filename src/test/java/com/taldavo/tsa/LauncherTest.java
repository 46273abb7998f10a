package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.ixsarex.activity.SplashActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;

/** The launcher as Android starts it: the agreement on a first run, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private SplashActivity launch(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        return controller.setup().get();
    }

    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void firstRunShowsAgreementAndAgreeOpensMainScreen() {
        SplashActivity activity = launch(launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("《用户注册与使用协议》"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((Button) dialog.findViewById(R.id.tv_quxiao)).performClick();

        assertEquals(true, SPUtils.get(activity, "AGREENTYINSIXIEYI", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitClosesTheAppWithoutConsent() {
        SplashActivity activity = launch(launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button exit = dialog.findViewById(R.id.dissagree);
        assertEquals(activity.getString(R.string.exit_app), exit.getText().toString());

        exit.performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(false, SPUtils.get(activity, "AGREENTYINSIXIEYI", false));
    }

    @Test
    public void laterRunGoesStraightToMainScreenWithItsData() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "AGREENTYINSIXIEYI", true);
        Uri link = Uri.parse("native://app.example/Verify");
        SplashActivity activity = launch(launcherIntent().setData(link));

        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
        assertTrue(activity.isFinishing());
    }
}
