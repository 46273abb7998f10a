package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.ixsarex.activity.InvestMoneyActivity;
import cn.ixsarex.activity.SettingActivity;
import cn.ixsarex.activity.SoundRecordingActivity;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment;
import cn.ixsarex.rights.viewer.home.Home2Fragment;
import cn.ixsarex.rights.viewer.main.Main2PagerAdapter;
import cn.ixsarex.rights.viewer.main.MainWatchActivity;
import cn.ixsarex.rights.viewer.my.My2Fragment;
import cn.ixsarex.rights.viewer.my.MyFragment;
import cn.ixsarex.rights.viewer.video.VideoEvidenceActivity;
import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;
import standin.server.ProfileAndSettings;

/** The newer dashboard, MainWatchActivity, started by its intent: its location line, its tiles and the balance checks. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;

    @Before
    public void verifiedAndLoggedIn() {
        backEnd.reset();
        ProfileAndSettings.withdrawRelease();
        // no consent stored: the dashboard sets up its SDKs only after it, and the real Bugly SDK would then call its own host
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // the device's shared storage, which the all-files access check looks at
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        account = backEnd.newAccount();
        account.fields.put("appStatus", "1");
        account.fields.put("balance", "20");
        Ui.logIn(app, backEnd, account);
    }

    private MainWatchActivity start() {
        CaptureSteps.newLocationManager();
        MainWatchActivity dashboard = Ui.start(MainWatchActivity.class, new Intent(app, MainWatchActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(dashboard).clearNextStartedActivities();
        return dashboard;
    }

    /** Waits for the tile's checks to start a screen of the type from the activity, and returns its intent. */
    private static Intent awaitStarted(android.app.Activity from, Class<?> type) {
        Await.until(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Fragment shownIn(HeadlessFragmentStackActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void locationLineAndTilesLeadToTheirScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.230416);
        fix.setLongitude(121.473701);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainWatchActivity dashboard = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("31.230416, 121.473701", ((TextView) dashboard.findViewById(R.id.tv_home_address)).getText().toString());

        // 拍照, 录音, 录像: version check, real-name status and balance (20 left), then the capture screen
        Ui.tap(dashboard.findViewById(R.id.camera_layout));
        awaitStarted(dashboard, CameraEvidenceActivity.class);
        Ui.tap(dashboard.findViewById(R.id.radio_layout));
        assertTrue(awaitStarted(dashboard, SoundRecordingActivity.class).getIntExtra(SoundRecordingActivity.KEY_TIMESTAMP_COUNT, 0) == 20);
        Ui.tap(dashboard.findViewById(R.id.video_layout));
        awaitStarted(dashboard, VideoEvidenceActivity.class);
        assertTrue(String.join("\n", backEnd.log).contains("forceUpdate"));

        // 证据 and 我的 open in the fragment host
        Ui.tap(dashboard.findViewById(R.id.evidence_layout));
        assertTrue(shownIn(Ui.follow(dashboard, HeadlessFragmentStackActivity.class)) instanceof EvidenceFragment);
        Ui.tap(dashboard.findViewById(R.id.my_home_layout));
        assertTrue(shownIn(Ui.follow(dashboard, HeadlessFragmentStackActivity.class)) instanceof MyFragment);

        // back twice closes the app's screens
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void noBalanceTellsASubAccountToAskAndAMainAccountToBuy() {
        account.fields.put("balance", "0");
        MainWatchActivity dashboard = start();
        Ui.tap(dashboard.findViewById(R.id.camera_layout));
        Dialog sub = CaptureSteps.awaitDialog("子账户时间戳余额不足，请联系主账户分配");
        sub.findViewById(R.id.confirm_button).performClick();

        SPUtils.put(app, "MAINORSUBACCOUNT", true);
        Ui.tap(dashboard.findViewById(R.id.camera_layout));
        Dialog main = CaptureSteps.awaitDialog("您的时间戳余额不足，请购买后再取证");
        main.findViewById(R.id.confirm_button).performClick();
        assertEquals(InvestMoneyActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewLeftOffersToBuyOrGoOnWithTheCount() {
        account.fields.put("balance", "3");
        MainWatchActivity dashboard = start();
        Ui.tap(dashboard.findViewById(R.id.radio_layout));
        Dialog few = CaptureSteps.awaitDialog("您的时间戳余额较少，可购买后再取证，或继续取证");
        few.findViewById(R.id.cancel_button).performClick();
        Intent sound = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SoundRecordingActivity.class.getName(), sound.getComponent().getClassName());
        assertTrue(sound.getIntExtra(SoundRecordingActivity.KEY_TIMESTAMP_COUNT, 0) == 3);
    }

    @Test
    public void homeAndMyPagesOfTheirPagerAdapter() {
        SPUtils.put(app, "MAINORSUBACCOUNT", true);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(android.view.View.generateViewId());
        host.setContentView(pager);
        Main2PagerAdapter adapter = new Main2PagerAdapter(host.getSupportFragmentManager());
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        // 首页: 拍照 through the version, real-name and balance checks; 证据 in the fragment host
        Home2Fragment home = (Home2Fragment) adapter.getFragmentAtIndex(Main2PagerAdapter.OBTAIN_EVIDENCE_TAB_INDEX);
        Ui.tap(home.requireView().findViewById(R.id.camera_layout));
        awaitStarted(host, CameraEvidenceActivity.class);
        Ui.tap(home.requireView().findViewById(R.id.evidence_layout));
        assertTrue(shownIn(Ui.follow(host, HeadlessFragmentStackActivity.class)) instanceof EvidenceFragment);

        // 我的: the main account's balance; 购买 shows what to scan on the phone; 设置 opens the settings
        pager.setCurrentItem(Main2PagerAdapter.PERSONAL_CENTER_INDEX);
        shadowOf(Looper.getMainLooper()).idle();
        My2Fragment my = (My2Fragment) adapter.getFragmentAtIndex(Main2PagerAdapter.PERSONAL_CENTER_INDEX);
        TextView balance = my.requireView().findViewById(R.id.tv_blance_num);
        Await.until("balance shown", () -> "20".equals(balance.getText().toString()));
        Ui.tap(my.requireView().findViewById(R.id.buy_layout));
        CaptureSteps.awaitDialog("请在手机上扫码购买时间戳").findViewById(R.id.confirm_button).performClick();
        Ui.tap(my.requireView().findViewById(R.id.setting_layout));
        assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // a sub-account sees its limit
        SPUtils.put(app, "MAINORSUBACCOUNT", false);
        account.fields.put("consumeLimitTsCount", "5");
        my.onResume();
        Await.until("limit shown", () -> "5".equals(balance.getText().toString()));
    }
}
