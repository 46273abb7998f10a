/*
 * Shows a frameless alert dialog whose title, description and button labels travel in the fragment
 * arguments Bundle. Callers build that Bundle with makeArgs, pass it to newInstance, and may set
 * confirm and cancel callbacks before showing. onViewCreated reads the arguments and hides any
 * title or button whose text is empty. It wires each button to run its callback and then dismiss.
 * The callbacks are held only in fields, never in the Bundle.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R

/**
 * A dialog fragment showing a title, a description and optional confirm and cancel buttons
 */
class TsaAlertDialogFragment : DialogFragment() {

    /**
     * Invoked by the cancel button just before dismissal; when null the button only dismisses.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    /**
     * Invoked by the confirm button just before dismissal; when null the button only dismisses.
     */
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    companion object {

        /**
         * Keys are prefixed with the class simple name so they stay distinct from other entries
         * that may share the arguments Bundle.
         */
        private val CLASS_NAME = TsaAlertDialogFragment::class.java.simpleName
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        /**
         * Null button texts are stored as null and become empty strings in onViewCreated, which
         * hides that button; for example makeArgs("Note", "Saved") gives a dialog with no buttons
         * at all.
         */
        @JvmStatic
        fun makeArgs(title: String, description: String, confirmButtonText: String? = null, cancelButtonText: String? = null): Bundle {
            return Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_DESCRIPTION, description)
                putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
                putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): TsaAlertDialogFragment {
            val fragment = TsaAlertDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * By this point the dialog and its window exist, so the wrap-content size can be applied to
     * the window.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //set layout of this dialog
        dialog?.window?.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is built, which is why it happens in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or missing keys fall back to empty strings, which drive the visibility
        // checks below.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val description = arguments?.getString(KEY_DESCRIPTION) ?: ""
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        // GONE removes an empty title from the layout entirely; the description has no such check
        // and always stays visible.
        requireView().findViewById<TextView>(R.id.title_text_view).visibility = if(title.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.description_text_view).text = description

        requireView().findViewById<Button>(R.id.confirm_button).text = confirmButtonText
        requireView().findViewById<Button>(R.id.confirm_button).visibility = if(confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<Button>(R.id.cancel_button).text = cancelButtonText
        requireView().findViewById<Button>(R.id.cancel_button).visibility = if(cancelButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        // Each button calls its callback first and then dismisses, so dismissal happens even when
        // no callback was set.
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            cancelDialogListener?.invoke()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            confirmDialogListener?.invoke()
            dismiss()
        }
    }
}
