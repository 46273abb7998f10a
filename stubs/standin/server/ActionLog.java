// Part of the stand-in back end (see StandInServer): the action-log host that TsaMaiManagerUtil and TsaMaiUtil post
// to (api/actionLog, a JSON body: eventId, evidenceType or evidenceName, memo, device and place). It keeps every
// entry with the account of its token (none when the token is refused), in BackEnd.actionLog.
package standin.server;

import com.alibaba.fastjson.JSONObject;

final class ActionLog {

    private ActionLog() {
    }

    static void register(StandInServer server) {
        BackEnd backEnd = server.backEnd;
        server.route("api/actionLog", call -> {
            JSONObject entry = call.params();
            BackEnd.Account account = backEnd.byToken(call.bearer());
            entry.put("account", account == null ? null : account.id);
            backEnd.actionLog.add(entry);
            backEnd.log("action log: event %s of account %s", entry.get("eventId"), entry.get("account"));
            JSONObject body = new JSONObject();
            body.put("code", "200");
            body.put("message", "成功");
            return Reply.json(body);
        });
    }
}
