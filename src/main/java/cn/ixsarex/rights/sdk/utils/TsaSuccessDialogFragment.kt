/*
 * Shows a frameless success dialog with one confirm button whose label comes from the fragment
 * arguments. makeArgs builds the Bundle and newInstance attaches it. onCreate applies the style
 * and onCreateView clears the window background and inflates the layout. onViewCreated sets up the
 * button, and onActivityCreated sizes the window and stops outside touches and back presses from
 * closing it. The confirm listener is a plain field, so it must be set on the instance that is
 * shown.
 */
package cn.ixsarex.rights.sdk.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import cn.ixsarex.utils.ScreenUtil

import com.taldavo.tsa.R

class TsaSuccessDialogFragment : DialogFragment() {
    /**
     * Called before dismiss when the confirm button is clicked. If it is null, the click only
     * dismisses the dialog.
     */
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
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
        // This relies on the dialog already existing at this point. If the fragment runs without
        // one, the !! throws.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(
            R.layout.dialog_fragment_success, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 确定按钮文字，为空时隐藏按钮
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val confirmButton = requireView().findViewById<View>(
            R.id.confirm_button
        ) as Button
        confirmButton.text = confirmButtonText
        val confirmButton2 = requireView().findViewById<View>(
            R.id.confirm_button
        ) as Button
        // makeArgs() with no text stores null, and getString returns null. The elvis then gives
        // "", so the button is GONE.
        confirmButton2.visibility =
            if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        // 确定按钮
        (requireView().findViewById<View>(R.id.confirm_button) as Button)
            .setOnClickListener {
                confirmDialogListener?.invoke()
                dismiss()
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 宽度设为屏幕宽度的 7/9
        val params = dialog?.window?.attributes
        // Integer math multiplies before dividing, so a 1080 px wide screen gives 1080 * 7 / 9 =
        // 840.
        params?.width = ScreenUtil.getScreenWidth(context) * 7 / 9
        dialog?.window?.setLayout(params!!.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With setCancelable(false) below, neither outside touches nor back presses close the
        // dialog. It closes through the confirm click or the caller.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            args: Bundle
        ): TsaSuccessDialogFragment {
            val dialogFragment = TsaSuccessDialogFragment()
            dialogFragment.arguments = args
            return dialogFragment
        }

        @JvmStatic
        fun makeArgs(
            confirmButtonText: String? = null
        ): Bundle {
            return Bundle().also {
                it.putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
            }
        }

        private val CLASS_NAME = TsaSuccessDialogFragment::class.java.simpleName
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        /**
         * The class simple name is used as a prefix to keep this key apart from other keys in the
         * same Bundle.
         */
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
    }
}
