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
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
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

import cn.ixsarex.activity.AccountActivity;
import cn.ixsarex.activity.AccountdetailsActivity;
import cn.ixsarex.activity.ConfirmPaymentNewActivity;
import cn.ixsarex.activity.InvestMoneyActivity;
import cn.ixsarex.activity.PayResultActivity;
import cn.ixsarex.activity.RechargeNewActivity;
import cn.ixsarex.activity.RecordsConsumptionActivity;
import cn.ixsarex.fragment.ArrearsFragment;
import cn.ixsarex.fragment.ConsumptionFragment;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/**
 * Recharge from the Me tab: packages, the order, payment (never paid by the stand-ins), and the balance; the wallet
 * and its records; the older recharge screen.
 */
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
        Await.until("order screen", () -> shadowOf(invest).peekNextStartedActivity() != null);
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

    /** A paid order of a package, as the recharge leaves it once the payment service's notice came. */
    private BackEnd.Order paidOrder(BackEnd.Account account, String name, String amount, String count) {
        BackEnd.Order order = backEnd.newOrder(account);
        order.payTypeId = "2";
        order.comboName = name;
        order.amount = amount;
        order.count = count;
        order.days = "0";
        order.paidMode = "1";
        assertTrue(backEnd.pay(order.id));
        return order;
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A transaction-log fragment in the screen that builds a fragment from its class. */
    private static View hosted(Activity from, Class<?> fragment) {
        HeadlessFragmentStackActivity.Companion.startInstance(from, fragment, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        HeadlessFragmentStackActivity host = Ui.start(HeadlessFragmentStackActivity.class, intent);
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
    }

    @Test
    public void walletShowsTheBalanceAndTheRecordsListWhatHappened() {
        BackEnd.Account account = loggedIn("0");
        BackEnd.Order order = paidOrder(account, "标准套餐10个", "100", "10");
        BackEnd.Evidence video = backEnd.newEvidence(account);
        video.type = "2";
        video.duration = "00:00:30";
        account.fields.put("balance", "9");

        // the deep link /Wallet starts the wallet
        AccountActivity wallet = Ui.start(AccountActivity.class, new Intent(app, AccountActivity.class));
        Await.until("balance", () -> text(wallet, R.id.tv_num).equals("9次时间戳认证次数"));
        Await.until("new recharge marked", () -> wallet.findViewById(R.id.image_red).getVisibility() == View.VISIBLE);

        Ui.tap(wallet.findViewById(R.id.rl2));
        Await.until("records opened", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        assertTrue(order.read);
        AccountdetailsActivity recharges = Ui.follow(wallet, AccountdetailsActivity.class);
        ListView rechargeList = recharges.findViewById(R.id.list_view);
        Await.until("recharge listed", () -> rechargeList.getAdapter() != null);
        assertEquals(1, rechargeList.getAdapter().getCount());
        assertEquals("标准套餐10个", rowText(rechargeList, 0, R.id.item_accoutdetails_name));
        assertEquals("¥100", rowText(rechargeList, 0, R.id.item_accoutdetails_prices));
        assertEquals("10个", rowText(rechargeList, 0, R.id.item_accoutdetails_num));

        Ui.tap(wallet.findViewById(R.id.rl5));
        RecordsConsumptionActivity spent = Ui.follow(wallet, RecordsConsumptionActivity.class);
        ListView spentList = spent.findViewById(R.id.list_view);
        Await.until("consumption listed", () -> spentList.getAdapter() != null);
        assertEquals(1, spentList.getAdapter().getCount());
        assertEquals("录像取证", rowText(spentList, 0, R.id.item_accoutdetails_name));
        assertEquals("时长00:00:30", rowText(spentList, 0, R.id.item_accoutdetails_num));

        // the account service's transaction log: the timestamp spent, and no arrears
        View consumption = hosted(wallet, ConsumptionFragment.class);
        ListView log = consumption.findViewById(R.id.list_view);
        Await.until("transaction listed", () -> log.getAdapter() != null);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("录像取证", rowText(log, 0, R.id.item_records_consumption_title));
        assertEquals("-1个", rowText(log, 0, R.id.item_records_consumption_num));
        assertEquals("消费流水号：" + video.id, rowText(log, 0, R.id.item_records_consumption_num_hao));
        View arrears = hosted(wallet, ArrearsFragment.class);
        TextView none = arrears.findViewById(R.id.item_consumption_no_data_tv);
        Await.until("no arrears", () -> "暂无欠费记录".equals(none.getText().toString()));
    }

    @Test
    public void olderRechargeRefusesAPackageByDaysWhileTheOldBalanceRemains() {
        BackEnd.Account account = loggedIn("0");
        account.fields.put("oldBalance", "5");
        RechargeNewActivity screen = Ui.start(RechargeNewActivity.class, new Intent(app, RechargeNewActivity.class));
        ListView list = screen.findViewById(R.id.activity_listrechargelistview);
        Await.until("packages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        Await.until("old balance read", () -> backEnd.log.stream().anyMatch(line -> line.startsWith("POST /rights/order/account")));
        long asked = System.currentTimeMillis();
        Await.until("answer handled", () -> System.currentTimeMillis() > asked + 500);
        android.widget.ListAdapter packages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, packages.getCount());
        // the package by days is the last; tapping its price chooses it
        Ui.tap(packages.getView(2, null, list).findViewById(R.id.pay));
        assertEquals("¥300", text(screen, R.id.activity_recharge_prices));
        Ui.tap(screen.findViewById(R.id.activity_recharge_rl));
        Await.until("refusal", () -> screen.getSupportFragmentManager().findFragmentByTag("TsaAlertDialogFragment") != null);
        assertTrue(backEnd.orders.isEmpty());

        // a typed count is bought as ever: three at ten yuan
        Ui.tap(screen.findViewById(R.id.pay10));
        ((TextView) screen.findViewById(R.id.count)).setText("3");
        assertEquals("¥30", text(screen, R.id.activity_recharge_prices));
        Ui.tap(screen.findViewById(R.id.activity_recharge_rl));
        Await.until("order screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        BackEnd.Order order = backEnd.orders.values().iterator().next();
        assertEquals("3", order.count);
        assertEquals(0, order.paidAt);
        ConfirmPaymentNewActivity confirm = Ui.follow(screen, ConfirmPaymentNewActivity.class);
        assertEquals("¥ 30", text(confirm, R.id.amount));
    }
}
