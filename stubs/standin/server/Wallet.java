// Part of the stand-in back end (see StandInServer): recharge packages, orders and their payment state, the
// balance records. Payment services are not to be had: an order stays unpaid until a test calls BackEnd.pay().
//
// rights/combo/getRechargMealByComboType (OkGo, Authorization): the packages as RechargeBean reads them, "newUser"
// only for an account that has paid no order, "activity" with the campaign's end (maxTime). rights/order/createOrder,
// submitOrder, checkAlipay, rechargeRecord, consumptionHistory, getUnreadCount, readMessage (BaseActivity's signed
// bodies, answered in the clear with their "code"). api/owe/search and api/orderTransactionLog (the account
// service: HTTP status and "data"): consumption comes from the evidence capture made; this back end keeps no arrears,
// refunds or transfers, so those lists are empty.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class Wallet {

    /** Price of one timestamp bought by count (ShowBuyOtherPop shows count × 10). */
    static final BigDecimal UNIT_PRICE = BigDecimal.TEN;
    /**
     * The packages: comboType ("1" new user, "2" campaign, "3" standard, "4" the older by-days package that only
     * combo/getRechargMeal offers), comboId, name, amount, count, bonus, days, paidMode ("1" by count, "2" by days).
     */
    static final String[][] PACKAGES = {
            {"1", "N3", "新人套餐", "9.9", "3", "0", "0", "1"},
            {"2", "A20", "活动套餐", "180", "20", "2", "0", "1"},
            {"3", "S10", "标准套餐10个", "100", "10", "0", "0", "1"},
            {"3", "S50", "标准套餐50个", "450", "50", "5", "0", "1"},
            {"4", "D30", "包月套餐30天", "300", "0", "0", "30", "2"},
    };
    static final long CAMPAIGN_DAYS = 7;
    static final String[] BUSINESS_TYPES = {"", "GUARD_TAKE_PHOTO", "GUARD_RECORD_VIDEO", "GUARD_RECORD_AUDIO",
            "GUARD_EVIDENCE_WEBPAGE", "GUARD_RECORD_SCREEN"};

    private final BackEnd backEnd;
    private final long campaignEnd = System.currentTimeMillis() + CAMPAIGN_DAYS * 24 * 3600 * 1000;

    private Wallet(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Wallet group = new Wallet(server.backEnd);
        server.route("rights/combo/getRechargMealByComboType", group::packages);
        server.route("rights/combo/getRechargMeal", group::olderPackages);
        server.route("rights/order/createOrder", group::createOrder);
        server.route("rights/order/submitOrder", group::submitOrder);
        server.route("rights/order/checkAlipay", group::checkPaid);
        server.route("rights/order/rechargeRecord", group::rechargeRecord);
        server.route("rights/order/consumptionHistory", group::consumptionHistory);
        server.route("rights/order/getUnreadCount", group::unreadCount);
        server.route("rights/order/readMessage", group::readMessage);
        server.route("api/owe/search", call -> group.accountLog(call, null));
        server.route("api/orderTransactionLog", call -> group.accountLog(call, call.param("type")));
    }

    static JSONObject answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    /** The caller's account, or null with the answer to give in refusal[0] (as MainScreen's endpoints refuse). */
    static BackEnd.Account caller(BackEnd backEnd, Call call, JSONObject[] refusal) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            refusal[0] = answer("401", "登录已过期,请重新登录");
        } else if (account.frozen) {
            refusal[0] = answer("freeze001", "该帐号已被冻结,请联系客服！");
        } else if (call.param("uuid") != null && !call.param("uuid").trim().isEmpty()
                && !account.id.equals(call.param("uuid").trim())) {
            refusal[0] = answer("0002", "用户信息有误,请重新登录");
        } else {
            return account;
        }
        return null;
    }

    private boolean hasPaid(BackEnd.Account account) {
        for (BackEnd.Order order : backEnd.ordersOf(account)) {
            if (order.paidAt != 0) {
                return true;
            }
        }
        return false;
    }

    /** The packages this account may buy now. */
    private List<String[]> offered(BackEnd.Account account) {
        List<String[]> list = new ArrayList<>();
        for (String[] item : PACKAGES) {
            if (("1".equals(item[0]) && hasPaid(account)) || ("2".equals(item[0]) && System.currentTimeMillis() > campaignEnd)) {
                continue;
            }
            list.add(item);
        }
        return list;
    }

    private Reply packages(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        JSONObject model = new JSONObject();
        String[] groups = {"newUser", "activity", "standard"};
        for (String group : groups) {
            model.put(group, new JSONArray());
        }
        for (String[] item : offered(account)) {
            if (!"4".equals(item[0])) {
                model.getJSONArray(groups[Integer.parseInt(item[0]) - 1]).add(meal(item));
            }
        }
        JSONObject body = answer("0001", "成功");
        body.put("success", "true");
        body.put("model", model);
        body.put("nowTime", date(System.currentTimeMillis()));
        body.put("maxTime", date(campaignEnd));
        return Reply.json(body);
    }

    static JSONObject meal(String[] item) {
        JSONObject meal = new JSONObject();
        meal.put("comboType", item[0]);
        meal.put("comboId", item[1]);
        meal.put("content", item[2]);
        meal.put("amount", item[3]);
        meal.put("count", item[4]);
        meal.put("bonus", item[5]);
        meal.put("days", item[6]);
        meal.put("paidMode", item[7]);
        meal.put("payTypeId", "2");
        meal.put("recommend", "S50".equals(item[1]) ? "1" : "0");
        return meal;
    }

    /** combo/getRechargMeal (the older recharge screen): the standard packages as "setmeal", by days as "activity". */
    private Reply olderPackages(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        JSONObject model = new JSONObject();
        model.put("setmeal", new JSONArray());
        model.put("activity", new JSONArray());
        for (String[] item : offered(account)) {
            if ("3".equals(item[0]) || "4".equals(item[0])) {
                model.getJSONArray("3".equals(item[0]) ? "setmeal" : "activity").add(meal(item));
            }
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    static BigDecimal parseDecimal(String text) {
        return text == null ? null : decimal(text);
    }

    private static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** order/createOrder (amount, payTypeId, count, comboId, days): checks the price and makes an unpaid order. */
    private Reply createOrder(Call call) {
        if (!call.signed) {
            return Reply.json(answer("0003", "签名错误"));
        }
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        BigDecimal amount = decimal(String.valueOf(call.param("amount")));
        String count = String.valueOf(call.param("count")).trim();
        String name = null;
        String days = "0";
        String paidMode = "1";
        if ("1".equals(call.param("payTypeId"))) {
            if (count.matches("[1-9]\\d{0,5}") && amount != null
                    && amount.compareTo(UNIT_PRICE.multiply(new BigDecimal(count))) == 0) {
                name = "单个套餐";
            }
        } else if ("2".equals(call.param("payTypeId"))) {
            // a package is sold at its own price, count (with its bonus) and days, whatever count the app names
            for (String[] item : offered(account)) {
                if (item[1].equals(call.param("comboId")) && amount != null && amount.compareTo(new BigDecimal(item[3])) == 0) {
                    name = item[2];
                    count = String.valueOf(Integer.parseInt(item[4]) + Integer.parseInt(item[5]));
                    days = item[6];
                    paidMode = item[7];
                }
            }
        }
        if (name == null) {
            return Reply.json(answer("0002", "订单信息有误,请重新选择"));
        }
        BackEnd.Order order = backEnd.newOrder(account);
        order.payTypeId = call.param("payTypeId");
        order.comboId = call.param("comboId");
        order.comboName = name;
        order.amount = amount.stripTrailingZeros().toPlainString();
        order.count = count;
        order.days = days;
        order.paidMode = paidMode;
        backEnd.log("account %s: order %s, %s timestamps for %s, unpaid", account.id, order.id, count, order.amount);
        JSONObject model = new JSONObject();
        model.put("orderId", order.id);
        model.put("amount", order.amount);
        model.put("comboName", order.comboName);
        model.put("count", order.count);
        model.put("days", order.days);
        model.put("paidMode", order.paidMode);
        model.put("payTypeId", order.payTypeId);
        model.put("success", true);
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    private BackEnd.Order ownOrder(BackEnd.Account account, String orderId) {
        BackEnd.Order order = orderId == null ? null : backEnd.orders.get(orderId);
        return order != null && order.account == account ? order : null;
    }

    /**
     * order/submitOrder (orderId, paymentMethod "alipay" or "wxPay"): the payment request the app hands to the
     * payment SDK, in "orderInfo". Nothing is paid by it.
     */
    private Reply submitOrder(Call call) throws Exception {
        if (!call.signed) {
            return Reply.json(answer("0003", "签名错误"));
        }
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        BackEnd.Order order = ownOrder(account, call.param("orderId"));
        JSONObject body;
        if (order == null || order.paidAt != 0) {
            body = answer("0002", order == null ? "订单不存在" : "订单已支付");
            body.put("success", "false");
            return Reply.json(body);
        }
        order.paymentMethod = call.param("paymentMethod");
        body = answer("0001", "成功");
        body.put("success", "true");
        body.put("model", new JSONObject());
        if ("wxPay".equals(order.paymentMethod)) {
            JSONObject request = new JSONObject();
            request.put("appid", "YOUR_WECHAT_APP_ID");
            request.put("partnerid", "stand-in");
            request.put("prepayid", order.id);
            request.put("package", "Sign=WXPay");
            request.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            request.put("sign", "");
            body.put("orderInfo", request.toJSONString());
        } else {
            JSONObject content = new JSONObject();
            content.put("out_trade_no", order.id);
            content.put("total_amount", order.amount);
            content.put("subject", order.comboName);
            body.put("orderInfo", "method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + URLEncoder.encode(content.toJSONString(), StandardCharsets.UTF_8.name()));
        }
        return Reply.json(body);
    }

    /** order/checkAlipay (orderId): "0001" with the count and days bought once the order is paid. */
    private Reply checkPaid(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        BackEnd.Order order = ownOrder(account, call.param("orderId"));
        if (order == null) {
            return Reply.json(answer("0002", "订单不存在"));
        }
        if (order.paidAt == 0) {
            return Reply.json(answer("0003", "订单未支付"));
        }
        JSONObject model = new JSONObject();
        model.put("balance", order.count);
        model.put("days", order.days);
        JSONObject body = answer("0001", "支付成功");
        body.put("model", model);
        return Reply.json(body);
    }

    /** The page of a list asked for by currentPage/pageSize (or page/size), from 1. */
    static <T> List<T> page(List<T> all, String page, String size) {
        int from;
        int count;
        try {
            count = Integer.parseInt(size);
            from = (Integer.parseInt(page) - 1) * count;
        } catch (Exception e) {
            return all;
        }
        return from < 0 || from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + count));
    }

    /** order/rechargeRecord (currentPage, pageSize): the paid orders, newest first. */
    private Reply rechargeRecord(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        List<BackEnd.Order> paid = new ArrayList<>();
        for (BackEnd.Order order : backEnd.ordersOf(account)) {
            if (order.paidAt != 0) {
                paid.add(order);
            }
        }
        JSONArray model = new JSONArray();
        for (BackEnd.Order order : page(paid, call.param("currentPage"), call.param("pageSize"))) {
            JSONObject item = new JSONObject();
            item.put("comboName", order.comboName);
            item.put("amount", order.amount);
            item.put("subjectCount", order.count);
            item.put("days", order.days);
            item.put("payType", "1");
            item.put("payTypeId", order.payTypeId);
            item.put("subjectCreatedDate", date(order.paidAt));
            item.put("status", "");
            model.add(item);
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    /** order/consumptionHistory (currentPage, pageSize): one timestamp spent per evidence, newest first. */
    private Reply consumptionHistory(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        JSONArray model = new JSONArray();
        List<BackEnd.Evidence> all = new ArrayList<>(backEnd.evidenceOf(account, false));
        all.addAll(backEnd.evidenceOf(account, true));
        all.sort((a, b) -> Long.compare(b.time, a.time));
        for (BackEnd.Evidence item : page(all, call.param("currentPage"), call.param("pageSize"))) {
            JSONObject record = new JSONObject();
            record.put("content", item.type);
            record.put("timeLength", item.duration);
            record.put("count", "1");
            record.put("date", date(item.time));
            model.add(record);
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    /** order/getUnreadCount: "0001" while a paid order is not yet seen in the recharge records, else "0002". */
    private Reply unreadCount(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        for (BackEnd.Order order : backEnd.ordersOf(account)) {
            if (order.paidAt != 0 && !order.read) {
                return Reply.json(answer("0001", "有新的充值记录"));
            }
        }
        return Reply.json(answer("0002", "没有新的充值记录"));
    }

    /** order/readMessage: the paid orders count as seen. */
    private Reply readMessage(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        for (BackEnd.Order order : backEnd.ordersOf(account)) {
            order.read |= order.paidAt != 0;
        }
        return Reply.json(answer("0001", "成功"));
    }

    /**
     * api/owe/search and api/orderTransactionLog (page, size, type "1" consumption, "2" refunds, "4" transfers):
     * {"data": [...]} with status 200, or 401 for a refused token.
     */
    private Reply accountLog(Call call, String type) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.status(401, "{\"code\":\"401\",\"message\":\"登录已过期,请重新登录\"}");
        }
        JSONArray data = new JSONArray();
        if ("1".equals(type)) {
            List<BackEnd.Evidence> all = new ArrayList<>(backEnd.evidenceOf(account, false));
            all.addAll(backEnd.evidenceOf(account, true));
            all.sort((a, b) -> Long.compare(b.time, a.time));
            for (BackEnd.Evidence item : page(all, call.param("page"), call.param("size"))) {
                JSONObject record = new JSONObject();
                record.put("id", item.id);
                record.put("businessType", BUSINESS_TYPES[Math.max(0, Math.min(5, parseInt(item.type)))]);
                record.put("suiteName", "时间戳");
                record.put("sourceType", "APP");
                record.put("username", account.phone);
                record.put("tsCount", "1");
                record.put("createdAt", String.valueOf(item.time));
                JSONObject extra = new JSONObject();
                extra.put("proofTimeLength", item.duration);
                record.put("extra", extra.toJSONString());
                data.add(record);
            }
        }
        JSONObject body = new JSONObject();
        body.put("data", data);
        return Reply.json(body);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
