/*
 * Shows a titled message dialog whose confirm button counts down once per second and presses
 * itself when the count reaches zero. Callers build a Bundle with makeArgs, wrap it with
 * newInstance, and set the confirm and cancel listeners before showing it. onViewCreated reads the
 * arguments into num and confirmButtonText, fills the views, hides any title or button whose text
 * is empty, and posts mStartTimeRunnable one second later. A tap on either button, or the final
 * tick's simulated click, runs that button's listener, removes the pending tick and dismisses.
 * onDestroyView also removes the tick, so no tick runs after the view is gone.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R

/**
 * GPRS Weak AlertDialogFragment
 */
class GprsWeakAlertDialogFragment : DialogFragment() {
  var handler: Handler = Handler()
  /**
   * Each run first decrements num. For example, starting at 3 with text "OK", the ticks at one and
   * two seconds show "OK(2S)" and "OK(1S)", and the tick at three seconds reaches zero and clicks
   * confirm.
   */
  var mStartTimeRunnable: Runnable = object : Runnable{
    override fun run() {
      num--
      if (num== 0) {
        // performClick goes through the listener set in onViewCreated, so the confirm callback and
        // dismiss happen exactly as for a real tap.
        requireView().findViewById<Button>(R.id.confirm_button).performClick()
        handler.removeCallbacks(this)
      } else {
        requireView().findViewById<Button>(R.id.confirm_button).text = "$confirmButtonText(${num}S)"
        // Re-posting keeps the loop going until a click or onDestroyView removes it.
        handler.postDelayed(this, 1000)
      }
    }
  }
  companion object {
    private val CLASS_NAME = GprsWeakAlertDialogFragment::class.java.simpleName

    private val KEY_TITLE = "$CLASS_NAME.KEY_TITLE"
    private val KEY_DESCRIPTION = "$CLASS_NAME.KEY_DESCRIPTION"
    private val KEY_NUM = "$CLASS_NAME.KEY_NUM"
    private val KEY_CONFIRM_BUTTON_TEXT = "$CLASS_NAME.KEY_CONFIRM_BUTTON_TEXT"
    private val KEY_CANCEL_BUTTON_TEXT = "$CLASS_NAME.KEY_CANCEL_BUTTON_TEXT"

    /**
     * Values are stored under keys prefixed with the class name. A null button text is read back
     * as empty in onViewCreated, which hides that button.
     */
    @JvmStatic
    fun makeArgs(        title: String, description: String,
                         num:Int,
                         confirmButtonText: String? = null, cancelButtonText: String? = null): Bundle {
      return Bundle().apply {
        putString(KEY_TITLE, title)
        putString(KEY_DESCRIPTION, description)
        putInt(KEY_NUM, num)
        putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
        putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
      }
    }

    @JvmStatic
    fun newInstance(args: Bundle): GprsWeakAlertDialogFragment {
      return GprsWeakAlertDialogFragment().apply {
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
  var confirmButtonText: String? = null
  /**
   * Seconds left on the countdown, loaded from the arguments in onViewCreated and decremented by
   * mStartTimeRunnable.
   */
  var num: Int = 0
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Sizes the window to its content and stops outside taps from closing it; setCancelable is not
    // called here, so the back key can still cancel.
    dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    dialog?.setCanceledOnTouchOutside(false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TsaDialogTheme)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_gprs_weak, container, false)
  }

  override fun onDestroyView() {
    handler.removeCallbacks(mStartTimeRunnable)
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val title = arguments?.getString(KEY_TITLE) ?: ""
    val description = arguments?.getString(KEY_DESCRIPTION) ?: "0"
    num = arguments?.getInt(KEY_NUM)?: 0
    confirmButtonText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
    val cancelButtonText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""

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
      // The label shows the full count before the first tick, e.g. num 5 with text "OK" gives
      // "OK(5S)".
      it.text = "$confirmButtonText(${num}S)"
      if (confirmButtonText!!.isNotEmpty()) {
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
    // Posted only after num and confirmButtonText are set, because the runnable reads both.
    handler.postDelayed(mStartTimeRunnable, 1000)

    requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
      cancelDialogListener?.invoke()
      // Removing the pending tick stops it from clicking confirm after the user has already chosen
      // cancel.
      handler.removeCallbacks(mStartTimeRunnable)
      dismiss()
    }

    requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
      confirmDialogListener?.invoke()
      handler.removeCallbacks(mStartTimeRunnable)
      dismiss()
    }
  }
}
