/*
 * Shows a frameless alert dialog with an optional title, three description lines and up to two
 * buttons, all read from the fragment arguments. Callers build the Bundle with makeArgs, pass it
 * to newInstance, register callbacks through the two setters, then show the fragment.
 * onViewCreated fills the inflated layout and wires each button to run its callback and then
 * dismiss. The callbacks live only in plain fields, not in the arguments, so a fragment the system
 * recreates starts with both set to null.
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

class SubAccountAlertDialogFragment : DialogFragment() {

    /**
     * Runs just before dismiss when the cancel button is tapped; while null, a tap only closes the
     * dialog.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the window wraps the already inflated content and the
        // layout alone decides the dialog's size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must stay in onCreate, before the dialog is built, or the no-frame style and theme are
        // not applied.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_alert_sub_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing title or button text becomes an empty string, which hides that view below; a
        // missing description falls back to the literal "0" and its view keeps the layout's
        // visibility.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val description = arguments?.getString(KEY_DESCRIPTION) ?: "0"
        val descriptionTwo = arguments?.getString(KEY_DESCRIPTION_TWO) ?: "0"
        val descriptionThree = arguments?.getString(KEY_DESCRIPTION_THREE) ?: "0"
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().findViewById<TextView>(R.id.title_text_view).run {
            text = title
            // Example: makeArgs("", "a", "b", "c") gives an empty title, so the title view is GONE
            // and takes no space.
            visibility = if (title.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        requireView().findViewById<TextView>(R.id.sub_one_tv).run {
            text = description
        }

        requireView().findViewById<TextView>(R.id.sub_two_tv).run {
            text = descriptionTwo
        }

        requireView().findViewById<TextView>(R.id.sub_three_tv).run {
            text = descriptionThree
        }

        requireView().findViewById<Button>(R.id.confirm_button).run {
            text = confirmButtonText
            // makeArgs defaults both button texts to null, which reads back as "", so
            // makeArgs("T", "a", "b", "c") shows a dialog with no buttons at all.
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
         * Every argument key is prefixed with the class's simple name, keeping it apart from keys
         * of other fragments in the same Bundle.
         */
        private val CLASS_NAME = SubAccountAlertDialogFragment::class.java.simpleName

        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
        private val KEY_DESCRIPTION_TWO = "$CLASS_NAME.KEY_DESCRIPTION_TWO"
        private val KEY_DESCRIPTION_THREE = "$CLASS_NAME.KEY_DESCRIPTION_THREE"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        @JvmStatic
        fun makeArgs(title: String, description: String, descriptionTwo: String, descriptionThree: String, confirmButtonText: String? = null, cancelButtonText: String? = null): Bundle {
            return Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_DESCRIPTION, description)
                putString(KEY_DESCRIPTION_TWO, descriptionTwo)
                putString(KEY_DESCRIPTION_THREE, descriptionThree)
                putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
                putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): SubAccountAlertDialogFragment {
            // The arguments are attached before the fragment is added, because onViewCreated reads
            // them once the view exists.
            return SubAccountAlertDialogFragment().apply {
                arguments = args
            }
        }
    }

}
