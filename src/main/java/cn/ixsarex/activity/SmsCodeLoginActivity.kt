/*
 * Runs a login screen where the user types a phone number or email and a six-character code, and a
 * valid code enables the login button. Edits to the code field, or focus leaving it, send the code
 * to api/verifyCode, and the reply sets iscodetrue, which checkchange turns into the button's
 * state. Sending a code and logging in both start with SliderVerificationWebView; its result token
 * comes back through onActivityResult, and nvctype decides which action that token goes to. Login
 * takes two requests: api/login returns an access_token, then LoginSmsMethod posts
 * /customer/login, saves the user's fields through SPUtils, opens Main2Activity and finishes this
 * screen.
 */
package cn.ixsarex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import cn.ixsarex.http.UrlConfig
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.utils.UmengManager
import cn.ixsarex.rights.viewer.main.Main2Activity
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools

import com.alibaba.fastjson.JSON
import com.githang.statusbar.StatusBarCompat
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.activity_sms_code_login.*

import java.util.HashMap
import java.util.TreeMap

class SmsCodeLoginActivity : BaseActivity(), View.OnFocusChangeListener, NoDoubleClick {

    /**
     * Attached to both the phone field and the code field; each edit only reapplies the button
     * state from the current iscodetrue, so typing alone never marks a code as valid.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            checkchange()
        }

    }
    /**
     * Set true only by CheckCodeTrueMethod after the server accepts the code; every failure path
     * sets it back to false.
     */
    var iscodetrue = false  //验证码是否正确
    /**
     * Assigned only after a code is sent with result "200", so onDestroy checks isInitialized
     * before using it.
     */
    lateinit var timeCount: TimeCount
    /**
     * Becomes "PHONE" when Tools.getTypeusername returns "1" and "EMAIL" when it returns "0"; any
     * other result keeps the previous value, which starts empty; LoginSmsMethod sends it as
     * loginType.
     */
    var sendType = ""
    lateinit var doubleClickListener: NoDoubleClickListener
    /**
     * Flipped by taps on rl_gou; while it is false the login button shows a dialog instead of
     * logging in.
     */
    var isgou = false
    /**
     * Passed to startActivityForResult for the slider screen, and onActivityResult acts only when
     * both this code and RESULT_OK match.
     */
    val REQUEST_SLIDERVERIFICATION = 1100
    /**
     * Filled only on the send-code path in onActivityResult; while it is non-empty the login
     * button reuses it and skips the slider.
     */
    var nvcString = ""

