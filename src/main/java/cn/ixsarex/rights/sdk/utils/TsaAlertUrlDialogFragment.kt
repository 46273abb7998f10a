/*
 * Shows a frameless consent dialog, seven ninths of the screen wide, whose fixed text holds two
 * tappable agreement titles and whose up to two buttons are labelled from the fragment arguments.
 * Callers build the Bundle with makeArgs, wrap it with newInstance, set callbacks and show it.
 * onViewCreated labels the buttons, then initBlueTextSpan builds the linked text, then the click
 * handlers are attached. Each title link checks connectivity and either opens MyWebViewActivity
 * with a page name and a URL built from RestManager's base URL, or shows an offline notice. The
 * callbacks are plain fields, not kept in the arguments.
 */
package cn.ixsarex.rights.sdk.utils

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.ScreenUtil
import cn.ixsarex.utils.ToastUtil
import com.taldavo.tsa.R

class TsaAlertUrlDialogFragment : DialogFragment() {

    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    /**
     * Uses requireView, so it may only run once the view exists; onViewCreated calls it after the
     * buttons are set up.
     */
    private fun initBlueTextSpan() {
        val spanableInfo =
            SpannableStringBuilder("为了更好地保障您的合法权益，请您阅读并同意《用户注册与使用协议》《隐私保护协议》")
        // Link for the registration agreement; its URL is the base URL with
        // "agreement/registration" appended directly, with no separator added.
        val fa = object : ClickableSpan() {
            override fun onClick(view: View) {
                //跳转到用户注册与使用协议界面
                val mNetWorkState = NetWorkUtil.isNetworkConnected(context)
                // Any result other than true takes the offline branch, including null if the call
                // can return it.
                if (mNetWorkState == true) {
                    val intent = Intent(context, MyWebViewActivity::class.java)
                    intent.putExtra("name", "用户注册与使用协议")
                    var url =
                        RestManager.sharedInstance().newCenterBaseUrl() + "agreement/registration"
                    intent.putExtra("url", url)
                    startActivity(intent)
                } else {
                    ToastUtil.ShowDialog(context, "当前网络不可用,请联网后重新操作!")
                }
            }

            // Only the underline is switched off; the text colour comes from the
            // ForegroundColorSpan added below.
            override fun updateDrawState(ds: TextPaint) {
                //去除超链接的下划线
                ds.isUnderlineText = false
            }
        }
        // Link for the privacy agreement; it follows the same offline check and intent extras as
        // the first link, with path "agreement/privacy".
        val sp = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //跳转到隐私保护协议界面
                val mNetWorkState = NetWorkUtil.isNetworkConnected(context)
                if (mNetWorkState == true) {
                    val intent = Intent(context, MyWebViewActivity::class.java)
                    intent.putExtra("name", "隐私保护协议")
                    var url =
                        RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy"
                    intent.putExtra("url", url)
                    startActivity(intent)
                } else {
                    ToastUtil.ShowDialog(context, "当前网络不可用,请联网后重新操作!")
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                //去除超链接的下划线
                ds.isUnderlineText = false
            }
        }
        // The offsets are tied to the literal: characters 21 to 31 are the first bracketed title
        // (11 characters) and 32 to 39 the second (8 characters), ending at the string length of
        // 40. Editing the text means recounting all four ranges.
        spanableInfo.setSpan(fa, 21, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanableInfo.setSpan(sp, 32, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Colours the same two ranges as the click spans, so the clickable parts stand out without
        // an underline.
        spanableInfo.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            21,
            32,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanableInfo.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            32,
            40,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );//设置指定位置文字的颜色
        requireView().findViewById<TextView>(R.id.description_text_view).apply {
            // Without LinkMovementMethod, ClickableSpan.onClick is never called when the text is
            // tapped.
            movementMethod = LinkMovementMethod.getInstance();//不设置 没有点击事件
            text = spanableInfo
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val params = dialog?.window?.attributes
        // Multiplying before dividing keeps integer precision; for example, a 1080-pixel-wide
        // screen gives 7 * 1080 / 9 = 840.
        params?.width = 7 * (ScreenUtil.getScreenWidth(context)) / 9
        // The non-null assertion throws if the dialog or its window is missing at this point.
        dialog?.window?.setLayout(params!!.width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The transparent window background lets the inflated layout's own background and shape
        // show; the assertion throws if the fragment has no dialog yet.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_fragment_url_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing or null button texts become "", which hides that button below.
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().findViewById<Button>(R.id.confirm_button).run {
            text = confirmButtonText
            visibility = if (confirmButtonText.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        requireView().findViewById<Button>(R.id.cancel_button).run {
            text = cancelButtonText
            visibility = if (cancelButtonText.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        //蓝色字体跳转不同界面
        initBlueTextSpan()

        // The callback runs before dismiss, so it still sees the fragment attached.
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener { view ->
            cancelDialogListener?.invoke()
            dismiss()
        }
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener { view ->
            confirmDialogListener?.invoke()
            dismiss()
        }
    }

    companion object {
        /**
         * Argument keys are prefixed with the simple class name, keeping them apart from other
         * fragments' keys.
         */
        private val CLASS_NAME = TsaAlertUrlDialogFragment::class.java.simpleName

        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        @JvmStatic
        fun makeArgs(
            confirmButtonText: String? = null,
            cancelButtonText: String? = null
        ): Bundle {
            return Bundle().apply {
                putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
                putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): TsaAlertUrlDialogFragment {
            // The arguments are attached before the fragment is added, because onViewCreated reads
            // them once the view exists.
            return TsaAlertUrlDialogFragment().apply {
                arguments = args
            }
        }
    }

}
