// Part of the stand-in back end (see StandInServer): the legacy client's own timestamp server (com.taldavo.http.connector,
// through HttpShotConnector), with the same accounts, balance, stand-in TSA and evidence records as the current one.
//
// The client POSTs its parameters in the query: partnerId, userName, userKey (upper-case MD5 of the password), the
// call's own ones, tokenCode and signCode (upper-case MD5 of every value before it, in the order sent, and the
// partner's key). The answer's status is in the cookies returnStatus and returnMessage (URL-encoded), and its data
// (on success) is the body: URL-encoded JSON.
// j/login: 1000 with {userName, realName, identityTypeName, identityCard, accountBalance}; 3 wrong user or password.
// j/gettsa (dataHashAlgorithm "sha1", dataHash, dataName, deviceModel, longitude, latitude): spends one timestamp,
//   makes an RFC 3161 token over the hash and records the evidence: 2000 with {time, timestamp (Base64 token)};
//   2001 when the account already holds evidence of that hash; 4 no timestamps left; 3 wrong user or password.
// j/verify (dataHash, timestamp: the Base64 token): 3000 with what the record of that token holds; 3001 when the
//   token does not stand for the hash; 3 wrong user or password.
// A partner that is not known, or a wrong signCode, gets 1.
package standin.server;

import com.alibaba.fastjson.JSONObject;
import com.xiaoleilu.hutool.crypto.digest.DigestUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class Legacy {

    /** Partners and their keys: the one the client's BaseConfig names. */
    private static final Map<String, String> PARTNERS = Collections.singletonMap("YOUR_PARTNER_ID", "YOUR_PARTNER_KEY");

    private final BackEnd backEnd;

    private Legacy(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Legacy group = new Legacy(server.backEnd);
        server.route("j/login", group::login);
        server.route("j/gettsa", group::getTsa);
        server.route("j/verify", group::verify);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply answer(int status, String message, JSONObject data) {
        Reply reply = data == null ? Reply.bytes(new byte[0], "text/plain")
                : Reply.bytes(encode(data.toJSONString()).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        return reply.header("Set-Cookie", "returnStatus=" + status + "; Path=/")
                .header("Set-Cookie", "returnMessage=" + encode(message) + "; Path=/");
    }

    /** True when the partner is known and signCode is right for the given parameters, in the order the client sends them. */
    private static boolean signed(Call call, String... names) {
        String key = PARTNERS.get(call.param("partnerId"));
        if (key == null || call.param("signCode") == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            String value = call.param(name);
            text.append(value == null ? "" : value);
        }
        return DigestUtil.md5Hex(text.append(key).toString()).equalsIgnoreCase(call.param("signCode"));
    }

    /** The account whose name and password userName and userKey give, or null. */
    private BackEnd.Account account(Call call) {
        BackEnd.Account account = backEnd.find(call.param("userName"));
        String key = call.param("userKey");
        return account == null || account.password == null || key == null
                || !DigestUtil.md5Hex(account.password).equalsIgnoreCase(key) ? null : account;
    }

    private static String time(byte[] token) {
        Date time = Tsa.time(token);
        return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(time);
    }

    private Reply login(Call call) {
        if (!signed(call, "partnerId", "userName", "userKey", "deviceModel", "systemType", "versionCode", "tokenCode")) {
            return answer(1, "签名错误", null);
        }
        BackEnd.Account account = account(call);
        if (account == null) {
            return answer(3, "用户名或密码错误", null);
        }
        backEnd.log("account %s logged in on the legacy client", account.id);
        JSONObject data = new JSONObject();
        data.put("userName", call.param("userName"));
        data.put("realName", account.realName == null ? "" : account.realName);
        data.put("identityTypeName", account.idType == null ? "" : account.idType);
        data.put("identityCard", account.idNumber == null ? "" : account.idNumber);
        data.put("accountBalance", Long.parseLong(account.fields.getOrDefault("balance", "0")));
        return answer(1000, "登录成功", data);
    }

    private Reply getTsa(Call call) {
        if (!signed(call, "partnerId", "userName", "userKey", "dataHashAlgorithm", "dataHash", "dataName", "deviceModel",
                "systemType", "versionCode", "longitude", "latitude", "tokenCode")) {
            return answer(1, "签名错误", null);
        }
        BackEnd.Account account = account(call);
        if (account == null) {
            return answer(3, "用户名或密码错误", null);
        }
        String hash = call.param("dataHash");
        if (hash == null || !hash.matches("[0-9A-Fa-f]{40}")) {
            return answer(5, "文件哈希值有误", null);
        }
        hash = hash.toUpperCase(Locale.ROOT);
        for (BackEnd.Evidence item : backEnd.evidenceOf(account, false)) {
            if (hash.equals(item.hash)) {
                return answer(2001, "该文件已申请时间戳", null);
            }
        }
        BackEnd.Evidence item;
        synchronized (account) {
            int balance = Integer.parseInt(account.fields.getOrDefault("balance", "0"));
            if (balance <= 0) {
                return answer(4, "账户余额不足", null);
            }
            byte[] token = backEnd.tsa.stamp(Capture.hex(hash), "SHA1");
            account.fields.put("balance", String.valueOf(balance - 1));
            item = backEnd.newEvidence(account);
            item.token = token;
        }
        String name = String.valueOf(call.param("dataName"));
        item.type = name.endsWith(".mp4") ? "2" : name.endsWith(".3gpp") ? "3" : "1";
        item.name = name;
        item.hash = hash;
        item.hashAlgorithm = "SHA1";
        item.lat = call.param("latitude");
        item.lng = call.param("longitude");
        item.fields.put("deviceModel", String.valueOf(call.param("deviceModel")));
        backEnd.log("account %s: evidence %s (%s) stamped on the legacy client; %s timestamps left", account.id, item.id,
                item.name, account.fields.get("balance"));
        JSONObject data = new JSONObject();
        data.put("time", time(item.token));
        data.put("timestamp", Base64.getEncoder().encodeToString(item.token));
        return answer(2000, "申请成功", data);
    }

    private Reply verify(Call call) {
        if (!signed(call, "partnerId", "userName", "userKey", "dataHashAlgorithm", "dataHash", "tokenCode", "timestamp")) {
            return answer(1, "签名错误", null);
        }
        if (account(call) == null) {
            return answer(3, "用户名或密码错误", null);
        }
        String hash = call.param("dataHash");
        byte[] token;
        try {
            token = Base64.getMimeDecoder().decode(String.valueOf(call.param("timestamp")));
        } catch (IllegalArgumentException e) {
            token = new byte[0];
        }
        String fault = hash == null || !hash.matches("[0-9A-Fa-f]{40}") ? "文件哈希值有误"
                : backEnd.tsa.checkHash(token, Capture.hex(hash));
        if (fault != null) {
            return answer(3001, fault, null);
        }
        JSONObject data = new JSONObject();
        data.put("time", time(token));
        data.put("dataHash", hash.toUpperCase(Locale.ROOT));
        synchronized (backEnd.evidence) {
            for (BackEnd.Evidence item : backEnd.evidence.values()) {
                if (Arrays.equals(token, item.token)) {
                    data.put("dataName", item.name);
                    data.put("latitude", item.lat == null ? 0 : Double.parseDouble(item.lat));
                    data.put("longitude", item.lng == null ? 0 : Double.parseDouble(item.lng));
                    data.put("obligeeRealName", item.account.realName);
                    data.put("identityType", item.account.idType);
                    data.put("identityCard", item.account.idNumber);
                }
            }
        }
        return answer(3000, "验证成功", data);
    }
}
