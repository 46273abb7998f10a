/*
 * Shared constants for the app, declared as interface fields: storage keys and flag names, Chinese
 * user-facing messages, page paths, file-name prefixes and suffixes, validation regexes, local
 * folder paths and payment result codes. Literal fields are compile-time constants, so the
 * compiler copies them into each caller. The folder-path fields are built by method calls, so they
 * are computed once, when the interface is first initialized, and then stay fixed for the process.
 */
package cn.ixsarex.utils;

import android.os.Environment;

import java.io.File;

/**
 * Every field here is implicitly public static final, so code can read them as Conts.NAME, and a
 * class that implements the interface can use the names without qualification.
 */
public interface Conts {//常量定义

    /**
     * Matches exactly eleven digits whose first digit is 1: "1" followed by ten zeros passes,
     * while ten digits, a leading "+" or any space fails because of the ^ and $ anchors.
     */
    String MOBILEZHENGZE = "^(1)\\d{10}$";
    /**
     * The stored key differs in case from the field name ("isfirstLogin"), so writers and readers
     * must both go through this constant rather than retyping the string.
     */
    String isFirstLogin = "isfirstLogin";
    String isUpload = "isupload";
    String appStatus = "appStatus";
    String isLogin = "isLogin";
    String job = "JOB";
    String source = "source";
    String customerId = "customerId";
    /*官网*/
    String TAS_HTML = "http://www.vendor.example";
    /*隐私协议*/
    String YINSIhtml = "agreement/privacy";

    /*隐私*/
    String PRIVACY = "privacy";
    /*用户使用说明*/
    String USERHTML = "/m/use-android.html";
    /*取消账号*/
    String CANCELLATION = "m/cancel.html";
    /*兑换码*/
    String DUIHUANMA = "/m/exchangeCode.html";
    /*关于取证*/
    String ABOUTZHENGJUHTML = "/m/evidence-android.html";
    /*收费标准*/
    String PayStandard = "/m/paystandard.html";
    /*发票*/
    String INVOICEHTML = "/m/invoice.html";
    /*功能介绍*/
    String FUNCTIONHTML = "/m/function.html";
    /*用户注册与使用协议*/
    String REGSITERHYTML = "agreement/registration";
    /*版本说明*/
    String EDITIONHTML = "/m/edition-android.html";
    /*证书模版*/
    String CERTIFICATEHTML = "/m/certificate.html";//证书模版
    /*案例*/
    String CHINACASE = "/m/cases.html";//案例
    /**
     * The value ends with a trailing space, so a caller comparing or trimming the message will see
     * that extra character.
     */
    String MEMORYEEORSIZE = "当前录制视频大小已经达到上限，请您结束录制并完成固化！否则会造成数据丢失！ ";
    /**
     * 申请时间戳失败错误提示
     */
    String ERROEGETTASRECORDING = "申请时间戳失败、录音文件存储异常";
    /**
     * 获取TSA错误提示
     */
    String GETPDFEWRITERRORMESSAGE = "PDF文件错误";//pdf文件错误
    /**
     * Paired with GETPDFEWRITERRORMESSAGE above; the TSA and PDF errors are kept as separate
     * strings so a caller can report which of the two files failed.
     */
    String GETTSAEWRITERRORMESSAGE = "TSA文件错误";//tsa文件错误
    /**
     * From here down, most uppercase fields hold a string equal to their own name, which keeps
     * each key unique as long as the names differ.
     */
    String Certificates = "Certificates";
    String SHAREURL = "SHAREURL";
    String IDENTITYID = "identityId";
    String USERID = "USERID";
    String ACCESSTOKEN = "access_token";
    String RANDNO = "randNo";
    String THIRDCODE = "thirdCode";
    String UNIQUEID = "uniqueId";
    String VERISONCODE = "version";

