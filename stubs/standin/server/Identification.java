// Part of the stand-in back end (see StandInServer): real-name verification of a person or an enterprise
// (account centre, RestManager.newAccountBaseUrl; OkGo form parameters or a JSON body, an Authorization header).
// The app reads these answers by HTTP status: 200 done, otherwise "message" is shown.
// api/identification/sendSms, personal/phoneApply, personal/apply, face/mobile/apply + callback,
// enterprise/getUploadInfo, the licence PUT to the address it gives (kept here and served back at the same address),
// enterprise/apply, enterprise/ordinaryApply, enterprise/cancel; enterprise/ocrBusinessLicense stands in for the
// licence OCR service and recognises nothing (the user types the fields). The account's state is account.fields "appStatus" ("0" none, "1" personal
// verified, "2" enterprise approved, "3" enterprise under review, "4" rejected), read by api/identification/info.
// rights/m/guidance.html is the plain page of the real-name guidance screen, with the two links its bridge takes.
// No registry can be asked here: the checks are those a caller can see (every field present, the ID number and
// the unified social credit code well formed, the SMS code right, one application at a time). A personal
// application with valid fields is verified at once; an enterprise one waits for review(), a test's own call.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Identification {

    private static final String LICENCE_PATH = "api/identification/enterprise/licence/";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";
    private static final String USCC_CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";
    private static final int[] USCC_WEIGHTS = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    /**
     * The real-name guidance page (GudiceWebViewActivity): its two links are the ones the screen's WebViewClient
     * takes over, http://www.jumpverify/ (to the verification screen) and http://backhome/ (back).
     */
    private static final String GUIDANCE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
            + "<p><a id=\"jumpverify\" href=\"http://www.jumpverify/\">去认证</a></p>"
            + "<p><a id=\"backhome\" href=\"http://backhome/\">返回</a></p></body></html>";

    private final BackEnd backEnd;
    private final StandInServer server;
    /** Face-verification orders given out: order number to account. */
    private final Map<String, BackEnd.Account> faceOrders = new ConcurrentHashMap<>();

    private Identification(StandInServer server) {
        this.backEnd = server.backEnd;
        this.server = server;
    }

    static void register(StandInServer server) {
        Identification group = new Identification(server);
        server.route("api/identification/sendSms", group::sendSms);
        server.route("api/identification/personal/phoneApply", call -> group.personal(call, false));
        server.route("api/identification/personal/apply", call -> group.personal(call, true));
        server.route("api/identification/face/mobile/apply", group::faceApply);
        server.route("api/identification/face/mobile/callback", group::faceCallback);
        server.route("api/identification/enterprise/getUploadInfo", group::uploadInfo);
        server.route(LICENCE_PATH, group::licence);
        server.route("api/identification/enterprise/apply", group::enterpriseApply);
        server.route("api/identification/enterprise/ordinaryApply", group::enterpriseApply);
        server.route("api/identification/enterprise/cancel", group::cancel);
        server.route("api/identification/enterprise/ocrBusinessLicense", group::ocr);
        server.route("rights/m/guidance.html", call -> Reply.html(GUIDANCE));
    }

    /** The review of an enterprise application under way (appStatus "3"): approved "2", or rejected "4". */
    public static void review(BackEnd.Account account, boolean approved) {
        if ("3".equals(account.fields.get("appStatus"))) {
            account.fields.put("appStatus", approved ? "2" : "4");
        }
    }

    /** GB 11643: 17 digits and a check character (0-9 or X) of the weighted sum mod 11. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == id.charAt(17);
    }

    /** GB 32100: 18 characters of the code's 31-character set, the last a check character of the weighted sum mod 31. */
    static boolean validUscc(String code) {
        if (code == null || code.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 18; i++) {
            if (USCC_CHARS.indexOf(code.charAt(i)) < 0) {
                return false;
            }
        }
        for (int i = 0; i < 17; i++) {
            sum += USCC_CHARS.indexOf(code.charAt(i)) * USCC_WEIGHTS[i];
        }
        return USCC_CHARS.charAt((31 - sum % 31) % 31) == code.charAt(17);
    }

    // ---- answers ----

    private static Reply ok(String message) {
        JSONObject body = new JSONObject();
        body.put("code", "200");
        body.put("message", message);
        return Reply.json(body);
    }

    private static Reply refuse(int status, String message) {
        JSONObject body = new JSONObject();
        body.put("code", String.valueOf(status));
        body.put("message", message);
        return Reply.status(status, body.toJSONString());
    }

    private static boolean missing(Call call, String... names) {
        for (String name : names) {
            String value = call.param(name);
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The refusal for an account that already holds or awaits a verification, or null. */
    private static Reply oneAtATime(BackEnd.Account account) {
        switch (account.fields.getOrDefault("appStatus", "0")) {
            case "1":
            case "2":
                return refuse(400, "该帐号已完成实名认证");
            case "3":
                return refuse(400, "企业认证审核中,请勿重复提交");
            default:
                return null;
        }
    }

    // ---- endpoints ----

    /** sendSms (phone, nvc): a code to the phone once the slider has been passed. */
    private Reply sendSms(Call call) {
        if (backEnd.byToken(call.bearer()) == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        String phone = call.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return refuse(400, "请输入正确手机号!");
        }
        if (!SignUpAndLogin.useSliderToken(backEnd, call.param("nvc"), SignUpAndLogin.SCENE_MESSAGE)) {
            return refuse(400, "滑动验证已失效,请重新验证");
        }
        backEnd.sendCode(phone);
        return ok("验证码已发送");
    }

    /** personal/phoneApply (name, idCard, phone, code) and personal/apply (the same and bankNo). */
    private Reply personal(Call call, boolean bankCard) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        if (missing(call, "name", "idCard", "phone", "code") || bankCard && missing(call, "bankNo")) {
            return refuse(400, "请填写完整的认证信息");
        }
        if (!validIdNumber(call.param("idCard").trim())) {
            return refuse(400, "身份证号码格式错误");
        }
        Reply busy = oneAtATime(account);
        if (busy != null) {
            return busy;
        }
        if (!backEnd.useCode(call.param("phone").trim(), call.param("code").trim())) {
            return refuse(400, "验证码错误");
        }
        verify(account, call.param("name").trim(), call.param("idCard").trim());
        if (bankCard) {
            account.fields.put("personalBankNo", call.param("bankNo").trim());
        }
        return ok("认证成功");
    }

    private void verify(BackEnd.Account account, String name, String idNumber) {
        account.realName = name;
        account.idType = "101";
        account.idNumber = idNumber;
        account.fields.put("appStatus", "1");
        backEnd.log("account %s verified personally", account.id);
    }

    /** face/mobile/apply (name, idCard): an order for the face SDK; the face itself is checked by the SDK's server. */
    private Reply faceApply(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        if (missing(call, "name", "idCard")) {
            return refuse(400, "请填写完整的认证信息");
        }
        if (!validIdNumber(call.param("idCard").trim())) {
            return refuse(400, "身份证号码格式错误");
        }
        Reply busy = oneAtATime(account);
        if (busy != null) {
            return busy;
        }
        String orderNo = UUID.randomUUID().toString().replace("-", "");
        faceOrders.put(orderNo, account);
        account.fields.put("faceName", call.param("name").trim());
        account.fields.put("faceIdCard", call.param("idCard").trim());
        JSONObject body = new JSONObject();
        body.put("orderNo", orderNo);
        body.put("faceId", UUID.randomUUID().toString().replace("-", ""));
        body.put("bizSeqNo", orderNo);
        body.put("appId", "standin");
        body.put("version", "1.0.0");
        body.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        body.put("userId", account.id);
        body.put("sign", UUID.randomUUID().toString().replace("-", ""));
        body.put("transactionTime", String.valueOf(System.currentTimeMillis()));
        return Reply.json(body);
    }

    /**
     * face/mobile/callback (orderNo): the order's result, "code" "0" verified or "1" not. No face-verification
     * server exists here to report a face, so an order of this server stays unverified.
     */
    private Reply faceCallback(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        if (faceOrders.get(String.valueOf(call.param("orderNo"))) != account) {
            return refuse(400, "订单不存在");
        }
        JSONObject body = new JSONObject();
        body.put("code", "1");
        body.put("message", "人脸核身未通过");
        body.put("orderNo", call.param("orderNo"));
        return Reply.json(body);
    }

    /** enterprise/getUploadInfo: where to PUT the licence image (uploadUrl), the address to apply with and to view it. */
    private Reply uploadInfo(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        String url = server.baseUrl() + LICENCE_PATH
                + account.id + "-" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        JSONObject body = new JSONObject();
        body.put("uploadUrl", url);
        body.put("businessUrl", url);
        body.put("viewUrl", url);
        return Reply.json(body);
    }

    /** The licence address ("{account id}-{random}.jpg"): PUT keeps the image (once, by its holder), GET serves it. */
    private Reply licence(Call call) {
        String name = call.path.substring(LICENCE_PATH.length());
        BackEnd.Account holder = backEnd.accounts.get(name.substring(0, Math.max(name.indexOf('-'), 0)));
        if ("GET".equals(call.method)) {
            byte[] image = holder == null ? null : holder.files.get(name);
            return image == null ? refuse(404, "no such file") : Reply.bytes(image, "image/jpeg");
        }
        if (!"PUT".equals(call.method) || holder == null || holder != backEnd.byToken(call.bearer())
                || holder.files.containsKey(name)) {
            return refuse(403, "上传地址无效");
        }
        holder.files.put(name, call.rawBytes);
        return ok("上传成功");
    }

    /** The licence image the account put to a business address this server gave it, or null. */
    public static byte[] licenceAt(BackEnd.Account account, String businessUrl) {
        int at = businessUrl == null ? -1 : businessUrl.indexOf(LICENCE_PATH);
        return at < 0 ? null : account.files.get(businessUrl.substring(at + LICENCE_PATH.length()));
    }

    /**
     * enterprise/apply (name, uscc, bankName, bankNo, bankAccountName, bankSubbranch, contactsName, contactsPhone,
     * code, businessUrl, email optional) and enterprise/ordinaryApply (JSON: name, uscc, legal, contactsName,
     * contactsPhone, code, businessUrl): the application goes under review (appStatus "3").
     */
    private Reply enterpriseApply(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        boolean ordinary = call.path.endsWith("ordinaryApply");
        if (missing(call, "name", "uscc", "contactsName", "contactsPhone", "code", "businessUrl")
                || (ordinary ? missing(call, "legal")
                : missing(call, "bankName", "bankNo", "bankAccountName", "bankSubbranch"))) {
            return refuse(400, "请填写完整的认证信息");
        }
        if (!validUscc(call.param("uscc").trim())) {
            return refuse(400, "统一社会信用代码格式错误");
        }
        if (licenceAt(account, call.param("businessUrl")) == null) {
            return refuse(400, "请上传营业执照");
        }
        Reply busy = oneAtATime(account);
        if (busy != null) {
            return busy;
        }
        if (!backEnd.useCode(call.param("contactsPhone").trim(), call.param("code").trim())) {
            return refuse(400, "验证码错误");
        }
        for (String name : new String[]{"uscc", "bankName", "bankNo", "bankAccountName", "bankSubbranch",
                "contactsName", "contactsPhone", "businessUrl", "email", "legal"}) {
            account.fields.remove(name);
            if (call.param(name) != null) {
                account.fields.put(name, call.param(name).trim());
            }
        }
        account.fields.put("enterpriseName", call.param("name").trim());
        account.fields.put("appStatus", "3");
        backEnd.log("account %s applied for enterprise verification", account.id);
        return ok("提交成功");
    }

    /** enterprise/cancel (PUT): withdraws the application under review. */
    private Reply cancel(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        if (!"3".equals(account.fields.get("appStatus"))) {
            return refuse(400, "没有审核中的企业认证");
        }
        account.fields.put("appStatus", "0");
        return ok("取消成功");
    }

    /**
     * enterprise/ocrBusinessLicense (businessUrl): the licence OCR service. No recogniser exists here: a licence the
     * account put is answered with no companyName, creditCode or legalPerson recognised.
     */
    private Reply ocr(Call call) {
        BackEnd.Account account = backEnd.byToken(call.bearer());
        if (account == null) {
            return refuse(401, "登录已过期,请重新登录");
        }
        if (licenceAt(account, call.param("businessUrl")) == null) {
            return refuse(400, "营业执照识别失败，请重新上传");
        }
        return Reply.json(new JSONObject());
    }
}
