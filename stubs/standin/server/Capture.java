// Part of the stand-in back end (see StandInServer): the timestamp every capture screen applies for, and the
// certificate files made from its record.
//
// rights/timestamp/apply (GetFileTsaUtils.getFileShaMethod: an encrypted, signed body; Authorization): checks the
// token and the sign, spends one timestamp of the account's balance (refused when none is left), makes an RFC
// 3161 token over the hash with the stand-in TSA and records the evidence. The answer is encrypted like
// BaseActivity's: "code" "2000" with "model" {timestamp, pdf} (the addresses of the .tsa and the PDF), or another
// code with its "message". Refused tokens and frozen accounts are answered in the clear ("401", "freeze001").
// rights/evidence/file/ID.tsa and rights/evidence/file/ID.pdf serve the token and a one-page certificate.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Capture {

    private final BackEnd backEnd;

    private Capture(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Capture group = new Capture(server.backEnd);
        server.route("rights/timestamp/apply", group::apply);
        server.route("rights/evidence/file/", group::file);
    }

    private static JSONObject answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    /** The address the app reached this server at, for links it is to fetch again. */
    static String base(Call call) {
        String host = call.headers.getFirst("Host");
        return "http://" + (host == null ? "localhost" : host) + "/";
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private Reply apply(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        if (account.frozen) {
            return Reply.json(answer("freeze001", "该帐号已被冻结,请联系客服！"));
        }
        if (!call.signed) {
            return Reply.encrypted(answer("0003", "签名错误"));
        }
        if (call.param("uuid") != null && !account.id.equals(call.param("uuid"))) {
            return Reply.encrypted(answer("0002", "用户信息有误,请重新登录"));
        }
        String hash = call.param("hash");
        String algorithm = call.param("hashAlgorithm");
        if (hash == null || !hash.matches("[0-9A-Fa-f]{40,128}") || hash.length() % 2 != 0) {
            return Reply.encrypted(answer("0004", "文件哈希值有误"));
        }
        BackEnd.Evidence item;
        synchronized (account) {
            int balance = Integer.parseInt(account.fields.getOrDefault("balance", "0"));
            if (balance <= 0) {
                return Reply.encrypted(answer("0005", "时间戳余额不足,请充值"));
            }
            byte[] token = backEnd.tsa.stamp(hex(hash), algorithm);
            account.fields.put("balance", String.valueOf(balance - 1));
            item = backEnd.newEvidence(account);
            item.token = token;
        }
        item.type = call.param("consumerType");
        item.name = call.param("dataName");
        item.hash = hash.toUpperCase(Locale.ROOT);
        item.hashAlgorithm = algorithm == null ? "SHA256" : algorithm;
        item.format = call.param("proofFormat");
        item.size = bytes(call.param("proofSize"));
        item.duration = call.param("proofTimeLength");
        item.lat = call.param("lat");
        item.lng = call.param("lng");
        item.address = call.param("address");
        item.url = call.param("url");
        item.fields.put("deviceModel", String.valueOf(call.param("deviceModel")));
        backEnd.log("account %s: evidence %s (type %s, %s) stamped; %s timestamps left", account.id, item.id, item.type,
                item.name, account.fields.get("balance"));
        JSONObject model = new JSONObject();
        model.put("id", item.id);
        model.put("timestamp", base(call) + "rights/evidence/file/" + item.id + ".tsa");
        model.put("pdf", base(call) + "rights/evidence/file/" + item.id + ".pdf");
        JSONObject body = answer("2000", "申请成功");
        body.put("model", model);
        return Reply.encrypted(body);
    }

    /** proofSize as FileUtils.getFileSize writes it ("812.0Byte(s)", "12.34KB", "1.50MB"...), in bytes. */
    static long bytes(String text) {
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("([0-9.]+)\\s*(Byte\\(s\\)|B|KB|MB|GB|TB)?").matcher(String.valueOf(text));
        if (!size.matches()) {
            return 0;
        }
        int power = size.group(2) == null || size.group(2).startsWith("B") ? 0 : "KMGT".indexOf(size.group(2).charAt(0)) + 1;
        return Math.round(Double.parseDouble(size.group(1)) * Math.pow(1024, power));
    }

    /** rights/evidence/file/ID.tsa (the token's DER bytes) and ID.pdf (the certificate). */
    private Reply file(Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        BackEnd.Evidence item = dot < 0 ? null : backEnd.evidence.get(name.substring(0, dot));
        if (item == null || item.token == null) {
            return Reply.status(404, "{\"code\":\"404\",\"message\":\"no such file\"}");
        }
        String kind = name.substring(dot + 1);
        if ("tsa".equals(kind)) {
            return Reply.bytes(item.token, "application/timestamp-reply");
        }
        if ("pdf".equals(kind)) {
            return Reply.bytes(certificate(item), "application/pdf");
        }
        return Reply.status(404, "{\"code\":\"404\",\"message\":\"no such file\"}");
    }

    /** A one-page PDF that states the record: the plainest working certificate. */
    static byte[] certificate(BackEnd.Evidence item) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date time = Tsa.time(item.token);
        String[] lines = {
                "Timestamp certificate",
                "Evidence id: " + item.id,
                "Account: " + item.account.id,
                "Type: " + item.type,
                "File size: " + item.size + " bytes",
                "Hash (" + item.hashAlgorithm + "): " + item.hash,
                "Time: " + (time == null ? "" : format.format(time)),
        };
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
