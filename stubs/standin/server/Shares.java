// Part of the stand-in back end (see StandInServer): sharing a piece of cloud evidence by link and access code.
//
// Retrofit JSON bodies with the Authorization header, answered in the clear with a text "code" as the share screens
// read it: "8000" done (with "data", the share), "8001" refused (with "message"), and for share/search "8003" no
// share yet, "8004" the share has expired, "8005" it was stopped. rights/share/create makes the evidence's share:
// the list's form (totalCount people, codeValidityPeriod days or "-1" for ever, accessCode or "" for a random one)
// or the poster form (accessDuration days, "-1" for ever or "0" until expiredAt, previewCountLimit /
// downloadCountLimit or -1, shareType 1 with download; without a share, search tells the downloads made of the ten); rights/share/stop stops it. The link (rights/m/share/ID?accessCode=) opens the share
// while it stands, its code matches and its people or views are not used up; a stopped or expired share is refused.
package standin.server;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class Shares {

    /** One share of a piece of evidence, with its limits. */
    public static final class Share {
        public final String id;
        public final BackEnd.Evidence evidence;
        public String accessCode;
        /** People (list form) or views (poster form) allowed; -1 without limit. */
        public int viewLimit;
        public int views;
        public int downloadLimit;
        public int downloads;
        /** "1" when the poster form lets the file be downloaded. */
        public String shareType = "0";
        /** When it ends (ms), 0 for ever. */
        public long expiresAt;
        public boolean stopped;

        Share(String id, BackEnd.Evidence evidence) {
            this.id = id;
            this.evidence = evidence;
        }

        public boolean expired() {
            return expiresAt != 0 && System.currentTimeMillis() > expiresAt;
        }
    }

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final BackEnd backEnd;
    private final SecureRandom random = new SecureRandom();

    private Shares(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Shares group = new Shares(server.backEnd);
        server.route("rights/share/create", group::create);
        server.route("rights/share/search", group::search);
        server.route("rights/share/stop", group::stop);
        server.route("rights/m/share/", group::open);
    }

    private static Reply answer(String code, String message, Object data) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        if (data != null) {
            body.put("data", data);
        }
        return Reply.json(body);
    }

    /** The caller's cloud evidence named by "bid", or null. */
    private BackEnd.Evidence evidence(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        BackEnd.Evidence item = backEnd.evidence.get(String.valueOf(call.param("bid")));
        return account == null || item == null || item.account != account || item.deletedAt != 0 ? null : item;
    }

    private Reply create(Call call) {
        BackEnd.Evidence item = evidence(call);
        if (item == null) {
            return answer("8001", "证据不存在", null);
        }
        if (!"1".equals(item.fields.get("uploadOssStatus"))) {
            return answer("8001", "证据尚未上传云端", null);
        }
        Share share = new Share(String.valueOf(700000 + backEnd.shares.size() + 1), item);
        boolean poster = call.param("accessDuration") != null || call.param("previewCountLimit") != null;
        int days = (int) number(poster ? call.param("accessDuration") : call.param("codeValidityPeriod"), -1);
        share.viewLimit = (int) number(poster ? call.param("previewCountLimit") : call.param("totalCount"), -1);
        share.downloadLimit = (int) number(call.param("downloadCountLimit"), -1);
        share.shareType = call.param("shareType") == null ? "0" : call.param("shareType");
        long expiredAt = number(call.param("expiredAt"), 0);
        expiredAt = expiredAt < 100000000000L ? expiredAt * 1000 : expiredAt;
        boolean dateGiven = poster && days == 0 && expiredAt > System.currentTimeMillis();
        if (!dateGiven && (days == 0 || days > 365) || share.viewLimit == 0 || share.viewLimit > 100) {
            return answer("8001", "分享设置有误", null);
        }
        share.expiresAt = days > 0 ? System.currentTimeMillis() + days * DAY : dateGiven ? expiredAt : 0;
        String code = call.param("accessCode");
        share.accessCode = code != null && !code.isEmpty() ? code
                : "0".equals(call.param("accessStatus")) ? "" : String.format("%06d", random.nextInt(1000000));
        synchronized (backEnd.shares) {
            for (Share other : backEnd.shares.values()) {
                if (other.evidence == item) {
                    other.stopped = true;
                }
            }
            backEnd.shares.put(share.id, share);
        }
        backEnd.log("evidence %s shared as %s (code %s, %d views, until %d)", item.id, share.id, share.accessCode,
                share.viewLimit, share.expiresAt);
        return answer("8000", "分享成功", json(call, share));
    }

    /** The evidence's newest share. */
    private Share latest(BackEnd.Evidence item) {
        Share latest = null;
        synchronized (backEnd.shares) {
            for (Share share : backEnd.shares.values()) {
                if (share.evidence == item) {
                    latest = share;
                }
            }
        }
        return latest;
    }

    private Reply search(Call call) {
        BackEnd.Evidence item = evidence(call);
        if (item == null) {
            return answer("8001", "证据不存在", null);
        }
        Share share = latest(item);
        // without a standing share: how often the file was downloaded through shares, of the ten it may be
        JSONObject counts = new JSONObject();
        int downloads = 0;
        synchronized (backEnd.shares) {
            for (Share other : backEnd.shares.values()) {
                downloads += other.evidence == item ? other.downloads : 0;
            }
        }
        counts.put("limitCount", "10");
        counts.put("currentCount", String.valueOf(downloads));
        if (share == null) {
            return answer("8003", "尚未分享", counts);
        }
        if (share.stopped) {
            return answer("8005", "分享已停止", counts);
        }
        if (share.expired()) {
            return answer("8004", "分享已过期", counts);
        }
        return answer("8000", "分享中", json(call, share));
    }

    private Reply stop(Call call) {
        BackEnd.Evidence item = evidence(call);
        Share share = item == null ? null : latest(item);
        if (share == null || share.stopped) {
            return answer("8001", "分享已停止", null);
        }
        share.stopped = true;
        backEnd.log("share %s of evidence %s stopped", share.id, item.id);
        return answer("8000", "已停止分享", null);
    }

    /** rights/m/share/ID?accessCode=CODE: one view of the share, as the link's reader opens it. */
    private Reply open(Call call) throws Exception {
        Share share = backEnd.shares.get(call.path.substring(call.path.lastIndexOf('/') + 1));
        String code = call.param("accessCode");
        String refusal = share == null ? "分享不存在" : share.stopped ? "分享已停止" : share.expired() ? "分享已过期"
                : !share.accessCode.isEmpty() && !share.accessCode.equals(code == null ? "" : URLDecoder.decode(code, "UTF-8")) ? "访问码错误"
                : share.viewLimit >= 0 && share.views >= share.viewLimit ? "访问次数已用完" : null;
        if (refusal != null) {
            return Reply.status(403, "{\"code\":\"8001\",\"message\":\"" + refusal + "\"}");
        }
        share.views++;
        return Reply.html("<html><body><p>" + share.evidence.name + "</p><p>" + share.evidence.hash + "</p></body></html>");
    }

    private JSONObject json(Call call, Share share) {
        BackEnd.Evidence item = share.evidence;
        String url = Capture.base(call) + "rights/m/share/" + share.id;
        String left = share.viewLimit < 0 ? "-1" : String.valueOf(share.viewLimit - share.views);
        JSONObject json = new JSONObject();
        json.put("id", share.id);
        json.put("bid", item.id);
        json.put("fileName", item.name);
        json.put("fileType", "3".equals(item.type) ? "2" : "2".equals(item.type) || "5".equals(item.type) ? "1" : "0");
        json.put("loginCode", item.account.phone != null ? item.account.phone : item.account.email);
        json.put("account", json.get("loginCode"));
        json.put("accessCode", share.accessCode);
        json.put("accessUrl", url);
        json.put("url", url);
        json.put("currentCount", left);
        json.put("previewCountLimit", String.valueOf(share.viewLimit));
        json.put("previewCount", String.valueOf(share.views));
        json.put("shareType", share.shareType);
        json.put("enableDownLoadCount", share.downloadLimit < 0 ? "-1" : String.valueOf(share.downloadLimit - share.downloads));
        json.put("downloadCount", String.valueOf(share.downloads));
        json.put("accessDuration", share.expiresAt == 0 ? "-1" : String.valueOf((share.expiresAt - System.currentTimeMillis() + DAY - 1) / DAY));
        json.put("status", share.stopped ? "0" : "1");
        json.put("expiredAt", share.expiresAt == 0 ? "" : String.valueOf(share.expiresAt));
        json.put("qrCodeBase64", qrCode(url));
        return json;
    }

    /** The link as a QR code, a PNG in Base64. */
    static String qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long number(String text, long otherwise) {
        try {
            return (long) Double.parseDouble(text);
        } catch (Exception e) {
            return otherwise;
        }
    }
}
