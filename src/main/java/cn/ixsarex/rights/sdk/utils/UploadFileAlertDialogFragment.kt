/*
 * Shows a modal dialog with a title, body text, a fixed coloured HTML notice and up to two
 * buttons. The texts come from the arguments Bundle. Callers build it with makeArgs, pass it to
 * newInstance, set the listeners on that instance and then show it. Each click runs its listener
 * first and then dismisses the dialog.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R

class UploadFileAlertDialogFragment : DialogFragment() {

    /**
     * Holds the styled text parsed from the fixed HTML markup in onViewCreated.
     */
    private var charSequence: CharSequence? = null
    var isgou = false
    private var confirmDialogListener: (() -> Unit)? = null

    /**
     * Null is allowed; the confirm button then only dismisses the dialog. The listener lives only
     * in this field, not in the arguments.
     */
    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the dialog exists, so its window can be shrunk to wrap the inflated layout.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // rather than in onViewCreated.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_upload_file, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key or a stored null both become "", and an empty string hides the matching
        // view. For example, makeArgs("T", "C") leaves both button texts null, so both buttons are
        // GONE.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""
        val content = arguments?.getString(KEY_CONTENT) ?: ""
        requireView().findViewById<TextView>(R.id.title_text_view).apply {
            text = title
            visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_local_title).apply {
            visibility = if (content.isNotEmpty()) View.VISIBLE else View.GONE
            text = content
        }
        requireView().findViewById<Button>(R.id.confirm_button).apply {
            text = confirmButtonText
            visibility = if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE
        }
        requireView().findViewById<Button>(R.id.cancel_button).apply {
            text = cancelButtonText
            visibility = if (cancelButtonText.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // The two-argument fromHtml with a mode flag exists from API 24. Older versions fall back
        // to the one-argument form.
        charSequence = if (android.os.Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(
                "<font color=\"#333333\">上传成功后可访问</font><font color=\"#3988fe\">portal.example</font><font color=\"#333333\">登录后在“权利卫士证据管理”页面下载。</font>",
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml("<font color=\"#333333\">上传成功后可访问</font><font color=\"#3988fe\">portal.example</font><font color=\"#333333\">登录后在“权利卫士证据管理”页面下载。</font>")
        }
        requireView().findViewById<TextView>(R.id.description_text_view).text = charSequence
        // The listener runs before dismiss(), so it is called while the fragment is still
        // attached.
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
         * The class's simple name prefixes every argument key.
         */
        private val CLASS_NAME = UploadFileAlertDialogFragment::class.java.simpleName


        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"

        private val KEY_CONTENT = "$CLASS_NAME.KEY_CONTENT"

        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"

        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        /**
         * The button texts default to null, which hides those buttons when the dialog is shown.
         */
        @JvmStatic
        fun makeArgs(
            title: String,
            content: String,
            confirmButtonText: String? = null,
            cancelButtonText: String? = null
        ): Bundle {
            return Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_CONTENT, content)
                putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
                putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            }
        }

        /**
         * The fragment is built with the no-argument constructor, and its state goes only through
         * arguments.
         */
        @JvmStatic
        fun newInstance(args: Bundle): UploadFileAlertDialogFragment {
            return UploadFileAlertDialogFragment().apply {
                arguments = args
            }
        }
    }
}