    /**
     * Added to the code field after watcher, so it runs after the button state has been refreshed.
     * Every edit that leaves 6 or more trimmed characters starts a new Verificationcode call:
     * typing a seventh character sends the code again.
     */
    private val codewatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (NetWorkUtil.isNetworkConnected(this@SmsCodeLoginActivity)) {
                if (activity_sms_code_login_code.text.toString().trim().length >= 6) {
                    Verificationcode()
                } else {
                    // An error appears only if a verified code is shortened; typing the first one
                    // to five characters stays silent.
                    if (iscodetrue) {
                        if (activity_sms_code_login_code.text.toString().trim().length < 6) {
                            CheckCodeFalseMethod("验证码错误")
                        }
                    }
                }
            } else {
                // Offline, every edit to the code field shows this dialog again.
                ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"当前网络不可用,请联网后重新操作!")
            }
        }
    }

    /**
     * 验证码错误
     *  @param meg                  错误信息
     */
    private fun CheckCodeFalseMethod(meg: String) {
        // Clears the flag before checkchange, so the login button is disabled and drawn with the
        // inactive background.
        ToastUtil.makeShortText(this, meg)
        iscodetrue = false
        checkchange()
    }

    /**
     * 验证码验证成功
     */
    private fun CheckCodeTrueMethod() {
        // The flag has to be set before checkchange, because checkchange reads it to enable the
        // button.
        iscodetrue = true
        checkchange()
    }

    /**
     * 登陆接口
     */
    private fun LoginSmsMethod() {
        // Called only from loginMethod after access_token has been stored; the wait dialog opened
        // before api/login stays up until one of these callbacks dismisses it.
        val map = TreeMap<String, Any>()
        map.put("loginCode", Tools.Deletespace(activity_sms_code_login__phone.text.toString()))
        map.put("loginType", sendType)
        RequestPostUrl(this, UrlConfig.baseROOT, map, "/customer/login", object : BaseActivity.CallBack {
            override fun onError(str: String) {
                dismissWaitDialog()
                ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"网络异常,请稍后重试!")
            }

            override fun onSuccess(response: String) {
                val jsonObject = JSON.parseObject(response)
                // Only code "0001" counts as success; the "model" field is parsed as a second JSON
                // object holding the user's data.
                if (jsonObject.getString("code") == "0001") {
                    val jsonM = JSON.parseObject(jsonObject.getString("model"))
                    SPUtils.put(this@SmsCodeLoginActivity, "USER_NAME", Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim()))
                    SPUtils.put(this@SmsCodeLoginActivity, "customerId", jsonM.getString("userId"))
                    SPUtils.put(this@SmsCodeLoginActivity, "BKEYNO", jsonM.getString("bkeyNo"))
                    // A missing or empty field is stored as "", because TextUtils.isEmpty returns
                    // true for both null and "".
                    SPUtils.put(this@SmsCodeLoginActivity, "randNo", if (!TextUtils.isEmpty(jsonM.getString("randNo"))) jsonM.getString("randNo") else "")
                    SPUtils.put(this@SmsCodeLoginActivity, "USERNEWNAME", if (!TextUtils.isEmpty(jsonM.getString("userName"))) jsonM.getString("userName") else "")
                    SPUtils.put(this@SmsCodeLoginActivity, "identityId", if (!TextUtils.isEmpty(jsonM.getString("identityId"))) jsonM.getString("identityId") else "")

                    // The flag is written only when redPackets is present, so a missing value
                    // keeps whatever was stored before. "0" gives false, and any other value, such
                    // as "3", gives true.
                    if (!TextUtils.isEmpty(jsonM.getString("redPackets"))) {
                        SPUtils.put(this@SmsCodeLoginActivity, "ISTUREREMOVEREDEVENLPOES", jsonM.getString("redPackets") != "0")
                    }
                    SPUtils.put(this@SmsCodeLoginActivity, "REAL_NAME", if (!TextUtils.isEmpty(jsonM.getString("realName"))) jsonM.getString("realName") else "")
                    SPUtils.put(this@SmsCodeLoginActivity, "isLogin", true)
                    SPUtils.put(this@SmsCodeLoginActivity, "ISEXITLOGIN", true)
                    // True only when appStatus is present and not "0"; a missing appStatus is
                    // stored as "0" and gives false.
                    var ISAUTHENEVIDENCE = false
                    if (!TextUtils.isEmpty(jsonM.getString("appStatus"))) {
                        SPUtils.put(this@SmsCodeLoginActivity, "appStatus", jsonM.getString("appStatus"))
                        ISAUTHENEVIDENCE = jsonM.getString("appStatus") != "0"
                    } else {
                        SPUtils.put(this@SmsCodeLoginActivity, "appStatus", "0")
                    }
                    SPUtils.put(this@SmsCodeLoginActivity, "ISAUTHENEVIDENCE", ISAUTHENEVIDENCE)
                    dismissWaitDialog()
                    SPUtils.put(this@SmsCodeLoginActivity, "Unmandatoryupdates", "2")
                    // The analytics event below runs after finish() and reads customerId back from
                    // SPUtils, which is the userId written a few lines above.
                    Main2Activity.startNewActivity(this@SmsCodeLoginActivity)
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
                    UmengManager.setAlias()
                    this@SmsCodeLoginActivity.finish()
                    val map = HashMap<String,String>()
                    val customerId = SPUtils.get(this@SmsCodeLoginActivity,"customerId","") as String
                    map["customerId"] = customerId
                    MobclickAgent.onEvent(MyApplication.getContext(),"mine_login",map)
                } else {
                    dismissWaitDialog()
                    // Code "0004" gets its own dialog, any other non-empty code shows the server's
                    // message, and an empty or missing code falls back to the fixed text.
                    if (!TextUtils.isEmpty(jsonObject.getString("code"))) {
                        if (jsonObject.getString("code") == "0004") {
                            ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"该帐号已被冻结,请联系客服！")
                        } else {
                            ToastUtil.ShowDialog(this@SmsCodeLoginActivity, jsonObject.getString("message"))
                        }
                    } else {
                        ToastUtil.ShowDialog(this@SmsCodeLoginActivity, "密码错误,请重新输入！")
                    }
                }
            }
        })
    }

    /**
     * 获取短信验证码
     */
    private fun SendCode(nvc: String) {
        // Called from onActivityResult with the slider token; the code button was made unclickable
        // there before this request.
        if ((Tools.getTypeusername(Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim())) == "1")) {
            sendType = "PHONE"
        } else if ((Tools.getTypeusername(Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim())) == "0")) {
            sendType = "EMAIL"
        }
        // The code button becomes clickable again on network error or when the result is not
        // "200"; on success the countdown keeps it disabled.
        RequestGetSendCodeUrl(this, Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim()), sendType, nvc, object : BaseActivity.CallBack {
            override fun onError(string: String) {
                dismissWaitDialog()
                activity_sms_code_login_btn_code.setClickable(true)
                ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"网络异常,请稍后重试!")
            }

            override fun onSuccess(response: String) {
                dismissWaitDialog()
                val jsonObject = JSON.parseObject(response)
                if (jsonObject.getString("code") == "200") {
                    // 60000 ms with a 1000 ms interval counts down for 60 seconds, updating the
                    // button about once a second.
                    timeCount = TimeCount(60000, 1000)// 构造CountDownTimer对象
                    timeCount.start()
                    ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"验证码已发送,请注意查收!")
                } else {
                    activity_sms_code_login_btn_code.setClickable(true)
                    if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                        ToastUtil.ShowDialog(this@SmsCodeLoginActivity, jsonObject.getString("message"))
                    } else {
                        ToastUtil.ShowDialog(this@SmsCodeLoginActivity, "发送验证码失败,请重新发送！")
                    }

                }
            }
        })
    }

    /**
     * 检验验证码是否正确
     */
    private fun Verificationcode() {
        // sendType is worked out again from the current field, so a later LoginSmsMethod uses the
        // type of the number that was actually verified.
        if ((Tools.getTypeusername(Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim())) == "1")) {
            sendType = "PHONE"
        } else if ((Tools.getTypeusername(Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim())) == "0")) {
            sendType = "EMAIL"
        }
        // Success depends only on the HTTP status being 200, and the body is not read in that
        // case. Any other status reads "message" from the body, falling back to the send_msg_hit
        // string.
        OkGo.post<String>(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode")
                .tag(this)
                .params("loginName", Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim()))
                .params("code", Tools.Deletespace(activity_sms_code_login_code.text.toString().trim()))
                .execute(object : StringCallback() {
                    // A network failure also clears the flag and disables login, so an unreachable
                    // server never leaves a stale accepted code.
                    override fun onError(response: com.lzy.okgo.model.Response<String>) {
                        super.onError(response)
                        iscodetrue = false
                        checkchange()
                        ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"网络异常,请稍后重试!")
                    }

                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                        Log.e("返回正确结果", "api/verifyCode"+response.body()+response.code())
                        if (response.code() == 200) {// 验证成功
                            CheckCodeTrueMethod()
                        } else {
                            val jsonObject = JSON.parseObject(response.body())
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                CheckCodeFalseMethod(jsonObject.getString("message"))
                            } else {
                                CheckCodeFalseMethod(resources.getString(R.string.send_msg_hit))
                            }

                        }

                    }
                })
    }

    /**
     * nvctype, set just before the slider was launched, chooses the action. The send path saves
     * the token in nvcString for reuse; the login path does not. data is treated as non-null
     * whenever RESULT_OK arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_SLIDERVERIFICATION) {
            val nvcString2 = data!!.getStringExtra("slider_verification")
            if (nvctype == resources.getString(R.string.send_message_type)) {
                showWaitDialog(this, "发送中")
                activity_sms_code_login_btn_code.setClickable(false)
                nvcString = nvcString2
                SendCode(nvcString2)
            } else if (nvctype == resources.getString(R.string.login_type)) {
                showWaitDialog(this, "登录中")
                loginMethod(nvcString2)
            }
        }
    }

    /**
     * Holds the send_message_type or login_type string, written in onMultiClick right before each
     * slider launch.
     */
    var nvctype = ""

    /**
     * 改变登陆按钮状态
     */
    private fun checkchange() {
        // Apart from initView, this is the only place that changes the login button, and it always
        // sets clickability and background together.
        if (iscodetrue) {
            activity_sms_code_login_btn.setClickable(true)
            activity_sms_code_login_btn.setBackgroundResource(R.drawable.btn_blue_pressed_shape)
        } else {
            activity_sms_code_login_btn.setClickable(false)
            activity_sms_code_login_btn.setBackgroundResource(R.drawable.btn_blue1_shape)
        }
    }

    /**
     * 登录
     */
    private fun loginMethod(nvc: String) {
        // The SMS code is sent in the password parameter with loginType "SMS", the slider token as
        // nvc, and the device id from Tools.getIMEI as a header. A non-empty access_token counts
        // as success: it is stored, and LoginSmsMethod is called to finish the login.
        OkGo.post<String>(RestManager.sharedInstance().newCenterBaseUrl() + "api/login")
                .tag(this)
                .params("loginName", Tools.Deletespace(activity_sms_code_login__phone.text.toString().trim()))
                .params("password", Tools.Deletespace(activity_sms_code_login_code.text.toString().trim()))
                .params("loginType", "SMS")
                .params("nvc", nvc)
                .params("clientId","YOUR_CLIENT_ID")
                .headers("mobile-device-id", Tools.getIMEI(this))
                .execute(object : StringCallback() {
                    override fun onError(response: com.lzy.okgo.model.Response<String>) {
                        super.onError(response)
                        dismissWaitDialog()
                        ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"网络异常,请稍后重试!")
                    }

                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                        Log.e("返回正确结果", "api/login" + response.code())
                        val jsonObject = JSON.parseObject(response.body())
                        if (!TextUtils.isEmpty(jsonObject.getString("access_token"))) {
                            SPUtils.put(this@SmsCodeLoginActivity, "access_token", jsonObject.getString("access_token"))
                            LoginSmsMethod()
                        } else {
                            // Without an access_token the wait dialog is closed here, and the
                            // server's message is shown if there is one.
                            dismissWaitDialog()
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowDialog(this@SmsCodeLoginActivity, jsonObject.getString("message"))
                            } else {
                                ToastUtil.ShowDialog(this@SmsCodeLoginActivity,"登录失败")
                            }

                        }

                    }
                })
    }

    /**
     * setContentView has to come before initView, because the synthetic view properties need the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_code_login)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary), true)
        setTitleLeftimg(R.mipmap.back)
        setTitlename(resources.getString(R.string.sms_title))
        initView()
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from updating views after the activity is
        // destroyed.
        if (this::timeCount.isInitialized) {
            timeCount.cancel()
        }
        super.onDestroy()
    }

    /**
     * 页面初始化
     */
    fun initView() {
        // One NoDoubleClickListener handles all four clickable views and sends their clicks to
        // onMultiClick.
        doubleClickListener = NoDoubleClickListener(this)
        activity_sms_code_login_btn_code.setOnClickListener(doubleClickListener)
        activity_sms_code_login_btn.setOnClickListener(doubleClickListener)
        tv_html.setOnClickListener(doubleClickListener)
        tv_yinsihtml.setOnClickListener(doubleClickListener)
        // Login stays disabled until a code has been verified.
        activity_sms_code_login_btn.setClickable(false)
        activity_sms_code_login_code.onFocusChangeListener = this
        activity_sms_code_login__phone.addTextChangedListener(watcher)
        // Both watchers are on the code field: the first refreshes the button state and the second
        // checks the code.
        activity_sms_code_login_code.addTextChangedListener(watcher)
        activity_sms_code_login_code.addTextChangedListener(codewatcher)
        // The box starts unchecked, which matches isgou's initial false.
        imge_gou.setBackgroundResource(R.mipmap.register_gray)
        rl_gou.setOnClickListener(View.OnClickListener {
            if (isgou) {
                imge_gou.setBackgroundResource(R.mipmap.register_gray)
                isgou = false
            } else {
                imge_gou.setBackgroundResource(R.mipmap.register_blue)
                isgou = true
            }
        })
    }

    /**
     * An inner class so it can reach the activity's views. In onTick, 45500 ms left becomes 45 by
     * integer division and shows as "(45s)" before the label.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Makes the code button clickable again with the resend label and its ready background.
         */
        override fun onFinish() {// 计时完毕时触发
            activity_sms_code_login_btn_code.setText("重新获取")
            activity_sms_code_login_btn_code.setClickable(true)
            activity_sms_code_login_btn_code.setBackgroundResource(R.drawable.btn_blue3_shape)
            timeCount.cancel()
        }

        override fun onTick(millisUntilFinished: Long) {// 计时过程显示
            // Kept unclickable on every tick, so a click can't start a second send while the
            // countdown runs.
            activity_sms_code_login_btn_code.setClickable(false)
            activity_sms_code_login_btn_code.setText("(" + millisUntilFinished / 1000 + "s)" + "重新获取")
            activity_sms_code_login_btn_code.setBackgroundResource(R.drawable.btn_blue_normal_shape)
        }
    }

    /**
     * Only the code field has this listener. On losing focus: empty or shorter than 6 shows an
     * error, and 6 or more sends it for verification when online, even if it was already accepted.
     * On gaining focus the button state is refreshed.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.activity_sms_code_login_code -> if (!hasFocus) {
                if (TextUtils.isEmpty(activity_sms_code_login_code.text.toString().trim())) {
                        CheckCodeFalseMethod("验证码不能为空");
                } else {
                    if (activity_sms_code_login_code.text.toString().trim().length >= 6) {
                        if (NetWorkUtil.isNetworkConnected(this)) {
                            Verificationcode()
                        } else {
                            ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!")
                        }
                    } else {
                        CheckCodeFalseMethod("验证码错误")
                    }
                }
            } else {
                checkchange()
            }
        }
    }

    /**
     * Reached through doubleClickListener, which handles all four registered views.
     */
    override fun onMultiClick(v: View?) {
        when (v?.id) {
            // Only checks that the phone field is empty, not its format; the input type is decided
            // later through Tools.getTypeusername.
            R.id.activity_sms_code_login_btn_code -> if (TextUtils.isEmpty(activity_sms_code_login__phone.text.toString())) {
                activity_sms_code_login_btn_code.setClickable(true)
                ToastUtil.ShowDialog(this,"手机号不能为空,请重新输入!")
            } else {
                if (NetWorkUtil.isNetworkConnected(this)) {
                    nvctype = resources.getString(R.string.send_message_type)
                    val i = Intent(this, SliderVerificationWebView::class.java)
                    i.putExtra("type", resources.getString(R.string.send_message_type))
                    startActivityForResult(i, REQUEST_SLIDERVERIFICATION)
                } else {
                    activity_sms_code_login_btn_code.setClickable(true)
                    ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!")
                }
            }
            // The agreement has to be checked first. Then a token saved from an earlier code send
            // is reused; without one, the slider is launched and nvctype is set to login_type, so
            // onActivityResult sends the token to loginMethod.
            R.id.activity_sms_code_login_btn -> if (!isgou) {
                ToastUtil.ShowDialog(this,"请阅读并勾选协议")
            } else {
                if (NetWorkUtil.isNetworkConnected(this)) {
                    if (!TextUtils.isEmpty(nvcString)) {
                        showWaitDialog(this, "登录中")
                        loginMethod(nvcString)
                    } else {
                        nvctype = resources.getString(R.string.login_type)
                        var i = Intent(this, SliderVerificationWebView::class.java)
                        i.putExtra("type", resources.getString(R.string.send_message_type))
                        startActivityForResult(i, REQUEST_SLIDERVERIFICATION)
                    }

                } else {
                    ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!")
                }
            }
            // Both agreement links open MyWebViewActivity with a title and a page under
            // newCenterBaseUrl, and only when online.
            R.id.tv_html -> if (NetWorkUtil.isNetworkConnected(this)) {
                val intent = Intent(this, MyWebViewActivity::class.java)
                intent.putExtra("name", "用户注册与使用协议")
                intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/registration")
                startActivity(intent)
            } else {
                ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!")
            }
            R.id.tv_yinsihtml -> if (NetWorkUtil.isNetworkConnected(this)) {
                val intent = Intent(this, MyWebViewActivity::class.java)
                intent.putExtra("name", "隐私保护协议")
                intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy")
                startActivity(intent)
            } else {
                ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!")
            }
        }
    }
    companion object {
        private val CLASS_NAME = SmsCodeLoginActivity::class.java.simpleName

        /**
         * 启动登录界面
         */
        @JvmStatic
        fun startActivity(context: Context) {
            // Starts this screen from any Context, with no extras.
            context.startActivity(Intent(context, SmsCodeLoginActivity::class.java))
        }
    }
}
