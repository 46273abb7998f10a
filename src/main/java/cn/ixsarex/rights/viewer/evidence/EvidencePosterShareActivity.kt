/*
 * Lets the user pick sharing settings for one evidence item and submits them to create a share: a
 * validity period, an access code, a view limit and a download limit. Each setting is a group of
 * buttons backed by one isClick flag per option, and the changeButton methods repaint a group and
 * set exactly one of its flags. Typed custom values are checked in onFocusChange when a field
 * loses focus, and a failed or empty entry is cleared or reverts the group to its default. On
 * confirm, surePosterMethod validates the choices, maps the flags onto a CreateCodeBean and calls
 * the view model. setObservers then posts an EventBus event and closes the screen on success, or
 * shows a message.
 */
package cn.ixsarex.rights.viewer.evidence

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.bean.CreateCodeBean
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.view.CustomButton
import cn.ixsarex.view.KeyboardLayout
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK
import de.greenrobot.event.EventBus
import java.util.Calendar
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen for the share settings, using the layout pop_evidence_poster_share. It is its own click
 * listener for every option button and row, and its own focus listener for the three custom edit
 * fields. The intent extras it reads must be set before initViewData runs.
 */
class EvidencePosterShareActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener {
    var ed_custom_down          : EditText? = null
    var ed_custom_look          : EditText? = null
    var tv_custom_down          : TextView? = null
    var tv_custom_time          : TextView? = null
    var rl_custom_time          : RelativeLayout? = null
    var item                    : EvidenceItem? = null
    var surePoster              : Button? = null
    var customButton7           : CustomButton? = null
    var customButton14          : CustomButton? = null
    var customButton_long       : CustomButton? = null
    var customButton_no_code    : CustomButton? = null
    var customButton_random_code: CustomButton? = null
    var customButton_look_10    : CustomButton? = null
    var customButton_look_5     : CustomButton? = null
    var customButton_look_all   : CustomButton? = null
    var customButton_down_no    : CustomButton? = null
    var customButton_down_5     : CustomButton? = null
    var tv_custom_look          : TextView? = null
    var rl_custom_look          : RelativeLayout? = null
    var tv_custom_code          : TextView? = null
    var ed_custom_code          : EditText? = null
    var rl_custom_code          : RelativeLayout? = null
    var rl_custom_down          : RelativeLayout? = null
    var tv_down_times           : TextView? = null
    var close                   : RelativeLayout? = null
    var keyboardLayout          : KeyboardLayout? = null
    /**
     * Validity-period flags. changeButtonBackground keeps exactly one of these four true, and
     * surePosterMethod reads them in this order to choose the access duration.
     */
    var isClick7 = false
    var isClick14 = false
    var isClick_long = false
    var isClick_custom_time = false

    /**
     * Access-code flags, kept exclusive by changeButtonCodeBackground. The custom flag also makes
     * the focus check on ed_custom_code apply.
     */
    var isClick_no_code = false
    var isClick_random_code = false
    var isClick_custom_code = false

    /**
     * Selector keys passed to the four changeButton methods, which compare them with ==. A string
     * that matches none of the branches leaves the views and flags unchanged.
     */
    companion object {
        var SEVENDAY: String = "7DAY"
        var FOURTEENDAY: String = "14DAY"
        var LONGDAY: String = "LONGDAY"
        var CUSTOMDAY: String = "CUSTOMDAY"
        var NOCODE: String = "NOCODE"
        var RANDOMCODE: String = "RANDOMCODE"
        var CUSTOMCODE: String = "CUSTOMCODE"
        var LOOKTIMES5: String = "LOOKTIMES5"
        var LOOKTIMES10: String = "LOOKTIMES10"
        var LOOKTIMESALL: String = "LOOKTIMESALL"
        var LOOKTIMESCUSTOM: String = "LOOKTIMESCUSTOM"
        var NODOWN: String = "NODOWN"
        var DOWN5: String = "DOWN5"
        var DOWNCUSTOM: String = "DOWNCUSTOM"
    }

