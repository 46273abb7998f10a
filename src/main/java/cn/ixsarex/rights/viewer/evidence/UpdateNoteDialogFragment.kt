/*
 * Dialog for editing a short note, with a title, a live character counter and a hard length cap.
 * Callers build arguments with makeArgs, pass them to newInstance, and register callbacks through
 * the two setters. Confirm hands the current text to dialogListener and cancel invokes
 * cancelDialogListener; both then dismiss.
 */
package cn.ixsarex.rights.viewer.evidence

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.taldavo.tsa.R

class UpdateNoteDialogFragment : DialogFragment() {

    companion object {
        /**
         * Keys carry the class simple name as a prefix so they stay distinct from other entries in
         * a shared Bundle.
         */
        private val CLASS_NAME = UpdateNoteDialogFragment::class.java.simpleName
        private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
        private val KEY_NOTE = "$CLASS_NAME.KEY_NOTE"
        private val KEY_LIMITED_WORDS_COUNT = "$CLASS_NAME.KEY_LIMITED_WORDS_COUNT"

        @JvmStatic
        fun makeArgs(title: String, noteString: String, limitedWordsCount: Int = 30): Bundle {
            return Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_NOTE, noteString)
                putInt(KEY_LIMITED_WORDS_COUNT, limitedWordsCount)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): UpdateNoteDialogFragment {
            return UpdateNoteDialogFragment().apply {
                arguments = args
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizes the dialog window to wrap its content; the window exists by this point.
        dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_update_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = arguments?.getString(KEY_TITLE) ?: ""
        val noteString = arguments?.getString(KEY_NOTE) ?: ""
        // getInt returns 0 when the key is absent from a non-null bundle, so the 30 fallback
        // applies only when arguments is null. A limit of 0 blocks all input.
        val limitedCount = arguments?.getInt(KEY_LIMITED_WORDS_COUNT) ?: 30
        requireView().findViewById<TextView>(R.id.title_text_view).text = title

        // The extra title_text view is shown only when the title exactly equals the change_name
        // string resource.
        if (title == resources.getString(R.string.change_name)) {
            requireView().findViewById<TextView>(R.id.title_text).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.title_text).visibility = View.GONE
        }

        // The counter starts at 0 and is corrected when setText below fires the watcher.
        requireView().findViewById<TextView>(R.id.char_count_text_view).text = "0/$limitedCount"
        requireView().findViewById<EditText>(R.id.note_edit_view).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(limitedCount))
        requireView().findViewById<EditText>(R.id.note_edit_view)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<TextView>(R.id.char_count_text_view).text =
                        "${s?.length}/$limitedCount"
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        // setText runs after the filter and watcher are attached, so the preset note is truncated
        // to the limit and the counter updates. A 42-character note with a limit of 30 shows
        // "30/30".
        requireView().findViewById<EditText>(R.id.note_edit_view).setText(noteString)

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                cancelDialogListener?.invoke()
                dismiss()
            }
        })
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // The text is read at click time, so the listener gets the current field contents,
                // already capped by the filter.
                dialogListener?.invoke(requireView().findViewById<EditText>(R.id.note_edit_view).text.toString())
                dismiss()
            }
        })
    }

    /**
     * Listeners are plain fields that are not saved, so after the fragment is recreated they are
     * null and both buttons only dismiss.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
    private var dialogListener: ((String) -> Unit)? = null

    fun setDialogListener(listener: ((String) -> Unit)?) {
        dialogListener = listener
    }

}
