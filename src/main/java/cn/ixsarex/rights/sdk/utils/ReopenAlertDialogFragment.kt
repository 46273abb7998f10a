/*
 * Shows a result alert with a title, a description and a single back button, all passed in a
 * Bundle built by makeArgs and handed to newInstance. onViewCreated fills the views from those
 * arguments and hides the title or the button when its text is empty. It also picks the icon and
 * the visibility of tv1 by comparing the description with the hint_tips string resource. Tapping
 * the description runs the jump listener and leaves the dialog open. Tapping the back button runs
 * the confirm listener and then dismisses the dialog.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R

class ReopenAlertDialogFragment : DialogFragment() {

    companion object {

        private val CLASS_NAME = ReopenAlertDialogFragment::class.java.simpleName

        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"


        /**
         * A null confirmButtonText is read back as an empty string, which hides the back button.
         */
        @JvmStatic
        fun makeArgs(
            title: String,
            description: String,
            confirmButtonText: String? = null
        ): Bundle = Bundle().apply {
            putString(KEY_TITLE, title)
            putString(KEY_DESCRIPTION, description)
            putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
        }

        @JvmStatic
        fun newInstance(args: Bundle): ReopenAlertDialogFragment {
            return ReopenAlertDialogFragment()
                .apply {
                    arguments = args
                }
        }
    }

    /**
     * Held only in memory and not restored if the fragment is recreated; it stays null until
     * setConfirmDialogListener is called.
     */
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    /** Runs when the description is tapped (the guidance web page it tells of). */
    private var jumpWebDialogListener: (() -> Unit)? = null

    fun setJumpWebDialogListener(listener: (() -> Unit)?) {
        jumpWebDialogListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Makes the dialog window full width with a height that wraps its content; this needs the
        // dialog to exist, which it does by this point.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set in onCreate, before the dialog is built, for the frameless style and theme
        // to apply.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_reopen_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key or null arguments give empty strings, which hide the back button and the
        // title below.
        val description = arguments?.getString(KEY_DESCRIPTION) ?: ""
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        requireView().findViewById<TextView>(R.id.content_tv).text = description
        requireView().findViewById<Button>(R.id.back_button).text = confirmButtonText
        requireView().findViewById<Button>(R.id.back_button).visibility =
            if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        val title = arguments?.getString(KEY_TITLE) ?: ""
        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        requireView().findViewById<TextView>(R.id.title_text_view).visibility =
            if (title.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.content_tv).text = description
        requireView().findViewById<Button>(R.id.back_button).text = confirmButtonText
        requireView().findViewById<Button>(R.id.back_button).visibility =
            if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        // An exact match with hint_tips selects the error image and hides tv1. Any other
        // description, including an empty one, selects the other image and shows tv1.
        if (description==resources.getString(R.string.hint_tips)){
            requireView().findViewById<ImageView>(R.id.imagview).setBackgroundResource(R.mipmap.environment_detection_dialog_error)
            requireView().findViewById<TextView>(R.id.tv1).visibility=View.GONE
        }else{
            requireView().findViewById<ImageView>(R.id.imagview).setBackgroundResource(R.mipmap.invoice_chenggong)
            requireView().findViewById<TextView>(R.id.tv1).visibility=View.VISIBLE
        }


        // Unlike the button, this click does not dismiss the dialog, and it does nothing when no
        // jump listener is set.
        requireView().findViewById<TextView>(R.id.content_tv).setOnClickListener { jumpWebDialogListener?.invoke() }
        requireView().findViewById<Button>(R.id.back_button).setOnClickListener {
            confirmDialogListener?.invoke()
            dismiss()
        }
    }


}
