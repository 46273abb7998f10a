// Part of the stand-in back end (see StandInServer): link reports.
//
// rights/sendTools/report (ReportViewActivity through ApiTsaService; JSON body): "link" and "reason" must be there,
// and a way to reach the reporter, "phone" or "email", each well formed where given (the patterns of MainScreen,
// spaces left out as the screen leaves them out when it checks). A report taken is kept in BackEnd.reports and
// answered "0001"; one refused is answered with HTTP 400 and the "message" that the screen shows.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Reports {

    private final BackEnd backEnd;

    private Reports(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        Reports group = new Reports(server.backEnd);
        server.route("rights/sendTools/report", group::report);
    }

    private static boolean given(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static Reply refuse(String message) {
        JSONObject body = new JSONObject();
        body.put("code", "400");
        body.put("message", message);
        return Reply.status(400, body.toJSONString());
    }

    private Reply report(Call call) {
        String phone = call.param("phone");
        String email = call.param("email");
        if (!given(call.param("link")) || !given(call.param("reason"))) {
            return refuse("请选择举报原因");
        }
        if (!given(phone) && !given(email)) {
            return refuse("请填写手机号或邮箱");
        }
        if (given(phone) && !phone.replaceAll("\\s", "").matches(MainScreen.MOBILE_PATTERN)) {
            return refuse("请输入正确手机号!");
        }
        if (given(email) && !email.replaceAll("\\s", "").matches(MainScreen.EMAIL_PATTERN)) {
            return refuse("请输入正确的邮箱!");
        }
        Map<String, String> report = new LinkedHashMap<>();
        for (String name : new String[]{"link", "reason", "reasonDetail", "phone", "email"}) {
            if (call.param(name) != null) {
                report.put(name, call.param(name));
            }
        }
        backEnd.reports.add(report);
        backEnd.log("report of %s: %s", report.get("link"), report.get("reason"));
        JSONObject body = new JSONObject();
        body.put("code", "0001");
        body.put("message", "成功");
        body.put("model", "");
        return Reply.json(body);
    }
}
