package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;

/** Rules the start and the main screen rest on: stored settings, server addresses, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private static String server;

    @BeforeClass
    public static void startBackEnd() {
        server = TestServer.get().baseUrl();
    }

    @Test
    public void settingsReadBackByTheDefaultsType() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(false, SPUtils.get(context, "isLogin", false));
        assertEquals("", SPUtils.get(context, "access_token", ""));

        SPUtils.put(context, "isLogin", true);
        SPUtils.put(context, "timestampCount", 3);
        SPUtils.put(context, "access_token", "t1");
        assertEquals(true, SPUtils.get(context, "isLogin", false));
        assertEquals(3, SPUtils.get(context, "timestampCount", -1));
        assertEquals("t1", SPUtils.get(null, "access_token", ""));
        // a value of another type than the default reads as the default
        assertEquals(-1, SPUtils.get(context, "access_token", -1));

        SPUtils.put(context, "access_token", null);
        assertEquals("", SPUtils.get(context, "access_token", ""));
    }

    @Test
    public void theServerSettingPointsEveryBaseAtThisMachine() {
        RestManager rest = RestManager.sharedInstance();
        assertTrue(rest.newCenterBaseUrl().startsWith(server));
        assertTrue(rest.VerifyBaseUrl().startsWith(server));
        assertTrue(rest.rightsBaseUrl().endsWith("/"));
        assertEquals(rest.rightsBaseUrl(), UrlConfig.baseROOT + "/");
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "AGREENTYINSIXIEYI", true);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a second press after 2 s only warns again", activity.isFinishing());

        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
        assertEquals("2", SPUtils.get(activity, "Unmandatoryupdates", ""));
    }
}
