package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixsarex.activity.AccountActivity;
import cn.ixsarex.activity.BannerWebViewActivity;
import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.activity.YiLvWebViewActivity;
import cn.ixsarex.rights.viewer.lnvoice.ApplyInvoiceActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** The in-app web pages: the Me tab's pages on the stand-in site, the invoice notes' way on, pay links of a banner page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BackEnd backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        Ui.logIn(app, backEnd, backEnd.newAccount());
    }

    private static String loaded(android.app.Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.map)).getLastLoadedUrl();
    }

    @Test
    public void meTabPagesComeFromTheSite() {
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View me = WalletTest.meTab(main);
        String site = TestServer.get().baseUrl() + "rights/m/";

        Ui.tap(me.findViewById(R.id.layout_instructions));
        MyWebViewActivity instructions = Ui.follow(main, MyWebViewActivity.class);
        assertEquals("使用说明", ((TextView) instructions.findViewById(R.id.title_name)).getText().toString());
        assertEquals(site + "use-android.html", loaded(instructions));
        assertEquals(View.GONE, instructions.findViewById(R.id.tv_right).getVisibility());

        Ui.tap(me.findViewById(R.id.legal_advice));
        assertEquals(site + "legal-advice.html", loaded(Ui.follow(main, YiLvWebViewActivity.class)));
    }

    @Test
    public void invoiceNotesLeadToTheInvoiceApplication() {
        AccountActivity wallet = Ui.start(AccountActivity.class, new Intent(app, AccountActivity.class));
        Ui.tap(wallet.findViewById(R.id.rl3));
        MyWebViewActivity notes = Ui.follow(wallet, MyWebViewActivity.class);
        assertTrue(loaded(notes).endsWith("rights/m/invoice.html"));

        Ui.tap(notes.findViewById(R.id.tv_right));
        assertEquals(ApplyInvoiceActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payLinksNeedTheirAppsWhichAreNotInstalled() {
        Intent intent = new Intent(app, BannerWebViewActivity.class)
                .putExtra("url", TestServer.get().baseUrl() + "rights/m/activity.html").putExtra("name", "权利卫士");
        BannerWebViewActivity page = Ui.start(BannerWebViewActivity.class, intent);
        WebView web = page.findViewById(R.id.map);
        String first = loaded(page);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1"));
        assertEquals("您没有安装微信客户端!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=20000067"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(first, loaded(page));
    }
}
