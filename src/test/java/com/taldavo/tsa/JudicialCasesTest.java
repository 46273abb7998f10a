package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.ixsarex.activity.JudicialCaseActivity;
import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** 最新法治专栏 from the Me tab: the nationwide map page, a city picked in the city list, a case opened. */
@RunWith(RobolectricTestRunner.class)
public class JudicialCasesTest {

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

    @Test
    public void cityPickedShowsItsCasesAndACaseOpens() {
        String site = TestServer.get().baseUrl() + "rights/m/";
        BackEnd backEnd = TestServer.get().backEnd;
        backEnd.cases.add(Map.of("caseNo", "A-1", "city", "杭州", "court", "法院甲", "label", "L", "url", site + "a1.html"));
        backEnd.cases.add(Map.of("caseNo", "B-1", "city", "北京", "court", "法院乙", "label", "L", "url", site + "b1.html"));
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        Ui.tap(WalletTest.meTab(main).findViewById(R.id.judicial_cases));
        JudicialCaseActivity cases = Ui.follow(main, JudicialCaseActivity.class);
        Await.until("nationwide map", () -> (site + "cases.html").equals(shadowOf((WebView) cases.findViewById(R.id.map)).getLastLoadedUrl()));

        Ui.tap(cases.findViewById(R.id.rl_city));
        ListView cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
        assertEquals(3, cities.getAdapter().getCount());
        cities.performItemClick(null, 2, 2);
        assertEquals("北京", ((TextView) cases.findViewById(R.id.tv_jucasepop)).getText().toString());
        ListView list = cases.findViewById(R.id.activity_judicial_listview);
        Await.until("the city's cases", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(cases).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("法院乙", page.getStringExtra("name"));
        assertEquals(site + "b1.html", page.getStringExtra("url"));
    }
}