    /**
     * 登录界面
     */
    String BKEYNO = "BKEYNO";
    String PHONE = "PHONE";
    String PASSWORD = "PASSWORD";
    String LOGINERROE = "登录失败";
    String ACCOUNTORPASSWORDVERIFACTION = "用户名或密码错误，无法验证";
    String DETECTONECLICKLOGIN = "DETECTONECLICKLOGIN";
    /**
     * 注册界面
     */
    String SENDCODFORMATEERROE = "验证码错误";
    String PERORENTER = "PERORENTER";
    String PHONETYPE = "PHONETYPE";
    String USERNEWNAME = "USERNEWNAME";
    String REGISTERSUCCESSHINT = "注册成功";
    /**
     * 主页面跳转界面标志位
     */
    String BACKHOME = "BACKHOME";
    String BACKACCOUNT = "BACKACCOUNT";
    String BACKRECHGER = "BACKRECHGER";
    String BACKBASE = "BACKBASE";
    String FACEBASE = "FACEBASE";
    String FORNTBASE = "FORNTBASE";
    String BACKPAYFAILE = "BACKPAYFAILE";
    String AUTHRNTICATIONERROR = "取消认证失败!";
    String AUTHRNTICATIONSUCCESS = "取消认证成功!";
    /**
     * 统一错误以及返回值提示
     */
    String DATAGETPOST = "数据加载中";// 数据加载中
    String NETWORKGETPOSY = "网络请求中";// 网络请求中
    String FILEGETPOST = "文件加载中";// 文件加载中
    String POSTMETHOD = "提交中";
    String LOGTAGTRUECONTENT = "返回正确结果";
    String LOGTAGERRORCONTENT = "返回错误结果";
    String ERROR_MEASSGER = "网络异常,请稍后重试!";
    String NO_LIST_DATA = "nolistdata";
    String NETWORKERROEMESSAGE = "当前网络不可用,请联网后重新操作!";
    String SENDCODERROREMESSAGE = "发送验证码失败,请重新发送！";
    String INPUTCORRECTACCOUNT = "请输入正确帐号!";
    String INPUTCORRECTACCOUNTEMAIL = "请输入正确的邮箱!";
    String INPUTTUREPHONE = "请输入正确手机号!";
    String NOPHONEINPUT = "手机号不能为空,请重新输入!";
    String GETTUREEMIALACCOUNT = "请输入正确邮箱帐号!";
    String NOPASSWORDNATE = "密码不能为空,请重新输入！";
    String EMAIL = "EMAIL";
    String ADDRESS = "ADDRESS";
    String SENDCODEOVERTIME = "短信验证码已超时，请重新获取验证码!";
    String SENDCODENULL = "验证码不能为空";
    String SENDCODEMESSAGE = "验证码已发送,请注意查收!";
    String SENDCODEERROR = "验证码错误,请重新输入!";
    String PASSWORDERROR = "密码错误,请重新输入！";
    String CHANGEPASSWORDERROR = "修改密码失败";
    String CHANGEPASSWORDSUCCESS = "修改密码成功";
    String VERIFCATIONHINTERROE = "验证失败";
    String NOREIGSTERHITN = "未注册,请先完成注册!";
    /**
     * A String, not an int, so comparing it with another value needs equals(), not ==.
     */
    String ACCOUNTDETAILSUCCESS = "101";
    String ACCOUNTNODATA = "账号不能为空,请重新输入!";
    String ACCOUNTNOEXITS = "账号不存在,请重新输入！";
    String ACCOUNTREGISTERLOGIN = "账号已注册,请登录!";
    String ACCOUNTFrozen = "该帐号已被冻结,请联系客服！";
    String ACCOUNTTYPE = "ACCOUNTTYPE";
    String REDPACKESTERROE = "红包领取失败";
    String GIVEUPPICTURE = "是否放弃保存此相片？";
    String SAVERECORD = "是否放弃保存此录音？";
    String GIVEUPVIDEO = "是否放弃保存此证据视频?";
    String PRIVACYAGREEMENT = "隐私保护协议";
    String EXITAPPHINT = "您确定要退出权利卫士吗？";
    String EXITHINT = "你确定要退出吗？";
    String NONETWORKHINT = "无网络连接，请检查网络是否正常";
    String GETPICTURESERROE = "图片获取失败";
    String AnalyticTwoDimensionalCode = "解析二维码失败";
    String GPRSHINT = "请打开位置限制,否则将影响您使用。";
    String NOADNWEIBOAPP = "您没有安装新浪客户端!";
    String NOANDQQAPP = "您没有安装QQ客户端!";
    String NOANDWEIXINAPP = "您没有安装微信客户端!";
    /**
     * Only message text: the five-minute threshold it mentions is not checked by anything in this
     * interface.
     */
    String FIVEMINUSTHINT = "剩余可录制时间不足5分钟，请终止录制，并进行固化！超出时间后将导致固化失败！";
    /**
     * The 200M figure is part of the message only; whatever code shows it decides when free space
     * is low.
     */
    String MEMORYERROETWOMHINT = "剩余内存不足200M，请终止录制，并进行固化！空间不足会导致固化失败！";
    String CODESENDEMAIL = "验证码将发送至您的邮箱";
    String CODESENDPHONE = "验证码将发送至您的手机";
    String DEVELOPMENT = "DEVELOPMENT";
    String DELETEEVIDENCETAN = "DELETEEVIDENCETAN";
    String DETELEEVIDENCEHINT = "您确定要删除本地取证文件和对应的\n时间戳证书(tsa文件、pdf文件)吗？";
    /**
     * Describes the rule of 6 to 20 letters or digits, but holds no check itself; any validator
     * must keep the same bounds for the hint to stay accurate.
     */
    String STRINGPASSWORDHINT = "请输入6-20位的字母或数字";
    String STRINGPASSWORDTWOHINT = "两次密码输入不一致";
    String STRINGREGITSERANDSHIYONG = "用户注册与使用协议";
    String QIDONGYEQUANXIANTANKUAN = "QIDONGYEQUANXIANTANKUAN";
    String SENDSTRING = "发送中";
    String REDEVENLPOESISSHOWING = "REDEVENLPOESISSHOWING";//红包弹框是否已经显示
    String PWDDISAPLY = "PWDDISAPLY";//密码是否可见
    String PWDCHANGEONEDISAPLY = "PWDCHANGEONEDISAPLY";//密码是否可见
    String PWDDCHANGETWOISAPLY = "PWDDCHANGETWOISAPLY";//密码是否可见
    String REGISTERPWDDISAPLY = "REGISTERPWDDISAPLY";//密码是否可见
    String ISAUTHENEVIDENCE = "ISAUTHENEVIDENCE";//证据是否认证
    String ISGOUREMPASSWORD = "ISGOUREMPASSWORD";
    String FISETVIDEO = "FISETVIDEO";
    String FISETRADIO = "FISETRADIO";
    String FISETPICTURE = "FISETPICTURE";
    String SCRRERNRECORDTYPE = "SCRRERNRECORDTYPE";
    String FISRSTPHONETYPE = "FISRSTPHONETYPE";
    String ISFACEACTIVITY = "ISFACEACTIVITY";
    String FACEHINT = "目前您的手机机型不支持人脸识别、请换其它认证方式认证";
    String ENTERPRISEAUTHENSUCCESS = "资料提交成功，请使用对公账户打款完成验证";
    String EVDENCE = "EVDENCE";
    String FRISTJUDICIALPRECEDENT = "FRISTJUDICIALPRECEDENT";
    String USERCENTERFIRSTLOGIN = "USERCENTERFIRSTLOGIN";
    String ISCHANGETRANSER = "ISCHANGETRANSER";
    String GETTSAFILESHOW = "GETTSAFILESHOW";
    String LNG = "lng";//经纬度的保存
    String LAT = "lat";
    String ISPREFECTINFORMATION = "ISPREFECTINFORMATION";
    String ISTRUETOPERFCTINFTIONMAIN = "ISTRUETOPERFCTINFTIONMAIN";
    String FIRSTSHOWEVIDENCEREMINDER = "FIRSTSHOWEVIDENCEREMINDER";
    String LOACTIONERROR = "LOACTIONERROR";
    /**
     * The value is ".wav", so any file name built with this suffix ends in .wav whatever the field
     * is called.
     */
    String MP3_SUFFIX = ".wav";
    String TSA_SUFFIX = ".tsa";
    String PDF_SUFFIX = ".pdf";
    String AUDIO_SUFFIX = ".3gpp";
    String PHOTO_SUFFIX = ".jpg";
    String VIDEO_SUFFIX = ".mp4";
    /**
     * The *_PREFIX values start file names, and the *_FILTER values are separate keys for choosing
     * a list filter, so a filter string never equals a file-name prefix.
     */
    String PHOTO_PREFIX = "TSA_IMG";
    String AUDIO_PREFIX = "TSA_RECORD";
    String WEB_PREFIX = "TSA_WEB";//网页证据
    String WEB_FILTER = "WEB_FILTER";
    String SCREEN_PREFIX = "TSA_SCREEN";
    String SCREEN_FILTER = "SCREEN_FILTER";
    String ALL_FILTER = "ALL_FILTER";//筛选全部
    String VIDEO_PREFIX = "TSA_VIDEO";
    String VIDEO_FILTER = "VIDEO_FILTER";
    String AUDIO_FILTER = "AUDIO_FILTER";
    String PHOTO_FILTER = "PHOTO_FILTER";
    String PDF_FILTER = "PDF_FILTER";
    String filter_SUFFIX = "filter_SUFFIX";
    String ISTRUEOLDUSER = "ISTRUEOLDUSER";
    String ISRADIOHASHNUM = "ISRADIOHASHNUM";
    String ISEVIDENCEMANGERN = "ISEVIDENCEMANGERN";
    String ISUPDTAEVERSIONDAILOG = "ISUPDTAEVERSIONDAILOG";
    String Accountarchiving = "您是否将手机上的当前证据归档到该帐号下？";
    /**
     * 保存证据相关
     */
    String BUFFERLENGTH = "BUFFERLENGTH";
    String MEMORYERROE = "手机内存空间不足，请释放内存空间后继续使用";
    String ISSHOWNOVICEGUIDE = "ISSHOWNOVICEGUIDE";
    String FRISTEEVIDENCE = "FRISTEEVIDENCE";
    /**
     * The 15-second limit appears only in the text; the timer that enforces it lives in whichever
     * code shows this message.
     */
    String QUZHENGTISHIYU = "此证据有15s考虑时间是否固化，15s后没有点击固化视为自动放弃，然后删除此文件。请慎重做出选择！";
    String VIDEORECORDINGEXCEPTION = "VIDEORECORDINGEXCEPTION";
    String VIDEORECORDINGEXCEPTIONBATH = "VIDEORECORDINGEXCEPTIONBATH";
    String ISEXITLOGIN = "ISEXITLOGIN";
    String INPUTCHANISE = "请输入汉字";
    String ISTRUERECHARGEBACKACCOUNT = "ISTRUERECHARGEBACKACCOUNT";
    String ISTRUEACCOUNTREDEVENLOES = "ISTRUEACCOUNTREDEVENLOES";
    String ISTUREREMOVEREDEVENLPOES = "ISTUREREMOVEREDEVENLPOES";
    String TOGETPICTURESERROR = "获取采集照片失败，请重新采集或换一种认证方式";
    String CHANGEFENBIANLIV = "CHANGEFENBIANLIV";
    String OBTAIN = "/m/obtain.html";
    String ISTRUEREDEVRNLOS = "ISTRUEREDEVRNLOS";
    String USESHUOMING = "使用说明";
    String REDPROKSE = "红包领取中";
    String REPATREDPACKESTERROE = "已经领取过红包";
    String NOTIMEGETTTA = "当前无可用次数，请充值后再取证";
    String BINDTHREEACCOUNTING = "绑定中";
    String EVIDENCECHANGEHINT = "请选择证据文件";
    String NOEVIDENCEHINT = "这是时间戳文件，请选择证据原件";
    String CANSELBINGDTHREE = "取消绑定";
    String GETTASHINT = "正在获取时间戳，请稍候";
    String GETTSATIMESTAMPHINT = "正在获取时间戳验证信息，请稍候";
    String GETTSAERROR = "网络异常,请检查网络后再次重试!";
    String GETTSAERRORMEAGE = "GETTSAERRORMEAGE";
    String GETTSAERRORMEAGESTRING = "GETTSAERRORMEAGESTRING";
    String FORNTCAMERAHINT = "前摄像头不支持闪光灯设置";
    String RADIOHASHNUM = "RADIOHASHNUM";
    String EVIDENCEFILENODATE = "证据文件不存在";
    String GETTSAPDFERRORMESSAGE = "PDF文件异常,请联系管理员";
    String GETTSAERRORMESSAGE = "TSA文件异常,请联系管理员";
    String SARTINTENHOME = "SARTINTENHOME";
    String SARTINTENMY = "SARTINTENMY";
    String SARTINTENEVIDENCE = "SARTINTENEVIDENCE";
    String UNDINGQQ = "确定要解除账号和QQ的关联吗";
    String UNDINGWEIBO = "确定要解除账号和微博的关联吗";
    String UNDINGWEIXIN = "确定要解除账号和微信的关联吗";
    String SHOWNOVICEGUIDE = "SHOWNOVICEGUIDE";
    String NOCHECKWEIBO = "未检测到微博，无法完成跳转!";
    String CHOSETSAEVIDENCE = "请选择时间戳证书(.tsa)";
    String TSANODATE = "时间戳证书不存在";
    String NETTORERRORGETTAS = "网络异常，申请时间戳失败";
    String ERRORTSASTRING = "该文件是时间戳证书(.tsa)，无法打开查看，与证据文件绑定可验证证据有效性!";
    String ERRORTPDFSTRING = "该文件是不是时间戳证书，无法打开查看，与证据文件绑定可验证证据有效性!";
    String NOPDFFILEOPEN = "无法调用本地软件打开PDF文档";
    String NOPermissions = "获取权限失败!";
    String TOAUTHENAUTHEN = "为了保障您的合法权益,请在取证之前进行实名认证。";
    String STRINGGPRSHINT = "当前GPS地理位置信号弱，未获取到地址，是否要继续进行固化？";
    String REMAININGTIMES = "REMAININGTIMES";
    String EVIDENTIME = "EVIDENTIME";
    String WAPDAILOGISSHOW = "WAPDAILOGISSHOW";
    String SHOWEVIDENCEREMINDER = "ShowEvidenceReminder";
    String ShowEvidenceReminderPop = "ShowEvidenceReminderPop";
    String ShowAgreementReminderPop = "ShowAgreementReminderPop";
    /**
     * 取证选项
     */
    String Selectionevidence = "1";
    String SelectioTsanevidence = "2";
    String SelectioShowNevidence = "3";
    /**
     * 充值相关
     */
    String Selectionrechargetype = "请选择充值类型和次数";
    String RECHANGEHINT1 = "最少购买一次";
    /**
     * The text caps input at 999; the code that checks the count must use that same limit for the
     * hint to be correct.
     */
    String RECHANGEHINT99 = "最多支持输入999次";
    String RECHARGERECORD = "RechargeRecord";

