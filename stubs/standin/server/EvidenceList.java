// Part of the stand-in back end (see StandInServer): the evidence tab's list and its item calls, and the "about
// evidence" page.
//
// Retrofit JSON bodies (RequestParamsUtils) with the Authorization header; answers {"code": 0 done, else refused,
// "msg", "data"} as ResponseResult and EvidenceItemsResult read them. rights/evidence/selectEvidence lists the
// account's standing evidence (evidenceType, sort "asc"/"desc", searchName within the name or the file name, "rows"
// a page, after the item "id" when given, else by "page"); selectByEvidenceId gives one item; updateRemark and
// updateSearchName set the note and the name (an empty one is refused); deleteEvidenceById moves the item to the
// recycle bin (Evidence.deletedAt). rights/m/evidence-android.html is the plain page CloudFragment shows.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class EvidenceList {

    private final BackEnd backEnd;

    private EvidenceList(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        EvidenceList group = new EvidenceList(server.backEnd);
        server.route("rights/evidence/selectEvidence", group::list);
        server.route("rights/evidence/selectByEvidenceId", call -> group.withItem(call, item -> done(group.item(call, item))));
        server.route("rights/evidence/updateRemark", call -> group.withItem(call, item -> group.set(item, "remark", call.param("remark"))));
        server.route("rights/evidence/updateSearchName", call -> group.withItem(call, item -> group.set(item, "searchName", call.param("searchName"))));
        server.route("rights/evidence/deleteEvidenceById", call -> group.withItem(call, group::delete));
        server.route("rights/m/evidence-android.html", call -> Reply.html("<html><head><meta charset=\"utf-8\"><title>关于证据</title></head>"
                + "<body><h3>关于证据</h3><p>时间戳证据保存在本机与云端，可在证据列表中查看、备注、分享与下载。</p>"
                + "<p><a href=\"javascript:android.jumphtml('')\">使用说明</a></p></body></html>"));
    }

    static JSONObject answer(int code, String msg) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }

    private static Reply done(Object data) {
        JSONObject body = answer(0, "成功");
        body.put("data", data);
        return Reply.json(body);
    }

    interface ItemHandler {
        Reply handle(BackEnd.Evidence item);
    }

    /** Runs the handler on the caller's own standing evidence named by "id"; refuses anything else. */
    private Reply withItem(Call call, ItemHandler handler) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer(401, "登录已过期,请重新登录"));
        }
        BackEnd.Evidence item = backEnd.evidence.get(String.valueOf(call.param("id")));
        if (item == null || item.account != account || item.deletedAt != 0) {
            return Reply.json(answer(1, "证据不存在"));
        }
        return handler.handle(item);
    }

    private Reply set(BackEnd.Evidence item, String field, String value) {
        if (value == null || value.trim().isEmpty()) {
            return Reply.json(answer(1, "remark".equals(field) ? "备注不能为空" : "名称不能为空"));
        }
        if ("remark".equals(field)) {
            item.remark = value;
        } else {
            item.searchName = value;
        }
        backEnd.log("evidence %s: %s set to %s", item.id, field, value);
        return done("");
    }

    private Reply delete(BackEnd.Evidence item) {
        item.deletedAt = System.currentTimeMillis();
        backEnd.log("evidence %s moved to the recycle bin", item.id);
        return done("");
    }

    private Reply list(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer(401, "登录已过期,请重新登录"));
        }
        String type = call.param("evidenceType");
        String search = call.param("searchName");
        List<BackEnd.Evidence> items = new ArrayList<>();
        for (BackEnd.Evidence item : backEnd.evidenceOf(account, false)) {
            boolean typeMatches = type == null || type.equals(item.type);
            boolean nameMatches = search == null || search.isEmpty() || contains(item.searchName, search) || contains(item.name, search);
            if (typeMatches && nameMatches) {
                items.add(item);
            }
        }
        if ("asc".equals(call.param("sort"))) {
            Collections.reverse(items);
        }
        int rows = Math.max(1, (int) number(call.param("rows"), 20));
        int from = (int) (Math.max(1, number(call.param("page"), 1)) - 1) * rows;
        String after = call.param("id");
        if (after != null) {
            from = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id.equals(after)) {
                    from = i + 1;
                }
            }
        }
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(items.size(), from + rows); i++) {
            data.add(item(call, items.get(i)));
        }
        JSONObject body = answer(0, "成功");
        body.put("totalCount", items.size());
        body.put("data", data);
        return Reply.json(body);
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    private static long number(String text, long otherwise) {
        try {
            return (long) Double.parseDouble(text);
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** One item as EvidenceItem reads it; its certificate is the PDF Capture serves. */
    JSONObject item(Call call, BackEnd.Evidence item) {
        JSONObject json = new JSONObject();
        json.put("id", item.id);
        json.put("evidenceName", item.name);
        json.put("searchName", item.searchName);
        json.put("evidenceType", item.type);
        json.put("rightsProofSize", size(item.size));
        json.put("evidenceTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(item.time)));
        json.put("remark", item.remark);
        json.put("rightsHash", item.hash);
        json.put("rightsLatitude", item.lat);
        json.put("rightsLongitude", item.lng);
        json.put("url", item.url);
        json.put("uploadOssStatus", Integer.parseInt(item.fields.getOrDefault("uploadOssStatus", "0")));
        json.put("customerId", item.account.id);
        json.put("evidenceNo", item.id);
        json.put("account", item.account.phone);
        json.put("address", item.address);
        json.put("pdfUrl", Capture.base(call) + "rights/evidence/file/" + item.id + ".pdf");
        json.put("tsaUrl", Capture.base(call) + "rights/evidence/file/" + item.id + ".tsa");
        JSONObject pdf = new JSONObject();
        pdf.put("id", item.id);
        pdf.put("fileSize", size(item.token == null ? 0 : Capture.certificate(item).length));
        pdf.put("fileType", "pdf");
        pdf.put("fileExtension", ".pdf");
        pdf.put("linkUrl", Capture.base(call) + "rights/evidence/file/" + item.id + ".pdf");
        JSONArray files = new JSONArray();
        files.add(pdf);
        json.put("evidenceList", files);
        return json;
    }

    static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        return bytes < 1024 * 1024 ? String.format(Locale.ROOT, "%.2fKB", bytes / 1024.0)
                : String.format(Locale.ROOT, "%.2fMB", bytes / 1048576.0);
    }
}
