// Part of the stand-in back end (see StandInServer): invoices for paid recharge orders (Retrofit JSON bodies with
// Authorization; answers {code: 0 done or 1 refused, msg, data} and, for lists, {code, totalCount, data: [...]}).
//
// rights/order/queryOrder (userId, rows, page, status "1" orders that may be invoiced: paid and not invoiced yet,
// "0" those that may not: invoiced (reasonType "1"); or invoiceId: the orders of that invoice; startTime/endTime
// "yyyy-MM-dd" by the payment day). rights/invoice/addInvoice (orderIds, amount in cents, title, type, ...): only
// the caller's paid orders, each invoiced once, at their total; an electronic invoice is "sent" to its e-mail
// (no gateway: the log and BackEnd.outbox). invoice/selectInvoice, getInvoiceById, sendMail (id, email),
// isOpen (id: may it be reopened), reopen (applyId, reopen: the request stands until the back office decides),
// order/selectOldOrdersIds (ids: the caller's orders of those ids, amounts in cents).
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class Invoices {

    /** Fields of addInvoice kept on the invoice and shown back as InvoiceIssueHistory reads them. */
    static final String[] FORM = {"userType", "businessCode", "title", "type", "category", "email", "company",
            "taldavoCode", "postCode", "address", "receiver", "mobile", "accountBank", "accountNo", "entAddress",
            "entPhone", "remark", "sendWay"};

    private final BackEnd backEnd;

    private Invoices(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Invoices group = new Invoices(server.backEnd);
        server.route("rights/order/queryOrder", group::orders);
        server.route("rights/invoice/addInvoice", group::add);
        server.route("rights/invoice/selectInvoice", group::list);
        server.route("rights/invoice/getInvoiceById", group::byId);
        server.route("rights/invoice/sendMail", group::sendMail);
        server.route("rights/invoice/isOpen", group::mayReopen);
        server.route("rights/invoice/reopen", group::reopen);
        server.route("rights/order/selectOldOrdersIds", group::ordersByIds);
    }

    static JSONObject result(int code, String msg, Object data) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    private static Reply refused() {
        return Reply.status(401, "{\"code\":\"401\",\"msg\":\"登录已过期,请重新登录\"}");
    }

    /** Cents of a yuan amount ("450" gives 45000). */
    static BigDecimal cents(String yuan) {
        return new BigDecimal(yuan).movePointRight(2);
    }

    private static <T> Reply page(Call call, List<T> all, java.util.function.Function<T, JSONObject> row) {
        JSONArray data = new JSONArray();
        for (T item : Wallet.page(all, call.param("page") == null ? "1" : call.param("page"), call.param("rows"))) {
            data.add(row.apply(item));
        }
        JSONObject body = result(0, "成功", data);
        body.put("totalCount", all.size());
        return Reply.json(body);
    }

    private Reply orders(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refused();
        }
        String invoiceId = call.param("invoiceId");
        String from = call.param("startTime");
        String to = call.param("endTime");
        List<BackEnd.Order> list = new ArrayList<>();
        for (BackEnd.Order order : backEnd.ordersOf(account)) {
            String day = Wallet.date(order.paidAt).substring(0, 10);
            boolean shown = invoiceId != null ? order.invoice != null && invoiceId.equals(order.invoice.id)
                    : order.paidAt != 0 && ("1".equals(call.param("status")) == (order.invoice == null))
                    && (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                    && (to == null || to.isEmpty() || day.compareTo(to) <= 0);
            if (shown) {
                list.add(order);
            }
        }
        return page(call, list, order -> {
            JSONObject row = new JSONObject();
            row.put("orderNo", order.id);
            row.put("userId", account.id);
            row.put("userAccount", account.phone);
            row.put("comboName", order.comboName);
            row.put("price", order.amount);
            row.put("number", Integer.parseInt(order.count));
            row.put("orderTime", Wallet.date(order.time));
            row.put("payTime", Wallet.date(order.paidAt));
            row.put("invoiceStatus", order.invoice == null ? "0" : "1");
            row.put("reasonType", order.invoice == null ? "" : "1");
            return row;
        });
    }

    private Reply ordersByIds(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refused();
        }
        List<BackEnd.Order> list = new ArrayList<>();
        for (String id : String.valueOf(call.param("ids")).split(",")) {
            BackEnd.Order order = backEnd.orders.get(id.trim());
            if (order != null && order.account == account) {
                list.add(order);
            }
        }
        return page(call, list, order -> {
            JSONObject row = new JSONObject();
            row.put("id", order.id);
            row.put("orderId", order.id);
            row.put("userId", account.id);
            row.put("comboName", order.comboName);
            row.put("amount", cents(order.amount).toPlainString());
            row.put("number", Integer.parseInt(order.count));
            row.put("chargeTime", Wallet.date(order.time));
            row.put("payTime", order.paidAt == 0 ? "" : Wallet.date(order.paidAt));
            return row;
        });
    }

    /** invoice/addInvoice: refuses orders that are not the caller's paid ones, invoiced ones, and a wrong total. */
    private Reply add(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refused();
        }
        List<BackEnd.Order> orders = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        synchronized (backEnd.invoices) {
            for (String id : String.valueOf(call.param("orderIds")).split(",")) {
                BackEnd.Order order = backEnd.orders.get(id.trim());
                if (order == null || order.account != account) {
                    return Reply.json(result(1, "订单不存在", null));
                }
                if (order.paidAt == 0) {
                    return Reply.json(result(1, "订单" + order.id + "未支付,不能开票", null));
                }
                if (order.invoice != null) {
                    return Reply.json(result(1, "订单" + order.id + "已开具发票,不能重复开票", null));
                }
                orders.add(order);
                total = total.add(cents(order.amount));
            }
            BigDecimal amount = Wallet.parseDecimal(call.param("amount"));
            if (amount == null || amount.compareTo(total) != 0) {
                return Reply.json(result(1, "发票金额与订单金额不符", null));
            }
            if ("2".equals(call.param("type")) && !String.valueOf(call.param("email")).matches(MainScreen.EMAIL_PATTERN)) {
                return Reply.json(result(1, "请填写正确的收票人邮箱", null));
            }
            BackEnd.Invoice invoice = backEnd.newInvoice(account);
            for (String field : FORM) {
                if (call.param(field) != null) {
                    invoice.fields.put(field, call.param(field));
                }
            }
            invoice.fields.put("amount", total.toPlainString());
            invoice.orders.addAll(orders);
            for (BackEnd.Order order : orders) {
                order.invoice = invoice;
            }
            // an electronic invoice is issued and sent at once; a paper one waits for the post ("0")
            invoice.state = "2".equals(invoice.fields.get("type")) ? "1" : "0";
            backEnd.log("account %s: invoice %s for orders %s, %s cents", account.id, invoice.id, call.param("orderIds"), total);
            if ("1".equals(invoice.state)) {
                send(invoice, invoice.fields.get("email"));
            }
            return Reply.json(result(0, "申请成功", invoice.id));
        }
    }

    private void send(BackEnd.Invoice invoice, String email) {
        backEnd.outbox.add(email + ": invoice " + invoice.id);
        backEnd.log("invoice %s sent by e-mail to %s", invoice.id, email);
    }

    private JSONObject shown(BackEnd.Invoice invoice) {
        JSONObject row = new JSONObject();
        row.putAll(invoice.fields);
        row.put("id", invoice.id);
        row.put("userId", invoice.account.id);
        row.put("status", invoice.state);
        row.put("permitStatus", invoice.fields.getOrDefault("permitStatus", ""));
        row.put("createTime", Wallet.date(invoice.time));
        row.put("time", Wallet.date(invoice.time));
        StringBuilder ids = new StringBuilder();
        for (BackEnd.Order order : invoice.orders) {
            ids.append(ids.length() == 0 ? "" : ",").append(order.id);
        }
        row.put("orderIds", ids.toString());
        row.put("totalCount", String.valueOf(invoice.orders.size()));
        return row;
    }

    private List<BackEnd.Invoice> invoicesOf(BackEnd.Account account) {
        List<BackEnd.Invoice> list = new ArrayList<>();
        synchronized (backEnd.invoices) {
            for (BackEnd.Invoice invoice : backEnd.invoices.values()) {
                if (invoice.account == account) {
                    list.add(0, invoice);
                }
            }
        }
        return list;
    }

    /** invoice/selectInvoice (type "1" paper / "2" electronic, status): the caller's invoices, newest first. */
    private Reply list(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refused();
        }
        List<BackEnd.Invoice> list = invoicesOf(account);
        list.removeIf(invoice -> call.param("type") != null && !call.param("type").equals(invoice.fields.get("type"))
                || call.param("status") != null && !call.param("status").equals(invoice.state));
        return page(call, list, this::shown);
    }

    private BackEnd.Invoice own(Call call, String name) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        BackEnd.Invoice invoice = call.param(name) == null ? null : backEnd.invoices.get(call.param(name));
        return account != null && invoice != null && invoice.account == account ? invoice : null;
    }

    private Reply byId(Call call) {
        BackEnd.Invoice invoice = own(call, "id");
        return Reply.json(invoice == null ? result(1, "发票不存在", null) : result(0, "成功", shown(invoice)));
    }

    /** invoice/sendMail (id, email): sends an issued electronic invoice again. */
    private Reply sendMail(Call call) {
        BackEnd.Invoice invoice = own(call, "id");
        String email = String.valueOf(call.param("email")).trim();
        if (invoice == null) {
            return Reply.json(result(1, "发票不存在", null));
        }
        if (!email.matches(MainScreen.EMAIL_PATTERN)) {
            return Reply.json(result(1, "邮箱格式不正确", null));
        }
        if (!"1".equals(invoice.state) || !"2".equals(invoice.fields.get("type"))) {
            return Reply.json(result(1, "发票尚未开具,不能发送", null));
        }
        send(invoice, email);
        return Reply.json(result(0, "发送成功", null));
    }

    private static String reopenRefusal(BackEnd.Invoice invoice) {
        if (invoice == null) {
            return "发票不存在";
        }
        if (!invoice.fields.getOrDefault("permitStatus", "").isEmpty()) {
            return "该发票已申请重开,请勿重复提交";
        }
        return "1".equals(invoice.state) ? null : "发票尚未开具,不能重开";
    }

    private Reply mayReopen(Call call) {
        String refusal = reopenRefusal(own(call, "id"));
        return Reply.json(refusal == null ? result(0, "可以重开", null) : result(1, refusal, null));
    }

    /** invoice/reopen (applyId, reopen, and the new invoice's form when it is reissued with other details). */
    private Reply reopen(Call call) {
        BackEnd.Invoice invoice = own(call, "applyId");
        String refusal = reopenRefusal(invoice);
        if (refusal != null) {
            return Reply.json(result(1, refusal, null));
        }
        invoice.fields.put("permitStatus", "1");
        invoice.fields.put("reopen", String.valueOf(call.param("reopen")));
        for (String field : FORM) {
            if (call.param(field) != null) {
                invoice.fields.put("new." + field, call.param(field));
            }
        }
        backEnd.log("invoice %s: reopening asked for (reopen %s)", invoice.id, call.param("reopen"));
        return Reply.json(result(0, "申请成功", null));
    }
}
