package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixsarex.rights.viewer.lnvoice.ApplyInvoiceActivity;
import cn.ixsarex.rights.viewer.lnvoice.ApplyReopeningActivity;
import cn.ixsarex.rights.viewer.lnvoice.InvoiceIssuedHistoryActivity;
import cn.ixsarex.rights.viewer.lnvoice.InvoiceIssuedSuccessActivity;
import cn.ixsarex.rights.viewer.lnvoice.MakeInvoiceActivity;
import cn.ixsarex.rights.viewer.lnvoice.OpenInvoiceActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** Invoices from the Me tab: only paid orders, each once; the history, the e-mail sent again and the reopening. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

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

    private BackEnd.Order order(BackEnd.Account account, boolean paid) {
        BackEnd.Order order = backEnd.newOrder(account);
        order.payTypeId = "2";
        order.comboName = "标准套餐10个";
        order.amount = "100";
        order.count = "10";
        order.days = "0";
        order.paidMode = "1";
        if (paid) {
            assertTrue(backEnd.pay(order.id));
        }
        return order;
    }

    /** The confirm button of the dialog fragment the screen shows under that tag. */
    private static void confirm(FragmentActivity screen, String tag) {
        DialogFragment[] dialog = new DialogFragment[1];
        Await.until("dialog " + tag, () -> {
            dialog[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog[0] != null && dialog[0].getDialog() != null;
        });
        Ui.tap(dialog[0].getDialog().findViewById(R.id.confirm_button));
    }

    private static View item(RecyclerView list, int position) {
        Await.until("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void toast(String text) {
        Await.until("toast " + text, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    /** MakeInvoiceActivity for a personal electronic invoice of the orders, submitted and confirmed. */
    private MakeInvoiceActivity submit(MakeInvoiceActivity form) {
        Ui.tap(form.findViewById(R.id.make_invoice_personal));
        ((EditText) form.findViewById(R.id.input_name_individual_unit)).setText("张三");
        ((EditText) form.findViewById(R.id.input_person_accept_mailbox)).setText("zhang@example.com");
        Ui.tap(form.findViewById(R.id.make_invoice_submit));
        confirm(form, "MakeInfoAlertDialogFragment");
        return form;
    }

    @Test
    public void anInvoiceIsMadeFromAPaidOrderListedSentAgainAndReopened() {
        BackEnd.Account account = backEnd.newAccount();
        account.phone = "13800000092";
        Ui.logIn(app, backEnd, account);
        BackEnd.Order paid = order(account, true);
        BackEnd.Order unpaid = order(account, false);

        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View me = WalletTest.meTab(main);
        shadowOf(main).clearNextStartedActivities();
        Ui.tap(me.findViewById(R.id.layout_invoice));
        OpenInvoiceActivity hub = Ui.follow(main, OpenInvoiceActivity.class);
        Ui.tap(hub.findViewById(R.id.layout_apply_make_invoice));
        ApplyInvoiceActivity apply = Ui.follow(hub, ApplyInvoiceActivity.class);

        // only the paid order may be invoiced
        RecyclerView orders = apply.findViewById(R.id.recycler_view);
        Ui.tap(item(orders, 0).findViewById(R.id.apply_layout));
        assertEquals(1, orders.getAdapter().getItemCount());
        Ui.tap(apply.findViewById(R.id.apply_make_invoice));
        confirm(apply, "TsaAlertDialogFragment");
        Await.until("form opened", () -> shadowOf(apply).peekNextStartedActivity() != null);
        Intent formIntent = shadowOf(apply).getNextStartedActivity();
        MakeInvoiceActivity form = submit(Ui.start(MakeInvoiceActivity.class, formIntent));
        Await.until("invoice made", () -> paid.invoice != null);
        BackEnd.Invoice invoice = paid.invoice;
        assertEquals("10000", invoice.fields.get("amount"));
        assertTrue(backEnd.outbox.contains("zhang@example.com: invoice " + invoice.id));
        Await.until("success shown", () -> shadowOf(form).peekNextStartedActivity() != null);
        InvoiceIssuedSuccessActivity done = Ui.follow(form, InvoiceIssuedSuccessActivity.class);

        // the same order again, and the unpaid one, are refused
        submit(Ui.start(MakeInvoiceActivity.class, formIntent));
        toast("已开具发票");
        MakeInvoiceActivity.Companion.startActivity(apply, unpaid.id, 100.0, false, "");
        submit(Ui.start(MakeInvoiceActivity.class, shadowOf(apply).getNextStartedActivity()));
        toast("未支付");
        assertEquals(1, backEnd.invoices.size());

        Ui.tap(done.findViewById(R.id.invoice_issued_success_history));
        InvoiceIssuedHistoryActivity history = Ui.follow(done, InvoiceIssuedHistoryActivity.class);
        RecyclerView invoices = history.findViewById(R.id.invoice_issue_history_recycler_view);
        View row = item(invoices, 0);
        assertEquals("已开票", ((TextView) row.findViewById(R.id.invoice_issue_history_stats)).getText().toString());
        assertEquals("电子发票", ((TextView) row.findViewById(R.id.invoice_issue_history_type_name)).getText().toString());

        // sent again: an empty address is refused by the dialog, another one gets it
        Ui.tap(row.findViewById(R.id.invoice_issue_history_repeat_invoice));
        DialogFragment[] mail = new DialogFragment[1];
        Await.until("e-mail dialog", () -> (mail[0] = (DialogFragment) history.getSupportFragmentManager()
                .findFragmentByTag("SendEmailDialogFragment")) != null && mail[0].getDialog() != null);
        EditText address = mail[0].getDialog().findViewById(R.id.note_edit_view);
        address.setText("");
        Ui.tap(mail[0].getDialog().findViewById(R.id.confirm_button));
        toast(history.getString(R.string.email_format_error));
        address.setText("finance@example.com");
        Ui.tap(mail[0].getDialog().findViewById(R.id.confirm_button));
        Await.until("sent again", () -> backEnd.outbox.contains("finance@example.com: invoice " + invoice.id));

        // reopened with its orders chosen again (the other way reopens through the form)
        Ui.tap(row.findViewById(R.id.invoice_issue_history_reopen_invoice));
        Await.until("reopening screen", () -> shadowOf(history).peekNextStartedActivity() != null);
        ApplyReopeningActivity reopen = Ui.follow(history, ApplyReopeningActivity.class);
        Ui.tap(reopen.findViewById(R.id.layout_reselect_order));
        Ui.tap(reopen.findViewById(R.id.apply_reopening_btn));
        confirm(reopen, "TsaAlertDialogFragment");
        Await.until("reopening asked", () -> "1".equals(invoice.fields.get("permitStatus")));
        assertEquals("3", invoice.fields.get("reopen"));
        // asked once: the history's reopen is refused from now on
        Ui.tap(row.findViewById(R.id.invoice_issue_history_reopen_invoice));
        toast("已申请重开");
    }
}
