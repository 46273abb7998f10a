// Part of the stand-in back end (see StandInServer): what the main screen asks for at start (phone and e-mail patterns, red packets, unread messages, banners, account state).
//
// All on the rights server, answered with a "code" ("0001" done, "401" a refused token): rights/customer/regularMobile
// and rights/customer/regularEmail (the patterns the screens check input against), rights/customer/redPacket
// (BaseActivity.RequestPostUrl: encrypted, signed), rights/customer/getCount and rights/customer/read (unread
// messages; Retrofit query uuid), rights/order/account (balance; Retrofit JSON body with uuid), rights/customer/getConfig
// (which optional rows of the Me tab are on) and rights/GET_BANNER (the banners of the acquire tab).
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class MainScreen {

    /** The phone numbers and e-mail addresses the back end takes (as the log-in and binding endpoints check them). */
    static final String MOBILE_PATTERN = "^1\\d{10}$";
    static final String EMAIL_PATTERN = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
    /** Timestamps a new account's red packet holds; the app shows it as ten yuan each. */
    static final int RED_PACKET_TIMESTAMPS = 3;
    /** The optional rows of the Me tab, as getConfig names them: 1 exchange code, 2 invitation. */
    static final int FUNCTION_EXCHANGE_CODE = 1;
    static final int FUNCTION_INVITATION = 2;

    private final BackEnd backEnd;

    private MainScreen(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        MainScreen group = new MainScreen(server.backEnd);
        server.route("rights/customer/regularMobile", call -> group.pattern("mobileReg", MOBILE_PATTERN));
        server.route("rights/customer/regularEmail", call -> group.pattern("emailReg", EMAIL_PATTERN));
        server.route("rights/customer/redPacket", group::redPacket);
        server.route("rights/customer/getCount", group::unreadCount);
        server.route("rights/customer/read", group::read);
        server.route("rights/order/account", group::balance);
        server.route("rights/customer/getConfig", group::config);
        server.route("rights/GET_BANNER", group::banners);
    }

    private static JSONObject answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    private static int number(BackEnd.Account account, String field) {
        try {
            return Integer.parseInt(account.fields.getOrDefault(field, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The account of the token, when the request's uuid (if it names one) is that account; otherwise the answer
     * to give: "401" for a refused token, "freeze001" for a frozen account, "0002" for another account's uuid.
     */
    private BackEnd.Account caller(Call call, JSONObject[] refusal) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            refusal[0] = answer("401", "登录已过期,请重新登录");
        } else if (account.frozen) {
            refusal[0] = answer("freeze001", "该帐号已被冻结,请联系客服！");
        } else if (call.param("uuid") != null && !account.id.equals(call.param("uuid"))) {
            refusal[0] = answer("0002", "用户信息有误,请重新登录");
        } else {
            return account;
        }
        return null;
    }

    private Reply pattern(String name, String pattern) {
        JSONObject body = answer("0001", "成功");
        body.put(name, pattern);
        body.put("data", pattern); // the newer dashboard reads it here
        return Reply.json(body);
    }

    /**
     * /customer/redPacket (Authorization; uuid): the account's red packet, once. "0001" with "number" (the
     * timestamps added to the balance); "0002" when it was already taken. The log-in hands the state on as
     * "redPackets" ("0" not taken yet).
     */
    private Reply redPacket(Call call) {
        if (!call.signed) {
            return Reply.json(answer("0003", "签名错误"));
        }
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        synchronized (account) {
            if (!"0".equals(account.fields.getOrDefault("redPackets", "0"))) {
                return Reply.json(answer("0002", "已经领取过红包"));
            }
            account.fields.put("redPackets", "1");
            account.fields.put("balance", String.valueOf(number(account, "balance") + RED_PACKET_TIMESTAMPS));
        }
        backEnd.log("account %s took its red packet of %d timestamps", account.id, RED_PACKET_TIMESTAMPS);
        JSONObject body = answer("0001", "领取成功");
        body.put("number", RED_PACKET_TIMESTAMPS);
        return Reply.json(body);
    }

    /** /customer/getCount (uuid): the number of unread messages, as text in "model". */
    private Reply unreadCount(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        int unread = 0;
        synchronized (account.messages) {
            for (BackEnd.Message message : account.messages) {
                unread += message.read ? 0 : 1;
            }
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", String.valueOf(unread));
        return Reply.json(body);
    }

    /** /customer/read (uuid): marks every message of the account read. */
    private Reply read(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        synchronized (account.messages) {
            account.messages.forEach(message -> message.read = true);
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", "0");
        return Reply.json(body);
    }

    /**
     * /order/account (uuid): the account's balance: "balance" timestamps left, "oldBalance" left from the old
     * pricing, "day" days left of a period plan ending on "date". A signed body (BaseFragment.RequestPostUrl reads
     * only "data") is answered encrypted.
     */
    private Reply balance(Call call) {
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = caller(call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        JSONObject model = new JSONObject();
        model.put("balance", String.valueOf(number(account, "balance")));
        model.put("oldBalance", String.valueOf(number(account, "oldBalance")));
        model.put("day", number(account, "day"));
        model.put("date", account.fields.getOrDefault("date", ""));
        if (account.fields.containsKey("consumeLimitTsCount")) {
            model.put("consumeLimitTsCount", account.fields.get("consumeLimitTsCount")); // a sub-account's limit
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return call.signed ? Reply.encrypted(body) : Reply.json(body);
    }

    /** /customer/getConfig: the optional rows of the Me tab, [{functionId, status}] with status 1 for on. */
    private Reply config(Call call) {
        JSONArray model = new JSONArray();
        for (int function : new int[]{FUNCTION_EXCHANGE_CODE, FUNCTION_INVITATION}) {
            JSONObject item = new JSONObject();
            item.put("functionId", function);
            item.put("status", 1);
            model.add(item);
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    /** GET_BANNER: the banners of the acquire tab, [{imgUrl, link, target}]; none unless a test adds them. */
    private Reply banners(Call call) {
        JSONObject body = answer("0001", "成功");
        body.put("model", new JSONArray(new java.util.ArrayList<>(backEnd.banners)));
        return Reply.json(body);
    }
}
