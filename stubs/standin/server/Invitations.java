// Part of the stand-in back end (see StandInServer): invitations.
//
// rights/customer/getInviterCode (OkGo POST, Authorization): "0001" with the account's invitation code in "model" (the
// invitation page is the share page with that code). rights/cus/friends (BaseFragment.RequestPostUrl: encrypted,
// signed; uuid, currentPage from 1, pageSize): "0001" with "model" {total: friends that signed up with the code,
// count: timestamps they earned the account (this back end grants none, so 0), list: [{mobile, createTime}] of the
// page, "" past the last}. rights/cus/getInviteLink (the same form): "0001" with "model" the account's code and its
// invitation link joined by '^' (the link is the invitation page with the code). A refused token gets "401".
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Invitations {

    private final BackEnd backEnd;

    private Invitations(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Invitations group = new Invitations(server.backEnd);
        server.route("rights/customer/getInviterCode", group::inviterCode);
        server.route("rights/cus/friends", group::friends);
        server.route("rights/cus/getInviteLink", group::inviteLink);
    }

    private static JSONObject answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    /** The account's code; an account made without signing up (by a test) gets one from its id. */
    private static String codeOf(BackEnd.Account account) {
        synchronized (account) {
            if (account.inviterCode == null) {
                account.inviterCode = "I" + account.id;
            }
            return account.inviterCode;
        }
    }

    private Reply inviterCode(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        JSONObject body = answer("0001", "成功");
        body.put("model", codeOf(account));
        return Reply.json(body);
    }

    private Reply inviteLink(Call call) {
        if (!call.signed) {
            return Reply.json(answer("0003", "签名错误"));
        }
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        String code = codeOf(account);
        JSONObject body = answer("0001", "成功");
        body.put("model", code + "^" + Capture.base(call) + "rights/m/inviterActivity.html?inviterCode=" + code);
        return Reply.encrypted(body);
    }

    private Reply friends(Call call) {
        if (!call.signed) {
            return Reply.json(answer("0003", "签名错误"));
        }
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        List<BackEnd.Account> friends = new ArrayList<>();
        for (BackEnd.Account other : backEnd.accounts.values()) {
            if (account.id.equals(other.fields.get("invitedBy"))) {
                friends.add(other);
            }
        }
        friends.sort(Comparator.comparing(other -> other.id));
        int size = Math.max(1, parse(call.param("pageSize"), 10));
        int from = (Math.max(1, parse(call.param("currentPage"), 1)) - 1) * size;
        JSONArray list = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        for (BackEnd.Account friend : friends.subList(Math.min(from, friends.size()), Math.min(from + size, friends.size()))) {
            JSONObject row = new JSONObject();
            row.put("mobile", friend.phone);
            row.put("createTime", format.format(new Date(Long.parseLong(friend.fields.getOrDefault("invitedAt", "0")))));
            list.add(row);
        }
        JSONObject model = new JSONObject();
        model.put("total", friends.size());
        model.put("count", 0);
        model.put("list", list.isEmpty() ? "" : list);
        JSONObject body = answer("0001", "成功");
        body.put("model", model);
        return Reply.encrypted(body);
    }

    private static int parse(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
