// Part of the stand-in back end (see StandInServer): checking a file against its timestamp.
//
// rights/timestamp/get/hashAlgorithm (BaseActivity/BaseFragment.RequestPostUrl: encrypted, signed; dataStream = the
// .tsa in Base64): "code" "4000" with the token's hash algorithm as "model" and as "data" {hashAlgorithm, checkHash},
// or "4001" with the reason when dataStream is no token. rights/evidence/searchByBid (same form; bid): "code" 6000
// with "data" {tsaUrl} for the caller's own evidence. rights/evidence/downloadFromPhoneByTypeAndHash (Retrofit query
// evidenceId, hash): {"code":0,"data": the .tsa in Base64}. api/verify/fileBase64 on the verification host (form
// fileBase64, hashCode): checks the token's signature against the stand-in TSA's certificate and its message
// imprint against hashCode; 200 with the record (file, hash, TSA time, applicant, ID, location) when both hold,
// else 400 with the reason as "message". The verification host's root page is the universal verification page: a
// plain form with a file picker.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Verification {

    private final BackEnd backEnd;

    private Verification(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Verification group = new Verification(server.backEnd);
        server.route("rights/timestamp/get/hashAlgorithm", group::hashAlgorithm);
        server.route("rights/evidence/searchByBid", group::searchByBid);
        server.route("rights/evidence/downloadFromPhoneByTypeAndHash", group::tsaBase64);
        server.route("api/verify/fileBase64", group::verify);
        server.route("", call -> Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>通用验证</title>"
                + "</head><body><h3>通用验证</h3><form><input type=\"file\" name=\"file\"></form></body></html>"));
    }

    private static JSONObject answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    private static byte[] base64(String text) {
        try {
            return text == null ? null : Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Reply hashAlgorithm(Call call) {
        if (backEnd.byToken(call.bearer()) == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        byte[] der = base64(call.param("dataStream"));
        org.bouncycastle.tsp.TimeStampToken token = der == null ? null : Tsa.read(der);
        if (token == null) {
            return Reply.encrypted(answer("4001", "时间戳文件格式错误"));
        }
        String name = Tsa.javaName(token.getTimeStampInfo().getMessageImprintAlgOID()).replace("-", "");
        JSONObject data = new JSONObject();
        data.put("hashAlgorithm", name);
        data.put("checkHash", true);
        JSONObject body = answer("4000", "成功");
        body.put("model", name);
        body.put("data", data);
        return Reply.encrypted(body);
    }

    /** The caller's evidence named by the parameter, or null. */
    private BackEnd.Evidence own(Call call, String param) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        BackEnd.Evidence item = call.param(param) == null ? null : backEnd.evidence.get(call.param(param));
        return item == null || item.account != account || item.token == null ? null : item;
    }

    private Reply searchByBid(Call call) {
        if (backEnd.byToken(call.bearer()) == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        BackEnd.Evidence item = own(call, "bid");
        if (item == null) {
            return Reply.encrypted(answer("6001", "证据不存在"));
        }
        JSONObject data = new JSONObject();
        data.put("tsaUrl", Capture.base(call) + "rights/evidence/file/" + item.id + ".tsa");
        JSONObject body = answer("6000", "成功");
        body.put("data", data);
        return Reply.encrypted(body);
    }

    private Reply tsaBase64(Call call) {
        BackEnd.Evidence item = own(call, "evidenceId");
        JSONObject body = new JSONObject();
        body.put("code", item == null ? 1 : 0);
        body.put("msg", item == null ? "证据不存在" : "成功");
        body.put("data", item == null ? null : Base64.getEncoder().encodeToString(item.token));
        return Reply.json(body);
    }

    private Reply verify(Call call) {
        byte[] der = base64(call.param("fileBase64"));
        String hash = call.param("hashCode");
        String reason;
        if (der == null) {
            reason = "时间戳文件格式错误";
        } else if (hash == null || !hash.matches("([0-9A-Fa-f]{2})+")) {
            reason = "文件哈希值有误";
        } else {
            reason = backEnd.tsa.checkDigest(der, Capture.hex(hash));
        }
        if (reason != null) {
            backEnd.log("verification refused: %s", reason);
            return Reply.status(400, answer("400", reason).toJSONString());
        }
        BackEnd.Evidence item = null;
        synchronized (backEnd.evidence) {
            for (BackEnd.Evidence each : backEnd.evidence.values()) {
                if (Arrays.equals(each.token, der)) {
                    item = each;
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date time = Tsa.time(der);
        JSONObject body = new JSONObject();
        body.put("fileHash", hash.toUpperCase(Locale.ROOT));
        body.put("fileDate", format.format(time));
        if (item != null) {
            body.put("filename", item.name);
            body.put("userApplyName", item.account.realName);
            body.put("identityType", item.account.idType);
            body.put("userCard", item.account.idNumber);
            body.put("latitude", item.lat);
            body.put("longitude", item.lng);
        }
        return Reply.json(body);
    }
}