    String REAL_NAME = "REAL_NAME"; // 用户实名
    String USER_NAME = "USER_NAME"; // 用户昵称
    String ACCOUNT_BALANCE = "ACCOUNT_BALANCE";

    String ONECELOGINKETY = "ONECELOGINKETY";
    String Evidence_ID = "Evidence_ID";
    String EVIDENCENUM = "EVIDENCENUM";

    /*三方参数*/
    String PHONEBINDERROR = "手机号已存在";
    String THREELOGIN = "THREELOGIN";
    String BIAOJI = "954210";
    String EMAILBINDERROR = "邮箱已存在";//绑定邮箱
    String CHANGEBIND = "解绑失败";
    String BINDERROR = "绑定失败";
    String CODEBINDERROR = "验证码错误";//绑定错误
    String BINDPHONEHINT = "该手机号已被绑定";//该手机号已被绑定
    String BINGPHONETEXT = "温馨提示：手机号码（邮箱）初次绑定后即完成账户注册";
    String BINDEMAILHINT = "该邮箱已被绑定";
    String BINDPHONE = "BINDPHONE";//绑定手机号的标志位
    String BINDEMAIL = "BINDEMAIL";//绑定邮箱的标志位
    String NOBINDPHONEOREMAIL = "为保证您的账户安全，请先绑定手机号或邮箱后再修改！";
    String ONEPOPLEELEMENTS = "认证中";
    String CertificationAudit = "认证审核中";
    String SERACHBACKLIST = "SERACHBACKLIST";
    String NOSERACHEVIDECE = "没有查出当前备注的证据!";
    String NOSERACHEVIDECENULL = "搜索内容不能为空!";
    String XIEYITISHIKUANG = "请阅读并勾选协议";
    String GOUXUANGREEMENT = "GOUXUANGREEMENT";
    String AGREENTYINSIXIEYI = "AGREENTYINSIXIEYI";
    String EMIALTYPE = "EMIALTYPE";
    String EMAILZHENGZE = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";

