/*
 * Holds the app's shared constants in one interface: server roots, endpoint path fragments, bare
 * identifier tokens, a few keys and three int request codes. Every field is implicitly public,
 * static and final, so any class can read them as UrlConfig.X or inherit them by implementing the
 * interface. Only baseROOT is computed at run time. The rest are compile-time constants that the
 * compiler copies into each class that reads them, so changing one means recompiling its users.
 * Paths come in two shapes, with and without a leading slash, and the base they are joined to
 * decides whether the result has exactly one separator.
 */
package cn.ixsarex.http;

import cn.ixsarex.rights.sdk.rest.RestManager;

public interface UrlConfig {



    /**
     * Computed once, when the interface is initialized, by cutting the last character off the
     * rights base URL. Reading a compile-time constant field does not trigger that initialization.
     * For a value ending in "x/api/", the result ends in "x/api", so a slash-prefixed path such as
     * NEWLOGIN can be appended directly. An empty base URL makes substring(0, -1) throw
     * StringIndexOutOfBoundsException during initialization, which surfaces as
     * ExceptionInInitializerError on first use.
     */
    String baseROOT = RestManager.sharedInstance().rightsBaseUrl().substring(0,RestManager.sharedInstance().rightsBaseUrl().length() -1) ;


    public static final String SHARE="http://share.example/%E8%B6%85%E4%BA%BA2-01.png";


    /**
     * Ends with a slash, so appending a fragment without a leading slash, such as NEW_LOGIN, gives
     * ".../api/login" with a single separator.
     */
    public static final String ROOT= "https://mapi.example/";


    public static final String BINDTHREEACCOUNT = "/customer/addBindThree";

    public static final String ENTERPRISE_UPLOAD="api/identification/enterprise/getUploadInfo";


    /**
     * The trailing slash means a segment appended directly becomes its own path element, as with
     * NEW_THIRDMOBILELOGIN below.
     */
    public static final String NEW_THIRDBIND = "api/third/bind/";
    public static final String NEW_THIRDLOGIN = "api/third/login";
    public static final String NEW_THIRDMOBILELOGIN = "api/third/mobile/callback/";


    /**
     * The NEW_ group is written without a leading slash, matching ROOT's trailing one.
     */
    public static final String NEW_VERIFY_CODE = "api/verifyCode";
    public static final String NEW_SIGNUP = "api/signup";
    public static final String NEW_SEND_MSG = "api/sendMsg";
    public static final String NEW_LOGIN = "api/login";
    public static final String NEW_RECOVER = "api/recover";

    public static final String NEW_CHANGEPASSWORD = "api/mobile/changePassword";
    public static final String NEW_BINDPHONE = "api/bind/phone";
    public static final String NEW_BINDEMAIL = "api/bind/email";

    public static final String NEW_CHANGEBINDPHONE = "api/change/bind/phone";
    public static final String NEW_CHANGEBINDEMAIL = "api/change/bind/email";

    public static final String NEW_IDENYIFICATION_ENTERPRISE = "api/identification/enterprise/apply";
    public static final String NEW_IDENYIFICATION_PERSONAL = "api/identification/personal/apply";
    public static final String NEW_IDENYIFICATION_INFO = "api/identification/info";
    public static final String NEW_IDENYIFICATION_CANCEL = "api/identification/enterprise/cancel";

    /**
     * Carries a leading slash, unlike the api/ entries around it, so it pairs with a base that has
     * no trailing slash, such as baseROOT.
     */
    public static final String ONECELOGIN = "/api/oneKey/login";
    //获取号码
    public static final String ONECELOGINKEY = "api/identification/personal/phoneApply";

    public static final String ONECELOGINKY = "/api/oneKey/secretKey";

    //发送验证码
    public static final String NEW_IDENYIFICATION_SEND_MSG = "api/identification/sendSms";

    public static final String LOGINOUT = "api/logout";

    public static final String RefreshToken = "api/refreshToken";

    public static final String GENERATE_INVITE_PAPER="/customer/generateInvitePaper";

    public static final String PARTNER_ID="YOUR_PARTNER_ID";


