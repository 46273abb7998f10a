package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import cn.ixsarex.activity.AccountActivity;
import cn.ixsarex.activity.BannerWebViewActivity;
import cn.ixsarex.activity.ContactusActivity;
import cn.ixsarex.activity.SplashActivity;
import cn.ixsarex.rights.sdk.utils.UmengManager;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** Links: a banner's web address, a push click reaching the running main screen, a link that starts the app. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;

    @Before
    public void setUp() {
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        Ui.logIn(app, backEnd, backEnd.newAccount());
    }

    @Test
    public void bannerOpensItsWebPage() {
        String page = TestServer.get().baseUrl() + "activity/spring.html";
        backEnd.banners.add(Map.of("imgUrl", "", "link", page, "target", ""));
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View home = ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter())
                .getFragmentAtIndex(0).requireView();
        ViewPager banners = home.findViewById(R.id.view_pager);
        Await.until("banner shown", () -> banners.getChildCount() == 1);
        shadowOf(main).clearNextStartedActivities();

        banners.getChildAt(0).findViewById(R.id.body_layout).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));

        // a link of a scheme that no installed app takes leaves the page open
        BannerWebViewActivity opened = Ui.start(BannerWebViewActivity.class, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView view = opened.findViewById(R.id.map);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=cn.example"));
        assertFalse(opened.isFinishing());
    }

    @Test
    public void pushClickOpensItsRouteOnTheRunningMainScreen() throws Exception {
        ActivityController<Main2Activity> running = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class)).setup();
        UmengManager.initUmengPush(app);
        JSONObject extra = new JSONObject().put("target", "native://app.example/Contact");
        JSONObject custom = new JSONObject().put("extra", extra.toString());
        PushAgent.getInstance(app).click(app, new UMessage(new JSONObject().put("body",
                new JSONObject().put("custom", custom.toString()))));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.parse("native://app.example/Contact"), opened.getData());
        shadowOf(running.get()).clearNextStartedActivities();
        running.newIntent(opened);
        assertEquals(ContactusActivity.class.getName(),
                shadowOf(running.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkThatStartsTheAppOpensItsRoute() {
        SplashActivity splash = Ui.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("native://app.example/Wallet"), app, SplashActivity.class));
        Main2Activity main = Ui.follow(splash, Main2Activity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the link's screen opened", next);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    }
}
