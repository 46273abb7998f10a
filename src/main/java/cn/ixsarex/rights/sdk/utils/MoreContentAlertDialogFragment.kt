/*
 * Shows a frameless alert dialog whose title, two description lines and up to two buttons come
 * from an arguments Bundle. Callers build the Bundle with makeArgs, pass it to newInstance, set
 * the listeners and then show the fragment. onViewCreated reads the Bundle back and wires the
 * buttons. The listeners live only in fields, not in the arguments, so a fragment the system
 * recreates has none set.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R
import kotlin.jvm.JvmStatic

class MoreContentAlertDialogFragment : DialogFragment() {

    /**
     * Runs on a cancel tap before the dialog dismisses itself; null means the tap only dismisses.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    /**
     * The dialog window exists by this point, so its size can be reset here to wrap the content
     * rather than keep the theme's size.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect before the dialog is built, which is why it is called here in
        // onCreate.
        setStyle(STYLE_NO_FRAME,R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_alert_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key or a null value falls back to "", which the visibility checks below treat
        // as hidden.
        val title: String = arguments?.getString(KEY_TITLE) ?: ""
        val description: String = arguments?.getString(KEY_DESCRIPTION) ?: ""
        val description_two: String = arguments?.getString(KEY_DESCRIPTION_TWO) ?: ""
        val confirm_btn_text: String = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancel_btn_text: String = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        // An empty title is set to GONE so it takes no space; the two description views get their
        // text but keep whatever visibility the layout gives them.
        requireView().findViewById<TextView>(R.id.title_text_view).visibility =
            if (title.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.description_text_view).text = description
        requireView().findViewById<TextView>(R.id.description_text_two_view).text = description_two
        requireView().findViewById<Button>(R.id.confirm_button).text = confirm_btn_text
        // makeArgs defaults the button texts to null, which read back as "" and hide the button,
        // so makeArgs("T", "a", "b") gives a dialog with no buttons.
        requireView().findViewById<Button>(R.id.confirm_button).visibility =
            if (confirm_btn_text.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<Button>(R.id.cancel_button).text = cancel_btn_text
        requireView().findViewById<Button>(R.id.cancel_button).visibility =
            if (cancel_btn_text.isNotEmpty()) View.VISIBLE else View.GONE

        // Each button calls its listener first and then dismisses, so the listener runs while the
        // fragment is still attached.
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            cancelDialogListener?.invoke()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            confirmDialogListener?.invoke()
            dismiss()
        }
    }

    companion object {

        /**
         * Keys are prefixed with the class's simple name, for example
         * "MoreContentAlertDialogFragment.KEY_TITLE".
         */
        private val CLASS_NAME = MoreContentAlertDialogFragment::class.java.simpleName

        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"

        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"

        private val KEY_DESCRIPTION_TWO = "$CLASS_NAME.KEY_DESCRIPTION_TWO"

        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"

        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        @JvmStatic
        fun makeArgs(
            title: String,
            description: String,
            descriptionTwo: String,
            confirmButtonText: String? = null,
            cancelButtonText: String? = null

        ): Bundle {

            return Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_DESCRIPTION, description)
                putString(KEY_DESCRIPTION_TWO, descriptionTwo)
                putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
                putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): MoreContentAlertDialogFragment {

            return MoreContentAlertDialogFragment().apply {
                arguments = args
            }
        }
    }


}
