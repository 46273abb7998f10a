package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;

/** The location the capture tab shows and sends, and the mock-location notice every screen checks. */
@RunWith(RobolectricTestRunner.class)
public class CaptureLocationTest {
    private static final String MOCK_NOTICE = "定位失败，需要关闭【允许模拟位置】功能后才能使用本功能。";

    @Rule
    public final AppRule appRule = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Mock locations back at the device's default for the app (the app op's modes outlive a test). */
    @After
    public void mockLocationsNotAllowed() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void theTabShowsTheDevicesFixAndStoresIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.230416);
        fix.setLongitude(121.473701);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Main2Activity main = CaptureSteps.home();
        TextView line = CaptureSteps.homeTab(main).requireView().findViewById(R.id.tv_home_address);
        // the next report, at the interval the app asks for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("31.230416, 121.473701", line.getText().toString());
        assertEquals("31.230416", SPUtils.get(app, "lat", ""));
        assertEquals("121.473701", SPUtils.get(app, "lng", ""));
        assertFalse(mockNoticeShown());
    }

    @Test
    public void withoutAFixTheLineWaitsAndZeroIsStored() {
        Main2Activity main = CaptureSteps.home();
        TextView line = CaptureSteps.homeTab(main).requireView().findViewById(R.id.tv_home_address);
        assertEquals("正在定位…", line.getText().toString());
        assertEquals("0.0", SPUtils.get(app, "lat", ""));
    }

    @Test
    public void mockLocationNoticeShowsOnlyWhereMockLocationsAreAllowed() {
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        ops.setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        CaptureSteps.home();
        assertTrue(mockNoticeShown());
    }

    private static boolean mockNoticeShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && CaptureSteps.shows(dialog.getWindow().getDecorView(), MOCK_NOTICE);
    }
}
