// Part of the stand-in back end (see StandInServer): forgotten and changed passwords.
// api/recover (ForgotpasswordTwoActivity) sets a new password for the account named by its phone or e-mail,
// given the code sent there; api/mobile/changePassword (ChangePasswordTwoActivity) sets one for the account of
// the bearer token, given the code sent to its bound phone or e-mail. Both screens count HTTP 200 as done and
// show the "message" of any other answer.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.regex.Pattern;

final class Passwords {
    /** The rule both screens check before sending: 6 to 20 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9]{6,20}$");

    private Passwords() {
    }

    static void register(StandInServer server) {
        BackEnd backEnd = server.backEnd;

        server.route("api/recover", call -> {
            String loginName = call.param("loginName");
            String type = call.param("signupType");
            BackEnd.Account account = backEnd.find(loginName);
            if (account == null || !sameAddress(account, loginName, type)) {
                return error(400, "400", "该帐号不存在");
            }
            if (account.frozen) {
                return error(400, "freeze001", "该帐号已被冻结,请联系客服！");
            }
            String password = call.param("password");
            if (password == null || !PASSWORD.matcher(password).matches()) {
                return error(400, "400", "请输入6-20位的字母或数字");
            }
            if (!backEnd.useCode(loginName, call.param("code"))) {
                return error(400, "400", "验证码错误，请重新输入");
            }
            account.password = password;
            backEnd.log("password of account %s reset", account.id);
            return ok("密码已重置");
        });

        server.route("api/mobile/changePassword", call -> {
            BackEnd.Account account = backEnd.byToken(call.bearer());
            if (account == null) {
                return error(401, "401", "登录已过期,请重新登录");
            }
            String password = call.param("newPassword");
            if (password == null || !PASSWORD.matcher(password).matches()) {
                return error(400, "400", "请输入6-20位的字母或数字");
            }
            // The code went to whichever of the bound phone and e-mail the user picked.
            String code = call.param("code");
            if (!backEnd.useCode(account.phone, code) && !backEnd.useCode(account.email, code)) {
                return error(400, "400", "验证码错误，请重新输入");
            }
            account.password = password;
            backEnd.log("password of account %s changed", account.id);
            return ok("密码修改成功");
        });
    }

    /** The login name is the account's phone for PHONE and its e-mail for EMAIL (another type: either). */
    private static boolean sameAddress(BackEnd.Account account, String loginName, String type) {
        if ("PHONE".equals(type)) {
            return loginName.equals(account.phone);
        }
        if ("EMAIL".equals(type)) {
            return loginName.equalsIgnoreCase(String.valueOf(account.email));
        }
        return loginName.equals(account.phone) || loginName.equalsIgnoreCase(String.valueOf(account.email));
    }

    private static Reply ok(String message) {
        JSONObject body = new JSONObject();
        body.put("code", "200");
        body.put("message", message);
        return Reply.json(body);
    }

    private static Reply error(int status, String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return Reply.status(status, body.toJSONString());
    }
}
