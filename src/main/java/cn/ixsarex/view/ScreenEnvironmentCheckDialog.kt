/*
 * Shows a modal result dialog for a device-environment check. The constructors copy the check
 * flags and six per-app status strings into fields. onCreate inflates environment_screen_dialog
 * and uses those fields to choose among three layouts: the error panel with the rl_btn buttons,
 * the success panel with every check in green, or the success panel with red warnings. In the
 * all-green case with verification set, each app row is colored by comparing its status with three
 * string resources, and the private color helpers also rewrite the second button pair, so later
 * rows can override earlier ones.
 */
package cn.ixsarex.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.taldavo.tsa.R

/**
 * Holds all of its input in mutable internal fields that onCreate reads while building the views;
 * a field changed after those views are configured does not update them.
 */
class ScreenEnvironmentCheckDialog : Dialog {
    /**
     * Shown in title_text_view; an empty string hides that view instead of showing a blank line.
     */
    internal var title: String =""
    /**
     * Top-level switch in onCreate: false selects the error panel and the rl_btn buttons, true the
     * success panel and the rl_success_btn buttons.
     */
    internal var detectionMonitor: Boolean = false
    /**
     * Read only when detectionMonitor is true: true shows every check in green with its success
     * text, false shows only the flagged checks in red.
     */
    internal var successError: Boolean = false
    /**
     * This flag and the root, developerOptions, vpn and agent flags below mark failed checks; a
     * true value shows that check's warning row and a false value hides it. root is read only when
     * detectionMonitor is true.
     */
    internal var networkEnvironment: Boolean = false
    internal var root: Boolean = false
    internal var developerOptions: Boolean = false
    internal var vpn: Boolean = false
    internal var agent: Boolean = false
    /**
     * Read only in the all-green case: false hides the six app rows and gives the scroll area a
     * height of 900, true evaluates each app status and gives it a height of 1000. The first
     * constructor leaves it false.
     */
    internal var verification: Boolean = false
    /**
     * Per-app status texts. Each is compared with the string resources
     * screen_record_check_network_hint_seven, five and six to pick a green, blue or red row; any
     * other value hides the row. Only the third constructor changes them.
     */
    internal var wechat : String = "未检测"
    internal var qq :String = "未检测"
    internal var weiBo : String = "未检测"
    internal var taoBao : String = "未检测"
    internal var douYin : String = "未检测"
    internal var kuaiShou : String = "未检测"

    /**
     * Optional click receiver, read at click time, so it may be set before or after show(); while
     * it is null, a click only dismisses the dialog.
     */
    private var listener: OnButtonClickListener? = null

    /**
     * Sets the title and the five check flags; verification stays false, so an all-green result
     * hides the app rows.
     */
    constructor(context: Context, title: String, detection_monitor: Boolean,
                success_error: Boolean, network_environment: Boolean,
                root: Boolean, developer_options: Boolean, vpn: Boolean, agent: Boolean) : super(context) {
        this.title = title
        this.agent = agent
        this.detectionMonitor = detection_monitor
        this.successError = success_error
        this.networkEnvironment = network_environment
        this.root = root
        this.developerOptions = developer_options
        this.vpn = vpn
    }

