// Part of the stand-in back end (see StandInServer): what the older main screen (cn.ixsarex.activity.MainActivity's
// capture tiles, fragment.HomeFragment) asks before a capture that the other groups do not answer.
//
// rights/cus/getStatus (OkGo GET, uuid; no token): the real-name state of the account the uuid names, "status" as
// the account's appStatus ("0" none, "1" personal verified, "2" enterprise approved, "3" enterprise under review,
// "4" rejected) with the verified name in "realName"; "freeze001" for a frozen account, "0002" for an unknown uuid.
package standin.server;

import com.alibaba.fastjson.JSONObject;

final class OldMainScreen {

    private final BackEnd backEnd;

    private OldMainScreen(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        OldMainScreen group = new OldMainScreen(server.backEnd);
        server.route("rights/cus/getStatus", group::status);
    }

    private Reply status(Call call) {
        BackEnd.Account account = backEnd.accounts.get(String.valueOf(call.param("uuid")));
        JSONObject body = new JSONObject();
        if (account == null) {
            body.put("code", "0002");
            body.put("message", "用户信息有误,请重新登录");
        } else if (account.frozen) {
            body.put("code", "freeze001");
            body.put("message", "该帐号已被冻结,请联系客服！");
        } else {
            String status = account.fields.getOrDefault("appStatus", "0");
            body.put("code", "0001");
            body.put("status", status);
            String name = "2".equals(status) ? account.fields.get("enterpriseName") : account.realName;
            body.put("realName", "1".equals(status) || "2".equals(status) ? name : "");
        }
        return Reply.json(body);
    }
}