    /**
     * View-limit flags (5, 10, all, custom) and download flags (none, 5, custom). Each group keeps
     * one true flag through its changeButton method.
     */
    var isClick5 = false
    var isClick10 = false
    var isClick_all = false
    var isClick_custom_times = false
    var isClick_no_down = false
    var isClick_down_5 = false
    var isClick_custom_down = false
    /**
     * Matches exactly six word characters (letters, digits or underscore), so "abc_12" passes and
     * "ab-123" fails.
     */
    var regEX = "^(\\w){6}$"
    /**
     * The download count passed in as the "currentCount" extra. It fills the label in
     * initDownTimes and bounds the custom download entry. It is parsed with toInt in several
     * places, so it must be a numeric string.
     */
    var mCurrentCount: String? = null
    var mLimitCount: String? = null
    var charSequence: CharSequence? = null
    /**
     * Copied from the "type" extra. On a successful create it decides which event name is posted:
     * "evidenceList" or "evidenceDetails". Any other value posts nothing before finish.
     */
    var typeS: String? = null
    /**
     * A single-method callback shape that receives the CreateCodeBean built for a share.
     */
    interface OnSureClickListener {
        fun getCreateCode(createCodeBean: CreateCodeBean?)
    }

    /**
     * Scoped to this activity. setObservers watches its shareCreateEvidenceItemLiveData, and
     * surePosterMethod starts the request through getEvidenceShareCreate.
     */
    private val viewListModel: EvidenceListViewModel by viewModels()

    /**
     * Highlights the chosen duration button, greys the other two and sets the matching flag. The
     * preset branches also reset the custom-date row to grey and its default label, which discards
     * any date picked earlier. The CUSTOMDAY branch only turns the row blue and leaves its text
     * for the picker callback to fill.
     */
    private fun changeButtonBackground(type: String) {
        if (type == SEVENDAY) {
            //7天
            customButton7!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton14!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_long!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_time!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_time!!.setTextColor(Color.parseColor("#333333"))
            tv_custom_time!!.text = resources.getString(R.string.share_time_zi_ding)
            isClick7 = true
            isClick14 = false
            isClick_long = false
            isClick_custom_time = false
        } else if (type == FOURTEENDAY) {
            //14天
            customButton14!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton7!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_long!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_time!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_time!!.setTextColor(Color.parseColor("#333333"))
            tv_custom_time!!.text = resources.getString(R.string.share_time_zi_ding)
            isClick14 = true
            isClick7 = false
            isClick_long = false
            isClick_custom_time = false
        } else if (type == LONGDAY) {
            //长期有效
            customButton_long!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton7!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton14!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_time!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_time!!.setTextColor(Color.parseColor("#333333"))
            tv_custom_time!!.text = resources.getString(R.string.share_time_zi_ding)
            isClick_long = true
            isClick7 = false
            isClick14 = false
            isClick_custom_time = false
        } else if (type == CUSTOMDAY) {
            //自定义
            customButton_long!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton7!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton14!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_time!!.setBackgroundResource(R.drawable.btn_blue_shape_25)
            tv_custom_time!!.setTextColor(Color.parseColor("#4B8AFE"))
            isClick_long = false
            isClick7 = false
            isClick14 = false
            isClick_custom_time = true
        }
    }

    /**
     * For none or random, hides the code edit field and shows the label. For CUSTOMCODE, shows the
     * edit field, empties it and sets a six-character hint, so entering this state always starts
     * with a blank code.
     */
    private fun changeButtonCodeBackground(customcode: String) {
        if (customcode == NOCODE) {
            //无码
            customButton_no_code!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton_random_code!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_code!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_code!!.setTextColor(Color.parseColor("#333333"))
            ed_custom_code!!.visibility = View.GONE
            tv_custom_code!!.visibility = View.VISIBLE
            tv_custom_code!!.text = resources.getString(R.string.viewable_times_ci_zi_ding)
            isClick_no_code = true
            isClick_random_code = false
            isClick_custom_code = false
        } else if (customcode == RANDOMCODE) {
            //随机码
            customButton_random_code!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton_no_code!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_code!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_code!!.setTextColor(Color.parseColor("#333333"))
            ed_custom_code!!.visibility = View.GONE
            tv_custom_code!!.visibility = View.VISIBLE
            tv_custom_code!!.text = resources.getString(R.string.viewable_times_ci_zi_ding)
            isClick_no_code = false
            isClick_random_code = true
            isClick_custom_code = false
        } else if (customcode == CUSTOMCODE) {
            //自定义码
            customButton_random_code!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_no_code!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_code!!.setBackgroundResource(R.drawable.btn_blue_shape_25)
            ed_custom_code!!.setTextColor(Color.parseColor("#4B8AFE"))
            ed_custom_code!!.visibility = View.VISIBLE
            tv_custom_code!!.visibility = View.GONE
            ed_custom_code!!.hint = "6位数字或字母"
            ed_custom_code!!.text.clear()
            isClick_no_code = false
            isClick_random_code = false
            isClick_custom_code = true
        }
    }

