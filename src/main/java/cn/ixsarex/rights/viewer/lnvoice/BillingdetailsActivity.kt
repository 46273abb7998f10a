/*
 * Shows the details of one invoice request and lets the user copy its tracking number, open its
 * order list or resend it by email. onCreate reads the invoice id from the launch intent, asks
 * BillingDetailsViewModel to load it, then registers observers. A successful load goes to setData,
 * which fills the rows and hides each row whose field is null or empty. The resend button opens
 * SendEmailDialogFragment; a valid address goes to viewModel.sendEmail, and emailLiveData reports
 * the outcome. A wait dialog is shown before the send, and the email and error observers dismiss
 * it.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools

import com.taldavo.tsa.R

import java.math.BigDecimal
import java.util.regex.Pattern

class BillingdetailsActivity : BaseActivity(), View.OnClickListener,NoDoubleClick {

    /**
     * Scoped to this activity through the viewModels() delegate, so the load and email calls made
     * here report back to the LiveData observed in setObservers.
     */
    internal val viewModel: BillingDetailsViewModel by viewModels()

    /**
     * Read from the KEY_ID extra in onCreate. It is later passed to the load call, to
     * OrderListActivity and to sendEmail.
     */
    internal var invoiceId: String? = null

    /**
     * Holds the most recently shown resend dialog fragment; onMultiClick replaces it on each tap.
     */
    var dialog: SendEmailDialogFragment? = null

    internal var doubleClickListener: NoDoubleClickListener? = null

    /**
     * Reused scratch value for the HTML-styled text built in setData, first for the amount and
     * then for the order count.
     */
    private var charSequence: CharSequence? = null

    /**
     * Fetched on the first copy tap and cached for later taps.
     */
    private var mClipboard: ClipboardManager? = null

    /**
     * A regular expression loaded from SPUtils under "EMIALTYPE" in onCreate and matched against
     * the typed address in onMultiClick. It must be set before any resend tap.
     */
    internal lateinit var emialtype: String

    /**
     * Divides a numeric string by 100 and rounds half-up to scale decimals, e.g. "12345" with
     * scale 2 gives 123.45, and "12345" with scale 1 gives 123.5. A non-numeric v1 makes the
     * BigDecimal constructor throw NumberFormatException. The Double result drops trailing zeros
     * when printed: "1000" gives 10.0, not 10.00.
     */
    fun div(v1: String, scale: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal("100")
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * Runs on each successful load. Type "1" takes the paper layout with postal and courier rows
     * and no resend button. Any other type takes the electronic layout with a mailbox row and the
     * resend button. Each branch first sets a default visibility for every row it touches, then
     * hides any row whose value is null or empty.
     */
    private fun setData(invoiceIssueHistory:InvoiceIssueHistory){

        // Category "1" appends the vat_invoice string in brackets after the paper-invoice label,
        // and any other non-empty category appends vat_special_invoice.
        if (invoiceIssueHistory.type == "1"){
            if (invoiceIssueHistory.category==null|| TextUtils.isEmpty(invoiceIssueHistory.category)){
                findViewById<TextView>(R.id.invoice_type).text =
                    resources.getString(R.string.paper_invoice)
            }else{
                findViewById<TextView>(R.id.invoice_type).text =
                    resources.getString(R.string.paper_invoice)+"("+resources.getString(if (invoiceIssueHistory.category=="1"){
                        R.string.vat_invoice
                    }else{
                        R.string.vat_special_invoice
                    })+")"
            }

            findViewById<RelativeLayout>(R.id.layout_postcode).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_recipient_address).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_recipient_name).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_recipient_phone).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_accept_mailbox).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_express_information).visibility = View.VISIBLE
            findViewById<Button>(R.id.billing_details_repeat).visibility = View.GONE

            if (invoiceIssueHistory.postCode == null || TextUtils.isEmpty(invoiceIssueHistory.postCode)) {
                findViewById<RelativeLayout>(R.id.layout_postcode).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.layout_postcode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.postcode).text = invoiceIssueHistory.postCode
            }

            if (invoiceIssueHistory.mobile == null || TextUtils.isEmpty(invoiceIssueHistory.mobile)) {
                findViewById<RelativeLayout>(R.id.layout_recipient_phone).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.layout_recipient_phone).visibility = View.VISIBLE
                findViewById<TextView>(R.id.recipient_phone).text = invoiceIssueHistory.mobile
            }

            if (invoiceIssueHistory.receiver == null || TextUtils.isEmpty(invoiceIssueHistory.receiver)) {
                findViewById<RelativeLayout>(R.id.layout_recipient_name).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.layout_recipient_name).visibility = View.VISIBLE
                findViewById<TextView>(R.id.recipient_name).text = invoiceIssueHistory.receiver
            }

            if (invoiceIssueHistory.address == null ||TextUtils.isEmpty(invoiceIssueHistory.address)) {
                findViewById<RelativeLayout>(R.id.layout_recipient_address).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.layout_recipient_address).visibility = View.VISIBLE
                findViewById<TextView>(R.id.recipient_address).text = invoiceIssueHistory.address
            }

            // The courier name is set even when the tracking row below ends up hidden.
            findViewById<TextView>(R.id.tv_sf_express).text = invoiceIssueHistory.expressCompany
            if (invoiceIssueHistory.deliveryNo == null ||TextUtils.isEmpty(invoiceIssueHistory.deliveryNo)) {
                findViewById<LinearLayout>(R.id.layout_express_information).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_express_information).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sf_express).text = invoiceIssueHistory.deliveryNo
            }

        }else{
            findViewById<TextView>(R.id.invoice_type).text =
                resources.getString(R.string.electronic_invoice)

            findViewById<RelativeLayout>(R.id.layout_postcode).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_recipient_address).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_recipient_name).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_recipient_phone).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_accept_mailbox).visibility = View.VISIBLE
            findViewById<Button>(R.id.billing_details_repeat).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_express_information).visibility = View.GONE

            // In the electronic branch the phone row is still shown when a mobile number is
            // present; the other postal rows stay hidden.
            if (invoiceIssueHistory.email == null || TextUtils.isEmpty(invoiceIssueHistory.email)) {
                findViewById<RelativeLayout>(R.id.layout_accept_mailbox).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.layout_accept_mailbox).visibility = View.VISIBLE
                findViewById<TextView>(R.id.accept_mailbox).text = invoiceIssueHistory.email
            }

            if (invoiceIssueHistory.mobile == null || TextUtils.isEmpty(invoiceIssueHistory.mobile)) {
                findViewById<RelativeLayout>(R.id.layout_recipient_phone).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.layout_recipient_phone).visibility = View.VISIBLE
                findViewById<TextView>(R.id.recipient_phone).text = invoiceIssueHistory.mobile
            }
        }

        // The label of the name row depends on title: "1" selects name_individual_unit, and any
        // other value selects corporate_name.
        findViewById<TextView>(R.id.tv_corporate_name).text =
            resources.getString(if (invoiceIssueHistory.title == "1") R.string.name_individual_unit else R.string.corporate_name)
        if (invoiceIssueHistory.company == null || TextUtils.isEmpty(invoiceIssueHistory.company)) {
            findViewById<RelativeLayout>(R.id.layout_corporate_name).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_corporate_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.corporate_name).text = invoiceIssueHistory.company
        }

        if (invoiceIssueHistory.taldavoCode == null || TextUtils.isEmpty(invoiceIssueHistory.taldavoCode)) {
            findViewById<RelativeLayout>(R.id.layout_company_tax_number).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_company_tax_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.company_tax_number).text = invoiceIssueHistory.taldavoCode
        }

        if (invoiceIssueHistory.amount == null || TextUtils.isEmpty(invoiceIssueHistory.amount)) {
            findViewById<RelativeLayout>(R.id.layout_invoice_amount).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_invoice_amount).visibility = View.VISIBLE
            // The amount is shown in units of 1/100 of the raw value with two decimals, e.g.
            // amount "2550" renders as 25.5 followed by 元 in grey.
            val amountColor = "<font color=\"#3988FE\">" +
                    div(invoiceIssueHistory.amount.toString(), 2) +
                    " </font><font color=\"#666666\">元</font>"

            // Html.fromHtml with a mode flag exists only from API 24 (N). Older devices use the
            // single-argument form, and the legacy mode keeps both paths rendering the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                charSequence = Html.fromHtml(
                    amountColor,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                charSequence = Html.fromHtml(amountColor)
            }

            findViewById<TextView>(R.id.invoice_amount).text = charSequence
        }

        if (invoiceIssueHistory.createTime == null || TextUtils.isEmpty(invoiceIssueHistory.createTime)) {
            findViewById<RelativeLayout>(R.id.layout_application_time).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_application_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.application_time).text = invoiceIssueHistory.createTime
        }

        if (invoiceIssueHistory.accountBank == null || TextUtils.isEmpty(invoiceIssueHistory.accountBank)) {
            findViewById<RelativeLayout>(R.id.layout_bank_name).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_bank_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bank_name).text = invoiceIssueHistory.accountBank
        }

        if (invoiceIssueHistory.accountNo == null || TextUtils.isEmpty(invoiceIssueHistory.accountNo)) {
            findViewById<RelativeLayout>(R.id.layout_account_name).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_account_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.account_name).text = invoiceIssueHistory.accountNo
        }

        if (invoiceIssueHistory.entAddress == null || TextUtils.isEmpty(invoiceIssueHistory.entAddress)) {
            findViewById<RelativeLayout>(R.id.layout_address).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.address).text = invoiceIssueHistory.entAddress
        }

        if (invoiceIssueHistory.entPhone == null || TextUtils.isEmpty(invoiceIssueHistory.entPhone)) {
            findViewById<RelativeLayout>(R.id.layout_phone).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_phone).visibility = View.VISIBLE
            findViewById<TextView>(R.id.phone).text = invoiceIssueHistory.entPhone
        }

        if (invoiceIssueHistory.remark == null || TextUtils.isEmpty(invoiceIssueHistory.remark)) {
            findViewById<RelativeLayout>(R.id.layout_remarks).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_remarks).visibility = View.VISIBLE
            findViewById<TextView>(R.id.remarks).text = invoiceIssueHistory.remark
        }

        // 含n个订单
        val orderColorStart = "<font color=\"#333333\">含</font>"
        // totalCount is inserted into the markup as is, e.g. 3 renders as 含3个订单 with the number in
        // blue.
        val orderColor = "<font color=\"#3988FE\">" + invoiceIssueHistory.totalCount + "</font>"
        val orderColorEnd = "<font color=\"#333333\">个订单</font>"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequence = Html.fromHtml(
                orderColorStart + orderColor + orderColorEnd,
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            charSequence = Html.fromHtml(orderColorStart + orderColor + orderColorEnd)
        }
        findViewById<TextView>(R.id.tv_order).text = charSequence

    }

    /**
     * Connects the three ViewModel streams to the UI. LiveData gives a new active observer its
     * latest value, so a result posted before this runs is still delivered.
     */
    private fun setObservers() {
        viewModel.billingDetailsLiveData.observe(this, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    // A SUCCESS response must carry data; the !! throws if it is null.
                    setData(it.data!!)
                }
                // Other statuses, such as loading, are ignored. This observer does not dismiss the
                // wait dialog.
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog("网络异常,请检查网络后再次重试!")
                }
                else -> {
                }
            }
        })
        // Failures reported here dismiss the wait dialog and show the server's message, or the
        // generic network message when it is empty.
        viewModel.billingDetailsErrorLiveData.observe(this,  Observer {
            dismissWaitDialog()
            ToastUtil.ShowDialog(if (TextUtils.isEmpty(it)) "网络异常,请检查网络后再次重试!" else it)
        })
        // Reports the result of sendEmail. Both outcomes close the wait dialog opened in
        // onMultiClick.
        viewModel.emailLiveData.observe(this, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    dismissWaitDialog()
                    ToastUtil.makeLongText(this, resources.getString(R.string.email_success))
                }
                ApiResponse.Status.ERROR -> {
                    dismissWaitDialog()
                    ToastUtil.ShowDialog("网络异常,请检查网络后再次重试!")
                }
                else -> {
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_billing_details)


        // The activity must be started with the KEY_ID extra, as startActivity below does;
        // otherwise the invoiceId!! on the load call throws.
        invoiceId = intent.getStringExtra(KEY_ID)
        setTitlename(resources.getString(R.string.billing_details))
        setTitleLeftimg(R.mipmap.back)
        emialtype = SPUtils.get(this, "EMIALTYPE", "") as String
        // Only the resend button goes through NoDoubleClickListener, which calls onMultiClick. The
        // order row and the copy icon use plain onClick.
        doubleClickListener = NoDoubleClickListener(this)
        findViewById<Button>(R.id.billing_details_repeat).setOnClickListener(doubleClickListener)
        findViewById<RelativeLayout>(R.id.layout_order).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageview_fuzhi).setOnClickListener(this)

        // The load is requested before the observers are registered; the LiveData delivery rule
        // noted on setObservers keeps this order working.
        viewModel.getInvoiceId(invoiceId!!)
        setObservers()

    }

    companion object {

        private val CLASS_NAME = BillingdetailsActivity::class.java.simpleName
        /**
         * The extra key is prefixed with the simple class name, giving
         * "BillingdetailsActivity.ID", so it cannot clash with keys defined by other activities.
         */
        private val KEY_ID = "$CLASS_NAME.ID"

        /**
         * Single entry point that puts the id under KEY_ID. Callers should use it so the extra
         * onCreate expects is present.
         */
        @JvmStatic
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, BillingdetailsActivity::class.java)
            intent.putExtra(KEY_ID, id)
            context.startActivity(intent)
        }
    }

    /**
     * Handles the order row and the copy icon. Both rely on invoiceId or views set up in onCreate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_order -> OrderListActivity.startActivity(this, invoiceId!!)
            R.id.imageview_fuzhi -> {
                // The clipboard service is looked up once and reused for later copies.
                if (mClipboard == null) {
                    mClipboard =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                }
                // Copies whatever tracking number is currently shown in sf_express. The copy icon
                // can only be tapped while the tracking row is visible, which needs a non-empty
                // deliveryNo.
                val clip = ClipData.newPlainText(
                    "simple text",
                    findViewById<TextView>(R.id.sf_express).text
                )
                mClipboard!!.setPrimaryClip(clip)
                // The confirmation toast is shown only if the clipboard now reports a primary
                // clip.
                if (mClipboard!!.hasPrimaryClip()) {
                    ToastUtil.ShowDialog("已复制到剪贴板")
                }
            }
        }
    }


    /**
     * Called through NoDoubleClickListener for the resend button, which setData shows only for
     * electronic invoices.
     */
    override fun onMultiClick(v: View?) {
        when(v?.id){
            R.id.billing_details_repeat->{
                // The dialog is prefilled with the mailbox currently shown, so the user can resend
                // to the same address or edit it.
                val fragment = SendEmailDialogFragment.newInstance(SendEmailDialogFragment.makeArgs(getString(R.string.repeat_invoice),
                    findViewById<TextView>(R.id.accept_mailbox).text.toString())).apply {
                    // The address, with spaces removed by Tools.Deletespace, must fully match the
                    // emialtype pattern. On a mismatch the dialog stays open and a format-error
                    // toast is shown. On a match the untrimmed name is sent, and the wait dialog
                    // stays up until emailLiveData reports back.
                    setDialogListener { name ->
                        if (!Pattern.matches(emialtype, Tools.Deletespace(name))){
                            ToastUtil.makeLongText(this@BillingdetailsActivity, resources.getString(R.string.email_format_error))
                        }else{
                            // the fragment's own Dialog
                            dialog?.dismiss()
                            showWaitDialog(this@BillingdetailsActivity,"网络请求中")
                            this@BillingdetailsActivity.viewModel.sendEmail(invoiceId.toString(),name)
                        }
                    }
                }
                // The fragment is stored before it is shown, so this.dialog always points at the
                // dialog currently on screen.
                this.dialog = fragment
                this.dialog?.show(supportFragmentManager, SendEmailDialogFragment::class.java.simpleName)
            }
        }
    }
}
