/*
 * Shows a non-cancellable, full-width dialog that reports device environment checks passed in as
 * boolean flags. Callers build a Bundle with makeArgs, wrap it with newInstance, and register a
 * listener through setOnClickListener before showing the dialog. onCreate applies the frameless
 * theme and onCreateView inflates the layout. onViewCreated reads the flags back from arguments
 * and shows either the success panel or the error panel, and onActivityCreated sizes the window
 * and blocks dismissal. The single confirm button notifies the listener and then dismisses the
 * dialog.
 */
package cn.ixsarex.view

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.ixsarex.rights.sdk.utils.MakeInfoAlertDialogFragment

import com.taldavo.tsa.R

class EnvironmentalDetectionDialogFragment : DialogFragment() {
    /**
     * Held only in this field and not in arguments, so a fragment recreated by the system has no
     * listener until setOnClickListener is called again. Null is allowed, and the confirm button
     * then only dismisses.
     */
    private var listener: OnButtonClickListener? = null

    /**
     * Runs after the dialog has been created, so the window exists here. setLayout stretches the
     * window to full screen width while its height follows the content, and the two cancel flags
     * stop taps outside from closing it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog can only be closed via the button
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes both the down and up events of the back key. Every other
                // key returns false and keeps its default handling.
                true
            } else false
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, or the frameless TsaDialogTheme
        // style would not be applied.
        setStyle(STYLE_NO_FRAME, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(R.layout.environment_detection_dialog, container, false)
    }


    @SuppressLint("NewApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each missing argument falls back to an empty title or to false. With no arguments at
        // all, detection_monitor is false, so the error panel is shown with every error row
        // hidden.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        val detection_monitor = arguments?.getBoolean(KEY_DETECTION_MONITOR) ?: false
        val success_error = arguments?.getBoolean(KEY_SUCCESS_ERROR) ?: false
        val network_environment = arguments?.getBoolean(KEY_NETWORK_ENVIRONMENT) ?: false
        val root = arguments?.getBoolean(KEY_ROOT) ?: false
        val developer_options = arguments?.getBoolean(KEY_DEVRLOPER_OPTIONS) ?: false
        val vpn = arguments?.getBoolean(KEY_VPN) ?: false
        val agent = arguments?.getBoolean(KEY_AGENT) ?: false
        val button_text = arguments?.getString(KEY_BUTTON)
        requireView().findViewById<TextView>(R.id.title_text_view).setText(title)
        // An empty title removes the title view from the layout instead of leaving a blank line.
        requireView().findViewById<TextView>(R.id.title_text_view).setVisibility(if (title.isNullOrEmpty()) View.GONE else View.VISIBLE)

        // detection_monitor selects the panel. True shows the success panel, whose rows depend on
        // success_error, and false shows the error panel, which is driven by four of the flags.
        if (detection_monitor) {
            requireView().findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_error).setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_success).setVisibility(View.VISIBLE)
            // When success_error is true, the per-check flags are ignored and all five rows show
            // their success text in green.
            if (success_error) {
                requireView().findViewById<TextView>(R.id.detection_error_text).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.detection_success_tip).setVisibility(View.VISIBLE)
                requireView().findViewById<ImageView>(R.id.environment_detection_dialog_success).setBackgroundResource(R.mipmap.environment_detection_dialog_success)
                requireView().findViewById<Button>(R.id.confirm_button).setText(resources.getString(R.string.begain_quzheng))
                requireView().findViewById<TextView>(R.id.tv_network_environment).setText(resources.getString(R.string.network_environment_text))
                // Colors are resolved against a fresh, empty theme from resources.newTheme(), so
                // only the plain color resource values apply.
                requireView().findViewById<TextView>(R.id.tv_network_environment).setTextColor(getResources().getColorStateList(R.color.green1, resources.newTheme()))
                requireView().findViewById<TextView>(R.id.tv_root).setText(resources.getString(R.string.success_root))
                requireView().findViewById<TextView>(R.id.tv_root).setTextColor(getResources().getColorStateList(R.color.green1, resources.newTheme()))
                requireView().findViewById<TextView>(R.id.tv_developer_options).setText(resources.getString(R.string.success_developer_options))
                requireView().findViewById<TextView>(R.id.tv_developer_options).setTextColor(getResources().getColorStateList(R.color.green1, resources.newTheme()))
                requireView().findViewById<TextView>(R.id.tv_vpn).setText(resources.getString(R.string.success_vpn))
                requireView().findViewById<TextView>(R.id.tv_vpn).setTextColor(getResources().getColorStateList(R.color.green1, resources.newTheme()))
                requireView().findViewById<TextView>(R.id.tv_agent).setText(resources.getString(R.string.success_agent))
                requireView().findViewById<TextView>(R.id.tv_agent).setTextColor(getResources().getColorStateList(R.color.green1, resources.newTheme()))
            } else {
                // On a failed result, each flag that is true keeps its row and shows the red
                // prompt text, and each false flag hides both the row and its label. Example: root
                // true and vpn false leaves tv_root in red, while tv_vpn and
                // description_text_phone disappear.
                requireView().findViewById<TextView>(R.id.detection_error_text).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.detection_success_tip).setVisibility(View.GONE)
                requireView().findViewById<ImageView>(R.id.environment_detection_dialog_success).setBackgroundResource(R.mipmap.weitongguo)
                requireView().findViewById<Button>(R.id.confirm_button).setText(resources.getString(R.string.cancel_qu_zheng))
                if (network_environment) {
                    requireView().findViewById<TextView>(R.id.tv_network_environment).setText(resources.getString(R.string.please_network_environment))
                    requireView().findViewById<TextView>(R.id.tv_network_environment).setTextColor(getResources().getColorStateList(R.color.red1, resources.newTheme()))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_network_environment).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tvnetwork_environment).setVisibility(View.GONE)
                }
                if (root) {
                    requireView().findViewById<TextView>(R.id.tv_root).setText(resources.getString(R.string.please_root))
                    requireView().findViewById<TextView>(R.id.tv_root).setTextColor(getResources().getColorStateList(R.color.red1, resources.newTheme()))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_root).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.description_text_name).setVisibility(View.GONE)
                }
                if (developer_options) {
                    requireView().findViewById<TextView>(R.id.tv_developer_options).setText(resources.getString(R.string.please_developer_options))
                    requireView().findViewById<TextView>(R.id.tv_developer_options).setTextColor(getResources().getColorStateList(R.color.red1, resources.newTheme()))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_developer_options).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.description_text_address).setVisibility(View.GONE)
                }
                if (vpn) {
                    requireView().findViewById<TextView>(R.id.tv_vpn).setText(resources.getString(R.string.please_vpn))
                    requireView().findViewById<TextView>(R.id.tv_vpn).setTextColor(getResources().getColorStateList(R.color.red1, resources.newTheme()))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_vpn).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.description_text_phone).setVisibility(View.GONE)
                }
                if (agent) {
                    requireView().findViewById<TextView>(R.id.tv_agent).setText(resources.getString(R.string.please_agent))
                    requireView().findViewById<TextView>(R.id.tv_agent).setTextColor(getResources().getColorStateList(R.color.red1, resources.newTheme()))
                } else {
                    requireView().findViewById<TextView>(R.id.description_text_agent).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tv_agent).setVisibility(View.GONE)
                }
            }
        } else {
            // The root flag is not read in this panel. Each of the other four flags shows or hides
            // a label and its value together, and the button shows the plain confirm string.
            requireView().findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_error).setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_success).setVisibility(View.GONE)
            requireView().findViewById<Button>(R.id.confirm_button).setText(resources.getString(R.string.confirm))
            if (network_environment) {
                requireView().findViewById<TextView>(R.id.error_network_environment).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_error_network_environment).setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<TextView>(R.id.error_network_environment).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_error_network_environment).setVisibility(View.GONE)
            }
            if (vpn) {
                requireView().findViewById<TextView>(R.id.error_vpn).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_error_vpn).setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<TextView>(R.id.error_vpn).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_error_vpn).setVisibility(View.GONE)
            }
            if (agent) {
                requireView().findViewById<TextView>(R.id.error_agent).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_error_agent).setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<TextView>(R.id.error_agent).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_error_agent).setVisibility(View.GONE)
            }
            if (developer_options) {
                requireView().findViewById<TextView>(R.id.error_developer_options).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_error_developer_options).setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<TextView>(R.id.error_developer_options).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_error_developer_options).setVisibility(View.GONE)
            }
        }

        // The listener runs before dismiss, so it is called while the dialog is still attached.
        // The same callback fires whichever panel or button text was shown.
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            listener?.OnRightCilck()
            this@EnvironmentalDetectionDialogFragment.dismiss()
        }
    }

    /**
     * Call this before the dialog is shown. A later call replaces the previous listener.
     */
    fun setOnClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Every argument key is this simple name plus a suffix, so makeArgs and onViewCreated must
         * use these same constants for the values to round-trip.
         */
        private val CLASS_NAME = MakeInfoAlertDialogFragment::class.java.simpleName
        private val KEY_TITLE = CLASS_NAME + ".KEY_TITLE"
        private val KEY_DETECTION_MONITOR = CLASS_NAME + ".KEY_DETECTION_MONITOR"
        private val KEY_SUCCESS_ERROR = CLASS_NAME + ".KEY_SUCCESS_ERROR"
        private val KEY_NETWORK_ENVIRONMENT = CLASS_NAME + ".KEY_NETWORK_ENVIRONMENT"
        private val KEY_ROOT = CLASS_NAME + ".KEY_ROOT"
        private val KEY_DEVRLOPER_OPTIONS = CLASS_NAME + ".KEY_DEVRLOPER_OPTIONS"
        private val KEY_VPN = CLASS_NAME + ".KEY_VPN"
        private val KEY_AGENT = CLASS_NAME + ".KEY_AGENT"
        private val KEY_BUTTON = CLASS_NAME + ".KEY_BUTTON"

        /**
         * Packs the nine values under the keys above. Pass the result to newInstance.
         */
        @JvmStatic
        fun makeArgs(title: String, detection_monitor: Boolean, success_error: Boolean, network_environment: Boolean, root: Boolean
                     , developer_options: Boolean, vpn: Boolean, agent: Boolean,button_text: String): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putBoolean(KEY_DETECTION_MONITOR, detection_monitor)
            bundle.putBoolean(KEY_SUCCESS_ERROR, success_error)
            bundle.putBoolean(KEY_NETWORK_ENVIRONMENT, network_environment)
            bundle.putBoolean(KEY_ROOT, root)
            bundle.putBoolean(KEY_DEVRLOPER_OPTIONS, developer_options)
            bundle.putBoolean(KEY_VPN, vpn)
            bundle.putBoolean(KEY_AGENT, agent)
            bundle.putString(KEY_BUTTON, button_text)
            return bundle
        }


        @JvmStatic
        fun newInstance(args: Bundle): EnvironmentalDetectionDialogFragment {
            val fragment = EnvironmentalDetectionDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by callers to react to the confirm button. OnRightCilck is called once per
     * click, before the dialog closes.
     */
    interface OnButtonClickListener {
        fun OnRightCilck()
    }
}