    /**
     * 本地文件夹目录
     */
    String TSA_ROOT_PATH = Tools.getLocalPath() + "tsa" + File.separator;
    /**
     * The three subfolders for video, audio and pictures have Chinese names and no trailing
     * separator, so a caller adding a file name must put the separator in itself.
     */
    String TSA_ROOT_video_PATH = Tools.getLocalPath() + "tsa" + File.separator + "录像";
    String TSA_ROOT_radio_PATH = Tools.getLocalPath() + "tsa" + File.separator + "录音";
    String TSA_ROOT_picture_PATH = Tools.getLocalPath() + "tsa" + File.separator + "图片";
    /**
     * Like TSA_ROOT_PATH but without the trailing separator, so it can take the separator-led
     * suffixes below directly.
     */
    String TSA_ROOT_New_personal_PATH = Tools.getLocalPath() + "tsa";

    /*证据文件夹后缀*/
    String LOCAL_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
    /**
     * Each suffix begins with File.separator so it can be appended to a path that has no trailing
     * one. For example, TSA_ROOT_New_personal_PATH + TSA_PERSONAL_VIDEO_Suffix gives P +
     * "tsa/video".
     */
    String TSA_PERSONAL_VIDEO_Suffix = File.separator + "video";
    String TSA_PERSONAL_RADIO_Suffix = File.separator + "radio";
    String TSA_PERSONAL_PICTURE_Suffix = File.separator + "picture";
    String TSA_PERSONAL_WAP_Suffix = File.separator + "wap";
    String TSA_PERSONAL_WEB_SUFFIX = File.separator + "web";
    String TSA_PERSONAL_SCREEN_SUFFIX = File.separator + "screen";