    public static final String LOGINKEY="B1c7tLRTAIYu+JHDqfdXkLm6keSwosGQGNkBEkl6Yab/OZQx0O9M/MmGAKimcIZu9O8ZvNP+4AKO1zkfCe99AhuogZodUKjqBOro9N1DTo1ieTFMGIwf1INHkK+0AyZYDvgSuVxPwh5Wme/ZdEh2OVndbpehdy8k6YnP1v/pgr9JsaJOBISRCxwEUVxLxO81IPHXRHLPaWae3cxe5YsYK5N3S+kxMcpCrkFYgOh2q3rtRmLcPxY3Z4eiyYN/3up54oYe49a6if0AlfZUT17G2+AOzcM8KDu8+SBJe5QETzBwuxhxEdvhBw==";
    /**
     * md5加密用的加密密钥
     */
    public static final String MD5STRING = "1234567812345678";

    //日志记录
    public static final String REMARK_RECORD = "/evidence/record";
    //日志备注
    public static final String REMARK = "/evidence/remark";

    //客户信息
    public static final String NEWGETDATA = "/cus/personInfo";

    public static final String NEWGETBANNER = "/GET_BANNER";

    /**
     * Holds a bare token rather than a path.
     */
    public static final String DOCUMENTTYPE = "DocumentType";


    //红包
    public static final String NEWGET_RED_PACKETS = "/customer/redPacket";

    public static final String NEWGET_INVITE_LINK = "/cus/getInviteLink";

    public static final String GET_INVITE_LINK = "GET_INVITE_LINK";


    public static final String PHONETYPE="https://common.example/regular.json";
    public static final String NEWEMAILTYPE="/customer/regularEmail";
    public static final String NEWPHONETYPE="/customer/regularMobile";


    /**
     * Like REGISTER, CITIES, FRIENDS and several others below, this holds a bare uppercase token
     * rather than a path. Where a slash-prefixed counterpart exists, it carries a NEW prefix, for
     * example READMESSAGE and NEWREADMESSAGE.
     */
    public static final String LOGIN = "LOGIN";

    public static final String REGISTER = "REGISTER";

    public static final String REGISTER_CODE = "REGISTER_CODE";

    public static final String REGISTER_VERIFY_CODE = "REGISTER_VERIFY_CODE";


    public static final String APPROVEFACE = "/approve/face";

    public static final String GETBANK = "/approve/bank";

    public static final String GETENTERPRISE = "/approve/enterprise";

    public static final String CANCELENTERPRISE = "/approve/enterprise/cancel";

    public static final String VERIFY_CODE = "/customer/verifyCode";

    //签字隐私
    public static final String GETSIGNPRIVACY = "api/me";
    //更新更变
    public static final String PUDATESIGNPRIVACY = "api/renewSignUserProtocol";


    //官网登录
    public static final String NEWLOGIN = "/customer/login";

    public static final String NEWLOGINBIND = "/customer/addBind";

    public static final String NEWLOGINBINDID = "/customer/addBindById";


    public static final String NEWUNBING ="/cus/updateBind";

    //官網注冊
    public static final String NEWGISTER = "/customer/register";

    //賬號重復
    public static final String NEWREGISTERUserCheck ="/customer/userRegCheck";


    public static final String INFORMATION = "INFORMATION";

    //新修改密碼
    public static final String NEWCHANGERPASSWORD = "/customer/editPass";

    public static final String EXCHANGECODE = "/customer/getConfig";

    public static final String READMESSAGE = "READ_MESSAGE";

    public static final String NEWREADMESSAGE = "/order/readMessage";

    public static final String CITIES = "CITIES";

    public static final String NEWCITIES = "/case/cities";

    public static final String FRIENDS = "FRIENDS";

    public static final String NEWFRIENDS = "/cus/friends";


    public static final String NEWINFORMATION = "/cus/information";

    public static final String CITY_CASE = "CITY_CASE";

    public static final String NEWCITYCASE = "/case/city_case";

    public static final String FORCEUPDATE = "forceUpdate";

    public static final String NEWFORCEUPDATE = "/forceUpdate";

    //获取红包列表

    public static final String GET_RED_PACKETS = "GET_RED_PACKETS";

    public static final String NEWGETPEOPLENUM = "/evidence/apply/count";


    public static final String GET_HASH_ALGORITHM = "/timestamp/get/hashAlgorithm";


    /**
     * The three codes are distinct values, so a handler receiving one can tell which of camera,
     * gallery or dialog it belongs to.
     */
    public static final int CAMERA_REQUEST_CODE = 0;
    public static final int GALLERY_REQUEST_CODE = 1;
    public static final int DIALOG_PORT = 2;

