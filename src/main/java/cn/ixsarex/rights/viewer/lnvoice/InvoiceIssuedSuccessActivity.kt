/*
 * Shows the confirmation screen after an invoice request, picking a tip text from a boolean extra
 * and routing back navigation or a jump to the issued-history screen. The back key, the title back
 * area and the submit button each store true under the back_invoice preference key and finish; the
 * history button opens the history screen and stores the same flag but keeps this screen open.
 * Other screens start it through the companion startActivity, which writes the extra that onCreate
 * reads.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils

import com.taldavo.tsa.R

class InvoiceIssuedSuccessActivity : BaseActivity(), NoDoubleClick {
    /**
     * Built in onCreate and shared by all three buttons, it passes their clicks on to
     * onMultiClick.
     */
    internal var doubleClickListener: NoDoubleClickListener? = null
    var type: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_issue_success)
        setTitlename(resources.getString(R.string.invoice_success))
        setTitleLeftimg(R.mipmap.back)
        doubleClickListener = NoDoubleClickListener(this)

        findViewById<Button>(R.id.invoice_issued_success_submit).setOnClickListener(doubleClickListener)
        findViewById<Button>(R.id.invoice_issued_success_history).setOnClickListener(doubleClickListener)
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener(doubleClickListener)
        // A missing extra defaults to true, which shows the submit_success_hint text; false shows
        // submit_success_zhichi.
        type = intent.getBooleanExtra(ORDER_TYPE, true)

        if (type) {
           findViewById<TextView>(R.id.invoice_issue_tips).setText(resources.getString(R.string.submit_success_hint))
        } else {
            findViewById<TextView>(R.id.invoice_issue_tips).setText(resources.getString(R.string.submit_success_zhichi))

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SPUtils.put(this, resources.getString(R.string.back_invoice), true)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onMultiClick(view: View?) {
        when (view?.id) {
            R.id.rl_back, R.id.invoice_issued_success_submit -> {
                SPUtils.put(this, resources.getString(R.string.back_invoice), true)
                finish()

            }
            R.id.invoice_issued_success_history -> {
                InvoiceIssuedHistoryActivity.startActivity(this)
                SPUtils.put(this, resources.getString(R.string.back_invoice), true)
            }
        }
    }


    companion object {
        private val CLASS_NAME = BillingdetailsActivity::class.java.simpleName
        /**
         * The extra key is a class simple name followed by .TYPE; startActivity writes it and
         * onCreate reads it through this same constant.
         */
        private val ORDER_TYPE = "$CLASS_NAME.TYPE"
        @JvmStatic
        fun startActivity(context: Context, type: Boolean) {
            val intent = Intent(context, InvoiceIssuedSuccessActivity::class.java)
            intent.putExtra(ORDER_TYPE, type)
            context.startActivity(intent)
        }
    }


}
