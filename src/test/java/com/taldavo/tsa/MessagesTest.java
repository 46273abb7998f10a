package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixsarex.activity.AccountActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.rights.viewer.message.view.MessageItemView;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** The 消息 tab: the account's messages, read on opening the tab; a card opens its link; a refused token logs out. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;
    private BackEnd.Account account;

    @Before
    public void setUp() {
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        account = backEnd.newAccount();
        Ui.logIn(app, backEnd, account);
    }

    private static View messageTab(Main2Activity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(2).requireView();
    }

    private static RecyclerView laidOut(View tab) {
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static boolean badgeShown(Main2Activity main) {
        View badge = main.findViewById(R.id.unread_badge_image);
        return badge != null && badge.getVisibility() == View.VISIBLE;
    }

    @Test
    public void messageTabListsReadsAndOpensACardsLink() {
        backEnd.newMessage(account, "TEXT").text = "您的证据已上传";
        BackEnd.Message card = backEnd.newMessage(account, "CARD");
        card.title = "充值";
        card.body = "钱包";
        card.link = "native://app.example/Wallet";
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navbar);
        tabs.setSelectedItemId(R.id.navbar_personal_center);
        Await.until("unread badge", () -> badgeShown(main));

        tabs.setSelectedItemId(R.id.navbar_message);
        View tab = messageTab(main);
        Await.until("both messages listed", () -> laidOut(tab).getChildCount() == 2);
        Await.until("badge gone", () -> !badgeShown(main));
        assertTrue(account.messages.stream().allMatch(message -> message.read));

        RecyclerView list = laidOut(tab);
        MessageItemView cardView = (MessageItemView) list.getChildAt(0);
        assertEquals("充值", ((TextView) cardView.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("您的证据已上传", ((TextView) list.getChildAt(1).findViewById(R.id.content_text_view)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        cardView.findViewById(R.id.body_layout).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedTokenLogsOut() {
        backEnd.revoke(account);
        // the message page loads as the main screen starts, before any tab is chosen
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        Await.until("logged out", () -> !(Boolean) SPUtils.get(app, "isLogin", true));
        assertEquals("", SPUtils.get(app, "access_token", "x"));
        assertFalse(badgeShown(main));
    }
}
