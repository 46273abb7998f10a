/*
 * Collects a contact name, phone number and SMS code for an enterprise identification request,
 * alongside name, uscc, legal and businessUrl strings received as intent extras. Text watchers set
 * three flags, and checkChange turns them into the confirm button's clickable state and colour.
 * Sending a code validates the phone, opens a slider-verification screen, and only in
 * onActivityResult asks the view model to send the SMS; LiveData observers then start the
 * countdown or unlock the button. Confirming validates the phone again and posts the form as JSON
 * with OkGo.
 */
package cn.ixsarex.rights.viewer.authentication

import cn.ixsarex.rights.sdk.rest.RestManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.activity.NewEnterpriseauthenticationActiivty
import cn.ixsarex.activity.SliderVerificationWebView
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.utils.TsaMaiManagerUtil

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

import java.util.HashMap
import java.util.regex.Pattern

class OcrEnterpriseContactActivity : BaseActivity(), NoDoubleClick {
    companion object {
        /**
         * Extra keys are the simple class name plus a suffix, e.g.
         * "OcrEnterpriseContactActivity.NAME_TYPE"; startActivity writes and onCreate reads these
         * same constants, so both sides stay in step.
         */
        private val CLASS_NAME = OcrEnterpriseContactActivity::class.java!!.getSimpleName()
        private val NAME_TYPE = "$CLASS_NAME.NAME_TYPE"
        private val USCC_TYPE = CLASS_NAME + ".USCC_TYPE"
        private val LEGAL_TYPE = CLASS_NAME + ".LEGAL_TYPE"
        private val BUSINESSURL_TYPE = CLASS_NAME + ".BUSINESSURL_TYPE"
        /**
         * Static so Java callers can invoke it without the companion; it is the only shown place
         * that fills all four extras.
         */
        @JvmStatic
        fun startActivity(context: Context, name: String, uscc: String, legal: String, businessUrl: String) {
            val intent = Intent(context, OcrEnterpriseContactActivity::class.java)
            intent.putExtra(NAME_TYPE, name)
            intent.putExtra(USCC_TYPE, uscc)
            intent.putExtra(LEGAL_TYPE, legal)
            intent.putExtra(BUSINESSURL_TYPE, businessUrl)
            context.startActivity(intent)
        }
    }

    /**
     * Wraps this activity as NoDoubleClick, so clicks on both buttons arrive in onMultiClick;
     * created in onCreate.
     */
    internal var doubleClickListener: NoDoubleClickListener? = null
    var nameEnter = ""
    var usccEnter = ""
    var legalEnter = ""
    var businessUrlEnter = ""
    /**
     * Each of the three flags is written only by its own watcher and read by checkChange.
     */
    var isContactCode = false
    var isContactName = false
    var isContactPhone = false
    lateinit var clearUrl: ByteArray

