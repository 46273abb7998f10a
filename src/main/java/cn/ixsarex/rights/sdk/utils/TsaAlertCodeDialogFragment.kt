/*
 * Shows a modal dialog with an optional title, an image chosen by a type argument and a single
 * optional confirm button. Callers build the arguments with makeArgs, create the fragment with
 * newInstance and set the confirm listener before showing it. onViewCreated turns the arguments
 * into view state and wires the confirm button to run its listener and then dismiss.
 * onActivityCreated sets the width to 6/9 of the screen and disables back and outside-touch
 * cancelling.
 */
package cn.ixsarex.rights.sdk.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cn.ixsarex.utils.ScreenUtil

import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.dialog_fragment_code.view.*

class TsaAlertCodeDialogFragment : DialogFragment() {
    // Called on a confirm click before dismissal; a null listener means the click only dismisses.
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    companion object {
        private val CLASS_NAME = TsaAlertCodeDialogFragment::class.java.simpleName

        /**
         * Keys are prefixed with the class simple name to keep them distinct within a shared
         * Bundle.
         */
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_TYPE_TEXT = "$CLASS_NAME.KEY_TYPE_TEXT"

        /**
         * A null type is read back as an empty string and so takes the non-"phone" branch; a null
         * button text hides the confirm button.
         */
        @JvmStatic
        fun makeArgs(
            title:String,
            type:String? = null,
            confirmButtonText: String? = null
        ):Bundle{
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
            bundle.putString(KEY_TYPE_TEXT,type)
            return bundle
        }
        @JvmStatic
        fun newInstance(args: Bundle): TsaAlertCodeDialogFragment =
            TsaAlertCodeDialogFragment().apply {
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
        // Transparent window background so the layout draws its own shape; this expects the dialog
        // to exist, as it does when the fragment is shown as a dialog.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_fragment_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Absent arguments or keys default to an empty string, which the checks below use to hide
        // views.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val type = arguments?.getString(KEY_TYPE_TEXT) ?: ""
        val buttonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""

        requireView().title_text_view.text = title
        requireView().title_text_view.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE

        // Only an exact "phone" hides title_text and shows dialog_code_icon; any other value,
        // including the empty default, shows title_text and share_watch_icon.
        when(type){
            "phone" -> {
                requireView().title_text.visibility=View.GONE
                requireView().image_code.setImageResource(R.mipmap.dialog_code_icon)
            } else -> {
                requireView().title_text.visibility=View.VISIBLE
                requireView().image_code.setImageResource(R.mipmap.share_watch_icon)
            }
        }

        requireView().confirm_button.text = buttonText
        requireView().confirm_button.visibility = if (buttonText.isNotEmpty()) View.VISIBLE else View.GONE

        // The listener runs before dismiss, while the fragment is still attached.
        requireView().confirm_button.setOnClickListener {
            confirmDialogListener?.invoke()
            dismiss()
        }

    }




    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Multiplying before the integer divide keeps precision: 1080 px gives 1080 * 6 = 6480,
        // and 6480 / 9 = 720 px.
        dialog?.window?.attributes?.width = ScreenUtil.getScreenWidth(context) * 6 / 9
        dialog?.window?.setLayout(dialog?.window?.attributes?.width ?: throw NullPointerException(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // With both flags off, back presses and outside touches leave the dialog open, so the user
        // closes it with the confirm button when that button is shown.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

}