    /**
     * Same pattern for the view limit. Only LOOKTIMESCUSTOM reveals and clears ed_custom_look, and
     * its hint gives the range 1-10, while onFocusChange accepts 1 to 100.
     */
    private fun changeButtonLookBackground(looktimescustom: String) {
        if (looktimescustom == LOOKTIMES5) {
            customButton_look_5!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton_look_10!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_look_all!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_look!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_look!!.setTextColor(Color.parseColor("#333333"))
            ed_custom_look!!.visibility = View.GONE
            tv_custom_look!!.visibility = View.VISIBLE
            tv_custom_look!!.text = resources.getString(R.string.viewable_times_ci_zi_ding)
            isClick5 = true
            isClick10 = false
            isClick_all = false
            isClick_custom_times = false

        } else if (looktimescustom == LOOKTIMES10) {
            customButton_look_10!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton_look_5!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_look_all!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_look!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_look!!.setTextColor(Color.parseColor("#333333"))
            ed_custom_look!!.visibility = View.GONE
            tv_custom_look!!.visibility = View.VISIBLE
            tv_custom_look!!.text = resources.getString(R.string.viewable_times_ci_zi_ding)
            isClick10 = true
            isClick5 = false
            isClick_all = false
            isClick_custom_times = false

        } else if (looktimescustom == LOOKTIMESALL) {
            customButton_look_all!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton_look_10!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_look_5!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_look!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_look!!.setTextColor(Color.parseColor("#333333"))
            ed_custom_look!!.visibility = View.GONE
            tv_custom_look!!.visibility = View.VISIBLE
            tv_custom_look!!.text = resources.getString(R.string.viewable_times_ci_zi_ding)
            isClick10 = false
            isClick5 = false
            isClick_all = true
            isClick_custom_times = false
        } else if (looktimescustom == LOOKTIMESCUSTOM) {
            customButton_look_all!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_look_10!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_look_5!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_look!!.setBackgroundResource(R.drawable.btn_blue_shape_25)
            ed_custom_look!!.setTextColor(Color.parseColor("#4B8AFE"))
            tv_custom_look!!.visibility = View.GONE
            ed_custom_look!!.visibility = View.VISIBLE
            ed_custom_look!!.text.clear()
            ed_custom_look!!.hint = "可输入数字1-10"
            isClick10 = false
            isClick5 = false
            isClick_all = false
            isClick_custom_times = true
        }
    }

    /**
     * Download-limit group. The custom branch builds its hint from Tools.compareSubtraction
     * applied to "10" and mCurrentCount. After any branch, the current count also decides which
     * download options stay enabled.
     */
    private fun changeButtonDownBackground(downcustom: String) {
        if (downcustom == DOWN5) {
            customButton_down_5!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton_down_no!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_down!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_down!!.setTextColor(Color.parseColor("#333333"))
            ed_custom_down!!.visibility = View.GONE
            tv_custom_down!!.visibility = View.VISIBLE
            tv_custom_down!!.text = resources.getString(R.string.viewable_times_ci_zi_ding)
            isClick_down_5 = true
            isClick_no_down = false
            isClick_custom_down = false

        } else if (downcustom == NODOWN) {
            customButton_down_no!!.setClick(true, ContextCompat.getColor(this, R.color.blue8))
            customButton_down_5!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_down!!.setBackgroundResource(R.drawable.btn_gray_shape_25)
            tv_custom_down!!.setTextColor(Color.parseColor("#333333"))
            ed_custom_down!!.visibility = View.GONE
            tv_custom_down!!.visibility = View.VISIBLE
            tv_custom_down!!.text = resources.getString(R.string.viewable_times_ci_zi_ding)
            isClick_no_down = true
            isClick_down_5 = false
            isClick_custom_down = false

        } else if (downcustom == DOWNCUSTOM) {
            customButton_down_no!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            customButton_down_5!!.setClick(false, ContextCompat.getColor(this, R.color.grey22))
            rl_custom_down!!.setBackgroundResource(R.drawable.btn_blue_shape_25)
            tv_custom_down!!.setTextColor(Color.parseColor("#4B8AFE"))
            ed_custom_down!!.visibility = View.VISIBLE
            ed_custom_down!!.text.clear()
            val s = Tools.compareSubtraction("10", mCurrentCount)
            // When that result is 1, the hint names only the number 1 rather than the range "1-1".
            // Otherwise it reads "1-" followed by the result, for example "1-4".
            val hint = if (s.toInt() == 1) {
                "可输入数字1"
            } else {
                val sub = Tools.compareSubtraction("10", mCurrentCount)
                "可输入数字1-$sub"
            }
            ed_custom_down!!.hint = hint
            tv_custom_down!!.visibility = View.GONE
            isClick_no_down = false
            isClick_down_5 = false
            isClick_custom_down = true
        }
        // These checks run after every branch, so the limits still hold after the user changes
        // option. A count of 6 disables the five-download button. A count of exactly 10 also
        // disables the custom row and greys its text.
        if (mCurrentCount!!.toInt() > 5) {
            customButton_down_5?.setEnabled(false, ContextCompat.getColor(this, R.color.grey25))
        }
        if (mCurrentCount!!.toInt() == 10) {
            rl_custom_down?.setEnabled(false)
            tv_custom_down?.setTextColor(ContextCompat.getColor(this, R.color.grey24))
        }
    }