    /**
     * Same as the first constructor plus verification; the six app statuses keep their field
     * defaults.
     */
    constructor(context: Context, title: String, detection_monitor: Boolean,
                success_error: Boolean, network_environment: Boolean,
                root: Boolean, developer_options: Boolean, vpn: Boolean, agent: Boolean,verification: Boolean)
            : super(context) {
        this.title = title
        this.agent = agent
        this.detectionMonitor = detection_monitor
        this.successError = success_error
        this.networkEnvironment = network_environment
        this.root = root
        this.developerOptions = developer_options
        this.vpn = vpn
        this.verification = verification
    }
    /**
     * Full form: also takes the six app statuses as nullable strings, so the per-app rows can be
     * filled in.
     */
    constructor(context: Context, title: String, detection_monitor: Boolean,
                success_error: Boolean, network_environment: Boolean,
                root: Boolean, developer_options: Boolean, vpn: Boolean, agent: Boolean,verification: Boolean,wechat: String?, qq: String?,
                weiBo : String?,taoBao : String?,douYin : String?, kuaiShou : String?)
            : super(context) {
        this.title = title
        this.agent = agent
        this.detectionMonitor = detection_monitor
        this.successError = success_error
        this.networkEnvironment = network_environment
        this.root = root
        this.developerOptions = developer_options
        this.vpn = vpn
        // toString() on a null String? yields the text "null", so a null status is stored as that
        // text and compared like any other value in onCreate.
        this.wechat = wechat.toString()
        this.verification = verification
        this.qq = qq.toString()
        this.weiBo = weiBo.toString()
        this.taoBao = taoBao.toString()
        this.douYin = douYin.toString()
        this.kuaiShou = kuaiShou.toString()
    }
    /**
     * Marks an app row with the red status and unconditionally switches the second button pair to
     * a two-choice state: cancel_button_two shows continue_q on the bg_edittext_normal background,
     * and confirm_button_two shows previewwebevidence_four. The getColorStateList(int, Theme)
     * overload used here needs API 23, which the annotation records.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun createRedTextColor(text :TextView){
        // A fresh theme from newTheme() is passed, so any theme attributes in the color resource
        // resolve against that new, unstyled theme rather than the dialog's own.
        text.setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
        findViewById<Button>(R.id.cancel_button_two).setText(context.resources.getString(R.string.continue_q))
        findViewById<Button>(R.id.cancel_button_two).visibility = View.VISIBLE
        findViewById<Button>(R.id.confirm_button_two).visibility = View.VISIBLE
        findViewById<Button>(R.id.confirm_button_two).setText(context.resources.getString(R.string.previewwebevidence_four))
        findViewById<Button>(R.id.cancel_button_two).setBackgroundResource(R.drawable.bg_edittext_normal)
        findViewById<Button>(R.id.cancel_button_two).setTextColor(context.resources.getColorStateList(R.color.dilaog_newconfirm_toptextbg,context.resources.newTheme()))

    }
    /**
     * Marks an app row with the blue status. If no app status equals
     * screen_record_check_network_hint_six, it leaves only cancel_button_two visible, restyled as
     * the primary action with white begain_quzheng text.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun createBlueTextColor(text :TextView){
        // Takes its color from the R class of the com.mobile.auth package, not from the app's own
        // R.
        text.setTextColor(context.resources.getColorStateList(com.mobile.auth.R.color.colorPrimary,context.resources.newTheme()))
        // Checks all six statuses, not only the row being drawn. Once any app has the red status,
        // this helper changes only the text color, and the red helper's two-button state is left
        // in place.
        if (wechat != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            qq != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            weiBo != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            taoBao != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            douYin != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            kuaiShou != context.resources.getString(R.string.screen_record_check_network_hint_six)){
            findViewById<Button>(R.id.cancel_button_two).setText(context.resources.getString(R.string.begain_quzheng))
            findViewById<Button>(R.id.confirm_button_two).visibility = View.GONE
            findViewById<Button>(R.id.cancel_button_two).visibility = View.VISIBLE
            findViewById<Button>(R.id.cancel_button_two).setBackgroundResource(R.drawable.dialog_newconfirm_btnsurebg)
            findViewById<Button>(R.id.cancel_button_two).setTextColor(context.resources.getColorStateList(R.color.white,context.resources.newTheme()))
        }
    }


    /**
     * Marks an app row with the green status. If no app status equals
     * screen_record_check_network_hint_six, it leaves only confirm_button_two visible with
     * begain_quzheng text. Its button result mirrors the blue helper's, so the last green or blue
     * row processed decides which single button shows. Example: WeChat green, then QQ blue leaves
     * only cancel_button_two; WeChat blue, then QQ green leaves only confirm_button_two.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun createGreenTextColor(text :TextView){
        text.setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
        // Same all-six guard as the blue helper; unlike that helper, it sets no background or text
        // color on the button it shows.
        if (wechat != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            qq != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            weiBo != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            taoBao != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            douYin != context.resources.getString(R.string.screen_record_check_network_hint_six) &&
            kuaiShou != context.resources.getString(R.string.screen_record_check_network_hint_six)){
            findViewById<Button>(R.id.confirm_button_two).visibility = View.VISIBLE
            findViewById<Button>(R.id.confirm_button_two).setText(context.resources.getString(R.string.begain_quzheng))
            findViewById<Button>(R.id.cancel_button_two).visibility = View.GONE
        }
    }

    /**
     * Needs API 23 for the themed getColorStateList calls. Click handlers are attached after all
     * branches, so they apply to whichever button pair ended up visible.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any findViewById call; every view looked up below comes from this
        // layout.
        setContentView(R.layout.environment_screen_dialog)
        findViewById<TextView>(R.id.title_text_view).text = this.title
        // An empty title hides the title view entirely.
        findViewById<TextView>(R.id.title_text_view).visibility =  if(this.title.isNotEmpty()) View.VISIBLE else View.GONE
        // Chooses between the success panel with rl_success_btn (confirm_button_two and
        // cancel_button_two) and, in the else branch, the error panel with rl_btn (confirm_button
        // and cancel_button).
        if (detectionMonitor) {
            // 成功
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_error).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_success).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_success_btn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_btn).visibility = View.GONE
            // All-green path: each of the five check rows gets its success text in green1; the
            // individual check flags are not read here.
            if (successError) {
                findViewById<TextView>(R.id.detection_error_text).visibility = View.GONE
                findViewById<TextView>(R.id.detection_success_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.detection_success_tip).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.environment_detection_dialog_success).visibility = View.GONE
                // These calls overwrite the text and color the layout gives, so the same TextViews
                // serve both the green path and the red warning path.
                findViewById<TextView>(R.id.tv_network_environment).text = context.resources.getString(R.string.network_environment_text)
                findViewById<TextView>(R.id.tv_network_environment).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_root).text = context.resources.getString(R.string.success_root)
                findViewById<TextView>(R.id.tv_root).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_developer_options).text = context.resources.getString(R.string.success_developer_options)
                findViewById<TextView>(R.id.tv_developer_options).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_vpn).text = context.resources.getString(R.string.success_vpn)
                findViewById<TextView>(R.id.tv_vpn).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_agent).text = context.resources.getString(R.string.success_agent)
                findViewById<TextView>(R.id.tv_agent).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                // Without verification, the app rows, hint and divider are hidden, and the single
                // action is cancel_button_two, styled like the blue helper's primary button.
                if (!verification){
                    // The height of 900 is in pixels, as LayoutParams sizes are. The BELOW rule
                    // keeps the scroll view under image_view, because a fresh LayoutParams object
                    // carries no rules from the old one.
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        900
                    )
                    params.addRule(RelativeLayout.BELOW, R.id.image_view)

                    findViewById<ScrollView>(R.id.scroll_view).layoutParams = params

                    findViewById<RelativeLayout>(R.id.rl_Wechat).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_qq).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_weibo).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_taobao).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_douyin).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_kuaishou).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.GONE
                    findViewById<View>(R.id.line).visibility = View.GONE
                    findViewById<Button>(R.id.cancel_button_two).visibility = View.VISIBLE
                    findViewById<Button>(R.id.cancel_button_two).setBackgroundResource(R.drawable.dialog_newconfirm_btnsurebg)
                    findViewById<Button>(R.id.cancel_button_two).setTextColor(context.resources.getColorStateList(R.color.white,context.resources.newTheme()))
                    findViewById<Button>(R.id.cancel_button_two).text = context.resources.getString(R.string.begain_quzheng)
                    findViewById<Button>(R.id.confirm_button_two).visibility = View.GONE
                }else{
                    // Same layout replacement with a height of 1000 pixels, again re-adding the
                    // BELOW rule that the new params would otherwise lack.
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1000
                    )
                    params.addRule(RelativeLayout.BELOW, R.id.image_view)

                    findViewById<ScrollView>(R.id.scroll_view).layoutParams = params

                    // The hint and divider start hidden; any app row with the blue status
                    // (screen_record_check_network_hint_five) turns them back on.
                    findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.GONE
                    findViewById<View>(R.id.line).visibility = View.GONE
                   // Each of the six blocks follows one pattern: seven gives a green row, five a
                   // blue row plus the hint, six a red row, and anything else hides the row. Order
                   // matters because each helper call rewrites the button pair. With no red status
                   // anywhere, the last green or blue app wins; with any red status, the red
                   // helper's two-button state stands. If no app matches any of the three, no
                   // helper runs and the buttons keep their layout state.
                   if (wechat == context.resources.getString(R.string.screen_record_check_network_hint_seven)) {
                       findViewById<RelativeLayout>(R.id.rl_Wechat).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_wechat).text = wechat
                       createGreenTextColor(findViewById(R.id.tv_wechat))
                   }else if(wechat == context.resources.getString(R.string.screen_record_check_network_hint_five)){
                       findViewById<RelativeLayout>(R.id.rl_Wechat).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_wechat).text = wechat
                       createBlueTextColor(findViewById(R.id.tv_wechat))
                       findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.VISIBLE
                       findViewById<View>(R.id.line).visibility = View.VISIBLE
                   }else if(wechat == context.resources.getString(R.string.screen_record_check_network_hint_six)){
                       findViewById<RelativeLayout>(R.id.rl_Wechat).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_wechat).text = wechat
                       createRedTextColor(findViewById(R.id.tv_wechat))
                   }else{
                       findViewById<RelativeLayout>(R.id.rl_Wechat).visibility = View.GONE
                   }

                   // QQ row, same three-way rule; it runs after WeChat, so its helper call can
                   // override the buttons WeChat set.
                   if (qq == context.resources.getString(R.string.screen_record_check_network_hint_seven)) {
                       findViewById<RelativeLayout>(R.id.rl_qq).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_qq).text = qq
                       createGreenTextColor(findViewById(R.id.tv_qq))
                   }else if(qq == context.resources.getString(R.string.screen_record_check_network_hint_five)){
                       findViewById<RelativeLayout>(R.id.rl_qq).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_qq).text = qq
                       createBlueTextColor(findViewById(R.id.tv_qq))
                       findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.VISIBLE
                       findViewById<View>(R.id.line).visibility = View.VISIBLE
                   }else if(qq == context.resources.getString(R.string.screen_record_check_network_hint_six)){
                       findViewById<RelativeLayout>(R.id.rl_qq).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_qq).text = qq
                       createRedTextColor(findViewById(R.id.tv_qq))
                   }else{
                       findViewById<RelativeLayout>(R.id.rl_qq).visibility = View.GONE
                   }

                   // Weibo row, same rule; a blue result also reveals the shared hint and divider,
                   // even if earlier rows left them hidden.
                   if (weiBo == context.resources.getString(R.string.screen_record_check_network_hint_seven)) {
                       findViewById<RelativeLayout>(R.id.rl_weibo).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_weibo).text = weiBo
                       createGreenTextColor(findViewById(R.id.tv_weibo))
                   }else if(weiBo == context.resources.getString(R.string.screen_record_check_network_hint_five)){
                       findViewById<RelativeLayout>(R.id.rl_weibo).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_weibo).text = weiBo
                       createBlueTextColor(findViewById(R.id.tv_weibo))
                       findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.VISIBLE
                       findViewById<View>(R.id.line).visibility = View.VISIBLE
                   }else if(weiBo == context.resources.getString(R.string.screen_record_check_network_hint_six)){
                       findViewById<RelativeLayout>(R.id.rl_weibo).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_weibo).text = weiBo
                       createRedTextColor(findViewById(R.id.tv_weibo))
                   }else{
                       findViewById<RelativeLayout>(R.id.rl_weibo).visibility = View.GONE
                   }

                   // Taobao row, same rule and same chance to override the button state left by
                   // the rows above.
                   if (taoBao == context.resources.getString(R.string.screen_record_check_network_hint_seven)) {
                       findViewById<RelativeLayout>(R.id.rl_taobao).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_taobao).text = taoBao
                       createGreenTextColor(findViewById(R.id.tv_taobao))
                   }else if(taoBao == context.resources.getString(R.string.screen_record_check_network_hint_five)){
                       findViewById<RelativeLayout>(R.id.rl_taobao).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_taobao).text = taoBao
                       createBlueTextColor(findViewById(R.id.tv_taobao))
                       findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.VISIBLE
                       findViewById<View>(R.id.line).visibility = View.VISIBLE
                   }else if(taoBao == context.resources.getString(R.string.screen_record_check_network_hint_six)){
                       findViewById<RelativeLayout>(R.id.rl_taobao).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_taobao).text = taoBao
                       createRedTextColor(findViewById(R.id.tv_taobao))
                   }else{
                       findViewById<RelativeLayout>(R.id.rl_taobao).visibility = View.GONE
                   }

                   // Douyin row, same rule; only Kuaishou runs after it.
                   if (douYin == context.resources.getString(R.string.screen_record_check_network_hint_seven)) {
                       findViewById<RelativeLayout>(R.id.rl_douyin).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_douyin).text = douYin
                       createGreenTextColor(findViewById(R.id.tv_douyin))
                   }else if(douYin == context.resources.getString(R.string.screen_record_check_network_hint_five)){
                       findViewById<RelativeLayout>(R.id.rl_douyin).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_douyin).text = douYin
                       createBlueTextColor(findViewById(R.id.tv_douyin))
                       findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.VISIBLE
                       findViewById<View>(R.id.line).visibility = View.VISIBLE
                   }else if(douYin == context.resources.getString(R.string.screen_record_check_network_hint_six)){
                       findViewById<RelativeLayout>(R.id.rl_douyin).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_douyin).text = douYin
                       createRedTextColor(findViewById(R.id.tv_douyin))
                   }else{
                       findViewById<RelativeLayout>(R.id.rl_douyin).visibility = View.GONE
                   }

                   // Kuaishou is processed last, so when no app has the red status, a green or
                   // blue result here fixes the final button state.
                   if (kuaiShou == context.resources.getString(R.string.screen_record_check_network_hint_seven)) {
                       findViewById<RelativeLayout>(R.id.rl_kuaishou).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_kuaishou).text = kuaiShou
                       createGreenTextColor(findViewById(R.id.tv_kuaishou))
                   }else if(kuaiShou == context.resources.getString(R.string.screen_record_check_network_hint_five)){
                       findViewById<RelativeLayout>(R.id.rl_kuaishou).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_kuaishou).text = kuaiShou
                       createBlueTextColor(findViewById(R.id.tv_kuaishou))
                       findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.VISIBLE
                       findViewById<View>(R.id.line).visibility = View.VISIBLE
                   }else if(kuaiShou == context.resources.getString(R.string.screen_record_check_network_hint_six)){
                       findViewById<RelativeLayout>(R.id.rl_kuaishou).visibility = View.VISIBLE
                       findViewById<TextView>(R.id.tv_kuaishou).text = kuaiShou
                       createRedTextColor(findViewById(R.id.tv_kuaishou))
                   }else{
                       findViewById<RelativeLayout>(R.id.rl_kuaishou).visibility = View.GONE
                   }
                }
            } else {
                // 错误提示
                findViewById<TextView>(R.id.detection_error_text).visibility = View.VISIBLE
                // Warning path within the success panel: only the flagged checks stay visible,
                // each in red with its please_* text, and the sole action is confirm_button_two
                // with cancel_qu_zheng text.
                findViewById<TextView>(R.id.detection_success_tip).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rl_success_btn).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_btn).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_Wechat).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_qq).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_weibo).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_taobao).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_douyin).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_kuaishou).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wechat_hint).visibility = View.GONE
                findViewById<View>(R.id.line).visibility = View.GONE
                findViewById<ImageView>(R.id.environment_detection_dialog_success).visibility = View.GONE
                findViewById<Button>(R.id.confirm_button_two).text = context.resources.getString(R.string.cancel_qu_zheng)
                findViewById<Button>(R.id.cancel_button_two).visibility = View.GONE
                // A false flag hides both the result text and its paired label, here and in the
                // four checks below, so only the failed checks leave rows.
                if (networkEnvironment) {
                    findViewById<TextView>(R.id.tv_network_environment).text = context.resources.getString(R.string.please_network_environment)
                    findViewById<TextView>(R.id.tv_network_environment).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.tv_network_environment).visibility = View.GONE
                    findViewById<TextView>(R.id.tvnetwork_environment).visibility = View.GONE
                }
                if (root) {
                    findViewById<TextView>(R.id.tv_root).text = context.resources.getString(R.string.please_root)
                    findViewById<TextView>(R.id.tv_root).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.tv_root).visibility = View.GONE
                    findViewById<TextView>(R.id.description_text_name).visibility = View.GONE
                }
                if (developerOptions) {
                    findViewById<TextView>(R.id.tv_developer_options).text = context.resources.getString(R.string.please_developer_options)
                    findViewById<TextView>(R.id.tv_developer_options).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.tv_developer_options).visibility = View.GONE
                    findViewById<TextView>(R.id.description_text_address).visibility = View.GONE
                }
                if (vpn) {
                    findViewById<TextView>(R.id.tv_vpn).text = context.resources.getString(R.string.please_vpn)
                    findViewById<TextView>(R.id.tv_vpn).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.tv_vpn).visibility = View.GONE
                    findViewById<TextView>(R.id.description_text_phone).visibility = View.GONE
                }
                if (agent) {
                    findViewById<TextView>(R.id.tv_agent).text = context.resources.getString(R.string.please_agent)
                    findViewById<TextView>(R.id.tv_agent).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.description_text_agent).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_agent).visibility = View.GONE
                }
            }
        } else {
            // 失败
            findViewById<LinearLayout>(R.id.rl_success_btn).visibility = View.GONE
            // Error panel path: it uses rl_btn with confirm_button as the only button. Each of the
            // network, VPN, agent and developer-options flags shows or hides its label and text
            // pair.
            findViewById<RelativeLayout>(R.id.rl_btn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_error).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_success).visibility = View.GONE
            // cancel_button is hidden just below, so in this path only onRightClick can be reached
            // through a button.
            findViewById<Button>(R.id.confirm_button).text = context.resources.getString(R.string.confirm)
            findViewById<Button>(R.id.cancel_button).visibility = View.GONE
            if (networkEnvironment) {
                findViewById<TextView>(R.id.error_network_environment).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_network_environment).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.error_network_environment).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_network_environment).visibility = View.GONE
            }
            if (vpn) {
                findViewById<TextView>(R.id.error_vpn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_vpn).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.error_vpn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_vpn).visibility = View.GONE
            }
            if (agent) {
                findViewById<TextView>(R.id.error_agent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_agent).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.error_agent).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_agent).visibility = View.GONE
            }
            if (developerOptions) {
                findViewById<TextView>(R.id.error_developer_options).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_developer_options).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.error_developer_options).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_developer_options).visibility = View.GONE
            }
        }
        // Both button pairs get handlers even though only one pair is visible. Confirm buttons
        // call onRightClick, cancel buttons call onLeftClick, and every click then dismisses the
        // dialog.
        findViewById<Button>(R.id.confirm_button).setOnClickListener {
            // With no listener set, the click skips the callback and the dialog simply closes.
            if (listener != null) {
                listener?.onRightClick()
            }
            dismiss();
        }
        findViewById<Button>(R.id.cancel_button).setOnClickListener {
            if (listener != null) {
                listener?.onLeftClick();
            }
            dismiss();
        }
        // cancel_button_two is the single primary button in the no-verification case and the
        // blue-status case, so those clicks arrive as onLeftClick, not onRightClick.
        findViewById<Button>(R.id.cancel_button_two).setOnClickListener {
            if (listener != null) {
                listener?.onLeftClick();
            }
            dismiss();
        }
        // confirm_button_two is the single button in the green-status and warning cases, and it
        // reports onRightClick.
        findViewById<Button>(R.id.confirm_button_two).setOnClickListener {
            if (listener != null) {
                listener?.onRightClick()
            }
            dismiss();
        }
    }

    /**
     * 按钮点击事件回调
     */
    interface OnButtonClickListener {
        /**
         * Called for cancel_button and cancel_button_two, before the dialog dismisses itself.
         */
        fun onLeftClick();
        /**
         * Called for confirm_button and confirm_button_two, before the dialog dismisses itself.
         */
        fun onRightClick();
    }

    /**
     * 设置按钮点击事件回调
     */
    fun setOnClickListener(listener: OnButtonClickListener) {
        // Replaces any earlier listener, since only one receiver is held. The button handlers read
        // this field at click time, so calling this after show() still takes effect.
        this.listener = listener;
    }

}