    /**
     * 微信 支付
     */

    String WX_APIKEY ="YOUR_WX_APP_ID";
    /**
     * A compile-time int constant, so callers get the value 10 copied into them at compile time;
     * changing it means recompiling every class that uses it.
     */
    int PAGESIZE = 10;

    String typical_sys_content = "file:///android_asset/typical_sys.html";
    String control_explain_content = "file:///android_asset/control_explain.html";
    String tsa_introduce_content = "file:///android_asset/tsa_introduce.html";

    /**
     * A flag key, like the Controlrequestonetsa field two lines below; Invoicecontenthtml between
     * them is a relative page path with no leading slash.
     */
    String Unmandatoryupdates = "Unmandatoryupdates";             /* 非强制更新 */
    String Invoicecontenthtml = "m/invoiceSpec.html";
    String Controlrequestonetsa = "Controlrequestonetsa";         /* 控制台来源之一取证  */

    /**
     * The values are 1001 to 1003, not the 1 to 3 in the trailing comments. Being distinct
     * compile-time ints, they can serve as case labels in a switch on a payment result.
     */
    int Pay_Success = 1001;          /*  1 支付成功 */
    int Pay_Error = 1002;            /* 2 支付失败 */
    int Pay_No_Wx = 1003;            /*  3  微信未安装*/
}
