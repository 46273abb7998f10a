package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment;
import cn.ixsarex.rights.viewer.home.HomeFragment;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.rights.viewer.message.MessageFragment;
import cn.ixsarex.rights.viewer.my.MyFragment;
import cn.ixsarex.utils.SPUtils;

/** The main screen with its four tabs, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final AppRule appRule = new AppRule();

    @BeforeClass
    public static void startBackEnd() {
        TestServer.get().backEnd.reset();
    }

    @Before
    public void agreed() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "AGREENTYINSIXIEYI", true);
    }

    private Main2Activity start() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment page(Main2Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(index);
    }

    private void tap(Main2Activity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navbar)).setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFourTabsWithAcquireFirst() {
        Main2Activity activity = start();
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navbar)).getMenu();
        assertEquals(4, menu.size());
        assertEquals("取证", menu.getItem(0).getTitle().toString());
        assertEquals("我的", menu.getItem(3).getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(activity, 0) instanceof HomeFragment);
        assertTrue(page(activity, 0).isVisible());
    }

    @Test
    public void loggedOutEvidenceAndMessageLeadToLogin() {
        Main2Activity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);

        tap(activity, R.id.navbar_evidence);
        assertEquals(OnceLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());

        tap(activity, R.id.navbar_message);
        assertEquals(OnceLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loggedOutMeRowsLeadToLogin() {
        Main2Activity activity = start();
        tap(activity, R.id.navbar_personal_center);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getCurrentItem());
        Fragment me = page(activity, 3);
        assertTrue(me instanceof MyFragment);
        shadowOf(activity).clearNextStartedActivities();

        me.requireView().findViewById(R.id.layout_my_details).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnceLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInEvidenceAndMessageShowTheirPages() {
        // a session the back end knows, so no request of the pages is refused and sent to refresh its token
        standin.server.BackEnd backEnd = TestServer.get().backEnd;
        Ui.logIn(RuntimeEnvironment.getApplication(), backEnd, backEnd.newAccount());
        Main2Activity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        shadowOf(activity).clearNextStartedActivities();

        tap(activity, R.id.navbar_evidence);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(activity, 1) instanceof EvidenceFragment);

        tap(activity, R.id.navbar_message);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(activity, 2) instanceof MessageFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