    /**
     * Added in onCreate before the field-specific watchers, so on an edit it runs first with the
     * old flag values; the specific watcher then updates its flag and calls checkChange again,
     * leaving the button state matched to the new text.
     */
    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            checkChange()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
    /**
     * Re-reads the field instead of using s; any non-empty text, even a single space, sets the
     * flag.
     */
    private val nameWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val contact_name_text = findViewById(R.id.contact_name_text) as EditText
            isContactName = contact_name_text.text.toString().isNotEmpty()
            checkChange()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val contact_phone_text = findViewById(R.id.contact_phone_text) as EditText
            isContactPhone = contact_phone_text.text.toString().isNotEmpty()
            checkChange()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
    private val codeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val verification_code_text = findViewById(R.id.verification_code_text) as EditText
            // A code of "12345" leaves the flag false, while "123456" or anything longer sets it
            // true; no upper length is checked here.
            isContactCode = verification_code_text.text.toString().length >= 6
            checkChange()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    //倒计时
    private val countDownTimer: CountDownTimer by lazy {
        // Runs 60 seconds in 1-second ticks; it is created lazily on first access, which is either
        // start from the code observer or cancel in onDestroy.
        object : CountDownTimer(60000, 1000) {
            /**
             * Restores the resend label and makes the button clickable again once the minute is
             * up.
             */
            override fun onFinish() {
                (findViewById(R.id.send_verification_code) as TextView).setText("重新获取")
                (findViewById(R.id.send_verification_code) as TextView).setClickable(true)
                countDownTimer.cancel()
            }

            /**
             * Long division floors the seconds, e.g. 59999 ms left shows "(59s)" before the resend
             * text; clickable is forced off on every tick.
             */
            override fun onTick(millisUntilFinished: Long) {
                (findViewById(R.id.send_verification_code) as TextView).setClickable(false)
                (findViewById(R.id.send_verification_code) as TextView).setText("(" + millisUntilFinished / 1000 + "s)重新获取")
            }

        }
    }
    /**
     * Enables confirm only when all three flags hold, e.g. name and phone filled but a
     * five-character code keeps it unclickable with the blue3 background.
     */
    private fun checkChange() {
        if (isContactCode && isContactName && isContactPhone) {
            (findViewById(R.id.activity_sure) as Button).setClickable(true)
            (findViewById(R.id.activity_sure) as Button).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        } else {
            (findViewById(R.id.activity_sure) as Button).setClickable(false)
            (findViewById(R.id.activity_sure) as Button).setBackgroundColor(resources.getColor(R.color.blue3))
        }
    }

    /**
     * Holds the slider result, sent with the phone in viewModel.sendCode.
     */
    internal var nvc: String = "";

