// Part of the stand-in back end (see StandInServer): binding and changing phone numbers and e-mail addresses, and third-party sign-ins.
//
// User centre (OkGo form parameters; the screens count HTTP 200 as done and show the "message" of any other
// answer): api/bind/phone|email, api/change/bind/phone|email, api/third/mobile/callback/{platform},
// api/third/login, api/third/bind/phone|email.
// Rights server (BaseActivity.RequestPostUrl: encrypted, signed parameters, answered with a "code"):
// rights/cus/accountInfo, rights/customer/addBindThree, rights/cus/removeBind.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Bindings {

    /** A third-party sign-in the platform has vouched for, waiting to log in or to be bound to an account. */
    private static final class ThirdSignIn {
        final String platform;
        final String uniqueId;

        ThirdSignIn(String platform, String uniqueId) {
            this.platform = platform;
            this.uniqueId = uniqueId;
        }
    }

    private final BackEnd backEnd;
    /** thirdCode handed to the app by the platform callback, to the sign-in it stands for; used once. */
    private final Map<String, ThirdSignIn> thirdSignIns = new ConcurrentHashMap<>();

    private Bindings(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Bindings bindings = new Bindings(server.backEnd);
        // user centre (OkGo form parameters, "Authorization: bearer TOKEN")
        server.route("api/bind/phone", call -> bindings.bind(call, false));
        server.route("api/bind/email", call -> bindings.bind(call, true));
        server.route("api/change/bind/phone", call -> bindings.changeBind(call, false));
        server.route("api/change/bind/email", call -> bindings.changeBind(call, true));
        server.route("api/third/mobile/callback/", bindings::thirdCallback);
        server.route("api/third/login", bindings::thirdLogin);
        server.route("api/third/bind/phone", call -> bindings.thirdBind(call, false));
        server.route("api/third/bind/email", call -> bindings.thirdBind(call, true));
        // rights server (BaseActivity.RequestPostUrl: encrypted, signed parameters)
        server.route("rights/cus/accountInfo", bindings::accountInfo);
        server.route("rights/customer/addBindThree", bindings::addBindThree);
        server.route("rights/cus/removeBind", bindings::removeBind);
    }

    // ---- user centre: answers the app reads by HTTP status, with "message" on a refusal ----

    private static Reply refuse(int status, String message) {
        JSONObject body = new JSONObject();
        body.put("code", String.valueOf(status));
        body.put("message", message);
        return Reply.status(status, body.toJSONString());
    }

    private static Reply done(String message) {
        JSONObject body = new JSONObject();
        body.put("code", "200");
        body.put("message", message);
        return Reply.json(body);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String address(BackEnd.Account account, boolean email) {
        return email ? account.email : account.phone;
    }

    private static void setAddress(BackEnd.Account account, boolean email, String value) {
        if (email) {
            account.email = value;
        } else {
            account.phone = value;
        }
    }

    /** Another account than this one that already holds the phone number or e-mail address. */
    private BackEnd.Account holder(String value, BackEnd.Account except) {
        BackEnd.Account other = backEnd.find(value);
        return other == except ? null : other;
    }

    /** api/bind/phone, api/bind/email: a first phone or e-mail for the logged-in account (loginName, code). */
    private Reply bind(Call call, boolean email) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        String value = call.param("loginName");
        String what = email ? "邮箱" : "手机号";
        if (isEmpty(value)) {
            return refuse(400, what + "不能为空");
        }
        if (!isEmpty(address(account, email))) {
            return refuse(400, "该账号已绑定" + what);
        }
        if (holder(value, account) != null) {
            return refuse(400, "该" + what + "已被其他账号绑定");
        }
        if (!backEnd.useCode(value, call.param("code"))) {
            return refuse(400, "验证码错误");
        }
        setAddress(account, email, value);
        backEnd.log("account %s bound %s %s", account.id, what, value);
        return done("绑定成功");
    }

    /**
     * api/change/bind/phone (oldPhone, oldPhoneCode, newPhone, newPhoneCode), api/change/bind/email (oldMail,
     * oldMailCode, newMail, newMailCode): both codes must be right; they are used up only when the change is made.
     */
    private Reply changeBind(Call call, boolean email) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        String prefix = email ? "Mail" : "Phone";
        String oldValue = call.param("old" + prefix);
        String oldCode = call.param("old" + prefix + "Code");
        String newValue = call.param("new" + prefix);
        String newCode = call.param("new" + prefix + "Code");
        String what = email ? "邮箱" : "手机号";
        if (isEmpty(newValue)) {
            return refuse(400, what + "不能为空");
        }
        String current = address(account, email);
        if (isEmpty(current) || !current.equalsIgnoreCase(String.valueOf(oldValue))) {
            return refuse(400, "原" + what + "不正确");
        }
        if (!backEnd.checkCode(oldValue, oldCode)) {
            return refuse(400, "原" + what + "验证码错误");
        }
        if (newValue.equalsIgnoreCase(current)) {
            return refuse(400, "新" + what + "不能与原" + what + "相同");
        }
        if (holder(newValue, account) != null) {
            return refuse(400, "该" + what + "已被其他账号绑定");
        }
        if (!backEnd.checkCode(newValue, newCode)) {
            return refuse(400, "验证码错误");
        }
        backEnd.useCode(oldValue, oldCode);
        backEnd.useCode(newValue, newCode);
        setAddress(account, email, newValue);
        backEnd.log("account %s changed %s from %s to %s", account.id, what, oldValue, newValue);
        return done("换绑成功");
    }

    /**
     * api/third/mobile/callback/{platform} (platformType, openId, thirdToken): the platform has signed the user in;
     * answers whether that platform user is bound to an account, with the uniqueId and a one-time thirdCode the
     * app hands on to api/third/login or, when unbound, to BindPhoneActivity.
     */
    private Reply thirdCallback(Call call) {
        String platform = call.path.substring("api/third/mobile/callback/".length());
        String openId = call.param("openId");
        if (isEmpty(platform) || isEmpty(openId) || isEmpty(call.param("thirdToken"))) {
            return refuse(400, "第三方授权失败,请重试");
        }
        String thirdCode = UUID.randomUUID().toString().replace("-", "");
        thirdSignIns.put(thirdCode, new ThirdSignIn(platform, openId));
        JSONObject body = new JSONObject();
        body.put("isBind", boundTo(platform, openId) != null);
        body.put("uniqueId", openId);
        body.put("thirdCode", thirdCode);
        return Reply.json(body);
    }

    /** The account the platform user is bound to, or null. */
    private BackEnd.Account boundTo(String platform, String uniqueId) {
        for (BackEnd.Account account : backEnd.accounts.values()) {
            if (uniqueId.equals(account.thirdParty.get(platform))) {
                return account;
            }
        }
        return null;
    }

    /** The sign-in a (uniqueId, thirdCode) pair from the callback stands for, or null. */
    private ThirdSignIn signIn(Call call) {
        String thirdCode = call.param("thirdCode");
        ThirdSignIn signIn = thirdCode == null ? null : thirdSignIns.get(thirdCode);
        return signIn != null && signIn.uniqueId.equals(call.param("uniqueId")) ? signIn : null;
    }

    private Reply tokens(BackEnd.Account account) {
        String[] tokens = backEnd.issueTokens(account);
        JSONObject body = new JSONObject();
        body.put("access_token", tokens[0]);
        body.put("refresh_token", tokens[1]);
        body.put("token_type", "bearer");
        return Reply.json(body);
    }

    /** api/third/login (uniqueId, thirdCode): logs in the account the platform user is bound to. */
    private Reply thirdLogin(Call call) {
        ThirdSignIn signIn = signIn(call);
        if (signIn == null) {
            return refuse(400, "第三方授权已失效,请重新登录");
        }
        BackEnd.Account account = boundTo(signIn.platform, signIn.uniqueId);
        if (account == null) {
            return refuse(400, "该第三方账号未绑定");
        }
        if (account.frozen) {
            return refuse(400, "该帐号已被冻结,请联系客服！");
        }
        thirdSignIns.remove(call.param("thirdCode"));
        return tokens(account);
    }

    /**
     * api/third/bind/phone (uniqueId, thirdCode, phone, code), api/third/bind/email (… email …): binds the
     * platform user to the account of that phone or e-mail (a new account when there is none) and logs it in.
     */
    private Reply thirdBind(Call call, boolean email) {
        ThirdSignIn signIn = signIn(call);
        if (signIn == null) {
            return refuse(400, "第三方授权已失效,请重新登录");
        }
        String value = call.param(email ? "email" : "phone");
        String what = email ? "邮箱" : "手机号";
        if (isEmpty(value)) {
            return refuse(400, what + "不能为空");
        }
        BackEnd.Account account = backEnd.find(value);
        if (account != null) {
            if (account.frozen) {
                return refuse(400, "该帐号已被冻结,请联系客服！");
            }
            String bound = account.thirdParty.get(signIn.platform);
            if (bound != null && !bound.equals(signIn.uniqueId)) {
                return refuse(400, "该" + what + "已绑定其他" + platformName(signIn.platform) + "账号");
            }
        }
        BackEnd.Account other = boundTo(signIn.platform, signIn.uniqueId);
        if (other != null && other != account) {
            return refuse(400, "该" + platformName(signIn.platform) + "账号已绑定其他账号");
        }
        if (!backEnd.useCode(value, call.param("code"))) {
            return refuse(400, "验证码错误");
        }
        if (account == null) {
            account = backEnd.newAccount();
            setAddress(account, email, value);
        }
        account.thirdParty.put(signIn.platform, signIn.uniqueId);
        thirdSignIns.remove(call.param("thirdCode"));
        backEnd.log("account %s bound %s user %s", account.id, signIn.platform, signIn.uniqueId);
        return tokens(account);
    }

    private static String platformName(String platform) {
        switch (platform) {
            case "wechat":
                return "微信";
            case "qq":
                return "QQ";
            case "weibo":
                return "微博";
            default:
                return platform;
        }
    }

    // ---- rights server: {"code": "0001"} on success, another code with "message" otherwise ----

    private static Reply answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return Reply.json(body);
    }

    /** The logged-in account of a rights call, or null with the refusal in reply[0]. */
    private BackEnd.Account caller(Call call, Reply[] reply) {
        if (!call.signed) {
            reply[0] = answer("0003", "签名错误");
            return null;
        }
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            reply[0] = answer("401", "登录已过期,请重新登录");
            return null;
        }
        if (account.frozen) {
            reply[0] = answer("freeze001", "该帐号已被冻结,请联系客服！");
            return null;
        }
        return account;
    }

    /** The platform of the rights server's type: "3" WeChat, "4" QQ, "5" Weibo (as the app sends them). */
    private static String platformOfType(String type) {
        if ("3".equals(type) || "wechat".equals(type)) {
            return "wechat";
        }
        if ("4".equals(type) || "qq".equals(type)) {
            return "qq";
        }
        if ("5".equals(type) || "weibo".equals(type)) {
            return "weibo";
        }
        return null;
    }

    /** /cus/accountInfo: the bound phone, e-mail and third-party accounts. */
    private Reply accountInfo(Call call) {
        Reply[] refusal = new Reply[1];
        BackEnd.Account account = caller(call, refusal);
        if (account == null) {
            return refusal[0];
        }
        JSONObject model = new JSONObject();
        model.put("iphone", account.phone == null ? "" : account.phone);
        model.put("mail", account.email == null ? "" : account.email);
        model.put("weixin", account.thirdParty.getOrDefault("wechat", ""));
        model.put("qq", account.thirdParty.getOrDefault("qq", ""));
        model.put("weibo", account.thirdParty.getOrDefault("weibo", ""));
        JSONObject body = new JSONObject();
        body.put("code", "0001");
        body.put("message", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    /** /customer/addBindThree (type, loginCode): binds a platform user to the logged-in account. */
    private Reply addBindThree(Call call) {
        Reply[] refusal = new Reply[1];
        BackEnd.Account account = caller(call, refusal);
        if (account == null) {
            return refusal[0];
        }
        String platform = platformOfType(call.param("type"));
        String userId = call.param("loginCode");
        if (platform == null || isEmpty(userId)) {
            return answer("0003", "绑定失败");
        }
        BackEnd.Account other = boundTo(platform, userId);
        if (other == account) {
            return answer("0002", "该" + platformName(platform) + "账号已绑定");
        }
        if (other != null) {
            return answer("0003", "该" + platformName(platform) + "账号已绑定其他账号");
        }
        account.thirdParty.put(platform, userId);
        backEnd.log("account %s bound %s user %s", account.id, platform, userId);
        return answer("0001", "绑定成功");
    }

    /** /cus/removeBind (type): unbinds a platform from the logged-in account, unless it is its only way in. */
    private Reply removeBind(Call call) {
        Reply[] refusal = new Reply[1];
        BackEnd.Account account = caller(call, refusal);
        if (account == null) {
            return refusal[0];
        }
        String platform = platformOfType(call.param("type"));
        if (platform == null || !account.thirdParty.containsKey(platform)) {
            return answer("0002", "未绑定该账号");
        }
        if (isEmpty(account.phone) && isEmpty(account.email) && account.thirdParty.size() == 1) {
            return answer("0003", "请先绑定手机号或邮箱后再解除绑定");
        }
        account.thirdParty.remove(platform);
        backEnd.log("account %s unbound %s", account.id, platform);
        return answer("0001", "解绑成功");
    }
}
