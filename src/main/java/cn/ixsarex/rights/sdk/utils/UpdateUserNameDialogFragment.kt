/*
 * Shows a dialog that asks for a user name, with a title from the arguments, a cancel button and a
 * confirm button. Cancel calls the cancel listener and then dismisses. Confirm checks the input
 * and, only when it passes, hands the text to the dialog listener. Confirm does not dismiss, so
 * the caller closes the dialog through dialogDismiss once it has handled the name. Both listeners
 * are plain fields and must be set on the instance that is shown.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.ixsarex.utils.ToastUtil

import com.taldavo.tsa.R

import java.util.regex.Pattern

class UpdateUserNameDialogFragment : DialogFragment() {
    /**
     * Receives the name only after it has passed both the empty check and the format check.
     */
    private var dialogListener: ((String?) -> Unit)? = null

    fun setDialogListener(listener: ((String?) -> Unit)?) {
        dialogListener = listener
    }
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
   /**
    * Lets the caller close the dialog after handling a confirmed name, because the confirm click
    * leaves it open.
    */
   public fun dialogDismiss(){
       dismiss()
   }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Both dimensions wrap the layout, so the window width follows the inflated content rather
        // than the screen.
        dialog?.window?.setLayout(width, height)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用自定义 style
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_add_user_name, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 标题
        val title =
            arguments?.getString(KEY_TITLE) ?: getString(R.string.add_user_name_five)
        val titleTextView = requireView().findViewById<View>(
            R.id.title_text_view
        ) as TextView
        titleTextView.text = title

        // 取消按钮
        (requireView().findViewById<View>(
            R.id.cancel_button
        ) as Button).setOnClickListener {
            cancelDialogListener?.invoke()
            dismiss()
        }

        // 确定按钮
        (requireView().findViewById<View>(
            R.id.confirm_button
        ) as Button).setOnClickListener {
            // 用户名不能为空
            val textView = requireView().findViewById<View>(R.id.dialog_input_name) as EditText
            // An empty field is rejected first, with its own message, before the format check
            // runs.
            if (TextUtils.isEmpty(textView.text.toString())) {
                ToastUtil.ShowDialog(activity, "用户名不能输入为空")
                return@setOnClickListener
            }
            // 2-32 位字母、数字或 ._-，不能全为数字或全为字母
            if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z._-]{2,32}$", (requireView().findViewById<View>(R.id.dialog_input_name) as EditText).getText().toString())) {
                ToastUtil.ShowDialog(activity, "请输入正确的格式")
                return@setOnClickListener
            }
            // The text is read again from the field, and the dialog stays open after this call.
            dialogListener?.invoke(
                (requireView().findViewById<View>(R.id.dialog_input_name) as EditText).getText().toString()
            )
        }


    }



    companion object {
        @JvmStatic
        fun newInstance(
            args: Bundle
        ): UpdateUserNameDialogFragment {
            val dialogFragment = UpdateUserNameDialogFragment()
            dialogFragment.arguments = args
            return dialogFragment
        }
        @JvmStatic
        fun makeArgs(
           title: String
        ): Bundle {
            return Bundle().also {
                it.putString(KEY_TITLE, title)
            }
        }
        private val CLASS_NAME = UpdateUserNameDialogFragment::class.java.simpleName
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
    }
}
