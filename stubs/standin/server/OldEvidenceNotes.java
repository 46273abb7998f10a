// Part of the stand-in back end (see StandInServer): the notes of the older local-evidence screens
// (EvidenceManagementActivity, LocalFragment, EvidenceManAdapter), kept on the evidence record of the file's name
// (Evidence.name, the dataName a capture sends), the same note the evidence tab shows.
//
// Encrypted, signed bodies (HttpShotConnector). rights/evidence/record (BaseActivity/BaseFragment.RequestPostUrl:
// Authorization; uuid, remark): the caller's standing evidence whose note contains "remark" (every noted one for
// an empty "remark"), as "model" [{filename, remark, userId}] with code "6000". rights/evidence/remark (plain OkGo,
// no token; uuid, fileName, remark): sets the note of the account's evidence of that file name (an empty note
// clears it); "0003" when the account holds no evidence of that name.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class OldEvidenceNotes {

    private final BackEnd backEnd;

    private OldEvidenceNotes(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        OldEvidenceNotes group = new OldEvidenceNotes(server.backEnd);
        server.route("rights/evidence/record", group::record);
        server.route("rights/evidence/remark", group::remark);
    }

    private Reply record(Call call) {
        if (!call.signed) {
            return Reply.json(Wallet.answer("0003", "签名错误"));
        }
        JSONObject[] refusal = new JSONObject[1];
        BackEnd.Account account = Wallet.caller(backEnd, call, refusal);
        if (account == null) {
            return Reply.json(refusal[0]);
        }
        String search = call.param("remark") == null ? "" : call.param("remark");
        JSONArray model = new JSONArray();
        for (BackEnd.Evidence item : backEnd.evidenceOf(account, false)) {
            if (item.remark != null && !item.remark.isEmpty() && item.remark.contains(search)) {
                JSONObject bean = new JSONObject();
                bean.put("filename", item.name);
                bean.put("remark", item.remark);
                bean.put("userId", account.id);
                model.add(bean);
            }
        }
        JSONObject body = Wallet.answer("6000", "成功");
        body.put("model", model);
        return Reply.encrypted(body);
    }

    private Reply remark(Call call) {
        BackEnd.Account account = backEnd.accounts.get(String.valueOf(call.param("uuid")));
        if (!call.signed) {
            return Reply.encrypted(Wallet.answer("0003", "签名错误"));
        }
        if (account == null) {
            return Reply.encrypted(Wallet.answer("0002", "用户信息有误,请重新登录"));
        }
        if (account.frozen) {
            return Reply.json(Wallet.answer("freeze001", "该帐号已被冻结,请联系客服！"));
        }
        String name = String.valueOf(call.param("fileName"));
        for (BackEnd.Evidence item : backEnd.evidenceOf(account, false)) {
            if (name.equals(item.name)) {
                item.remark = call.param("remark") == null ? "" : call.param("remark");
                backEnd.log("evidence %s: note set to %s", item.id, item.remark);
                return Reply.encrypted(Wallet.answer("6000", "成功"));
            }
        }
        return Reply.encrypted(Wallet.answer("0003", "云端没有该文件的证据记录"));
    }
}
