/*
 * Shows a frameless dialog that asks for a number, checks it against a prices value from the
 * arguments Bundle, and hands the accepted text to a confirm listener. Callers build the Bundle
 * with makeArgs, create the fragment with newInstance and set the listeners before showing it.
 * onViewCreated reads the Bundle, applies Tools.lengthFilter to the input field and wires the
 * buttons. Confirm closes the dialog only after both of its checks pass. The listeners are plain
 * fields, not arguments, so a recreated fragment has none.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import com.taldavo.tsa.R
import kotlin.jvm.JvmStatic

class SpecialOrderAlertDialogFragment : DialogFragment() {

    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
    /**
     * Receives the entered text with its leading zeros removed.
     */
    private var confirmDialogListener: ((String) -> Unit)? = null

    fun setConfirmDialogListener(listener: ((String) -> Unit)?) {
        confirmDialogListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME,R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.special_order_fragment_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title: String = arguments?.getString(KEY_TITLE) ?: ""
        // prices is never displayed; it is only passed to Tools.compareToTwo when the user
        // confirms.
        val prices: String = arguments?.getString(KEY_PRICES) ?: ""
        val confirm_btn_text: String = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancel_btn_text: String = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        requireView().findViewById<TextView>(R.id.title_text_view).visibility =
            if (title.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<Button>(R.id.confirm_button).text = confirm_btn_text
        requireView().findViewById<Button>(R.id.confirm_button).visibility =
            if (confirm_btn_text.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<Button>(R.id.cancel_button).text = cancel_btn_text
        requireView().findViewById<Button>(R.id.cancel_button).visibility =
            if (cancel_btn_text.isNotEmpty()) View.VISIBLE else View.GONE
        val input = requireView().findViewById<EditText>(R.id.dialog_num)
        // Assigning filters replaces any filters the layout set on the field, leaving
        // Tools.lengthFilter as the only one.
        input.filters = arrayOf<InputFilter>(Tools.lengthFilter)


        // Cancel calls its listener and dismisses without reading the input.
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            cancelDialogListener?.invoke()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            // The regex strips leading zeros only, so "0050" becomes "50", while "000" becomes ""
            // and is rejected by the empty check.
            val text =
                requireView().findViewById<EditText>(R.id.dialog_num).text.toString().replaceFirst("^0*".toRegex(), "")
            if (TextUtils.isEmpty(text)) { //为空
                ToastUtil.ShowDialog(resources.getString(R.string.dialog_special_hint_four))
                return@setOnClickListener
            } else {
                // When Tools.compareToTwo returns true for the entered text and prices, a toast is
                // shown and the dialog stays open for another try; the listener and dismiss run
                // only once both checks pass.
                if (Tools.compareToTwo(text, prices)) {
                    ToastUtil.ShowDialog(resources.getString(R.string.dialog_special_hint_six))
                    return@setOnClickListener
                }
            }
            confirmDialogListener?.invoke(text)
            dismiss()
        }
    }

    companion object {

        private val CLASS_NAME = SpecialOrderAlertDialogFragment::class.java.simpleName

        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"

        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"

        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

        /**
         * Like the other keys, this one is prefixed with the class's simple name, so it reads
         * "SpecialOrderAlertDialogFragment.KEY_PRICES".
         */
        private val KEY_PRICES = "$CLASS_NAME.KEY_PRICES"

        /**
         * The button texts default to null, which onViewCreated reads back as "" and so hides that
         * button; with both omitted, no button is shown.
         */
        @JvmStatic
        fun makeArgs(
            title: String,
            prices: String,
            confirmButtonText: String? = null,
            cancelButtonText: String? = null

        ): Bundle {

            return Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_PRICES, prices)
                putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
                putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): SpecialOrderAlertDialogFragment {

            return SpecialOrderAlertDialogFragment().apply {
                arguments = args
            }
        }
    }


}
