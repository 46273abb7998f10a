/*
 * Shows the invoice menu screen and sends taps on its three rows to the apply-invoice screen, the
 * issued-invoice history, or a web page of billing instructions. onCreate sets the layout before
 * it touches the synthetic row views. It then gives all three rows one NoDoubleClickListener built
 * around this activity as its NoDoubleClick, and onMultiClick picks the target from the tapped
 * view's id.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.http.UrlConfig
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener

import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.activity_open_invoice.*

class OpenInvoiceActivity : BaseActivity(), NoDoubleClick {

  companion object {

    /**
     * Lets callers open this screen with just a Context, and no extras are attached.
     */
    @JvmStatic
    fun startActivity(context: Context) {
      context.startActivity(Intent(context, OpenInvoiceActivity::class.java))
    }

  }

  // One instance is shared by all three rows. It stays null until onCreate creates it.
  internal var doubleClickListener: NoDoubleClickListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_open_invoice)
    setTitleLeftimg(R.mipmap.back)
    setTitlename(resources.getString(R.string.apply_make_invoice))
    doubleClickListener = NoDoubleClickListener(this)
    layout_apply_make_invoice.setOnClickListener(doubleClickListener)
    layout_billing_instructions.setOnClickListener(doubleClickListener)
    layout_billing_history.setOnClickListener(doubleClickListener)
  }

  override fun onMultiClick(v: View?) {
    // A null view or an id outside these three matches no branch, so the tap does nothing.
    when (v?.id) {
      R.id.layout_apply_make_invoice -> ApplyInvoiceActivity.startActivity(this)
      R.id.layout_billing_history -> InvoiceIssuedHistoryActivity.startActivity(this)
      R.id.layout_billing_instructions -> {
        // The instructions page address is UrlConfig.baseROOT followed by a fixed path, and the
        // screen title string and a true iskefu flag are passed as extras.
        val intent = Intent(this, MyWebViewActivity::class.java)
        intent.putExtra("name", resources.getString(R.string.billing_instructions))
        intent.putExtra("url", UrlConfig.baseROOT + "/m/invoice.html")
        intent.putExtra("iskefu", true)
        startActivity(intent)
        // The analytics event is sent only for the instructions row, after the web page has been
        // started.
        MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_invoice")
      }
    }
  }

}
