// Part of the stand-in back end (see StandInServer): the message centre of the 消息 tab.
//
// rights/customer/getAllMessages (Retrofit query uuid, page from 1, pageSize; Authorization): the account's messages,
// newest first, a page at a time, as "code" "0001" with "model" the JSON text of [{id, kind, createdAt, content:
// {text} or {card: {title, body, link}}}] (an empty page ends the list); a refused token gets status 401. Unread
// counts and reading are rights/customer/getCount and rights/customer/read (MainScreen).
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Messages {

    private final BackEnd backEnd;

    private Messages(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Messages group = new Messages(server.backEnd);
        server.route("rights/customer/getAllMessages", group::list);
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private Reply list(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.status(401, "{\"code\":\"401\",\"message\":\"登录已过期,请重新登录\"}");
        }
        List<BackEnd.Message> all;
        synchronized (account.messages) {
            all = new ArrayList<>(account.messages);
        }
        Collections.reverse(all);
        int size = Math.max(1, number(call.param("pageSize"), 20));
        int from = (Math.max(1, number(call.param("page"), 1)) - 1) * size;
        JSONArray model = new JSONArray();
        for (BackEnd.Message message : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            JSONObject content = new JSONObject();
            if ("CARD".equals(message.kind)) {
                JSONObject card = new JSONObject();
                card.put("title", message.title);
                card.put("body", message.body);
                card.put("link", message.link);
                content.put("card", card);
            } else {
                content.put("text", message.text);
            }
            JSONObject item = new JSONObject();
            item.put("id", message.id);
            item.put("kind", message.kind);
            item.put("createdAt", message.time);
            item.put("content", content);
            model.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("code", "0001");
        body.put("message", "成功");
        body.put("model", model.toJSONString());
        return Reply.json(body);
    }
}
