/*
 * Shows an alert with a title, a subtitle, up to four description lines and optional confirm and
 * cancel buttons. All of its text comes from a Bundle that callers build with makeArgs and pass to
 * newInstance. Callers then set the listeners and show the fragment. onViewCreated reads each
 * string back, falling back to an empty string, and hides most views whose text is empty. The two
 * listener fields are the only state set from outside, and they are read only when a button is
 * tapped. Each button click runs its listener, if one is set, and then dismisses the dialog.
 */
package cn.ixsarex.rights.sdk.utils

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R

class MakeInfoAlertDialogFragment : DialogFragment() {
    companion object {

        /**
         * The keys below are all prefixed with this simple class name, so they cannot clash with
         * other entries placed in the same arguments Bundle.
         */
        private val CLASS_NAME = MakeInfoAlertDialogFragment::class.java.simpleName

        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
        private val KEY_DESCRIPTION_TWO = "$CLASS_NAME.KEY_DESCRIPTION_TWO"
        private val KEY_DESCRIPTION_THREE = "$CLASS_NAME.KEY_DESCRIPTION_THREE"
        private val KEY_DESCRIPTION_FOUR = "$CLASS_NAME.KEY_DESCRIPTION_FOUR"
        private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"
        /**
         * Holds the subtitle, which onViewCreated places in description_text rather than in a view
         * of its own.
         */
        private val KEY_SUBBITE = "$CLASS_NAME.KEY_SUBBITE"


        /**
         * A null confirm or cancel text is stored as null and read back as empty, which hides that
         * button. For example, makeArgs("T", "S", "a", "", "", "") gives a dialog with no address,
         * phone or fourth line, and with neither button.
         */
        @JvmStatic
        fun makeArgs(
            title: String,
            subtitle: String,
            description: String,
            description_two: String,
            description_three: String,
            description_four: String,
            confirmButtonText: String? = null,
            cancelButtonText: String? = null
        ): Bundle = Bundle().apply {
            putString(KEY_TITLE, title)
            putString(KEY_SUBBITE, subtitle)
            putString(KEY_DESCRIPTION, description)
            putString(KEY_DESCRIPTION_TWO, description_two)
            putString(KEY_DESCRIPTION_THREE, description_three)
            putString(KEY_DESCRIPTION_FOUR, description_four)
            putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
            putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)


        }

        /**
         * The texts travel as fragment arguments rather than constructor parameters, so the
         * framework can recreate the fragment with the same texts.
         */
        @JvmStatic
        fun newInstance(args: Bundle): MakeInfoAlertDialogFragment {
            return MakeInfoAlertDialogFragment()
                .apply {
                    arguments = args
                }
        }
    }

    /**
     * Held only in memory, so it is not restored if the framework recreates the fragment; it stays
     * null until setConfirmDialogListener is called.
     */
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

        // Makes the dialog window span the full width, with its height following the content. This
        // is done here because the dialog's window exists only once the dialog has been created.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run in onCreate, before the dialog is built, for the frameless style and the theme
        // to take effect.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_make_info_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key or a null arguments Bundle gives an empty string, which the visibility
        // checks below treat as "hide this view".
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val subtitle = arguments?.getString(KEY_SUBBITE) ?: ""
        val description = arguments?.getString(KEY_DESCRIPTION) ?: ""
        val descriptionTwo = arguments?.getString(KEY_DESCRIPTION_TWO) ?: ""
        val descriptionThree = arguments?.getString(KEY_DESCRIPTION_THREE) ?: ""
        val descriptionFour = arguments?.getString(KEY_DESCRIPTION_FOUR) ?: ""
        val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        requireView().findViewById<TextView>(R.id.title_text_view).visibility =
            if (title.isNotEmpty()) View.VISIBLE else View.GONE

        // When the subtitle exactly equals the view_address_tips string resource it gets one
        // colour, and any other non-empty subtitle gets another. An empty subtitle keeps the
        // layout's colour and is hidden just below.
        if (!TextUtils.isEmpty(subtitle)) {
            if (subtitle==resources.getString(R.string.view_address_tips)){
                requireView().findViewById<TextView>(R.id.description_text).setTextColor(Color.parseColor("#ff8500"))
            }else{
                requireView().findViewById<TextView>(R.id.description_text).setTextColor(Color.parseColor("#7D7D7D"))
            }

        }
        requireView().findViewById<TextView>(R.id.description_text).text = subtitle
        requireView().findViewById<TextView>(R.id.description_text).visibility =
            if (subtitle.isNotEmpty()) View.VISIBLE else View.GONE

        // Unlike the other fields, the first description is always left visible, even when it is
        // empty.
        requireView().findViewById<TextView>(R.id.description_text_name).text = description

        // The second to fourth descriptions each toggle their own view. An empty value hides the
        // view without clearing its text, and a non-empty value shows the view and fills it.
        if (TextUtils.isEmpty(descriptionTwo)) {
            requireView().findViewById<TextView>(R.id.description_text_address).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.description_text_address).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.description_text_address).text =
                descriptionTwo
        }
        if (TextUtils.isEmpty(descriptionThree)) {
            requireView().findViewById<TextView>(R.id.description_text_phone).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.description_text_phone).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.description_text_phone).text =
                descriptionThree
        }

        if (TextUtils.isEmpty(descriptionFour)) {
            requireView().findViewById<TextView>(R.id.description_text_four).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.description_text_four).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.description_text_four).text = descriptionFour
        }

        requireView().findViewById<Button>(R.id.confirm_button).text = confirmButtonText
        requireView().findViewById<Button>(R.id.confirm_button).visibility =
            if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE


        requireView().findViewById<Button>(R.id.cancel_button).text = cancelButtonText
        requireView().findViewById<Button>(R.id.cancel_button).visibility =
            if (cancelButtonText.isNotEmpty()) View.VISIBLE else View.GONE


        // The listener runs before dismiss, so the dialog still closes when no listener was set.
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
