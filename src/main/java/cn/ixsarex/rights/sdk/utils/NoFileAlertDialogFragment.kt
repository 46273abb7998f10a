/*
 * Shows a fixed-width alert with a title, a description, optional confirm and cancel buttons, and
 * a tappable text that opens a web page. Callers build arguments with makeArgs, wrap them with
 * newInstance, and set the listeners before showing. onCreateView clears the window background.
 * onActivityCreated sets the width and blocks both outside taps and the back key. onViewCreated
 * fills the views and wires the clicks, and every click path dismisses the dialog.
 */
package cn.ixsarex.rights.sdk.utils

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.utils.ScreenUtil
import com.taldavo.tsa.R

/**
 * Alert AlertDialogFragment
 */
class NoFileAlertDialogFragment : DialogFragment() {
  companion object {
    private val CLASS_NAME = NoFileAlertDialogFragment::class.java.simpleName

    private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
    private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
    private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
    private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

    /**
     * A null button text becomes an empty string in onViewCreated, which hides that button.
     */
    @JvmStatic
    fun makeArgs(        title: String, description: String,
                         confirmButtonText: String? = null, cancelButtonText: String? = null): Bundle {
      return Bundle().apply {
        putString(KEY_TITLE, title)
        putString(KEY_DESCRIPTION, description)
        putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
        putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
      }
    }

    @JvmStatic
    fun newInstance(args: Bundle): NoFileAlertDialogFragment {
      return NoFileAlertDialogFragment().apply {
        arguments = args
      }
    }
  }

  private var cancelDialogListener: (() -> Unit)? = null

  fun setCancelDialogListener(listener: (() -> Unit)?) {
      cancelDialogListener = listener
  }
  private var confirmDialogListener: (() -> Unit)? = null

  fun setConfirmDialogListener(listener: (() -> Unit)?) {
      confirmDialogListener = listener
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The width is seven ninths of the screen width in pixels, using integer math: a 1080 screen
    // gives 1080 * 7 = 7560, then 7560 / 9 = 840.
    dialog?.window?.attributes?.width = ScreenUtil.getScreenWidth(context) * 7 / 9
    // Reads back the width stored on the line before. If the window or its attributes are null,
    // this throws a NullPointerException instead of using a default.
    dialog?.window?.setLayout(dialog?.window?.attributes?.width ?: throw NullPointerException(), WindowManager.LayoutParams.WRAP_CONTENT)
    dialog?.setCanceledOnTouchOutside(false)
    // With both set to false, only the two buttons or the link text can close the dialog.
    dialog?.setCancelable(false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TsaDialogTheme)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // Color 0 is fully transparent, so only the inflated layout's own drawing shows around the
    // content.
    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
    return inflater.inflate(R.layout.dialog_alert_no_file, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val title = arguments?.getString(KEY_TITLE) ?: ""
    val description = arguments?.getString(KEY_DESCRIPTION) ?: ""
    val confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
    val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

    // An empty string sets the view to GONE, so it takes no space in the layout; the buttons below
    // follow the same rule.
    requireView().findViewById<TextView>(R.id.title_text_view).let {
      it.text = title
      if (title.isNotEmpty()) {
        it.visibility = View.VISIBLE
      } else {
        it.visibility = View.GONE
      }
    }

    requireView().findViewById<TextView>(R.id.description_text_view).text = description

    requireView().findViewById<Button>(R.id.confirm_button).let {
      it.text = confirmButtonText
      if (confirmButtonText.isNotEmpty()) {
        it.visibility = View.VISIBLE
      } else {
        it.visibility = View.GONE
      }
    }

    requireView().findViewById<Button>(R.id.cancel_button).let {
      it.text = cancelButtonText
      if (cancelButtonText.isNotEmpty()) {
        it.visibility = View.VISIBLE
      } else {
        it.visibility = View.GONE
      }
    }
    // The listener runs before dismiss, so the caller reacts while the fragment is still attached.
    requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
      cancelDialogListener?.invoke()
      dismiss()
    }

    requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
      confirmDialogListener?.invoke()
      dismiss()
    }

    // Opens MyWebViewActivity with an address built by RestManager.address, passed in the "url"
    // extra. The dialog then closes without calling either listener.
    requireView().findViewById<TextView>(R.id.description_text_four).setOnClickListener {
      val i = Intent(context, MyWebViewActivity::class.java)
      i.putExtra("url", RestManager.sharedInstance().address("https://m.company.example", "notice/detail/6188"))
      startActivity(i)
      dismiss()
    }
  }
}
