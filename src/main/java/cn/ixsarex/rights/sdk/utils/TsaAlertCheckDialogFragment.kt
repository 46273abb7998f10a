/*
 * Shows a modal alert with an optional title, a description, up to two buttons and a fixed
 * two-colour prompt line that opens a help page in a web activity. Callers build the arguments
 * with makeArgs, pass them to newInstance and register listeners with the setters before showing
 * it. onViewCreated reads the arguments, fills and hides views, and wires each button to run its
 * listener and then dismiss. onActivityCreated sizes the window to 7/9 of the screen width and
 * turns off back and outside-touch cancelling, so the user closes it through the buttons or the
 * prompt line.
 */
package cn.ixsarex.rights.sdk.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.utils.ScreenUtil

import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.dialog_fragment_check_alert_dialog.view.*

class TsaAlertCheckDialogFragment : DialogFragment() {
    // Runs on a confirm click just before dismissal; when null the button only dismisses.
    // Listeners live in plain fields rather than in the arguments, so they must be set again if
    // the system recreates the fragment.
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    companion object {
        /**
         * Every key is prefixed with the class simple name, so these entries stay distinct from
         * other keys put into the same Bundle.
         */
        private val CLASS_NAME = TsaAlertCheckDialogFragment::class.java.simpleName

        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"
        /**
         * Null button texts are stored as null and read back as an empty string, which hides that
         * button; makeArgs("T", "D") therefore shows a dialog with no buttons.
         */
        @JvmStatic
        fun makeArgs(
            title:String,
            description: String,
            confirmButtonText: String? = null,
            cancelButtonText: String? = null

        ):Bundle{
            val bundle = Bundle()
            bundle.putString(KEY_TITLE,title)
            bundle.putString(KEY_DESCRIPTION,description)
            bundle.putString(KEY_CONFIRM_BUTTON_TEXT,confirmButtonText)
            bundle.putString(KEY_CANCEL_BUTTON_TEXT,cancelButtonText)
            return bundle
        }
        /**
         * Arguments set here survive fragment recreation, unlike the listener fields.
         */
        @JvmStatic
        fun newInstance(args: Bundle): TsaAlertCheckDialogFragment =
            TsaAlertCheckDialogFragment().apply {
                arguments = args
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clearing the window background lets the inflated layout supply its own shape; this
        // relies on the dialog already existing, which holds when the fragment is shown as a
        // dialog.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_fragment_check_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys or absent arguments all become an empty string, and the visibility checks
        // below treat an empty string as "hide".
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val description = arguments?.getString(KEY_DESCRIPTION) ?: ""
        val buttonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().title_text_view.text = title
        // GONE rather than INVISIBLE, so an empty title takes no space in the layout.
        requireView().title_text_view.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        requireView().description_text_view.text = description
        // The flag overload of fromHtml exists only from API 24 (N); older devices use the
        // one-argument form. Either way the result is grey prompt text followed by blue
        // link-coloured text.
        charSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml("<font color=\"#999999\">若确认权限已开启仍出现该弹窗请</font><font color=\"#3988fe\">点击查看</font>", Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml("<font color=\"#999999\">若确认权限已开启仍出现该弹窗请</font><font color=\"#3988fe\">点击查看</font>")
        }
        requireView().description_text_more.text = charSequence
        requireView().confirm_button.text = buttonText
        requireView().confirm_button.visibility = if (buttonText.isNotEmpty()) View.VISIBLE else View.GONE
        requireView().cancel_button.text = cancelText
        requireView().cancel_button.visibility = if (cancelText.isNotEmpty()) View.VISIBLE else View.GONE

        // The listener runs before dismiss, so it executes while the fragment is still attached.
        requireView().cancel_button.setOnClickListener {
            cancelDialogListener?.invoke()
            dismiss()
        }
        requireView().confirm_button.setOnClickListener {
            confirmDialogListener?.invoke()
            dismiss()
        }
        // Dismisses first, then starts the web activity with a "url" extra built by RestManager
        // from a base address and a question path.
        requireView().description_text_more.setOnClickListener{
            dismiss()
            val intent= Intent(context, MyWebViewActivity::class.java)
            intent.putExtra("url", RestManager.sharedInstance().address("https://help.vendor.example", "question/detail/65639"))
            startActivity(intent)
        }
    }

    private var charSequence: CharSequence? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Integer arithmetic multiplies before dividing: a 1080 px wide screen gives 1080 * 7 =
        // 7560, and 7560 / 9 = 840 px.
        dialog?.window?.attributes?.width = ScreenUtil.getScreenWidth(context) * 7 / 9
        dialog?.window?.setLayout(dialog?.window?.attributes?.width ?: throw NullPointerException(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Together these stop back presses and outside touches from closing the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

}
