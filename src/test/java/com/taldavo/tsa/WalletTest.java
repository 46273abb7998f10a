package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixsarex.activity.ConfirmPaymentNewActivity;
import cn.ixsarex.activity.InvestMoneyActivity;
import cn.ixsarex.activity.PayResultActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** Recharge from the Me tab: packages, the order, payment (never paid by the stand-ins), and the balance. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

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

    private BackEnd.Account loggedIn(String balance) {
        BackEnd.Account account = backEnd.newAccount();
        account.phone = "13800000091";
        account.fields.put("appStatus", "1");
        account.fields.put("redPackets", "1");
        account.fields.put("balance", balance);
        Ui.logIn(app, backEnd, account);
        SPUtils.put(app, "appStatus", "1");
        SPUtils.put(app, "ISTUREREMOVEREDEVENLPOES", true);
        return account;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen on its Me tab, once the tab shows the balance. */
    static View meTab(Main2Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navbar)).setSelectedItemId(R.id.navbar_personal_center);
        ViewPager pager = main.findViewById(R.id.view_pager);
        Fragment me = ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(Main2Activity.POS_TAB_PERSONAL);
        TextView balance = me.requireView().findViewById(R.id.my_text_num);
        Await.until("balance shown", () -> !"-".equals(balance.getText().toString()) && balance.getText().length() > 0);
        return me.requireView();
    }

    /** Taps a package of a grid the way its adapter wires the tap. */
    private static void tapPackage(GridView grid, int position, int containerId) {
        View item = grid.getAdapter().getView(position, null, grid);
        Ui.tap(item.findViewById(containerId));
    }

    @Test
    public void rechargeLeftUnpaidShowsUnpaidAndAPaidOrderRaisesTheBalance() {
        BackEnd.Account account = loggedIn("2");
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View me = meTab(main);
        assertEquals("2", ((TextView) me.findViewById(R.id.my_text_num)).getText().toString());
        shadowOf(main).clearNextStartedActivities();

        Ui.tap(me.findViewById(R.id.layout_to_recharge));
        InvestMoneyActivity invest = Ui.follow(main, InvestMoneyActivity.class);
        GridView standard = invest.findViewById(R.id.standard_gridview);
        Await.until("packages", () -> standard.getAdapter() != null);
        assertEquals(View.VISIBLE, invest.findViewById(R.id.rl_new_user).getVisibility());
        assertEquals(2, standard.getAdapter().getCount());

        tapPackage(standard, 1, R.id.item_standard_invest_money_rl);
        assertEquals("¥450", text(invest, R.id.activity_recharge_prices));
        Ui.tap(invest.findViewById(R.id.apply_invoice_amount_btn));
        Await.until("order made", () -> !backEnd.orders.isEmpty());
        BackEnd.Order order = backEnd.orders.values().iterator().next();
        assertEquals("55", order.count);
        ConfirmPaymentNewActivity confirm = Ui.follow(invest, ConfirmPaymentNewActivity.class);
        assertEquals(order.id, text(confirm, R.id.orderId));
        assertEquals("¥ 450", text(confirm, R.id.amount));

        Ui.tap(confirm.findViewById(R.id.activity_confirmpayment_btn));
        Await.until("result screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        PayResultActivity result = Ui.follow(confirm, PayResultActivity.class);
        Await.until("unpaid shown", () -> result.findViewById(R.id.layout_failed).getVisibility() == View.VISIBLE);
        assertEquals(0, order.paidAt);
        assertEquals("2", account.fields.get("balance"));

        // the payment service's notice, which only the test gives
        assertTrue(backEnd.pay(order.id));
        Intent paid = new Intent(app, PayResultActivity.class).putExtra("counttype", "1").putExtra("amount", "450")
                .putExtra("orderId", order.id);
        PayResultActivity shown = Ui.start(PayResultActivity.class, paid);
        Await.until("paid shown", () -> shown.findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
        assertEquals("55个", text(shown, R.id.count));
        assertEquals("¥450", text(shown, R.id.amount));
        assertEquals("57", account.fields.get("balance"));

        Ui.tap(shown.findViewById(R.id.btn_sure));
        Main2Activity home = Ui.follow(shown, Main2Activity.class);
        assertEquals("57", ((TextView) meTab(home).findViewById(R.id.my_text_num)).getText().toString());
    }
}
