/*
 * Shows a frameless dialog with a title, an editable field prefilled with a note, and cancel and
 * confirm buttons. Callers build the arguments with makeArgs, create the dialog with newInstance,
 * and register listeners before showing it. Cancel runs the cancel listener and then dismisses the
 * dialog. Confirm passes the field's text to dialogListener but leaves the dialog open, so the
 * caller closes it with dismissDialog.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.taldavo.tsa.R

class SendEmailDialogFragment: DialogFragment() {

    companion object {

        /*
    Member fields ------------------------------------------------------------------------------------------------
     */
        private val CLASS_NAME = SendEmailDialogFragment::class.java.simpleName
        /**
         * Keys are prefixed with the class's simple name so they do not clash with other entries
         * in the arguments Bundle.
         */
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_NOTE = "$CLASS_NAME.KEY_NOTE"
        private val KEY_LIMITED_WORDS_COUNT = "$CLASS_NAME.KEY_LIMITED_WORDS_COUNT"

        /*
    Methods ------------------------------------------------------------------------------------------------------
     */
        @JvmStatic
        fun makeArgs(title: String, noteString: String, limitedWordsCount: Int = 30): Bundle {
            // limitedWordsCount is 30 whenever the caller omits it.
            return Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_NOTE, noteString)
                putInt(KEY_LIMITED_WORDS_COUNT, limitedWordsCount)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): SendEmailDialogFragment {
            // Values passed through fragment arguments survive recreation by the system, so
            // onViewCreated can still read them.
            return SendEmailDialogFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Listeners are plain fields rather than arguments, so a fragment recreated by the system has
     * none until the caller sets them again.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    private var dialogListener: ((email: String) -> Unit)? = null

    fun setDialogListener(listener: ((email: String) -> Unit)?) {
        dialogListener = listener
    }

    /**
     * Lets the caller close the dialog, for example after it has handled the text from confirm.
     */
    fun dismissDialog(){
        dismiss()
    }

    /**
     * 设置dialog的大小
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returns early if there is no dialog or window; otherwise the window wraps its content
        // instead of using the default dialog width.
        val window = dialog?.window ?: return
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle runs here because the style has to be set before the dialog is created.
        super.onCreate(savedInstanceState)

        // make dialog with no frame
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    /**
     * Passes false for attachToRoot because DialogFragment attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // get root view of the dialog
        return inflater.inflate(R.layout.dialog_fragment_update_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get args (title & note & limitedWordsCount)
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val note = arguments?.getString(KEY_NOTE) ?: ""
        // getInt gives 0 if the key is missing, and the whole expression is null when there are no
        // arguments.
        val limitedWordsCount = arguments?.getInt(KEY_LIMITED_WORDS_COUNT)

        // set title & note, hide char count
        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        // The character-count view is hidden, so no count is shown while the user types.
        requireView().findViewById<TextView>(R.id.char_count_text_view).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.note_edit_view).setText(note)

        // set "cancel" button & "confirm" button
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            // The cancel listener runs before dismiss, while the dialog is still showing.
            cancelDialogListener?.invoke()
            dismiss()
        }
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            // Sends the field's current text untrimmed and unchecked, and does not dismiss the
            // dialog.
            dialogListener?.invoke(requireView().findViewById<EditText>(R.id.note_edit_view).text.toString())
        }
    }
}
