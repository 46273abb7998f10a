/*
 * Shows a dialog fragment with a title, description, status image and up to two buttons, all taken
 * from an arguments Bundle built by makeArgs and passed to newInstance. In onCreate the frameless
 * style is set, onCreateView makes the window background transparent and inflates the layout,
 * onViewCreated binds the argument values to the views, and onActivityCreated sizes the window.
 * The click listeners are held only in fields and are not stored in the arguments, so a fragment
 * that the system recreates has no listeners until they are set again.
 */
package cn.ixsarex.rights.sdk.utils

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.ixsarex.utils.ScreenUtil

import com.taldavo.tsa.R

class TsaImageDialogFragment : DialogFragment() {

    companion object {
        /**
         * Each key is prefixed with the class's simple name.
         */
        private val CLASS_NAME = TsaImageDialogFragment::class.java.simpleName
        private val KEY_TITLE = CLASS_NAME + ".KEY_TITLE"
        private val KEY_DESCRIPTION = CLASS_NAME + ".KEY_DESCRIPTION"
        private val KEY_CONFIRM_BUTTON_TEXT = CLASS_NAME + ".KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = CLASS_NAME + ".KEY_CANCEL_BUTTON_TEXT"
        private val KEY_STATUS = CLASS_NAME + ".KEY_STATUS"

        @JvmStatic
        fun makeArgs(title: String, description: String, status: String, confirmButtonText: String? = null, cancelButtonText: String? = null): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putString(KEY_DESCRIPTION, description)
            bundle.putString(KEY_STATUS, status)
            bundle.putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
            bundle.putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            return bundle
        }

        @JvmStatic
        fun newInstance(args: Bundle): TsaImageDialogFragment {
            val fragment = TsaImageDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /** 宽度为屏幕宽度的 7/9 */
        val layoutParams = dialog?.window?.attributes
        // The multiplication runs before the integer division. For example, a 1080-pixel screen
        // gives 1080 * 7 / 9 = 840.
        layoutParams?.width = ScreenUtil.getScreenWidth(context) * 7 / 9
        // The height wraps the content, so only the width is fixed.
        dialog?.window?.setLayout(layoutParams!!.width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when it is called before the dialog is created, which is why
        // it is called here.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a transparent window background, only the inflated layout draws a background.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Passing false does not attach the view to container. The fragment attaches the returned
        // view itself.
        return inflater!!.inflate(R.layout.dialog_fragment_image_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /** 标题 */
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val titleTextView = requireView().findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = title
        titleTextView.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE

        /** 描述 */
        val description = arguments?.getString(KEY_DESCRIPTION) ?: ""
        val descriptionTextView = requireView().findViewById<TextView>(R.id.description_text_view)
        // Unlike the title and buttons, this view stays visible even when the text is empty.
        descriptionTextView.text = description

        /** 确认按钮 */
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val confirmButton = requireView().findViewById<Button>(R.id.confirm_button)
        confirmButton.text = confirmButtonText
        confirmButton.visibility = if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        /** 取消按钮 */
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""
        val cancelButton = requireView().findViewById<Button>(R.id.cancel_button)
        cancelButton.text = cancelButtonText
        cancelButton.visibility = if (cancelButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        /** 状态图片 */
        val status = arguments?.getString(KEY_STATUS) ?: ""
        // Matches against resource strings in the current locale. A status that matches none of
        // them leaves the image set by the layout.
        when (status) {
            resources.getString(R.string.prompt) -> {
                requireView().findViewById<ImageView>(R.id.imageview_status).setImageResource(R.mipmap.environment_detection_dialog_error)
            }
            resources.getString(R.string.down_fail) -> {
                requireView().findViewById<ImageView>(R.id.imageview_status).setImageResource(R.mipmap.weitongguo)
            }
            resources.getString(R.string.down_success) -> {
                requireView().findViewById<ImageView>(R.id.imageview_status).setImageResource(R.mipmap.invoice_chenggong)
            }
        }

        // The listener runs before the dismissal.
        cancelButton.setOnClickListener {
            cancelDialogListener?.invoke()
            dismiss()
        }
        // Unlike TsaAlertDialog, confirm here also dismisses after the listener runs.
        confirmButton.setOnClickListener {
            confirmDialogListener?.invoke()
            dismiss()
        }
    }
}