    /**
     * Builds the "downloaded N times" label by splicing mCurrentCount into HTML, with the count in
     * blue. It keeps the parsed text in charSequence.
     */
    private fun initDownTimes() {
        val html =
            ("<font color=\"#666666\" size=\"12px\">已下载：</font><font color=\"#4B8AFE\" size=\"12px\">"
                + mCurrentCount
                + "</font><font color=\"#666666\" size=\"12\">次</font>")
        // The Html.fromHtml overload that takes a mode flag exists only from Android N, so older
        // versions use the single-argument form.
        charSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
        tv_down_times!!.text = charSequence
    }

    /**
     * 弹出时间选择器
     */
    private var pvTime: TimePickerView? = null
    /**
     * Builds the date picker once and reuses it. The type array shows year, month and day and
     * hides hour, minute and second. Choosable dates run from today to one year ahead, and the
     * start is preset to today.
     */
    private fun initTimePicker() {
        //系统当前时间
        val selectedDate = Calendar.getInstance()
        // 时间选择范围设置
        val endDate = Calendar.getInstance()
        //最大时间距离系统时间一年以内
        endDate.add(Calendar.YEAR, 1)
        // Selecting a date first switches the group to custom styling and then writes the
        // formatted date into tv_custom_time. This order matters because changeButtonBackground
        // leaves the text alone only in the CUSTOMDAY branch.
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            changeButtonBackground(CUSTOMDAY)//自定义样式
            tv_custom_time!!.text = Tools.getTime(date)
        })
            .setTimeSelectChangeListener { }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(false)
            .addOnCancelClickListener { }
            .setItemVisibleCount(5)
            .setLineSpacingMultiplier(2.0f)
            .setDate(selectedDate)
            .setRangDate(selectedDate, endDate)
            .isAlphaGradient(true)
            .build()
        // The bottom layout, animation and dim amount are applied only when the picker exposes a
        // dialog and that dialog has a window.
        val mDialog: Dialog? = pvTime?.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime?.dialogContainerLayout?.layoutParams = params
            val dialogWindow: Window? = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
    }

    /**
     * Binds the views, reads the intent extras, wires the listeners and applies the defaults: 7
     * days, no code, 10 views and no download. initDownTimes needs mCurrentCount, so the extras
     * are read before it is called.
     */
    private fun initViewData() {
        customButton7 = findViewById(R.id.btn_custom_7)
        customButton14 = findViewById(R.id.btn_custom_14)
        customButton_long = findViewById(R.id.btn_custom_long)
        customButton_no_code = findViewById(R.id.btn_custom_no_code)
        customButton_random_code = findViewById(R.id.btn_custom_code_random)
        customButton_look_10 = findViewById(R.id.btn_custom_10_ci)
        customButton_look_5 = findViewById(R.id.btn_custom_5_ci)
        customButton_look_all = findViewById(R.id.btn_custom_all_ci)
        customButton_down_no = findViewById(R.id.btn_custom_down_no)
        customButton_down_5 = findViewById(R.id.btn_custom_down_ci)
        tv_custom_time = findViewById(R.id.custom_tv_time)
        rl_custom_time = findViewById(R.id.custom_time_rl)
        tv_custom_down = findViewById(R.id.tv_down_custom)
        ed_custom_down = findViewById(R.id.ed_down_custom)
        rl_custom_down = findViewById(R.id.rl_down_custom)
        tv_custom_look = findViewById(R.id.tv_look_custom)
        ed_custom_look = findViewById(R.id.ed_look_custom)
        rl_custom_look = findViewById(R.id.rl_look_custom)
        tv_custom_code = findViewById(R.id.tv_custom_code)
        ed_custom_code = findViewById(R.id.ed_custom_code)
        rl_custom_code = findViewById(R.id.rl_custom_code)
        keyboardLayout = findViewById(R.id.KeyboardLayout)

        close = findViewById(R.id.btn_close)
        tv_down_times = findViewById(R.id.tv_down_times)
        surePoster = findViewById(R.id.btn_create_share)
        // The "evidence" extra is required, because the cast to a non-null EvidenceItem throws if
        // it is missing or of another type.
        item = intent.getSerializableExtra("evidence") as EvidenceItem
        mLimitCount = intent.getStringExtra("limitCount")
        mCurrentCount = intent.getStringExtra("currentCount")
        typeS = intent.getStringExtra("type")
        // The confirm button goes through NoDoubleClickListener. Its onMultiClick submits through
        // surePosterMethod and then records an analytics event, whether or not validation passed.
        surePoster?.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
                override fun onMultiClick(view: View?) {
                    surePosterMethod()
                    ZhugeSDK.getInstance()
                        .track(
                            this@EvidencePosterShareActivity,
                            resources.getString(R.string.zhu_ge_evidence_share_pop_sure)
                        )
                }
            }))


        initDownTimes()
        initTimePicker()

        rl_custom_time?.setOnClickListener(this)
        customButton7?.setOnClickListener(this)
        customButton14?.setOnClickListener(this)
        customButton_long?.setOnClickListener(this)

        customButton_no_code?.setOnClickListener(this)
        customButton_random_code?.setOnClickListener(this)

        customButton_look_10?.setOnClickListener(this)
        customButton_look_5?.setOnClickListener(this)
        customButton_look_all?.setOnClickListener(this)

        customButton_down_no?.setOnClickListener(this)
        customButton_down_5?.setOnClickListener(this)

        rl_custom_down?.setOnClickListener(this)
        rl_custom_look?.setOnClickListener(this)
        rl_custom_code?.setOnClickListener(this)
        close?.setOnClickListener(this)

        ed_custom_look?.onFocusChangeListener = this
        ed_custom_down?.onFocusChangeListener = this
        ed_custom_code?.onFocusChangeListener = this

        //初始化时间默认选中7天有效
        customButton7?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        // The setBackGround calls above set each button's two colours and the value 50. These
        // setClick calls only paint the buttons; the isClick flags stay false until the
        // changeButton calls below.
        customButton7?.setClick(true, ContextCompat.getColor(this, R.color.blue8))
        customButton14?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton14?.setClick(false, ContextCompat.getColor(this, R.color.grey22))
        customButton_long?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_long?.setClick(false, ContextCompat.getColor(this, R.color.grey22))

        //初始化访问码默认选择无密钥码生效
        customButton_no_code?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_no_code?.setClick(true, ContextCompat.getColor(this, R.color.blue8))
        customButton_random_code?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_random_code?.setClick(false, ContextCompat.getColor(this, R.color.grey22))

        //可查看次数默认选择可查看10次ci
        customButton_look_10?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_look_10?.setClick(true, ContextCompat.getColor(this, R.color.blue8))
        customButton_look_5?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_look_5?.setClick(false, ContextCompat.getColor(this, R.color.grey22))
        customButton_look_all?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_look_all?.setClick(false, ContextCompat.getColor(this, R.color.grey22))

        //可下载次数初始化默认为不可下载
        customButton_down_no?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_down_no?.setClick(true, ContextCompat.getColor(this, R.color.blue8))
        customButton_down_5?.setBackGround(
            ContextCompat.getColor(this, R.color.grey22),
            ContextCompat.getColor(this, R.color.blue8), 50, false
        )
        customButton_down_5?.setClick(false, ContextCompat.getColor(this, R.color.grey22))

        // These calls set the default flags. surePosterMethod depends on them, because with no
        // flag true in a group the bean would get no value for that setting.
        changeButtonBackground(SEVENDAY)
        changeButtonCodeBackground(NOCODE)
        changeButtonLookBackground(LOOKTIMES10)
        changeButtonDownBackground(NODOWN)
        // Applies the same download limits as the end of changeButtonDownBackground, for the count
        // passed in.
        if (mCurrentCount!!.toInt() > 5) {
            customButton_down_5?.setEnabled(false, ContextCompat.getColor(this, R.color.grey25))
        }
        if (mCurrentCount!!.toInt() == 10) {
            rl_custom_down?.setEnabled(false)
            tv_custom_down?.setTextColor(ContextCompat.getColor(this, R.color.grey24))
        }

        // When the keyboard listener reports the state value checked here, the three edit fields
        // lose focus. That runs their checks in onFocusChange without the user tapping elsewhere.
        keyboardLayout?.setOnkbdStateListener(object : KeyboardLayout.onKeyboaddsChangeListener {
            override fun onKeyBoardStateChange(state: Byte) {
                if (state == (-2).toByte()) {
                    //关闭状态
                    ed_custom_code?.clearFocus()
                    ed_custom_down?.clearFocus()
                    ed_custom_look?.clearFocus()
                }
            }
        })

    }

    /**
     * Handles the create-share result. response.data is a pair: its second part is parsed as a
     * JSON body, and its first part is forwarded in the event. Status values other than SUCCESS
     * and ERROR are ignored.
     */
    private fun setObservers() {
        viewListModel.shareCreateEvidenceItemLiveData.observe(this) { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    val data = response.data
                    val json = JSON.parseObject(data?.second)
                    val code = json.getString("code")
                    // Only the code "8000" counts as success. The event carries the body's "data"
                    // string, and finish runs whether or not typeS matched either known value.
                    if (code!! == "8000") {
                        if (typeS == "evidenceList") {
                            EventBus.getDefault().post(
                                LoginSuccessdEvent(
                                    "showGreatPopListView",
                                    json.getString("data"),
                                    data?.first
                                )
                            )
                        } else if (typeS == "evidenceDetails") {
                            EventBus.getDefault().post(
                                LoginSuccessdEvent(
                                    "showGreatPopDetailsView",
                                    json.getString("data"),
                                    data?.first
                                )
                            )
                        }
                        finish()


                    } else {
                        // Any other code shows the server's "message" when it is non-empty, and
                        // the generic network text otherwise.
                        if (!TextUtils.isEmpty(json.getString("message"))) {
                            ToastUtil.ShowDialog(this@EvidencePosterShareActivity, json.getString("message"))
                        } else {
                            ToastUtil.ShowDialog(this@EvidencePosterShareActivity, "网络异常,请检查网络后再次重试!")
                        }

                    }
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(this@EvidencePosterShareActivity, "网络异常,请检查网络后再次重试!")
                }
                else -> {

                }
            }
        }
    }

    /**
     * Shows the allowed download range as a toast, records it for analytics and empties the
     * download field. It is used both by the focus check and by submit, so a rejected value never
     * stays in the field.
     */
    private fun showIntToast() {
        val sub = Tools.compareSubtraction("10", mCurrentCount)
        val hint = if (sub.toInt() == 1) {
            "请输入数字1"
        } else {
            val sub = Tools.compareSubtraction("10", mCurrentCount)
            "请输入数字1-$sub"
        }
        ToastUtil.makeLongText(this, hint)
        ZhugeSDK.getInstance()
            .track(
                this@EvidencePosterShareActivity,
                resources.getString(R.string.zhu_ge_evidence_share_pop_down_custom_ci_toast)
            )
        ed_custom_down!!.text.clear()
    }

    /**
     * Clearing focus first makes onFocusChange check each custom field before it is read. That
     * check may clear a field or switch its group back to a preset. After that, each custom choice
     * that is still selected must be non-empty, and the download value must also pass
     * Tools.compareToTwo, before the bean is built and sent.
     */
    private fun surePosterMethod() {
        ed_custom_code?.clearFocus()
        ed_custom_down?.clearFocus()
        ed_custom_look?.clearFocus()
        if (isClick_custom_time) {
            if (TextUtils.isEmpty(tv_custom_time!!.text.toString())) {
                val toastString="请输入自定义到期时间"
                ToastUtil.makeLongText(this@EvidencePosterShareActivity,toastString)
                return
            }
        }
        if (isClick_custom_code) {
            if (TextUtils.isEmpty(ed_custom_code!!.text.toString())) {
                val toastString="请输入自定义访问码"
                ToastUtil.makeLongText(this@EvidencePosterShareActivity,toastString)
                return
            }
        }
        if (isClick_custom_times) {
            if (TextUtils.isEmpty(ed_custom_look!!.text.toString())) {
                val toastString="请输入自定义可查看次数"
                ToastUtil.makeLongText(this@EvidencePosterShareActivity,toastString)
                return
            }
        }
        // When Tools.compareToTwo returns true for the typed value against the bound from
        // Tools.compareSubtraction, the value is rejected through showIntToast and nothing is
        // sent.
        if (isClick_custom_down) {
            if (TextUtils.isEmpty(ed_custom_down!!.text.toString())) {
                //可下载次数
                val toastString="请输入自定义可查看下载次数"
                ToastUtil.makeLongText(this@EvidencePosterShareActivity,toastString)
                return
            } else if (Tools.compareToTwo(
                    ed_custom_down!!.text.toString(),
                    Tools.compareSubtraction("10", mCurrentCount)
                )
            ) {
                showIntToast()
                return
            }
        }

        val createCodeBean = CreateCodeBean()
        createCodeBean.setBid(item!!.id)
        createCodeBean.setFileName(item!!.evidenceFileName)

        // Duration mapping: 7 sends "7", 14 sends "14", long-term sends "-1", and a custom date
        // sends "0" plus an expiry time.
        if (isClick7) {
            createCodeBean.setAccessDuration("7")
        } else if (isClick14) {
            createCodeBean.setAccessDuration("14")
        } else if (isClick_long) {
            createCodeBean.setAccessDuration("-1")
        } else if (isClick_custom_time) {
            createCodeBean.setAccessDuration("0")
            // The label is parsed with the pattern yyyy-MM-dd, so the text from Tools.getTime must
            // follow that format.
            createCodeBean.setExpiredAt(Tools.date2TimeStamp(tv_custom_time!!.text.toString(), "yyyy-MM-dd"))
        }
        // An access status of 0 means no code. Random and custom codes both send 1, and only the
        // custom code also sends the typed code.
        if (isClick_no_code){
            createCodeBean.setAccessStatus(0)
        }else if (isClick_random_code){
            createCodeBean.setAccessStatus(1)
        }else if (isClick_custom_code){
            createCodeBean.setAccessStatus(1)
            createCodeBean.setAccessCode(ed_custom_code!!.text.toString())
        }
        // The view limit sends 10 or 5, -1 for "all", or the typed number.
        if (isClick10){
            createCodeBean.setPreviewCountLimit(10)
        }else if (isClick5){
            createCodeBean.setPreviewCountLimit(5)
        }else if (isClick_all){
            createCodeBean.setPreviewCountLimit(-1)
        }else if (isClick_custom_times){
            // The typed view count is read with toInt, so the text here must be numeric.
            createCodeBean.setPreviewCountLimit(ed_custom_look!!.text.toString().toInt())
        }
        // A share type of 0 means no download. Share type 1 always comes with a download limit: 5
        // or the typed number.
        if (isClick_no_down){
            createCodeBean.setShareType(0)
        }else if (isClick_down_5){
            createCodeBean.setShareType(1)
            createCodeBean.setDownloadCountLimit(5)
        }else if (isClick_custom_down){
            createCodeBean.setShareType(1)
            createCodeBean.setDownloadCountLimit(ed_custom_down!!.text.toString().toInt())
        }
        viewListModel.getEvidenceShareCreate(createCodeBean, item!!)

    }

    /**
     * Routes each tap to its group. The custom-date row only opens the picker, and the date group
     * changes only when a date is chosen. The custom code, view and download rows are guarded by
     * their flags, so a repeat tap does not rerun a branch that would clear the typed text.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.custom_time_rl -> {
                pvTime?.show(v)
            }
            R.id.btn_custom_7 -> if (!isClick7) {
                changeButtonBackground(SEVENDAY)
            }
            R.id.btn_custom_14 -> if (!isClick14) {
                changeButtonBackground(FOURTEENDAY)
            }
            R.id.btn_custom_long -> if (!isClick_long) {
                changeButtonBackground(LONGDAY)
            }
            R.id.btn_custom_no_code -> if (!isClick_no_code) {
                changeButtonCodeBackground(NOCODE)
            }
            // The random-code, five-view, all-views and five-download options have no flag guard,
            // so a repeat tap simply repaints the same state. For five downloads it also logs the
            // analytics event again.
            R.id.btn_custom_code_random -> {
                changeButtonCodeBackground(RANDOMCODE)
            }
            R.id.btn_custom_5_ci -> changeButtonLookBackground(LOOKTIMES5)
            R.id.btn_custom_10_ci -> if (!isClick10) {
                changeButtonLookBackground(LOOKTIMES10)
            }
            R.id.btn_custom_all_ci -> changeButtonLookBackground(LOOKTIMESALL)
            R.id.btn_custom_down_no -> if (!isClick_no_down) {
                changeButtonDownBackground(NODOWN)
            }
            R.id.btn_custom_down_ci -> {
                ZhugeSDK.getInstance()
                    .track(this@EvidencePosterShareActivity, resources.getString(R.string.zhu_ge_evidence_share_pop_down_5))
                changeButtonDownBackground(DOWN5)
            }
            R.id.rl_down_custom -> {
                ZhugeSDK.getInstance()
                    .track(
                        this@EvidencePosterShareActivity,
                        resources.getString(R.string.zhu_ge_evidence_share_pop_down_custom)
                    )
                if (!isClick_custom_down) {
                    changeButtonDownBackground(DOWNCUSTOM)
                }
            }
            R.id.rl_look_custom -> {
                if (!isClick_custom_times) {
                    changeButtonLookBackground(LOOKTIMESCUSTOM)
                }
            }
            R.id.rl_custom_code -> {
                if (!isClick_custom_code) {
                    changeButtonCodeBackground(CUSTOMCODE)
                }
            }
            R.id.btn_close -> {
                ZhugeSDK.getInstance()
                    .track(
                        this@EvidencePosterShareActivity,
                        resources.getString(R.string.zhu_ge_evidence_share_pop_cancel)
                    )
                finish()
            }
            else -> {}
        }
    }


    /**
     * The layout must be set before initViewData looks up its views. The observer is registered
     * after the extras and views are ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_evidence_poster_share)
        initViewData()
        setObservers()
    }

    /**
     * Runs only when a field loses focus and its custom option is still selected. A valid value is
     * kept, an invalid one is cleared, and an empty one reverts the group to its default preset.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val id: Int = v.id
        when (id) {
            R.id.ed_custom_code -> {
                if (!hasFocus && isClick_custom_code) {
                    // The trim removes spaces and control characters. "ab12C" (5 characters) and
                    // "ab-123" (fails regEX) are both cleared with a toast, while "abc_12" is
                    // kept.
                    if (ed_custom_code!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        if (ed_custom_code!!.text.toString().trim { it <= ' ' }.length == 6) {
                            if (!Pattern.matches(regEX, ed_custom_code!!.text.toString().trim { it <= ' ' })) {
                                ToastUtil.makeLongText(this@EvidencePosterShareActivity, resources.getString(R.string.toast_code_hint))
                                ed_custom_code!!.text.clear()
                            }
                        } else {
                            ToastUtil.makeLongText(this@EvidencePosterShareActivity, resources.getString(R.string.toast_code_hint))
                            ed_custom_code!!.text.clear()
                        }
                    } else {
                        changeButtonCodeBackground(NOCODE)
                    }
                }

            }
            R.id.ed_down_custom -> {
                if (!hasFocus && isClick_custom_down) {
                    if (ed_custom_down!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        // The value must lie from 1 up to the bound from Tools.compareSubtraction.
                        // With a bound of 4, "3" is recorded for analytics and "5" goes to
                        // showIntToast, which clears it.
                        if (ed_custom_down!!.text.toString().trim { it <= ' ' }.toInt() > 0
                            && ed_custom_down!!.text.toString().trim { it <= ' ' }.toInt() <= Tools.compareSubtraction("10", mCurrentCount).toInt()
                        ) {
                            try {
                                val jsonOutput = JSONObject()
                                jsonOutput.put("次数", ed_custom_down!!.text.toString())
                                ZhugeSDK.getInstance()
                                    .track(
                                        this@EvidencePosterShareActivity,
                                        resources.getString(R.string.zhu_ge_evidence_share_pop_down_custom_ci),
                                        jsonOutput
                                    )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else {
                            showIntToast()
                        }
                    } else {
                        // An emptied download field falls back to no download, not to the
                        // five-download option.
                        changeButtonDownBackground(NODOWN)
                    }
                }

            }
            R.id.ed_look_custom -> {
                if (!hasFocus && isClick_custom_times) {
                    // Accepted view counts run from 1 to 100. For example, "100" is kept, while
                    // "0" and "150" are cleared with a toast.
                    if (ed_custom_look!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        if (!(ed_custom_look!!.text.toString().trim { it <= ' ' }.toInt() > 0
                                && ed_custom_look!!.text.toString().trim { it <= ' ' }.toInt() < 101)
                        ) {
                            //检查是否输入为正整数并且不大于100
                            ToastUtil.makeLongText(this@EvidencePosterShareActivity, resources.getString(R.string.toast_times_hint))
                            ed_custom_look!!.text.clear()
                        }
                    } else {
                        // An emptied view field falls back to the 10-view preset, which is also
                        // the screen's starting default.
                        changeButtonLookBackground(LOOKTIMES10)
                    }
                }
            }
            else -> {}
        }
    }
}
