/*
 * Builds an environment-check result dialog from one title and eight boolean flags passed to the
 * constructor, and fills its views once in onCreate. detection_monitor picks one of two
 * RelativeLayout panels. In the first panel, success_error picks either an all-green success list
 * or a list of red rows for only the flagged items. In the second panel, rows are simply shown or
 * hidden. The confirm button always calls the optional listener and then dismisses the dialog, so
 * callers should register the listener through setOnClickListener before the user can tap.
 */
package cn.ixsarex.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.taldavo.tsa.R

/**
 * The flags are read only in onCreate, which runs when the dialog is first shown. Changing these
 * fields after the dialog has been created does not change what is displayed.
 */
class EnvironmentCheckDialog(context: Context, internal var title: String, internal var detection_monitor: Boolean, internal var success_error: Boolean, internal var network_environment: Boolean, internal var root: Boolean, internal var developer_options: Boolean, internal var vpn: Boolean, internal var agent: Boolean) : Dialog(context) {

    /**
     * The two-argument getColorStateList(id, theme) calls below exist only from API 23, so the
     * whole method carries this requirement.
     */
    @RequiresApi(23)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.environment_detection_dialog)
        //初始化界面数据
        findViewById<TextView>(R.id.title_text_view).text = title
        // An empty title hides the title view completely instead of leaving a blank line; any
        // non-empty title is shown.
        findViewById<TextView>(R.id.title_text_view).visibility = if (title.length > 0) View.VISIBLE else View.GONE

        // When true, the success panel is shown and the error panel is hidden; the else branch
        // below does the opposite.
        if (detection_monitor) {
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_error).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_success).visibility = View.VISIBLE

            // When success_error is true, every one of the five rows gets its success string in
            // green, whatever the five item flags hold.
            if (success_error) {
                findViewById<TextView>(R.id.detection_error_text).visibility = View.GONE
                findViewById<TextView>(R.id.detection_success_tip).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.environment_detection_dialog_success).setBackgroundResource(R.mipmap.environment_detection_dialog_success)
                findViewById<Button>(R.id.confirm_button).text=context.resources.getString(R.string.begain_quzheng)

                findViewById<TextView>(R.id.tv_network_environment).text=context.resources.getString(R.string.network_environment_text)
                // A fresh theme from newTheme() is passed only to resolve the colour resource; the
                // same pattern repeats for every row.
                findViewById<TextView>(R.id.tv_network_environment).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_root).text=context.resources.getString(R.string.success_root)
                findViewById<TextView>(R.id.tv_root).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_developer_options).text=context.resources.getString(R.string.success_developer_options)
                findViewById<TextView>(R.id.tv_developer_options).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_vpn).text=context.resources.getString(R.string.success_vpn)
                findViewById<TextView>(R.id.tv_vpn).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
                findViewById<TextView>(R.id.tv_agent).text=context.resources.getString(R.string.success_agent)
                findViewById<TextView>(R.id.tv_agent).setTextColor(context.resources.getColorStateList(R.color.green1,context.resources.newTheme()))
            } else {
                // In the failure case each item flag decides its own row. True keeps the row and
                // colours it red with a "please" string, and false hides the row together with its
                // label.
                findViewById<TextView>(R.id.detection_error_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.detection_success_tip).visibility = View.GONE
                findViewById<ImageView>(R.id.environment_detection_dialog_success).setBackgroundResource(R.mipmap.weitongguo)
                findViewById<Button>(R.id.confirm_button).text=context.resources.getString(R.string.cancel_qu_zheng)
                if (network_environment) {
                    findViewById<TextView>(R.id.tv_network_environment).text=context.resources.getString(R.string.please_network_environment)
                    findViewById<TextView>(R.id.tv_network_environment).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))

                } else {
                    // Each else branch hides a pair of views, a value TextView and its label. For
                    // example, root=false and vpn=true leaves only the vpn pair of those two
                    // visible. Any new row needs both of its ids hidden here, or a lone label
                    // would remain.
                    findViewById<TextView>(R.id.tv_network_environment).visibility=View.GONE
                    findViewById<TextView>(R.id.tvnetwork_environment).visibility=View.GONE
                }
                if (root) {
                    findViewById<TextView>(R.id.tv_root).text=context.resources.getString(R.string.please_root)
                    findViewById<TextView>(R.id.tv_root).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.tv_root).visibility=View.GONE
                    findViewById<TextView>(R.id.description_text_name).visibility=View.GONE
                }
                if (developer_options) {
                    findViewById<TextView>(R.id.tv_developer_options).text=context.resources.getString(R.string.please_developer_options)
                    findViewById<TextView>(R.id.tv_developer_options).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.tv_developer_options).visibility=View.GONE
                    findViewById<TextView>(R.id.description_text_address).visibility=View.GONE
                }

                if (vpn) {
                    findViewById<TextView>(R.id.tv_vpn).text=context.resources.getString(R.string.please_vpn)
                    findViewById<TextView>(R.id.tv_vpn).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.tv_vpn).visibility=View.GONE
                    findViewById<TextView>(R.id.description_text_phone).visibility=View.GONE
                }

                if (agent) {
                    findViewById<TextView>(R.id.tv_agent).text=context.resources.getString(R.string.please_agent)
                    findViewById<TextView>(R.id.tv_agent).setTextColor(context.resources.getColorStateList(R.color.red1,context.resources.newTheme()))
                } else {
                    findViewById<TextView>(R.id.description_text_agent).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_agent).visibility=View.GONE
                }

            }
        } else {
            // The error panel only toggles visibility, so its texts come from the layout. Four
            // flags are read here, and root has no effect in this panel.
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_error).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_environment_detection_dialog_success).visibility = View.GONE
            // The button label is set per case: success, failure list, or this error panel. Its
            // click behaviour is the same in every case.
            findViewById<Button>(R.id.confirm_button).text=context.resources.getString(R.string.confirm)

            if (network_environment) {
                findViewById<TextView>(R.id.error_network_environment).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_network_environment).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.error_network_environment).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_network_environment).visibility = View.GONE
            }
            if (vpn) {
                findViewById<TextView>(R.id.error_vpn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_vpn).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.error_vpn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_vpn).visibility = View.GONE

            }
            if (agent) {
                findViewById<TextView>(R.id.error_agent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_agent).visibility = View.VISIBLE

            } else {
                findViewById<TextView>(R.id.error_agent).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_agent).visibility = View.GONE

            }

            if (developer_options) {
                findViewById<TextView>(R.id.error_developer_options).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error_developer_options).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.error_developer_options).visibility = View.GONE
                findViewById<TextView>(R.id.tv_error_developer_options).visibility = View.GONE

            }
        }

        //监听确认按钮
        findViewById<Button>(R.id.confirm_button).setOnClickListener(object : View.OnClickListener {

            // The listener is read at click time, so setting it after show() still works. If none
            // was set, the null-safe call skips it, and the dialog is dismissed either way, after
            // the callback returns.
            override fun onClick(v: View?) {
                listener?.OnRightCilck()
                dismiss()
            }
        })
    }


    /**
     * Stays null until setOnClickListener is called; only the confirm button's click handler reads
     * it.
     */
    private var listener: OnButtonClickListener? = null

    fun setOnClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    /**
     * Callback for the dialog's single confirm button; it is invoked before the dialog dismisses
     * itself.
     */
    interface OnButtonClickListener {
        fun OnRightCilck()
    }
}