    public static final String GETPHONE = "/approve/phone";


    public static final String HAHSTYPE = "SHA256";

    //忘记密码
    public static final String  FIND_PASSWORD = "FIND_PASSWORD";

    public static final String  FIND_PASSWORD_CODE = "FIND_PASSWORD_CODE";

    public static final String  NEWFINDPASSWORD = "/customer/findPass";
    public static final String  FIND_PASSWORD_VERIFY_CODE = "FIND_PASSWORD_VERIFY_CODE";

    //获取数字证书

    public static final String GETTSAURL = "APPLY";

    /**
     * Path paired with the APPLY token above. NEWVERIFYURL below follows the same token-and-path
     * pairing with VERIFY.
     */
    public static final String NEWGETTSAURL = "/timestamp/apply";

    //验证数字证书
    public static final String VERIFYURL = "VERIFY";


    public static final String NEWVERIFYURL = "/timestamp/verify";

    //数字证书详情
    public static final String ACCOUNT = "ACCOUNT";
    //新数字数字证书详情
    public static final String NEWACCOUNT = "/order/account";



    public static final String NEWGETACCOUNTDATA = "/cus/accountInfo";


    public static final String NEWVERIFY = "api/verify/fileBase64";

    //充值紀錄
    public static final String RECHARGE_RECORD = "/order/rechargeRecord";


    //充值套餐接口
    public static final String RECHARGEMEAL = "/combo/getRechargMeal";


    public static final String NEWCHONGZHITAOCAN = "/combo/getRechargMealByComboType";


    //消費JILU
    public static final String CONSUMPTIONHISTORY = "/order/consumptionHistory";


    /**
     * Holds a bare token rather than a path; the path is NEWCREATE_ORDER_URL. QUERY_ORDER_URL and
     * SUBMIT_ORDER_URL split the same way with NEWQUERY_ORDER_URL and NEWSUBMIT_ORDER_URL.
     */
    public static final String CREATE_ORDER_URL = "CREATE_ORDER";


    public static final String NEWCREATE_ORDER_URL = "/order/createOrder";

    public static final String QUERY_ORDER_URL = "QUERY_ORDER";

    public static final String SUBMIT_ORDER_URL = "SUBMIT_ORDER";

    public static final String SAVEREGISTRATIONID = "SAVE_REGISTRATION_ID";


    //新查询支付状态接口
    public static final String NEWQUERY_ORDER_URL = "/order/checkAlipay";
    //新提交接口
    public static final String NEWSUBMIT_ORDER_URL = "/order/submitOrder";
//检测userToken
    public static final String UserCheck = "UserCheck";
    public static final String NEWUserCheck ="/customer/userCheck";
//    保存registrationId
    public static final String NEWSAVEREGISTRATIONID = "/registration/save_registration_id";


    //获取未读消息记录
    public static final String GETUNREADCOUNT = "GET_UNREAD_COUNT";

    public static final String NEWGETUNREADCOUNT = "/order/getUnreadCount";


    public static final String GETAGREEMENT = "/customer/redRrivacy";

    /**
     * No leading slash, like the api/ group, whereas the neighbouring customer and cus paths start
     * with one.
     */
    public static final String UPDATEREGISTER = "app/regdoctips";

    public static final String PRIVACYURL = "app/privacy";


    public static final String GETSTATUS = "/cus/getStatus";

    public static final String REMOREBIND = "/cus/removeBind";

    /**
     * A page path ending in .html rather than an API route, as LEGALABVICERL is.
     */
    public static final String DUDEICEURL = "/m/guidance.html";

    //法規諮 詢
    public static final String LEGALABVICERL = "/m/legal-advice.html";

    public static final String NEWSENDCODE = "/customer/getVerifyCode";

    public static final String NEWIDENTIFYTYPE = "/customer/identify";

    public static final String HAVERICE = "/open/promote/click";

    public static final String NEWAPPROVEFACE = "/approve/faceVerify";

    //人脸识别获取人脸详细信息
    public static final String GETFACEINFO = "api/identification/face/mobile/apply";

    //人脸回调
    public static final String GETFACECallBACK = "api/identification/face/mobile/callback";

    /**
     * Written without a leading slash, unlike the other customer/ paths, so the base it is joined
     * to must supply the separator.
     */
    public static final String GETINVITERCODE = "customer/getInviterCode";
}
