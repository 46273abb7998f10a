// Part of the stand-in back end (see StandInServer): the evidence files kept in the cloud. Alibaba's OSS cannot
// be had here, so this answers, at the same address as the rest of the back end (OSSWrapper's endpoint follows
// tsa.server; paths BUCKET/KEY), the OSS requests the real OSS SDK sends for a resumable upload and keeps the bytes:
//
// rights/evidence/getJSONTest (Authorization): a short-lived STS credential {AccessKeyId, AccessKeySecret,
// SecurityToken, Expiration} for the account. OSS requests must carry a live x-oss-security-token.
// KEY?uploads (POST) starts a multipart upload; KEY?partNumber=N&uploadId=U (PUT) stores a part, checking its
// Content-MD5 and answering its ETag (MD5) and x-oss-hash-crc64ecma; KEY?uploadId=U lists the parts (GET),
// completes the object from the parts named in the XML body, checking their ETags (POST), or aborts (DELETE).
// KEY?Expires=..&OSSAccessKeyId=..&Signature=.. (GET): the object, for a link this server signed.
// rights/evidence/callBackEvidence (JSON, Authorization): the app reports the upload; the object must exist;
// the evidence gets uploadOssStatus 1, its ossUrl and applyFileUrl (a signed link to the object).
// rights/evidence/downloadFromPhoneByTypeAndHash (evidenceId, hash, type): type 1 the .tsa token in base64,
// otherwise the evidence's applyFileUrl.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Storage {

    private static final long STS_LIFETIME_MS = 15 * 60 * 1000;

    private final BackEnd backEnd;
    /** The secret this server signs its download links with. */
    private final byte[] linkSecret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    /** Live STS security tokens: token to its expiry time. */
    private final Map<String, Long> stsTokens = new ConcurrentHashMap<>();
    /** Multipart uploads under way: upload id to its parts by number. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    private Storage(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Storage group = new Storage(server.backEnd);
        server.route("rights/evidence/getJSONTest", group::sts);
        server.route("tsa-evidence-test/", group::oss);
        server.route("tsa-rights-pro/", group::oss);
        server.route("rights/evidence/callBackEvidence", group::callBack);
        server.route("rights/evidence/downloadFromPhoneByTypeAndHash", group::download);
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    private Reply sts(Call call) {
        if (backEnd.byToken(call.bearer()) == null) {
            return Reply.status(401, "{\"code\":401,\"msg\":\"登录已过期,请重新登录\"}");
        }
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + STS_LIFETIME_MS;
        stsTokens.put(token, expiry);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject body = new JSONObject();
        body.put("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
        body.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        body.put("SecurityToken", token);
        body.put("Expiration", iso.format(new Date(expiry)));
        return Reply.json(body);
    }

    private static Reply error(int status, String code, String message) {
        return Reply.xml(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>");
    }

    private static Reply ok(String xml) {
        return Reply.xml(200, xml == null ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }

    private Reply oss(Call call) throws Exception {
        String key = call.path.substring(call.path.indexOf('/') + 1);
        if ("GET".equals(call.method) && call.param("Signature") != null) {
            return signedGet(call, key);
        }
        Long expiry = stsTokens.get(String.valueOf(call.headers.getFirst("x-oss-security-token")));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return error(403, "InvalidAccessKeyId", "The security token you provided is invalid.");
        }
        String uploadId = call.param("uploadId");
        Reply reply;
        if ("POST".equals(call.method) && call.param("uploads") != null) {
            String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            uploads.put(id, new TreeMap<>());
            reply = ok("<InitiateMultipartUploadResult><Key>" + key + "</Key><UploadId>" + id
                    + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId == null || !uploads.containsKey(uploadId)) {
            reply = error(404, "NoSuchUpload", "The specified upload does not exist.");
        } else if ("PUT".equals(call.method)) {
            byte[] part = call.rawBytes;
            String md5 = call.headers.getFirst("Content-MD5");
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest(part)))) {
                return error(400, "InvalidDigest", "The Content-MD5 you specified did not match what we received.");
            }
            uploads.get(uploadId).put(Integer.parseInt(call.param("partNumber")), part);
            reply = ok(null).header("ETag", etag(part)).header("x-oss-hash-crc64ecma", crc64(part));
        } else if ("GET".equals(call.method)) {
            StringBuilder xml = new StringBuilder("<ListPartsResult><Key>" + key + "</Key><UploadId>" + uploadId
                    + "</UploadId><PartNumberMarker>0</PartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> part : uploads.get(uploadId).entrySet()) {
                xml.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>")
                        .append(etag(part.getValue())).append("</ETag><Size>").append(part.getValue().length)
                        .append("</Size></Part>");
            }
            reply = ok(xml.append("</ListPartsResult>").toString());
        } else if ("POST".equals(call.method)) {
            TreeMap<Integer, byte[]> parts = uploads.get(uploadId);
            ByteArrayOutputStream object = new ByteArrayOutputStream();
            Matcher named = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>([^<]*)</ETag>").matcher(call.rawBody);
            while (named.find()) {
                byte[] part = parts.get(Integer.parseInt(named.group(1)));
                if (part == null || !etag(part).replace("\"", "").equals(named.group(2).replace("&quot;", "").replace("\"", ""))) {
                    return error(400, "InvalidPart", "One or more of the specified parts could not be found.");
                }
                object.write(part);
            }
            byte[] bytes = object.toByteArray();
            backEnd.objects.put(key, bytes);
            uploads.remove(uploadId);
            backEnd.log("OSS object %s stored, %d bytes", key, bytes.length);
            reply = ok("<CompleteMultipartUploadResult><Key>" + key + "</Key><ETag>" + etag(bytes)
                    + "</ETag></CompleteMultipartUploadResult>").header("x-oss-hash-crc64ecma", crc64(bytes));
        } else if ("DELETE".equals(call.method)) {
            uploads.remove(uploadId);
            reply = Reply.xml(204, "");
        } else {
            reply = error(405, "MethodNotAllowed", "The specified method is not allowed.");
        }
        return reply.header("x-oss-request-id", UUID.randomUUID().toString());
    }

    private Reply signedGet(Call call, String key) throws Exception {
        String expires = String.valueOf(call.param("Expires"));
        byte[] bytes = backEnd.objects.get(key);
        if (!call.param("Signature").equals(sign(key, expires)) || Long.parseLong(expires) * 1000 < System.currentTimeMillis()) {
            return error(403, "AccessDenied", "Request has expired or the signature does not match.");
        }
        return bytes == null ? error(404, "NoSuchKey", "The specified key does not exist.")
                : Reply.bytes(bytes, "application/octet-stream").header("ETag", etag(bytes));
    }

    private String sign(String key, String expires) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(linkSecret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(("GET\n\n\n" + expires + "\n/" + key).getBytes(StandardCharsets.UTF_8)));
    }

    /** A link to the object, signed for a day. */
    String link(Call call, String bucket, String key) throws Exception {
        String expires = String.valueOf(System.currentTimeMillis() / 1000 + 24 * 3600);
        return Capture.base(call) + bucket + "/" + key + "?Expires=" + expires + "&OSSAccessKeyId=stand-in&Signature="
                + URLEncoder.encode(sign(key, expires), "UTF-8");
    }

    private static byte[] digest(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    private static String etag(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : digest(bytes)) {
            hex.append(String.format("%02X", b));
        }
        return hex.append('"').toString();
    }

    /** CRC-64/XZ (ECMA-182 polynomial, reflected), as OSS reports it. */
    static String crc64(byte[] bytes) {
        long crc = -1L;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return Long.toUnsignedString(~crc);
    }

    private Reply callBack(Call call) throws Exception {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.status(401, "{\"code\":401,\"msg\":\"登录已过期,请重新登录\"}");
        }
        BackEnd.Evidence item = backEnd.evidence.get(String.valueOf(call.param("id")));
        String key = call.param("ossUrl");
        if (item == null || item.account != account) {
            return Reply.json(result(1, "证据不存在", null));
        }
        if (key == null || !backEnd.objects.containsKey(key)) {
            return Reply.json(result(2, "文件未上传", null));
        }
        item.fields.put("uploadOssStatus", "1");
        item.fields.put("ossUrl", key);
        item.fields.put("applyFileUrl", link(call, call.param("bucketName"), key));
        backEnd.log("account %s: evidence %s uploaded to %s", account.id, item.id, key);
        return Reply.json(result(0, "成功", "成功"));
    }

    private Reply download(Call call) {
        BackEnd.Evidence item = backEnd.evidence.get(String.valueOf(call.param("evidenceId")));
        if (backEnd.byToken(call.bearer()) == null || item == null || item.account != backEnd.byToken(call.bearer())
                || item.hash != null && !item.hash.equalsIgnoreCase(String.valueOf(call.param("hash")))) {
            return Reply.json(result(1, "证据不存在", null));
        }
        return Reply.json(result(0, "成功", "1".equals(call.param("type"))
                ? Base64.getEncoder().encodeToString(item.token) : item.fields.get("applyFileUrl")));
    }
}
