// Part of the stand-in back end (see StandInServer): sign-up, log-in (code, password, one-click), tokens, log-out, the user's agreements and the slider captcha page.
//
// User centre (OkGo form parameters; the screens count HTTP 200 as done and show the "message" of any other
// answer): app/slide (+ app/slide/verify), api/sendMsg, api/verifyCode, api/signup, api/login, api/oneKey/login,
// api/refreshToken, api/logout, api/me, api/renewSignUserProtocol.
// Rights server (BaseActivity.RequestPostUrl: encrypted, signed parameters, answered with a "code"):
// rights/customer/login, the log-in every screen makes once the user centre has handed out a token.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xiaoleilu.hutool.crypto.digest.DigestUtil;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

final class SignUpAndLogin {
    /** The slider scenes the app asks for (R.string.send_message_type and R.string.login_type). */
    static final String SCENE_MESSAGE = "nvc_message";
    static final String SCENE_LOGIN = "nvc_login";
    /** Width of the slider track on the page, and how far from the gap a release still counts. */
    private static final int TRACK = 300;
    private static final int TOLERANCE = 4;
    /** The versions of the agreements now in force; an account that signed an older one is asked again. */
    static final int SIGNUP_AGREEMENT = 1;
    static final int PRIVACY_AGREEMENT = 1;

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");
    /** The rule the register screen checks before sending: 6 to 20 letters, digits or "_". */
    private static final Pattern PASSWORD = Pattern.compile("^\\w{6,20}$");

    /** A slider shown on a page and not yet answered: its scene and where the gap is. */
    private static final class Challenge {
        final String scene;
        final int gap;

        Challenge(String scene, int gap) {
            this.scene = scene;
            this.gap = gap;
        }
    }

    private final BackEnd backEnd;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    /** Access token to the refresh token issued with it, so an access token the back end refuses can be renewed. */
    private final Map<String, String> refreshOf = new ConcurrentHashMap<>();

