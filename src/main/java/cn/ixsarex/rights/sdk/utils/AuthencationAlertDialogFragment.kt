/*
 * Shows a frameless, full-width alert dialog whose title, description and two button labels come
 * from an arguments Bundle built by makeArgs and attached by newInstance. onCreate sets the style,
 * onCreateView clears the window background and inflates the layout, onActivityCreated widens the
 * window, and onViewCreated fills the views and wires the clicks. The title and each button are
 * hidden when their text is missing or empty. Confirm and cancel run their optional callback and
 * then dismiss, while the close icon only dismisses.
 */
package cn.ixsarex.rights.sdk.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R

class AuthencationAlertDialogFragment : DialogFragment() {
    /**
     * Kept only in this instance, not in the arguments, so it must be set on the object that is
     * shown; null means cancel just dismisses.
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
     * By now the dialog's window exists, so setLayout can stretch it to the full screen width
     * while its height follows the content.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, height)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, or the frameless theme is not
        // applied.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        // The transparent window lets only the inflated layout's own background show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_fragment_authen_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a null entry both become "", which hides the title or button below;
        // the description view stays visible even when empty.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val description = arguments?.getString(KEY_DESCRIPTION) ?: ""
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""
        requireView().findViewById<TextView>(R.id.title_text_view).apply {
            text = title
            visibility = if(title.isNotEmpty())  View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.description_text_view).text = description
        requireView().findViewById<Button>(R.id.confirm_button).apply {
            text = confirmButtonText
            visibility = if(confirmButtonText.isNotEmpty())  View.VISIBLE else View.GONE
        }
        requireView().findViewById<Button>(R.id.cancel_button).apply {
            text = cancelButtonText
            visibility = if(cancelButtonText.isNotEmpty())  View.VISIBLE else View.GONE
        }
        // The callback runs first, then the dialog closes whether or not a callback was set.
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            cancelDialogListener?.also { it() }
            dismiss()
        }
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            confirmDialogListener?.also { it() }
            dismiss()
        }
        // The close icon skips both callbacks.
        requireView().findViewById<ImageView>(R.id.dialog_close).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private val CLASS_NAME = AuthencationAlertDialogFragment::class.java.simpleName
        /**
         * Keys take the class's simple name as a prefix, e.g.
         * "AuthencationAlertDialogFragment.KEY_TITLE", which keeps them apart from other entries
         * in the Bundle.
         */
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        /**
         * Builds the Bundle read in onViewCreated; a null button text hides that button, e.g.
         * makeArgs("t", "d", "OK") shows only confirm.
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

        /**
         * As fragment arguments the Bundle survives recreation, unlike the listeners, which are
         * set separately.
         */
        @JvmStatic
        fun newInstance(args: Bundle) : AuthencationAlertDialogFragment {
            return AuthencationAlertDialogFragment().apply {
                arguments = args
            }
        }
    }
}
