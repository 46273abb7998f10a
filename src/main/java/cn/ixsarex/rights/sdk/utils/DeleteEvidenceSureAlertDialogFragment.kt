/*
 * Shows a small confirmation dialog whose title and two button labels come from an arguments
 * Bundle built by makeArgs and attached by newInstance. A text that is absent or empty hides its
 * view, so callers can show just a title or a single button. Callers register optional lambdas
 * through the two setters, and each button runs its lambda and then dismisses the dialog. A
 * separate tappable row flips isgou, swaps that row's icon and writes the new value through
 * SPUtils.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.ixsarex.utils.SPUtils
import com.taldavo.tsa.R

class DeleteEvidenceSureAlertDialogFragment : DialogFragment() {

    /**
     * Starts false for each new instance and flips on every tap of the row; this value is what
     * gets stored.
     */
    var isgou:Boolean = false
    private var cancelDialogListener: (() -> Unit)? = null

    /**
     * The listener lives only in this field, not in the arguments Bundle.
     */
    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the dialog exists, so the window wraps the inflated layout instead of using
        // the theme's default size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called before the dialog is created, which is why it sits in onCreate rather
        // than in a later callback.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_sure_delete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key or a null value both become an empty string, which hides that view below;
        // for example, makeArgs("Delete?") alone shows only the title.
        val title = arguments?.getString(KEY_TITLE).orEmpty()
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT).orEmpty()
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT).orEmpty()

        requireView().findViewById<TextView>(R.id.title_text_view).apply {
            text = title
            visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        }
        val confirmButton = requireView().findViewById<Button>(R.id.confirm_button).apply {
            text = confirmButtonText
            visibility = if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE
        }
        val cancelButton = requireView().findViewById<Button>(R.id.cancel_button).apply {
            text = cancelButtonText
            visibility = if (cancelButtonText.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Toggles the checkbox state, updates its icon and persists the choice
        requireView().findViewById<RelativeLayout>(R.id.rl_gou).setOnClickListener{
            if(isgou) {
                isgou=false
                requireView().findViewById<ImageView>(R.id.image_gou).setBackgroundResource(R.mipmap.register_gray)
            }
            else {
                isgou=true
                requireView().findViewById<ImageView>(R.id.image_gou).setBackgroundResource(R.mipmap.register_blue)
            }
            SPUtils.put(context,"DELETEEVIDENCETAN",isgou)
        }
        // The listener runs before dismiss; with no listener set, the tap only closes the dialog.
        cancelButton.setOnClickListener {
            cancelDialogListener?.invoke()
            dismiss()
        }
        confirmButton.setOnClickListener {
            confirmDialogListener?.invoke()
            dismiss()
        }
    }

    companion object {
        /**
         * Prefixing each key with the class name keeps these arguments apart from any other keys
         * in the same Bundle.
         */
        private val CLASS_NAME = DeleteEvidenceSureAlertDialogFragment::class.java.simpleName
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        @JvmStatic
        fun makeArgs(
            title: String,
            confirmButtonText: String? = null,
            cancelButtonText: String? = null
        ): Bundle {
            return Bundle().apply {
                putString(KEY_TITLE, title)
                // A null label is stored as null here and is read back as empty text in
                // onViewCreated.
                putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
                putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle) = DeleteEvidenceSureAlertDialogFragment().apply { arguments = args }
    }
}