    private SignUpAndLogin(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void register(StandInServer server) {
        SignUpAndLogin group = new SignUpAndLogin(server.backEnd);
        server.route("app/slide", group::slidePage);
        server.route("app/slide/verify", group::slideVerify);
        server.route("api/sendMsg", group::sendMsg);
        server.route("api/verifyCode", group::verifyCode);
        server.route("api/signup", group::signup);
        server.route("api/login", group::login);
        server.route("api/oneKey/login", group::oneKeyLogin);
        server.route("api/refreshToken", group::refreshToken);
        server.route("api/logout", group::logout);
        server.route("api/me", group::me);
        server.route("api/renewSignUserProtocol", group::renewAgreement);
        server.route("rights/customer/login", group::customerLogin);
    }

    /**
     * Uses up an nvc token the slider page handed to the app, if it was issued for that scene. Other endpoints
     * that take an nvc call this too. (The tokens are kept with the codes, under "slider:", so that
     * BackEnd.reset forgets them.)
     */
    static boolean useSliderToken(BackEnd backEnd, String nvc, String scene) {
        return nvc != null && backEnd.useCode("slider:" + nvc, scene);
    }

    // ---- answers ----

    private static Reply ok(String message) {
        JSONObject body = new JSONObject();
        body.put("code", "200");
        body.put("message", message);
        return Reply.json(body);
    }

    private static Reply refuse(int status, String message) {
        return refuse(status, String.valueOf(status), message);
    }

    private static Reply refuse(int status, String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return Reply.status(status, body.toJSONString());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String valueOr(String value, String otherwise) {
        return value == null ? otherwise : value;
    }

    // ---- slider captcha ----

    /**
     * app/slide?scene=…: the page SliderVerificationWebView shows. Dragging the knob to the gap posts the
     * position to app/slide/verify, and the nvc token it answers goes to the app through its bridge,
     * testInterface.getSlideData(nvc).
     */
    private Reply slidePage(Call call) {
        String scene = call.param("scene");
        if (!SCENE_MESSAGE.equals(scene) && !SCENE_LOGIN.equals(scene)) {
            return Reply.status(400, "<!DOCTYPE html><html><body><p>unknown scene</p></body></html>");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        int gap = TRACK / 3 + random.nextInt(TRACK / 2);
        challenges.put(id, new Challenge(scene, gap));
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>滑动验证</title></head>\n"
                + "<body>\n<p id=\"tip\">请向右拖动滑块，填补缺口</p>\n"
                + "<div style=\"position:relative;width:" + TRACK + "px;height:40px;background:#e8eef8\">"
                + "<div style=\"position:absolute;left:" + gap + "px;width:4px;height:40px;background:#3988fe\"></div></div>\n"
                + "<input id=\"slider\" type=\"range\" min=\"0\" max=\"" + TRACK + "\" value=\"0\" style=\"width:" + TRACK + "px\""
                + " data-challenge=\"" + id + "\" data-gap=\"" + gap + "\">\n"
                + "<script>\n"
                + "var slider = document.getElementById('slider');\n"
                + "slider.addEventListener('change', function () {\n"
                + "  var form = 'challenge=' + slider.dataset.challenge + '&offset=' + slider.value;\n"
                + "  fetch('slide/verify', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'}, body: form})\n"
                + "    .then(function (r) { return r.json(); })\n"
                + "    .then(function (answer) {\n"
                + "      if (answer.nvc) { window.testInterface.getSlideData(answer.nvc); }\n"
                + "      else { document.getElementById('tip').textContent = answer.message; location.reload(); }\n"
                + "    });\n"
                + "});\n"
                + "</script>\n</body></html>\n";
        return Reply.html(page);
    }

    /** app/slide/verify (challenge, offset): a release close enough to the gap earns a one-time nvc token. */
    private Reply slideVerify(Call call) {
        String id = call.param("challenge");
        Challenge challenge = id == null ? null : challenges.remove(id);
        if (challenge == null) {
            return refuse(400, "验证已失效,请刷新后重试");
        }
        int offset;
        try {
            offset = Integer.parseInt(call.param("offset"));
        } catch (NumberFormatException e) {
            return refuse(400, "验证失败,请重试");
        }
        if (Math.abs(offset - challenge.gap) > TOLERANCE) {
            return refuse(400, "验证失败,请重试");
        }
        String nvc = UUID.randomUUID().toString().replace("-", "");
        backEnd.codes.put("slider:" + nvc, challenge.scene);
        JSONObject body = new JSONObject();
        body.put("code", "200");
        body.put("nvc", nvc);
        return Reply.json(body);
    }

    // ---- codes ----

    /** Whether the login name is a phone number (PHONE) or an e-mail address (EMAIL) as the type says. */
    private static boolean fitsType(String loginName, String type) {
        if ("PHONE".equals(type)) {
            return PHONE.matcher(loginName).matches();
        }
        if ("EMAIL".equals(type)) {
            return EMAIL.matcher(loginName).matches();
        }
        return false;
    }

    /**
     * api/sendMsg (loginName, signupType PHONE or EMAIL, nvc; an Authorization header when logged in): sends a
     * code by "SMS" or "e-mail" once the slider has been passed. The screens read "code": "200" is sent,
     * "freeze001" (a frozen account) and "401" (a refused token) log the user out, anything else shows
     * "message".
     */
    private Reply sendMsg(Call call) {
        String loginName = call.param("loginName");
        String type = call.param("signupType");
        String token = call.bearer();
        BackEnd.Account caller = null;
        if (!token.isEmpty()) {
            caller = backEnd.byToken(token);
            if (caller == null) {
                return Reply.json(answer("401", "登录已过期,请重新登录"));
            }
        }
        if (isEmpty(loginName) || !fitsType(loginName, type)) {
            return Reply.json(answer("400", "请输入正确帐号!"));
        }
        BackEnd.Account holder = backEnd.find(loginName);
        if (caller != null && caller.frozen || holder != null && holder.frozen) {
            return Reply.json(answer("freeze001", "该帐号已被冻结,请联系客服！"));
        }
        if (!useSliderToken(backEnd, call.param("nvc"), SCENE_MESSAGE)) {
            return Reply.json(answer("400", "滑动验证已失效,请重新验证"));
        }
        backEnd.sendCode(loginName);
        return Reply.json(answer("200", "PHONE".equals(type) ? "验证码已发送至手机" : "验证码已发送至邮箱"));
    }

    private static JSONObject answer(String code, String message) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    /** api/verifyCode (loginName, code): checks a code before the step that uses it; the code stays valid. */
    private Reply verifyCode(Call call) {
        if (!backEnd.checkCode(call.param("loginName"), call.param("code"))) {
            return refuse(403, "验证码错误，请重新输入");
        }
        return ok("验证码正确");
    }

    // ---- accounts and tokens ----

    /** The tokens answer of the user centre, as the screens read it (access_token). */
    private Reply tokens(BackEnd.Account account) {
        String[] tokens = backEnd.issueTokens(account);
        refreshOf.put(tokens[0], tokens[1]);
        JSONObject body = new JSONObject();
        body.put("access_token", tokens[0]);
        body.put("refresh_token", tokens[1]);
        body.put("token_type", "bearer");
        return Reply.json(body);
    }

    /** The account's own invitation code, made when first needed; unique among accounts. */
    private String inviterCode(BackEnd.Account account) {
        synchronized (backEnd) {
            while (account.inviterCode == null) {
                String code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
                if (byInviterCode(code) == null) {
                    account.inviterCode = code;
                }
            }
            return account.inviterCode;
        }
    }

    private BackEnd.Account byInviterCode(String code) {
        for (BackEnd.Account account : backEnd.accounts.values()) {
            if (code.equalsIgnoreCase(String.valueOf(account.inviterCode))) {
                return account;
            }
        }
        return null;
    }

    /** The number the "Me" tab shows as the user's ID, made when first needed. */
    private String randNo(BackEnd.Account account) {
        return account.fields.computeIfAbsent("randNo", k -> String.valueOf(10000000 + random.nextInt(90000000)));
    }

    /**
     * api/signup (loginName, code, password, signupType, optional inviteCode): opens an account for a phone
     * number or e-mail address that has none, given the code sent there, and logs it in.
     */
    private Reply signup(Call call) {
        String loginName = call.param("loginName");
        String type = call.param("signupType");
        String what = "EMAIL".equals(type) ? "邮箱" : "手机号";
        if (isEmpty(loginName) || !fitsType(loginName, type)) {
            return refuse(400, "请输入正确帐号!");
        }
        if (backEnd.find(loginName) != null) {
            return refuse(400, "该" + what + "已注册,请直接登录");
        }
        String password = call.param("password");
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return refuse(400, "请输入6-20位的字母或数字");
        }
        String inviteCode = call.param("inviteCode");
        BackEnd.Account inviter = null;
        if (!isEmpty(inviteCode)) {
            inviter = byInviterCode(inviteCode.trim());
            if (inviter == null) {
                return refuse(400, "注册码不存在,请核对后重新输入");
            }
        }
        if (!backEnd.useCode(loginName, call.param("code"))) {
            return refuse(400, "验证码错误，请重新输入");
        }
        BackEnd.Account account = backEnd.newAccount();
        if ("EMAIL".equals(type)) {
            account.email = loginName;
        } else {
            account.phone = loginName;
        }
        account.password = password;
        if (inviter != null) {
            account.fields.put("invitedBy", inviter.id);
            account.fields.put("invitedAt", String.valueOf(System.currentTimeMillis()));
        }
        inviterCode(account);
        randNo(account);
        account.fields.put("signedSignup", String.valueOf(SIGNUP_AGREEMENT));
        account.fields.put("signedPrivacy", String.valueOf(PRIVACY_AGREEMENT));
        backEnd.log("account %s signed up with %s %s%s", account.id, what, loginName,
                inviter == null ? "" : ", invited by account " + inviter.id);
        return tokens(account);
    }

    /** Whether the login name is the account's phone, e-mail or user name, as the login type says (any of them without one). */
    private static boolean named(BackEnd.Account account, String loginName, String type) {
        boolean phone = loginName.equals(account.phone);
        boolean email = loginName.equalsIgnoreCase(String.valueOf(account.email));
        boolean username = loginName.equals(account.username);
        if ("PHONE".equals(type)) {
            return phone;
        }
        if ("EMAIL".equals(type)) {
            return email;
        }
        if ("USERNAME".equals(type)) {
            return username;
        }
        return phone || email || username;
    }

    /**
     * api/login (loginName, password, loginType, nvc): loginType SMS logs in with the code sent to the phone or
     * e-mail (in "password"); PHONE, EMAIL and USERNAME with the account's password, after the slider.
     */
    private Reply login(Call call) {
        String loginName = valueOr(call.param("loginName"), "").trim();
        String type = call.param("loginType");
        String password = call.param("password");
        if (loginName.isEmpty()) {
            return refuse(400, "帐号不能为空");
        }
        if ("SMS".equals(type)) {
            BackEnd.Account account = backEnd.find(loginName);
            if (account == null) {
                return refuse(400, "该帐号未注册,请先注册");
            }
            if (!backEnd.useCode(loginName, password)) {
                return refuse(400, "验证码错误，请重新输入");
            }
            backEnd.log("account %s logged in with a code sent to %s", account.id, loginName);
            return tokens(account);
        }
        if (!useSliderToken(backEnd, call.param("nvc"), SCENE_LOGIN)) {
            return refuse(400, "滑动验证已失效,请重新验证");
        }
        BackEnd.Account account = backEnd.find(loginName);
        if (account == null || !named(account, loginName, type)) {
            return refuse(400, "该帐号不存在");
        }
        if (account.password == null || !account.password.equals(password)) {
            return refuse(400, "密码错误,请重新输入！");
        }
        backEnd.log("account %s logged in with its password", account.id);
        return tokens(account);
    }

    /**
     * api/oneKey/login (accessCode): the operator would turn the access code into the phone number of the
     * device. No operator gateway is reachable from here, so the number cannot be checked.
     */
    private Reply oneKeyLogin(Call call) {
        return refuse(400, "本机号码校验失败,请使用其他方式登录");
    }

    /**
     * api/refreshToken (Authorization: the access token the back end refused): new tokens for the session,
     * while its refresh token is still valid; both old tokens are dropped. An access token still valid (another
     * request refreshed it already) keeps its session as it is.
     */
    private Reply refreshToken(Call call) {
        String access = call.bearer();
        String refresh = access.isEmpty() ? null : refreshOf.get(access);
        BackEnd.Account account = refresh == null ? null : backEnd.refreshTokens.get(refresh);
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        if (backEnd.byToken(access) == account) {
            JSONObject body = new JSONObject();
            body.put("access_token", access);
            body.put("refresh_token", refresh);
            body.put("token_type", "bearer");
            return Reply.json(body);
        }
        refreshOf.remove(access);
        backEnd.accessTokens.remove(access);
        backEnd.refreshTokens.remove(refresh);
        backEnd.log("tokens of account %s refreshed", account.id);
        return tokens(account);
    }

    /** api/logout (Authorization): ends the session of that token; a token already gone is simply done. */
    private Reply logout(Call call) {
        String access = call.bearer();
        BackEnd.Account account = backEnd.accessTokens.remove(access);
        String refresh = refreshOf.remove(access);
        if (refresh != null) {
            backEnd.refreshTokens.remove(refresh);
        }
        if (account != null) {
            backEnd.log("account %s logged out", account.id);
        }
        return ok("退出成功");
    }

    private static int signed(BackEnd.Account account, String field, int inForce) {
        try {
            return Integer.parseInt(account.fields.getOrDefault(field, String.valueOf(inForce)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * api/me (Authorization): the logged-in user, with whether an agreement was updated since the user signed
     * it ("1": sign again, "0": up to date).
     */
    private Reply me(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        JSONObject body = new JSONObject();
        body.put("id", account.id);
        body.put("phone", valueOr(account.phone, ""));
        body.put("email", valueOr(account.email, ""));
        body.put("username", valueOr(account.username, ""));
        body.put("signupProtocolUpdateStatus", signed(account, "signedSignup", SIGNUP_AGREEMENT) < SIGNUP_AGREEMENT ? "1" : "0");
        body.put("protocolUpdateStatus", signed(account, "signedPrivacy", PRIVACY_AGREEMENT) < PRIVACY_AGREEMENT ? "1" : "0");
        return Reply.json(body);
    }

    /** api/renewSignUserProtocol (Authorization, protocolType signup or privacy): signs the agreement in force. */
    private Reply renewAgreement(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        String type = call.param("protocolType");
        if ("signup".equals(type)) {
            account.fields.put("signedSignup", String.valueOf(SIGNUP_AGREEMENT));
        } else if ("privacy".equals(type)) {
            account.fields.put("signedPrivacy", String.valueOf(PRIVACY_AGREEMENT));
        } else {
            return refuse(400, "协议类型错误");
        }
        backEnd.log("account %s signed the %s agreement", account.id, type);
        return ok("签署成功");
    }

    // ---- rights server ----

    /**
     * /customer/login (Authorization; loginCode, password as MD5 and loginType when the screen has them): the
     * rights server's log-in of the account the token belongs to. "0001" with the user record as JSON text in
     * "model"; "0004" a frozen account; "0006" an account without a phone or e-mail to reach it by; "401" a
     * refused token.
     */
    private Reply customerLogin(Call call) {
        if (!call.signed) {
            return Reply.json(answer("0003", "签名错误"));
        }
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return Reply.json(answer("401", "登录已过期,请重新登录"));
        }
        String loginCode = call.param("loginCode");
        if (!isEmpty(loginCode) && backEnd.find(loginCode.trim()) != account) {
            return Reply.json(answer("0002", "该帐号不存在"));
        }
        String password = call.param("password");
        if (!isEmpty(password) && (account.password == null || !DigestUtil.md5Hex(account.password).equalsIgnoreCase(password))) {
            return Reply.json(answer("0002", "密码错误,请重新输入！"));
        }
        if (account.frozen) {
            return Reply.json(answer("0004", "该帐号已被冻结,请联系客服！"));
        }
        if (isEmpty(account.phone) && isEmpty(account.email)) {
            return Reply.json(answer("0006", "请先绑定手机号"));
        }
        JSONObject model = new JSONObject();
        model.put("userId", account.id);
        model.put("randNo", randNo(account));
        model.put("userName", valueOr(account.username, ""));
        model.put("realName", valueOr(account.realName, ""));
        model.put("identityId", valueOr(account.idNumber, ""));
        model.put("appStatus", account.fields.getOrDefault("appStatus", "0"));
        model.put("redPackets", account.fields.getOrDefault("redPackets", "0"));
        model.put("bkeyNo", account.fields.get("bkeyNo"));
        model.put("source", account.fields.get("source"));
        inviterCode(account);
        JSONObject body = answer("0001", "登录成功");
        body.put("model", JSON.toJSONString(model));
        backEnd.log("account %s logged in to the rights server", account.id);
        return Reply.json(body);
    }
}
