// Part of the stand-in back end (see StandInServer): the recycle bin, the cloud evidence the account deleted
// (Evidence.deletedAt, set by rights/evidence/deleteEvidenceById).
//
// Retrofit JSON bodies with the Authorization header, answered in the clear with a text "code" as the recycle bin
// screens read it: "7000" done, else refused with "message". A deleted item can be restored for 30 days after its
// deletion, then it is listed as not recoverable. rights/recycler/search lists them: status 0 recoverable, 1 not,
// businessType, searchName (within the name or the file name), timeType "0" the time of the timestamp or "1" the
// time of deletion between startTsTime and endTsTime (Unix milliseconds), ten a page by "page", newest deletion
// first. rights/recycler/details gives one by "id" with its certificate's picture (pdfThumbnailUrl) and, once
// uploaded, its file (applyFileUrl); rights/recycler/restore ("bid") puts a recoverable item back in the list.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class RecycleBin {

    /** How long a deleted item stays recoverable. */
    static final long KEPT = 30L * 24 * 3600 * 1000;
    private static final int ROWS = 10;
    private static final String[] BUSINESS_TYPES = {"GUARD_TAKE_PHOTO", "GUARD_RECORD_VIDEO", "GUARD_RECORD_AUDIO",
            "GUARD_EVIDENCE_WEBPAGE", "GUARD_RECORD_SCREEN"};

    private final BackEnd backEnd;

    private RecycleBin(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        RecycleBin group = new RecycleBin(server.backEnd);
        server.route("rights/recycler/search", group::search);
        server.route("rights/recycler/details", call -> group.withItem(call, "id", item -> group.details(call, item)));
        server.route("rights/recycler/restore", call -> group.withItem(call, "bid", group::restore));
        server.route("rights/recycler/thumbnail/", group::thumbnail);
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

    interface ItemHandler {
        Reply handle(BackEnd.Evidence item);
    }

    /** Runs the handler on the caller's own deleted evidence named by the parameter; refuses anything else. */
    private Reply withItem(Call call, String param, ItemHandler handler) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return answer("401", "登录已过期,请重新登录", null);
        }
        BackEnd.Evidence item = backEnd.evidence.get(String.valueOf(call.param(param)));
        if (item == null || item.account != account || item.deletedAt == 0) {
            return answer("7001", "回收站中没有该证据", null);
        }
        return handler.handle(item);
    }

    private static boolean recoverable(BackEnd.Evidence item) {
        return System.currentTimeMillis() - item.deletedAt < KEPT;
    }

    private static String businessType(BackEnd.Evidence item) {
        int type = (int) number(item.type, 1);
        return BUSINESS_TYPES[type >= 1 && type <= 5 ? type - 1 : 0];
    }

    private static long number(String text, long otherwise) {
        try {
            return (long) Double.parseDouble(text);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private Reply search(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return answer("401", "登录已过期,请重新登录", null);
        }
        boolean wantRecoverable = number(call.param("status"), 0) == 0;
        String type = call.param("businessType");
        String search = call.param("searchName");
        String timeType = call.param("timeType");
        long from = number(call.param("startTsTime"), Long.MIN_VALUE);
        long to = number(call.param("endTsTime"), Long.MAX_VALUE);
        List<BackEnd.Evidence> items = new ArrayList<>();
        for (BackEnd.Evidence item : backEnd.evidenceOf(account, true)) {
            long time = "1".equals(timeType) ? item.deletedAt : item.time;
            if (recoverable(item) == wantRecoverable && (type == null || type.equals(businessType(item)))
                    && (search == null || search.isEmpty() || contains(item.searchName, search) || contains(item.name, search))
                    && (timeType == null || (time >= from && time <= to))) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(b.deletedAt, a.deletedAt));
        int start = (int) (Math.max(1, number(call.param("page"), 1)) - 1) * ROWS;
        JSONArray data = new JSONArray();
        for (int i = start; i < Math.min(items.size(), start + ROWS); i++) {
            data.add(row(items.get(i)));
        }
        JSONObject body = new JSONObject();
        body.put("code", "7000");
        body.put("message", "成功");
        body.put("totalCount", items.size());
        body.put("data", data);
        return Reply.json(body);
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    /** One item as RecycleEvidenceItem reads it; createdAt is the time of deletion. */
    private static JSONObject row(BackEnd.Evidence item) {
        JSONObject json = new JSONObject();
        json.put("id", item.id);
        json.put("businessId", item.id);
        json.put("fileName", item.name);
        json.put("remarkName", item.searchName != null ? item.searchName : item.name);
        json.put("businessType", businessType(item));
        json.put("tsAt", String.valueOf(item.time));
        json.put("createdAt", String.valueOf(item.deletedAt));
        json.put("operator", item.account.phone != null ? item.account.phone : item.account.username);
        json.put("proofSize", EvidenceList.size(item.size));
        long left = KEPT - (System.currentTimeMillis() - item.deletedAt);
        json.put("remainHour", String.valueOf(Math.max(0, (left + 3599999) / 3600000)));
        return json;
    }

    private Reply details(Call call, BackEnd.Evidence item) {
        JSONObject data = row(item);
        data.put("pdfThumbnailUrl", Capture.base(call) + "rights/recycler/thumbnail/" + item.id + ".png");
        data.put("applyFileUrl", item.fields.get("applyFileUrl"));
        return answer("7000", "成功", data);
    }

    private Reply restore(BackEnd.Evidence item) {
        if (!recoverable(item)) {
            return answer("7002", "证据删除已超过30天，无法恢复", null);
        }
        item.deletedAt = 0;
        backEnd.log("evidence %s restored from the recycle bin", item.id);
        return answer("7000", "恢复成功", null);
    }

    /** The certificate's first page as a picture: the lines the certificate states, drawn on white. */
    private Reply thumbnail(Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        BackEnd.Evidence item = backEnd.evidence.get(name.replace(".png", ""));
        if (item == null) {
            return Reply.status(404, "{\"code\":\"404\",\"message\":\"no such file\"}");
        }
        BufferedImage image = new BufferedImage(595, 420, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        String[] lines = {"Timestamp certificate", "Evidence id: " + item.id, "Hash (" + item.hashAlgorithm + "): ",
                String.valueOf(item.hash), "Size: " + item.size + " bytes"};
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 30, 40 + 24 * i);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            return Reply.status(500, "{\"code\":\"500\"}");
        }
        return Reply.bytes(png.toByteArray(), "image/png");
    }
}
