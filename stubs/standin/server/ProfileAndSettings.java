// Part of the stand-in back end (see StandInServer): profile fields, real-name data, settings and version checks.
//
// Rights server: rights/customer/identify (the ID types a profile can name), rights/cus/information (BaseActivity.
// RequestPostUrl: encrypted, signed parameters; sets the real name, ID, occupation or user name), rights/forceUpdate
// (the newest release against the app's versionCode). Answers carry a "code": "0001" done, "401" a refused token.
// Account centre: api/identification/info, the verification the account holds (appStatus, as the log-in hands it
// on: "0" none, "1" personal, "2" enterprise approved, "3" enterprise under review, "4" enterprise rejected).
// User centre (OkGo form parameters, read by HTTP status with "message" on a refusal): api/bind/username and the
// third-party rows of the account-and-security screen, api/third/bind/list and api/third/unbind/{platform}.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class ProfileAndSettings {

    /** The personal ID types, by the codes the app names them with (VerifySuccessActivity). */
    private static final Map<String, String> ID_TYPES = new LinkedHashMap<>();

    static {
        ID_TYPES.put("101", "身份证");
        ID_TYPES.put("102", "军官证");
        ID_TYPES.put("103", "护照");
        ID_TYPES.put("104", "士兵证");
        ID_TYPES.put("105", "回乡证");
        ID_TYPES.put("106", "临时身份证");
        ID_TYPES.put("107", "户口簿");
        ID_TYPES.put("108", "警官证");
        ID_TYPES.put("109", "台胞证");
    }

    /** The rules the edit screens state: real name "2-30个字符，汉字或英文", user name "汉字或数字，长度为2-30个字符". */
    private static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z·. ]{2,30}$");
    private static final Pattern PROFILE_USER_NAME = Pattern.compile("^[\\u4e00-\\u9fa50-9]{2,30}$");
    /** The rule of the user-name dialog: 2-32 letters, digits or "._-", not all digits nor all letters. */
    private static final Pattern USER_NAME = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z._-]{2,32}$");
    private static final int MAX_OCCUPATION = 20;

    /** A release of the app the server offers; null while none newer than the installed one is published. */
    private static final class Release {
        final int version;
        final boolean mandatory;
        final String title;
        final String content;
        final String link;

        Release(int version, boolean mandatory, String title, String content, String link) {
            this.version = version;
            this.mandatory = mandatory;
            this.title = title;
            this.content = content;
            this.link = link;
        }
    }

    private static volatile Release release;

    private final BackEnd backEnd;

    private ProfileAndSettings(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        ProfileAndSettings group = new ProfileAndSettings(server.backEnd);
        server.route("rights/customer/identify", group::identityTypes);
        server.route("rights/cus/information", group::information);
        server.route("rights/forceUpdate", group::forceUpdate);
        server.route("api/identification/info", group::identification);
        server.route("api/bind/username", group::bindUserName);
        server.route("api/third/bind/list", group::thirdBindList);
        server.route("api/third/unbind/", group::thirdUnbind);
    }

    /** Publishes a release: forceUpdate offers it from now on (mandatory: the app must update). */
    public static void publishRelease(int version, boolean mandatory, String title, String content, String link) {
        release = new Release(version, mandatory, title, content, link);
    }

    /** Withdraws the published release: forceUpdate has nothing to offer. */
    public static void withdrawRelease() {
        release = null;
    }

    // ---- answers ----

    private static JSONObject answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    private static Reply refuse(int status, String message) {
        return Reply.status(status, answer(String.valueOf(status), message).toJSONString());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String valueOr(String value, String otherwise) {
        return value == null ? otherwise : value;
    }

    /** True when another account already goes by that name. */
    private boolean taken(String userName, BackEnd.Account account) {
        BackEnd.Account other = backEnd.find(userName);
        return other != null && other != account;
    }

    // ---- rights server ----

    /** /customer/identify (Authorization): the ID types, as [{code, name}] in "model". */
    private Reply identityTypes(Call call) {
        if (backEnd.byToken(call.bearer()) == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        JSONArray model = new JSONArray();
        for (Map.Entry<String, String> type : ID_TYPES.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("code", type.getKey());
            item.put("name", type.getValue());
            model.add(item);
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return Reply.json(body);
    }

    /**
     * /cus/information (Authorization; uuid and one of realName, identityId with identityTypeId, jobType, userName):
     * changes that profile field of the logged-in account. Without identityTypeId the ID keeps its type.
     */
    private Reply information(Call call) {
        if (!call.signed) {
            return Reply.json(answer("0003", "签名错误"));
        }
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        if (account.frozen) {
            return Reply.json(answer("freeze001", "该帐号已被冻结,请联系客服！"));
        }
        if (!account.id.equals(call.param("uuid"))) {
            return Reply.json(answer("0002", "用户信息有误,请重新登录"));
        }
        String realName = call.param("realName");
        String idNumber = call.param("identityId");
        String jobType = call.param("jobType");
        String userName = call.param("userName");
        if (realName != null) {
            if (!REAL_NAME.matcher(realName).matches()) {
                return Reply.json(answer("0002", "真实姓名为2-30个字符，汉字或英文"));
            }
            account.realName = realName;
            backEnd.log("account %s real name set to %s", account.id, realName);
        } else if (idNumber != null) {
            String idType = valueOr(call.param("identityTypeId"), account.idType);
            if (idType == null) {
                return Reply.json(answer("0002", "证件类型不能为空"));
            }
            if (!ID_TYPES.containsKey(idType)) {
                return Reply.json(answer("0002", "证件类型有误"));
            }
            if (isEmpty(idNumber)) {
                return Reply.json(answer("0002", "证件号码不能为空"));
            }
            account.idType = idType;
            account.idNumber = idNumber;
            backEnd.log("account %s ID set to %s %s", account.id, idType, idNumber);
        } else if (jobType != null) {
            if (jobType.length() > MAX_OCCUPATION) {
                return Reply.json(answer("0002", "信息过长，请重新输入"));
            }
            account.occupation = jobType;
            backEnd.log("account %s occupation set to %s", account.id, jobType);
        } else if (userName != null) {
            if (!isEmpty(account.username)) {
                return Reply.json(answer("0002", "用户名已设置,不可修改"));
            }
            if (!PROFILE_USER_NAME.matcher(userName).matches()) {
                return Reply.json(answer("0002", "用户名仅支持汉字或数字，长度为2-30个字符"));
            }
            if (taken(userName, account)) {
                return Reply.json(answer("0002", "该用户名已被使用"));
            }
            account.username = userName;
            backEnd.log("account %s user name set to %s", account.id, userName);
        } else {
            return Reply.json(answer("0002", "没有要修改的信息"));
        }
        return Reply.json(answer("0001", "修改成功"));
    }

    /**
     * /forceUpdate (versionCode): "0001" with the latest release in "model" (version, isUpdate, title, content,
     * link): the published one, else the app's own version; the app compares the versions itself.
     */
    private Reply forceUpdate(Call call) {
        Release offered = release;
        int installed;
        try {
            installed = Integer.decode(valueOr(call.param("versionCode"), "0"));
        } catch (NumberFormatException e) {
            return Reply.json(answer("0003", "版本号有误"));
        }
        if (offered == null) {
            // nothing published: the release the app runs is the latest
            offered = new Release(installed, false, "", "", "");
        }
        JSONObject model = new JSONObject();
        model.put("version", String.valueOf(offered.version));
        model.put("isUpdate", String.valueOf(offered.mandatory));
        model.put("title", offered.title);
        model.put("content", offered.content);
        model.put("link", offered.link);
        JSONObject body = answer("0001", "有新版本");
        body.put("model", model.toJSONString());
        // the newer dashboard reads "data": the version, type 2 when the app must update
        JSONObject data = new JSONObject();
        data.put("version", String.valueOf(offered.version));
        data.put("type", offered.mandatory ? 2 : 1);
        body.put("data", data);
        return Reply.json(body);
    }

    // ---- account centre ----

    /**
     * api/identification/info (Authorization): the account's verification, "type" ("-1" none, "1" personal, "2"
     * enterprise) and "status" (personal "1" verified; enterprise "0" under review, "1" approved, "2" rejected),
     * with the personal (name, idCard) or enterprise (name, uscc, bank, contact, businessUrl) data it holds.
     */
    private Reply identification(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        if (account.frozen) {
            return Reply.json(answer("freeze001", "该帐号已被冻结,请联系客服！"));
        }
        String appStatus = account.fields.getOrDefault("appStatus", "0");
        String type;
        String status;
        switch (appStatus) {
            case "1":
                type = "1";
                status = "1";
                break;
            case "2":
                type = "2";
                status = "1";
                break;
            case "3":
                type = "2";
                status = "0";
                break;
            case "4":
                type = "2";
                status = "2";
                break;
            default:
                type = "-1";
                status = "-1";
                break;
        }
        JSONObject personal = new JSONObject();
        JSONObject enterprise = new JSONObject();
        if ("1".equals(type)) {
            personal.put("id", Long.parseLong(account.id));
            personal.put("name", valueOr(account.realName, ""));
            personal.put("idCard", valueOr(account.idNumber, ""));
        } else if ("2".equals(type)) {
            enterprise.put("id", Long.parseLong(account.id));
            enterprise.put("name", account.fields.getOrDefault("enterpriseName", ""));
            enterprise.put("uscc", account.fields.getOrDefault("uscc", ""));
            enterprise.put("bankName", account.fields.getOrDefault("bankName", ""));
            enterprise.put("bankNo", account.fields.getOrDefault("bankNo", ""));
            for (String name : new String[]{"bankSubbranch", "contactsName", "contactsPhone", "email", "businessUrl"}) {
                enterprise.put(name, account.fields.get(name));
            }
        }
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("status", status);
        body.put("realName", "1".equals(type) ? valueOr(account.realName, "") : enterprise.getString("name"));
        body.put("personal", personal.isEmpty() ? null : personal);
        body.put("enterprise", enterprise.isEmpty() ? null : enterprise);
        return Reply.json(body);
    }

    // ---- user centre ----

    /** api/bind/username (Authorization; loginName): gives the account its user name, once. */
    private Reply bindUserName(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        String name = call.param("loginName");
        if (!isEmpty(account.username)) {
            return refuse(400, "用户名已设置,不可修改");
        }
        if (name == null || !USER_NAME.matcher(name).matches()) {
            return refuse(400, "请输入正确的格式");
        }
        if (taken(name, account)) {
            return refuse(400, "该用户名已被使用");
        }
        account.username = name;
        backEnd.log("account %s user name set to %s", account.id, name);
        return Reply.json(answer("200", "设置成功"));
    }

    /**
     * api/third/bind/list (Authorization): each platform bound to the account ("wechat", "qq", "weibo") as JSON text
     * of {openId, nickname} (nickname when the account keeps one under "{platform}Nickname"); "" when unbound.
     */
    private Reply thirdBindList(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        JSONObject body = new JSONObject();
        for (String platform : new String[]{"wechat", "qq", "weibo"}) {
            String openId = account.thirdParty.get(platform);
            if (openId == null) {
                body.put(platform, "");
            } else {
                JSONObject bound = new JSONObject();
                bound.put("openId", openId);
                String nickname = account.fields.get(platform + "Nickname");
                if (nickname != null) {
                    bound.put("nickname", nickname);
                }
                body.put(platform, bound.toJSONString());
            }
        }
        return Reply.json(body);
    }

    /** DELETE api/third/unbind/{platform} (Authorization): unbinds that platform from the account. */
    private Reply thirdUnbind(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        String platform = call.path.substring("api/third/unbind/".length());
        if (account.thirdParty.remove(platform) == null) {
            return refuse(400, "该账号未绑定");
        }
        account.fields.remove(platform + "Nickname");
        backEnd.log("account %s unbound %s", account.id, platform);
        return Reply.json(answer("200", "解绑成功"));
    }
}