    /**
     * Request code used to launch SliderVerificationWebView and to recognise its result below.
     */
    val REQUEST_SLIDERVERIFICATION = 1100;
    val viewModel: ocrEnterpriseContactViewModel by viewModels()
    /**
     * Only RESULT_OK from the slider screen leads to an SMS request; a cancelled slider sends
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SLIDERVERIFICATION -> {
                    // data!! throws if the result carries no Intent; a missing extra becomes the
                    // text "null" through the string template.
                    nvc = "${data!!.getStringExtra("slider_verification")}"
                    // The send button is locked while the request is in flight. It is unlocked
                    // again when offline, when the code request fails or returns false, or when
                    // codeMessageLiveData reports SUCCESS.
                    if (NetWorkUtil.isNetworkConnected(this@OcrEnterpriseContactActivity)) {
                        (findViewById(R.id.send_verification_code) as TextView).setClickable(false)
                        // The phone is read again at this point, so it reflects the field's text
                        // when the slider returns, not when the button was tapped.
                        viewModel.sendCode(Tools.Deletespace((findViewById(R.id.contact_phone_text) as EditText).text.toString()), nvc)
                    } else {
                        (findViewById(R.id.send_verification_code) as TextView).setClickable(true)
                        ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "当前网络不可用,请联网后重新操作!")
                    }
                }
            }
        }

        // Called for every result so other request codes still reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_contacts)
        setTitleLeftimg(R.mipmap.back)
        setTitlename(resources.getString(R.string.contact_information))
        (findViewById(R.id.view_line) as View).setVisibility(View.GONE)
        (findViewById(R.id.rl_email) as RelativeLayout).setVisibility(View.GONE)
        // getStringExtra is nullable and toString turns a missing extra into the text "null";
        // these four values go unchanged into submitData.
        nameEnter = intent.getStringExtra(NAME_TYPE).toString()
        usccEnter = intent.getStringExtra(USCC_TYPE).toString()
        legalEnter = intent.getStringExtra(LEGAL_TYPE).toString()
        businessUrlEnter = intent.getStringExtra(BUSINESSURL_TYPE).toString()
        // One listener instance handles both the send-code and confirm buttons.
        doubleClickListener = NoDoubleClickListener(this)
        (findViewById(R.id.send_verification_code) as TextView).setOnClickListener(doubleClickListener);
        (findViewById(R.id.activity_sure) as Button).setOnClickListener(doubleClickListener);
        (findViewById(R.id.contact_name_text) as EditText).addTextChangedListener(watcher)
        (findViewById(R.id.contact_phone_text) as EditText).addTextChangedListener(watcher)
        (findViewById(R.id.verification_code_text) as EditText).addTextChangedListener(watcher)
        (findViewById(R.id.contact_name_text) as EditText).addTextChangedListener(nameWatcher)
        (findViewById(R.id.contact_phone_text) as EditText).addTextChangedListener(phoneWatcher)
        (findViewById(R.id.verification_code_text) as EditText).addTextChangedListener(codeWatcher)
        // Observers are bound to this activity's lifecycle, so they stop receiving updates after
        // it is destroyed.
        setObservers()
    }

    /**
     * Cancelling stops onTick and onFinish from touching views after the activity is gone.
     */
    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }

    /**
     * Dispatches by view id; ids other than the two buttons are ignored.
     */
    override fun onMultiClick(v: View?) {
        when (v?.id) {
            R.id.send_verification_code -> {
                // An empty phone re-enables the send button and shows an error instead of opening
                // the slider.
                if (!TextUtils.isEmpty((findViewById(R.id.contact_phone_text) as EditText).text.toString())) {
                    // After Tools.Deletespace the phone must have at least 11 characters and fully
                    // match the pattern from TsaUtils.getPhoneExpression, since Pattern.matches
                    // requires a whole-string match.
                    if (Tools.Deletespace((findViewById(R.id.contact_phone_text) as EditText).text.toString()).length >= 11
                            && Pattern.matches(TsaUtils.getPhoneExpression(this@OcrEnterpriseContactActivity), Tools.Deletespace((findViewById(R.id.contact_phone_text) as EditText).text.toString()))) {
                        val intent = Intent(this@OcrEnterpriseContactActivity, SliderVerificationWebView::class.java)
                        intent.putExtra("type", resources.getString(R.string.send_message_type))
                        // The SMS request continues in onActivityResult once the slider returns.
                        startActivityForResult(intent, REQUEST_SLIDERVERIFICATION)
                    } else {
                        ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "请输入正确手机号!");
                    }
                } else {
                    (findViewById(R.id.send_verification_code) as TextView).setClickable(true)
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "手机号不能为空,请重新输入!");
                }
            }
            // Only the phone is checked here; name and code completeness are enforced through the
            // clickable state set by checkChange.
            R.id.activity_sure -> {
                if (Tools.Deletespace((findViewById(R.id.contact_phone_text) as EditText).text.toString()).length >= 11
                        && Pattern.matches(TsaUtils.getPhoneExpression(this@OcrEnterpriseContactActivity), Tools.Deletespace((findViewById(R.id.contact_phone_text) as EditText).text.toString()))) {
                    // The wait dialog is dismissed in submitData's callbacks or by the ocr
                    // observers.
                    showWaitDialog(this@OcrEnterpriseContactActivity, "网络请求中");
                    submitData()
                    // Logged right after the request is queued, before its outcome is known.
                    TsaMaiManagerUtil.MaiLog(TsaMaiManagerUtil.SeasonEnum.ENTERPRISECERTIFICATIONSUBMISSION.num)

                } else {
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "请输入正确手机号!");
                }
            }
        }
    }

    /**
     * Connects the view model's four LiveData streams to UI reactions; call it once, after the
     * views exist.
     */
    fun setObservers() {
        viewModel.codeLiveData.observe(this, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    // data is cast to Boolean; true starts the countdown, which keeps the button
                    // locked, while false unlocks it at once.
                    if (it.data as Boolean) {
                        countDownTimer.start()
                        ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "验证码已发送,请注意查收!")
                    } else {
                        (findViewById(R.id.send_verification_code) as TextView).setClickable(true)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    (findViewById(R.id.send_verification_code) as TextView).setClickable(true)
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "网络异常,请检查网络后再次重试!")
                }
            }
        })

        // On success the message text from the view model is shown as-is.
        viewModel.codeMessageLiveData.observe(this, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    (findViewById(R.id.send_verification_code) as TextView).setClickable(true)
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, it.data);
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "网络异常,请检查网络后再次重试!")
                }
            }
        })


        // The dialog is closed before checking status; a true result opens the authentication
        // screen with type=true, as an HTTP 200 does in submitData.
        viewModel.ocrLiveData.observe(this, Observer {
            dismissWaitDialog()
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    if (it.data as Boolean) {
                        var intent = Intent(this@OcrEnterpriseContactActivity, NewEnterpriseauthenticationActiivty::class.java)
                        intent.putExtra("type", true)
                        startActivity(intent)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "网络异常,请检查网络后再次重试!")
                }
            }
        })


        // A SUCCESS status here carries a message string that is shown to the user.
        viewModel.ocrErrorLiveData.observe(this, Observer {
            dismissWaitDialog()
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, it.data)
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(this@OcrEnterpriseContactActivity, "网络异常,请检查网络后再次重试!")
                }
            }
        })
    }


    /**
     * Builds the request body from the current field texts plus the four intent values.
     */
    private fun submitData() {
        val map = HashMap<String, String>()
        map.put("contactsName", (findViewById(R.id.contact_name_text) as EditText).text.toString())
        // The phone is sent with spaces removed, the same form used during validation.
        map.put("contactsPhone", Tools.Deletespace((findViewById(R.id.contact_phone_text) as EditText).text.toString()))
        map.put("code", (findViewById(R.id.verification_code_text) as EditText).text.toString())
        map.put("businessUrl", businessUrlEnter)
        map.put("name", nameEnter)
        map.put("uscc", usccEnter)
        map.put("legal", legalEnter)
        // Sent unchanged on every request.
        map.put("sourceType", "954210")
        // Tagged with this activity so OkGo can cancel it by tag; the bearer token comes from
        // SPUtils under "access_token".
        OkGo.post<String>(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/ordinaryApply") // 请求方式和请求url
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                .upJson(Gson().toJson(map))
                .execute(object : StringCallback() {
                    //请求数据成功
                    override fun onSuccess(response: Response<String>) {
                        // Runs on every completed response, so the dialog closes whatever the
                        // status code.
                        dismissWaitDialog()
                        var json = response.body() + response.code()
                        // Only exactly 200 counts as success; any other code is handled as a
                        // server-side rejection.
                        if (response.code() == 200) {
                            var intent = Intent(this@OcrEnterpriseContactActivity, NewEnterpriseauthenticationActiivty::class.java)
                            intent.putExtra("type", true)
                            startActivity(intent)
                        } else {
                            // The body is parsed with fastjson, and a non-empty "message" field is
                            // shown; otherwise a generic error is shown and an analytics event is
                            // tracked.
                            var jsonObject = JSON.parseObject(response.body())
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowLoopDialog(this@OcrEnterpriseContactActivity, jsonObject.getString("message"));
                            } else {
                                ToastUtil.ShowLoopDialog(this@OcrEnterpriseContactActivity, "网络异常,请稍后重试!");
                                ZhugeSDK.getInstance().track(this@OcrEnterpriseContactActivity, resources.getString(R.string.zhu_ge_network_error))
                            }
                        }
                    }

                    // Handles transport failures: closes the dialog, shows a generic error and
                    // tracks the same analytics event as the empty-message case.
                    override fun onError(response: Response<String>) {
                        super.onError(response)
                        dismissWaitDialog()
                        ToastUtil.ShowLoopDialog(this@OcrEnterpriseContactActivity, "网络异常,请稍后重试!");
                        ZhugeSDK.getInstance().track(this@OcrEnterpriseContactActivity, resources.getString(R.string.zhu_ge_network_error))
                    }
                })
    }
}
