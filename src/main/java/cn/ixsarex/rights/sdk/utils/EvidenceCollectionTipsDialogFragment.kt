/*
 * Shows a non-cancelable tips dialog whose title, four description lines, type and button labels
 * come from a Bundle built by makeArgs and attached by newInstance. Lifecycle callbacks set the
 * frameless style, a transparent background and a width of 7/9 of the screen. onViewCreated then
 * fills the views, hides any whose text is empty and wires the clicks. The type string, compared
 * against string resources, decides three things: whether the first line becomes a fixed HTML
 * hint, whether the fourth line gets a link to operation instructions, and which preference key
 * the check toggle writes. Confirm and cancel both dismiss first, then call the optional listener.
 */
package cn.ixsarex.rights.sdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ScreenUtil
import com.taldavo.tsa.R

class EvidenceCollectionTipsDialogFragment: DialogFragment() {
    /**
     * Runs after dismiss when confirm is tapped. It is held only in memory, not in the arguments
     * bundle, so it must be set on the instance that is shown.
     */
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }
    /**
     * Follows the same pattern as the confirm listener and runs after dismiss from the cancel
     * button.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    /**
     * Holds the parsed HTML hint for the video-hint types; it is only set and read inside
     * onViewCreated.
     */
    private var charSequence: CharSequence? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is an integer share of the screen width: 1080 px gives 1080 * 7 / 9 = 840, and
        // the height stays wrap-content. lp!! needs the dialog window to exist when this runs.
        val lp = dialog?.window?.attributes
        lp?.apply {
            width = ScreenUtil.getScreenWidth(context) * 7 / 9
        }
        dialog?.window?.apply {
            setLayout(lp!!.width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        // Outside touches and back are both disabled, so the dialog closes only through the
        // buttons or the instructions link, which call dismiss.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog is built, so that the frameless theme applies
        // to it.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window's own background so that only the inflated layout draws. The non-null
        // assertions require the dialog to exist when the view is created.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_evidence_collection_tips, container, false)
        return view
    }

    /**
     * Stores the check state under a preference key chosen by matching type against string
     * resources. Both video-hint types share one key, and a type that matches none of them writes
     * nothing.
     */
    private fun changeClick(b: Boolean, type: String){
        if(type == resources.getString(R.string.zhu_ge_camera)){
            SPUtils.put(context, "CAMERATIPSSHOW", b)
        }else if(type == resources.getString(R.string.picture_recording_evidence)){
            SPUtils.put(context, "VIDEOTIPSSHOW", b)
        }else if(type == resources.getString(R.string.zhu_ge_radio)){
            SPUtils.put(context, "RADIOTIPSSHOW", b)
        }else if(type == resources.getString(R.string.zhu_ge_video_hint_radio) || type == resources.getString(R.string.zhu_ge_video_hint)){
            SPUtils.put(context, "RADIOHINDESHOW", b)
        }
    }

    /**
     * Turns characters startIndex until endIndex of title into an underlined, primary-colored link
     * that dismisses the dialog and passes d, with the instructions label, to
     * TsaUtils.startOperationMethod. title must be at least endIndex characters long or setSpan
     * throws, and d must be non-null at click time. LinkMovementMethod is what routes taps to the
     * ClickableSpan.
     */
    fun changeTextHtml(c: Context, textView: TextView, title: String?, d: String?, startIndex: Int, endIndex: Int) {
        val spannableString = SpannableStringBuilder(title)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dismiss()
                TsaUtils.startOperationMethod(c, d!!,  c.resources.getString(R.string.operating_instructions), true)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true//设置显示文本有下划线
            }
        },startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(c.resources.getColor(com.mobile.auth.R.color.colorPrimary)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//设置显示文本的颜色
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = spannableString
    }

    /**
     * Check state for the rl_gou toggle. It starts false for each new instance, and this class
     * only writes it to preferences through changeClick, never reads it back.
     */
    var isGou = false

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to empty strings, and an empty value hides its view. For
        // example, a null cancelButtonText from makeArgs becomes "" and the cancel button is GONE.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val descriptionTextOne = arguments?.getString(KEY_TABLE_ONE) ?: ""
        val descriptionTextTwo = arguments?.getString(KEY_TABLE_TWO) ?: ""
        val descriptionTextThree = arguments?.getString(KEY_TABLE_THREE) ?: ""
        val descriptionTextFour = arguments?.getString(KEY_TABLE_FOUR) ?: ""
        val descriptionTextType = arguments?.getString(KEY_TABLE_TYPE) ?: ""
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        requireView().findViewById<TextView>(R.id.title_text_view).visibility = if (title.isNotEmpty()) VISIBLE else GONE

        // For the video-hint types, visibility still follows descriptionTextOne, so callers must
        // pass non-empty text there for the fixed hint to appear.
        requireView().findViewById<TextView>(R.id.description_text_one).visibility = if (descriptionTextOne.isNotEmpty()) VISIBLE else GONE
        // Video hint types show a fixed HTML hint instead of the first description text
        if (!(descriptionTextType == resources.getString(R.string.zhu_ge_video_hint) || descriptionTextType == resources.getString(R.string.zhu_ge_video_hint_radio))) {
            requireView().findViewById<TextView>(R.id.description_text_one).text = descriptionTextOne
        }else{
            // Html.fromHtml with a flags argument exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                charSequence = Html.fromHtml("<font color=\"#7D7D7D\">黑屏后</font><font color=\"#ffb300\">双击</font><font color=\"#7D7D7D\">屏幕可恢复正常显示。</font>", FROM_HTML_MODE_LEGACY)
            } else {
                charSequence = Html.fromHtml("<font color=\"#7D7D7D\">黑屏后</font><font color=\"#ffb300\">双击</font><font color=\"#7D7D7D\">屏幕可恢复正常显示。</font>")
            }
            requireView().findViewById<TextView>(R.id.description_text_one).text = charSequence
        }
        requireView().findViewById<TextView>(R.id.description_text_two).text = descriptionTextTwo
        requireView().findViewById<TextView>(R.id.description_text_two).visibility = if (descriptionTextTwo.isNotEmpty()) VISIBLE else GONE
        requireView().findViewById<TextView>(R.id.description_text_three).visibility = if (descriptionTextThree.isNotEmpty()) VISIBLE else GONE
        requireView().findViewById<TextView>(R.id.description_text_three).text = descriptionTextThree
        requireView().findViewById<TextView>(R.id.description_text_four).visibility = if (descriptionTextFour.isNotEmpty()) VISIBLE else GONE
        requireView().findViewById<TextView>(R.id.description_text_four).text = descriptionTextFour
        // For the three tip types below, the text just set is replaced by a span built from a
        // fixed string resource, so descriptionTextFour only controls whether that line is
        // visible. Other types keep the raw text. Each link covers characters 11 until 15, and the
        // second argument is "0", "1" or "2" depending on the type.
        if(descriptionTextFour.isNotEmpty()){
            if(descriptionTextType == resources.getString(R.string.zhu_ge_camera)){
                context?.let {
                    changeTextHtml(
                        it,
                        requireView().findViewById<TextView>(R.id.description_text_four),
                        resources.getString(R.string.camera_tips),
                        "0",
                        11,
                        15
                    )
                }
            }else if(descriptionTextType == resources.getString(R.string.picture_recording_evidence)){
                context?.let {
                    changeTextHtml(
                        it,
                        requireView().findViewById<TextView>(R.id.description_text_four),
                        resources.getString(R.string.video_tips),
                        "1",
                        11,
                        15
                    )
                }
            }else if(descriptionTextType == resources.getString(R.string.zhu_ge_radio)){
                context?.let {
                    changeTextHtml(
                        it,
                        requireView().findViewById<TextView>(R.id.description_text_four),
                        resources.getString(R.string.radio_tips),
                        "2",
                        11,
                        15
                    )
                }
            }
        }
        requireView().findViewById<Button>(R.id.confirm_button).text = confirmButtonText
        requireView().findViewById<Button>(R.id.confirm_button).visibility = if (confirmButtonText.isNotEmpty()) VISIBLE else GONE
        requireView().findViewById<Button>(R.id.cancel_button).text = cancelButtonText
        requireView().findViewById<Button>(R.id.cancel_button).visibility = if (cancelButtonText.isNotEmpty()) VISIBLE else GONE

        // dismiss runs before the listener, so the listener code sees the dialog already closing.
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            dismiss()
            confirmDialogListener?.invoke()
        }
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dismiss()
            cancelDialogListener?.invoke()
        }
        // Each tap flips isGou, saves the new state for the current type and swaps the check image
        // between the blue and gray resources.
        requireView().findViewById<RelativeLayout>(R.id.rl_gou).setOnClickListener {
            if (isGou) {
                isGou = false
                changeClick(false, descriptionTextType)
            } else {
                changeClick(true, descriptionTextType)
                isGou = true
            }
            requireView().findViewById<ImageView>(R.id.image_gou).setBackgroundResource(if (isGou) R.mipmap.register_blue else R.mipmap.register_gray)
        }
    }

    companion object {
        /**
         * Each key is the class simple name followed by a suffix such as .KEY_TITLE; makeArgs and
         * onViewCreated read the same constants.
         */
        private val CLASS_NAME = EvidenceCollectionTipsDialogFragment::class.java.simpleName
        private val KEY_TITLE = "${CLASS_NAME}.KEY_TITLE"
        private val KEY_TABLE_ONE = "${CLASS_NAME}.KEY_TABLE_ONE"
        private val KEY_TABLE_TWO = "${CLASS_NAME}.KEY_TABLE_TWO"
        private val KEY_TABLE_THREE = "${CLASS_NAME}.KEY_TABLE_THREE"
        private val KEY_TABLE_FOUR = "${CLASS_NAME}.KEY_TABLE_FOUR"
        private val KEY_TABLE_TYPE = "${CLASS_NAME}.KEY_TABLE_TYPE"
        private val KEY_CONFIRM_BUTTON_TEXT = "${CLASS_NAME}.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "${CLASS_NAME}.KEY_CANCEL_BUTTON_TEXT"

        /**
         * Packs every text into one Bundle for newInstance. The button texts default to null,
         * which onViewCreated turns into hidden buttons.
         */
        @JvmStatic
        fun makeArgs(
            title: String,
            table_one: String,
            table_two: String,
            table_three: String,
            table_four: String,
            tips_type: String,
            confirmButtonText: String? = null,
            cancelButtonText: String? = null
        ): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putString(KEY_TABLE_ONE, table_one)
            bundle.putString(KEY_TABLE_TWO, table_two)
            bundle.putString(KEY_TABLE_THREE, table_three)
            bundle.putString(KEY_TABLE_FOUR, table_four)
            bundle.putString(KEY_TABLE_TYPE, tips_type)
            bundle.putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
            bundle.putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            return bundle
        }

        /**
         * Attaches args unchanged as the fragment's arguments, which Android keeps across
         * recreation, unlike the listeners.
         */
        @JvmStatic
        fun newInstance(args: Bundle): EvidenceCollectionTipsDialogFragment {
            val fragment = EvidenceCollectionTipsDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
