// Part of the stand-in back end (see StandInServer): app updates.
//
// rights/forceUpdate (GET, versionCode): "0001" with "model" the JSON text of {version, isUpdate ("true" forced),
// title, content, link}: the release a test set in BackEnd.release, or, while none is set, the caller's own version
// (nothing to update). The link is rights/download/app.apk on this server, which serves BackEnd.releaseApk.
package standin.server;

import com.alibaba.fastjson.JSONObject;

final class Updates {

    private final BackEnd backEnd;

    private Updates(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Updates group = new Updates(server.backEnd);
        server.route("rights/forceUpdate", group::release);
        server.route("rights/download/app.apk", call -> Reply.bytes(group.backEnd.releaseApk, "application/vnd.android.package-archive"));
    }

    private Reply release(Call call) {
        JSONObject model = new JSONObject();
        model.put("version", backEnd.release.getOrDefault("version", String.valueOf(call.param("versionCode"))));
        model.put("isUpdate", backEnd.release.getOrDefault("isUpdate", "false"));
        model.put("title", backEnd.release.getOrDefault("title", ""));
        model.put("content", backEnd.release.getOrDefault("content", ""));
        model.put("link", "http://" + call.headers.getFirst("Host") + "/rights/download/app.apk");
        JSONObject body = new JSONObject();
        body.put("code", "0001");
        body.put("message", "成功");
        body.put("model", model.toJSONString());
        return Reply.json(body);
    }
}
