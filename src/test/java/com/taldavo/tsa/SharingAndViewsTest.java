package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import cn.ixsarex.activity.BannerWebViewActivity;
import cn.ixsarex.activity.InvitingFriendsActivity;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.ui.TsaSwipeToRefreshLayout;
import cn.ixsarex.rights.viewer.shared.TsaWebViewFragment;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.view.ShareDialog;
import standin.server.BackEnd;

/** The invitation link shared from the invite-friends screen; the web page fragment with pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class SharingAndViewsTest {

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

    @Test
    public void inviteLinkFromTheBackEndGoesToTheShareSheet() {
        BackEnd.Account account = backEnd.newAccount();
        account.inviterCode = "K7Q2";
        Ui.logIn(app, backEnd, account);
        InvitingFriendsActivity invite = Ui.start(InvitingFriendsActivity.class, new Intent(app, InvitingFriendsActivity.class));
        String link = TestServer.get().baseUrl() + "rights/m/inviterActivity.html?inviterCode=K7Q2";
        Await.until("invite link", () -> link.equals(SPUtils.get(app, "SHAREURL", "")));

        Ui.tap(invite.findViewById(R.id.rl_share));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        // the sheet shows no link; it is what a platform would get
        assertEquals(link, ReflectionHelpers.getField(sheet, "url"));
        sheet.findViewById(R.id.weixin).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("您没有安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageFragmentLoadsRefreshesAndOpensOuterLinks() {
        String page = TestServer.get().baseUrl() + "page/news";
        HeadlessFragmentStackActivity.Companion.startInstance(app, TsaWebViewFragment.class,
                TsaWebViewFragment.makeArgs(Uri.parse(page)), Intent.FLAG_ACTIVITY_NEW_TASK);
        HeadlessFragmentStackActivity host = Ui.start(HeadlessFragmentStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView web = host.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());

        TsaSwipeToRefreshLayout swipe = host.findViewById(R.id.swipe_refresh_layout);
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // the spinner's move to its place (a view animation, which nothing draws here) ends in the refresh listener
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(web, page);
        assertFalse(swipe.isRefreshing());

        String next = TestServer.get().baseUrl() + "page/other";
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertEquals(next, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "intent://500px.com/photo/1");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(BannerWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("intent://500px.com/photo/1", opened.getStringExtra("url"));
    }

    /** A finger pulling the page down from its top by half the screen. */
    private static void pullDown(TsaSwipeToRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float[] ys = {10, 40, 200, 400, 600};
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }
}
