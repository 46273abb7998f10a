/*
 * Runs the screen where a user fills in and submits an invoice request, either a fresh issue for
 * one or more orders or a reissue of an earlier invoice. Four boolean fields hold the current
 * choice: enterprise or personal, electronic or paper, ordinary or special VAT, and ordinary or
 * other courier. The click handlers flip these flags, and enterpriseElectronicInvoice then shows
 * only the form sections that match them. On submit, the fields for the chosen mode are validated,
 * one of four builder methods turns the inputs and values kept in SPUtils into queryMap, and a
 * confirmation dialog hands queryMap to the view model. In reissue mode the earlier invoice is
 * fetched first, and setData fills the form and SPUtils from it; replies come back through the
 * LiveData observers registered in setObservers.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.utils.MakeInfoAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.ReopenAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import com.taldavo.tsa.R
import java.math.BigDecimal

/**
 * 开发票
 */
class MakeInvoiceActivity : BaseActivity(), View.OnClickListener,NoDoubleClick {
    /**
     * Each extra key is CLASS_NAME plus a suffix. startActivity writes all four keys and initView
     * reads them back, so both sides must use these same constants.
     */
    companion object {
        /**
         * Prefix taken from BillingdetailsActivity's simple name; only the four keys below use it.
         */
        private val CLASS_NAME = BillingdetailsActivity::class.java.simpleName
        private val ORDER_ID = CLASS_NAME + ".ID"
        private val ORDER_PRICES = CLASS_NAME + ".ORDER_PRICES"
        private val INVOICE_ID = CLASS_NAME + ".INVOICE_ID"
        private val INVOICE_ISOPEN = CLASS_NAME + ".INVOICE_ISOPEN"

        /**
         * @param context
         * @param orderIds   订单编号
         * @param prices         订单总额
         * @param isOpen     是否重开
         */
        @JvmStatic
        fun startActivity(
            context: Context,
            orderIds: String,
            prices: Double,
            isOpen: Boolean,
            invoiveId: String
        ) {
            // All four extras are always written. initView reads orderIds and prices only when
            // isOpen is false, and reads invoiveId only when it is true.
            val intent = Intent(context, MakeInvoiceActivity::class.java)
            intent.putExtra(ORDER_ID, orderIds)
            intent.putExtra(ORDER_PRICES, prices)
            intent.putExtra(INVOICE_ISOPEN, isOpen)
            intent.putExtra(INVOICE_ID, invoiveId)
            context.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity by the viewModels delegate. Its LiveData fields are observed in
     * setObservers, and its request methods are called from initView and from the confirmation
     * dialogs.
     */
    internal val viewModel: MakeInvoiceViewModel by viewModels()
    /**
     * Request parameters for the submit. Because it is lateinit, one of geRenDianZiMethod,
     * geRenZhiZhiMethod, qiYeDianZiMethod or qiYeZhiZhiMethod must run before showDialog's confirm
     * listener reads it. Each of those builders replaces the whole map.
     */
    lateinit var queryMap: RestQueryMap
    var isOpen = false // 是否重开
    var invoiceId: String? = null // 发票ID
    /**
     * Assigned only by setData from the fetched invoice history; since it is lateinit, reading it
     * before that response arrives throws.
     */
    lateinit var oldData: InvoiceIssueHistory // 重新开票
    /**
     * Sent unchanged as the orderIds parameter; it is filled from the intent only in the
     * fresh-issue path.
     */
    private var orderIdList: String? = null // 订单编号
    /**
     * Order total in display units. The builders send mul(prices), which is the value times 100
     * rounded to a whole number, and compare checks prices against 5000 before the special VAT
     * option is allowed. In reissue mode it stays 0.0 until setData replaces it with the fetched
     * amount divided by 100.
     */
    var prices: Double? = 0.0 // 订单总金额
    /**
     * Scratch holder for the latest Html.fromHtml result. initView, setData and moreInfo each
     * overwrite it before assigning it to a TextView.
     */
    private var charSequence: CharSequence? = null
    /**
     * Must be true for any submit to pass validation. onClick toggles it through make_invoice_re,
     * and both initView's fresh path and setData set it to true by default.
     */
    private var agreement_on: Boolean = false // 同意勾选框
    // true电子发票 and  false纸质发票
    private var electronic_invoice_boolean = true
    // true企业发票 and  false个人发票
    private var enterprise_personal_boolean = true
    // true增值专用普票 and  false增值专用发票
    private var vat_special_invoice_boolean = true
    // true普通快递 and  false顺丰快递
    private var express_ordinary_sf = true
    /**
     * Scale used by mul; 0 means the multiplied amount is rounded to a whole number.
     */
    private var def_div_scale = 0
    /**
     * 比较   true  =  >=
     */
    fun compare(v1: Double): Boolean {

        val b1 = BigDecimal(v1)
        val b2 = BigDecimal(5000)
        // BigDecimal.compareTo returns only -1, 0 or 1, so this is true exactly when v1 >= 5000.
        // For example, 5000.0 gives 0 (true) and 4999.99 gives -1 (false).
        return b1.compareTo(b2) == 0 || b1.compareTo(b2) == 1
    }

    /**
     * Created in initView with this activity as its NoDoubleClick target. It is attached to the
     * enterprise, personal, instructions, more-info and submit views, whose ids are the ones
     * handled in onMultiClick.
     */
    internal var doubleClickListener: NoDoubleClickListener? = null
    /**
     * Handles the views registered with doubleClickListener: the enterprise/personal switch, the
     * submit button, the instructions link and the three more-info entries. Any other id matches
     * no branch and does nothing.
     */
    override fun onMultiClick(v: View?) {
        when (v?.id) {

            // Selecting enterprise only flips enterprise_personal_boolean and the two button
            // images. enterpriseElectronicInvoice then recomputes which sections are visible from
            // all four flags.
            R.id.make_invoice_enterprise -> {
                enterprise_personal_boolean = true
                findViewById<Button>(R.id.make_invoice_enterprise)
                    .setBackgroundResource(R.mipmap.enterprise_on) // 企业按钮
                findViewById<Button>(R.id.make_invoice_personal)
                    .setBackgroundResource(R.mipmap.personal_out)// 个人按钮
                enterpriseElectronicInvoice()
            }
            // Same as the enterprise case with the flag set to false. The electronic/paper and VAT
            // flags are kept, so the personal layout shown depends on them.
            R.id.make_invoice_personal -> {
                enterprise_personal_boolean = false
                findViewById<Button>(R.id.make_invoice_enterprise)
                    .setBackgroundResource(R.mipmap.enterprise_out) // 企业按钮
                findViewById<Button>(R.id.make_invoice_personal)
                    .setBackgroundResource(R.mipmap.personal_on)// 个人按钮
                enterpriseElectronicInvoice()
            }
            // Each of the four branches validates in the same order: required text fields, then
            // values stored in SPUtils, then the agreement box. The first failure shows a dialog
            // and returns, so nothing is built or sent.
            R.id.make_invoice_submit -> // 提交
                if(enterprise_personal_boolean){
                    if(electronic_invoice_boolean){ // 企业电子发票
                        // Enterprise electronic requires the company name, the code field and the
                        // email. The phone field is optional and is added by qiYeDianZiMethod only
                        // when it is non-empty.
                        if (TextUtils.isEmpty((findViewById(R.id.input_corporate_name) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (TextUtils.isEmpty((findViewById(R.id.input_duty_paragraph) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (TextUtils.isEmpty((findViewById(R.id.input_enterprise_accept_mailbox) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (!agreement_on) {
                            ToastUtil.ShowDialog(resources.getString(R.string.read_agree))
                            return
                        }
                        // The builder must run before reopen is put, because each builder assigns
                        // a new RestQueryMap and would drop an earlier entry. Electronic invoices
                        // send reopen 2 and paper invoices send 1. A reissue shows an extra notice
                        // first, and showReOpenDialog opens showDialog only on confirm.
                        if (isOpen) { // 重新开具
                            qiYeDianZiMethod()
                            queryMap.put("reopen", 2)
                            showReOpenDialog()
                        } else {
                            qiYeDianZiMethod()
                            showDialog()
                        }
                    }else{ // 企业纸质发票
                        // Paper enterprise invoices read the company and code from a different
                        // pair of EditTexts than the electronic form. These input_enterprise_*
                        // fields sit in the sections enterpriseElectronicInvoice shows for paper.
                        if (TextUtils.isEmpty((findViewById(R.id.input_enterprise_corporate_name) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (TextUtils.isEmpty((findViewById(R.id.input_enterprise_duty_paragraph) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        // Recipient postcode, address, name and phone are not entered on this
                        // screen. They are read from SPUtils under keys taken from string
                        // resources, and all four must be non-empty. toString() turns whatever
                        // SPUtils.get returns into text before the emptiness check.
                        if (TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.postcode),"")).toString()) ||
                            TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.recipient_address),"")).toString()) ||
                            TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.recipient_name),"")).toString()) ||
                            TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.recipient_phone),"")).toString())) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        // vat_special_invoice_boolean false means the special VAT invoice. It also
                        // needs the bank, account, address and phone values from SPUtils; the
                        // ordinary VAT invoice skips this check.
                        if(!vat_special_invoice_boolean){ // 增值税专用
                            if(TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.bank_name),"")).toString()) ||
                                TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.account_name),"")).toString()) ||
                                TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.address),"")).toString()) ||
                                TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.phone),"")).toString())){
                                ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                                return
                            }
                        }

                        if (!agreement_on) {
                            ToastUtil.ShowDialog(resources.getString(R.string.read_agree))
                            return
                        }
                        if (isOpen) { // 重新开具
                            qiYeZhiZhiMethod()
                            // qiYeZhiZhiMethod has already rebuilt queryMap at this point, so the
                            // paper reissue marker survives into the request.
                            queryMap.put("reopen", 1)
                            showReOpenDialog()
                        } else {
                            qiYeZhiZhiMethod()
                            showDialog()
                        }
                    }
                }else{
                    if(electronic_invoice_boolean){ // 个人电子发票
                        // Personal electronic requires the name/unit field and the email; the
                        // phone number is optional.
                        if (TextUtils.isEmpty((findViewById(R.id.input_name_individual_unit) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (TextUtils.isEmpty((findViewById(R.id.input_person_accept_mailbox) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (!agreement_on) {
                            ToastUtil.ShowDialog(resources.getString(R.string.read_agree))
                            return
                        }
                        if (isOpen) { // 重新开具
                            geRenDianZiMethod()
                            queryMap.put("reopen", 2)
                            showReOpenDialog()
                        } else {
                            geRenDianZiMethod()
                            showDialog()
                        }
                    }else{ // 个人纸质发票
                        // Personal paper needs only the name field plus the four recipient values
                        // from SPUtils. No VAT category check applies, and geRenZhiZhiMethod
                        // always sends category 1.
                        if (TextUtils.isEmpty((findViewById(R.id.input_enterprise_name_individual_unit) as EditText).text)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.postcode),"")).toString()) ||
                            TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.recipient_address),"")).toString()) ||
                            TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.recipient_name),"")).toString()) ||
                            TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.recipient_phone),"")).toString())) {
                            ToastUtil.ShowDialog(resources.getString(R.string.required_item_cannot))
                            return
                        }
                        if (!agreement_on) {
                            ToastUtil.ShowDialog(resources.getString(R.string.read_agree))
                            return
                        }
                        if (isOpen) { // 重新开具
                            geRenZhiZhiMethod()
                            queryMap.put("reopen", 1)
                            showReOpenDialog()
                        } else {
                            geRenZhiZhiMethod()
                            showDialog()
                        }
                    }
                }

            R.id.make_invoice_content_html -> // 开票说明
            {
                // Opens the instructions page in MyWebViewActivity, passing a fixed name extra.
                // The URL is RestManager's rights base URL followed by a fixed relative path.
                val intent = Intent(this, MyWebViewActivity::class.java)
                intent.putExtra("name", "开票说明")
                intent.putExtra(
                    "url",
                    RestManager.sharedInstance().rightsBaseUrl() + "m/invoiceSpec.html"
                )
                startActivity(intent)
            }
            // required_more_info and not_required_more_info both open MoreInfoActivity. Only
            // not_required_more_info has its visibility switched, by enterpriseElectronicInvoice,
            // which shows it for electronic invoices.
            R.id.required_more_info -> // 必填更多信息 (企业)
                MoreInfoActivity.startActivity(this)
            R.id.required_receiving_information -> // 更多收件信息  (个人)
                ReceivinginformationActivity.startActivity(this)
            R.id.not_required_more_info -> // 更多信息  (企业)
                MoreInfoActivity.startActivity(this)
         }
    }
    /**
     * Handles the plain click listeners set in initView. The agreement and courier cases return
     * early because they change no section visibility. The invoice-type and VAT cases break out of
     * the when and reach the layout refresh at the end; unknown ids return.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.make_invoice_re -> // 勾选按钮
            {
                // Toggles agreement_on and swaps the checkbox image to match. Submit validation
                // checks the flag, not the image.
                if (agreement_on) {
                    agreement_on = false
                    findViewById<ImageView>(R.id.make_invoice_rectangular_box).setBackgroundResource(
                        R.mipmap.rectangular_box
                    )
                } else {
                    agreement_on = true
                    findViewById<ImageView>(R.id.make_invoice_rectangular_box).setBackgroundResource(
                        R.mipmap.rectangular_box_on
                    )
                }
                return
            }

            R.id.layout_electronic_invoice -> // 电子发票
            {
                findViewById<Button>(R.id.electronic_invoice)
                    .setBackgroundResource(R.mipmap.oval_on)
                findViewById<Button>(R.id.paper_invoice)
                    .setBackgroundResource(R.mipmap.oval_out)
                // layout_vat is hidden at once here, and enterpriseElectronicInvoice below hides
                // it again for both enterprise and personal electronic modes.
                findViewById<View>(R.id.layout_vat).visibility = View.GONE
                electronic_invoice_boolean = true
            }
            R.id.layout_paper_invoice -> // 纸质发票
            { // 展示下面 增值税专用票
                findViewById<Button>(R.id.paper_invoice)
                    .setBackgroundResource(R.mipmap.oval_on)
                findViewById<Button>(R.id.electronic_invoice)
                    .setBackgroundResource(R.mipmap.oval_out)
                // Switching to paper resets the VAT images to the ordinary invoice. For an
                // enterprise the flag is reset too. A personal user keeps whatever
                // vat_special_invoice_boolean held, and the personal paper submit path never reads
                // it.
                findViewById<Button>(R.id.vat_invoice)
                    .setBackgroundResource(R.mipmap.oval_on)
                findViewById<Button>(R.id.vat_special_invoice)
                    .setBackgroundResource(R.mipmap.oval_out)
                if (enterprise_personal_boolean) {
                    findViewById<View>(R.id.layout_vat).visibility = View.VISIBLE
                    vat_special_invoice_boolean = true
                } else {
                    findViewById<View>(R.id.layout_vat).visibility = View.GONE
                }
                electronic_invoice_boolean = false
            }
            R.id.layout_vat_invoice -> // 增值专用普票
            {

                findViewById<Button>(R.id.vat_invoice)
                    .setBackgroundResource(R.mipmap.oval_on)
                findViewById<Button>(R.id.vat_special_invoice)
                    .setBackgroundResource(R.mipmap.oval_out)
                // Choosing the ordinary VAT invoice hides the notice that is shown when the
                // special invoice is chosen.
                findViewById<View>(R.id.vat_special_invoice_tips).visibility = View.GONE
                vat_special_invoice_boolean = true
            }
            R.id.layout_vat_special_invoice -> // 增值专用发票需要提示
            {
                // The special VAT invoice is allowed only when compare(prices) is true, that is,
                // when the total is at least 5000. For example, prices 4800.0 shows a long toast
                // and returns without changing the flag or refreshing the layout, while 5200.0
                // selects it. prices starts at 0.0, so in reissue mode a click before setData runs
                // is refused.
                if(compare(this!!.prices!!)){
                    findViewById<Button>(R.id.vat_special_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.vat_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    findViewById<View>(R.id.vat_special_invoice_tips).visibility = View.VISIBLE
                    vat_special_invoice_boolean = false
                }else{
                    ToastUtil.makeLongText(this, resources.getString(R.string.vat_special_invoice_tip))
                    return
                }


            }
            // The courier choice only changes express_ordinary_sf and two images, then returns
            // before the layout refresh. The paper builders send sendWay 0 when the flag is true
            // and 1 otherwise.
            R.id.layout_sf_express -> // 顺丰快递
            {
                findViewById<Button>(R.id.sf_express)
                    .setBackgroundResource(R.mipmap.oval_on)
                findViewById<Button>(R.id.ordinary_express)
                    .setBackgroundResource(R.mipmap.oval_out)
                express_ordinary_sf = false
                return
            }
            R.id.layout_delivery_methods -> // 普通快递
            {
                findViewById<Button>(R.id.ordinary_express)
                    .setBackgroundResource(R.mipmap.oval_on)
                findViewById<Button>(R.id.sf_express)
                    .setBackgroundResource(R.mipmap.oval_out)
                express_ordinary_sf = true
                return
            }
            else -> return
        }
        // Reached only by the invoice-type and VAT cases, which leave the when without returning.
        enterpriseElectronicInvoice()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_invoice)
        initView()
    }
    /**
     * SharedPrefs invoice data is cleared on every destroy. After a fresh issue succeeds, the
     * success observer has already cleared it once before finish().
     */
    override fun onDestroy() {
        super.onDestroy()
        SharedPrefs.sharedInstance.clearInvoice()
    }
    /**
     * Reads the intent and prepares either the reissue or the fresh-issue state. It then sets the
     * agreement text, attaches listeners and registers observers. In reissue mode the form is
     * filled later, when invoiceDetailsLiveData delivers the history to setData.
     */
    private fun initView() {
        setTitlename(resources.getString(R.string.make_invoice))
        setTitleLeftimg(R.mipmap.back)
        isOpen = intent.getBooleanExtra(INVOICE_ISOPEN, false)
        // Reissue reads only the invoice id. orderIdList keeps null and prices keeps 0.0 here;
        // setData later replaces prices.
        if (isOpen) { // 重新开票  获取最新一条 开票信息
            invoiceId = intent.getStringExtra(INVOICE_ID)
            // Kotlin's toString on a null String? yields the text "null", so a missing extra is
            // still passed on as a string.
            viewModel.getInvoiceId(invoiceId.toString()) // 获取历史发票
        } else { // 展示默认开票信息
            orderIdList = intent.getStringExtra(ORDER_ID)
            // getDoubleExtra returns 0.0 when the extra is missing, and compare treats 0.0 as
            // below the threshold.
            prices = intent.getDoubleExtra(ORDER_PRICES, 0.0)

            findViewById<Button>(R.id.electronic_invoice)
                .setBackgroundResource(R.mipmap.oval_on) // 电子发票
            // The defaults are enterprise and electronic, so enterpriseElectronicInvoice shows the
            // enterprise electronic form first.
            electronic_invoice_boolean = true
            enterprise_personal_boolean = true
            enterpriseElectronicInvoice()

            // The total is printed straight from the Double, followed by the 元 label. For example,
            // 120.5 prints as 120.5, with no fixed number of decimal places.
            val price: String =
                "<font color=\"#3988FE\">" + this.prices + "</font>" + "<font color=\"#666666\">元</font>"
            // The Html.fromHtml overload with a mode flag exists from API 24 (N); older versions
            // use the single-argument form.
            charSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(price, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(price)
            }
            findViewById<TextView>(R.id.make_invoice_prices).text = charSequence
            // 默认同意勾选框
            agreement_on = true
            findViewById<ImageView>(R.id.make_invoice_rectangular_box).setBackgroundResource(
                R.mipmap.rectangular_box_on
            )
        }

        // Builds the agreement sentence with the instructions name highlighted. The whole TextView
        // is registered with doubleClickListener, and onMultiClick opens the instructions page for
        // it.
        charSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                "<font color=\"#333333\">本人已阅读并同意“ </font>" + "<font color=\"#3988FE\">开票说明</font>" + "<font color=\"#333333\">”的全部内容</font>",
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(
                "<font color=\"#333333\">本人已阅读并同意“ </font>" + "<font color=\"#3988FE\">开票说明</font>" + "<font color=\"#333333\">”的全部内容</font>"
            )
        }
        findViewById<TextView>(R.id.make_invoice_content_html).text = charSequence

        doubleClickListener = NoDoubleClickListener(this)
        findViewById<Button>(R.id.make_invoice_enterprise).setOnClickListener(doubleClickListener) // 企业
        findViewById<Button>(R.id.make_invoice_personal).setOnClickListener(doubleClickListener) // 个人
        findViewById<TextView>(R.id.make_invoice_content_html).setOnClickListener(
            doubleClickListener
        ) // 开票说明
        findViewById<View>(R.id.required_more_info).setOnClickListener(doubleClickListener) // 必填更多信息 (企业)
        findViewById<View>(R.id.required_receiving_information).setOnClickListener (
            doubleClickListener
        ) // 更多收件信息  (个人)
        findViewById<View>(R.id.not_required_more_info).setOnClickListener(doubleClickListener) // 更多信息  (企业)
        findViewById<Button>(R.id.make_invoice_submit).setOnClickListener(doubleClickListener) // 提交

        // The remaining views use this activity's onClick directly, not doubleClickListener.
        findViewById<View>(R.id.layout_electronic_invoice)
            .setOnClickListener(this) // 电子发票
        findViewById<View>(R.id.layout_paper_invoice).setOnClickListener(this) // 纸质发票
        findViewById<View>(R.id.layout_vat_invoice).setOnClickListener(this) // 增值专用普票
        findViewById<View>(R.id.layout_vat_special_invoice).setOnClickListener(
            this
        ) // 增值专用发票
        findViewById<View>(R.id.layout_sf_express).setOnClickListener(this) // 顺丰快递
        findViewById<View>(R.id.layout_delivery_methods).setOnClickListener(this) // 普通快递
        findViewById<View>(R.id.make_invoice_re).setOnClickListener(this) // 同意勾选框

        // The history request started above still reaches setData after registration here, because
        // LiveData delivers its latest value to an observer once that observer is active.
        setObservers()
    }
    /**
     * 设置
     */
    private fun setObservers() {
        // Result of a fresh issue. SUCCESS clears the SharedPrefs invoice data, opens the success
        // screen with whether the invoice was electronic, and finishes. ERROR shows a generic
        // network toast, and other statuses do nothing.
        viewModel.makeInvoiceLiveData.observe(this, object : Observer<ApiResponse<Any>>{
            override fun onChanged(value: ApiResponse<Any>?) {
                when (value?.status) {
                    ApiResponse.Status.SUCCESS -> {// 开票
                        dismissWaitDialog()
                        SharedPrefs.sharedInstance.clearInvoice()
                        InvoiceIssuedSuccessActivity.startActivity(this@MakeInvoiceActivity,electronic_invoice_boolean)
                        finish()
                    }
                    ApiResponse.Status.ERROR -> {
                        dismissWaitDialog()
                        ToastUtil.makeLongText(this@MakeInvoiceActivity, "网络异常,请检查网络后再次重试!")
                    }
                    else -> {}
                }
            }
        })
        // Error-message channel for the issue request. It shows the message when it is non-empty
        // and the generic network text otherwise; the wait dialog is dismissed in both cases.
        viewModel.makeInvoiceErrorLiveData.observe(this, object : Observer<String> {
            override fun onChanged(errormsg: String?) {
                dismissWaitDialog()
                if (!TextUtils.isEmpty(errormsg)) {
                    ToastUtil.makeLongText(this@MakeInvoiceActivity, errormsg)
                } else {
                    ToastUtil.makeLongText(this@MakeInvoiceActivity, "网络异常,请检查网络后再次重试!")
                }

            }
        })
        // Reissue history. SUCCESS fills the form through setData, and value.data must be non-null
        // there because the !! throws otherwise. The wait dialog is dismissed only on ERROR.
        viewModel.invoiceDetailsLiveData.observe(this, object :
            Observer<ApiResponse<InvoiceIssueHistory>> {
            override fun onChanged(value: ApiResponse<InvoiceIssueHistory>?) {
                when (value?.status) {
                    ApiResponse.Status.SUCCESS -> { // 获取历史发票
                        val result = value.data
                        setData(result!!)
                    }
                    ApiResponse.Status.ERROR -> {
                        dismissWaitDialog()
                        ToastUtil.makeLongText(this@MakeInvoiceActivity, "网络异常,请检查网络后再次重试!")
                    }
                    else -> {}
                }
            }
        })
        // Reissue submission. SUCCESS opens showSuccess, whose confirm button finishes the screen.
        // This lambda reads value.status without a null check, so it expects non-null values.
        viewModel.applyReopeningLiveData.observe(this, Observer<ApiResponse<Any>> { value ->
            when (value.status) {
                ApiResponse.Status.SUCCESS -> {
                    dismissWaitDialog()
                    showSuccess()
                }
                ApiResponse.Status.ERROR -> {
                    dismissWaitDialog()
                    ToastUtil.makeLongText(this@MakeInvoiceActivity, "网络异常,请检查网络后再次重试!")
                }
                else -> {}
            }
        })
    }
    /**
     * 历史发票数据 对比所有的信息是否修改过
     */
    private fun dataCompare():Boolean{
        // Reports whether the current choices and inputs differ from oldData, returning true when
        // something changed. title "1" is personal, type "1" is paper, category "1" is ordinary
        // VAT and sendWay "0" is the ordinary courier. Any switch of title or type returns true at
        // once, and so does a courier switch. With the same mode and courier, the per-mode helpers
        // compare the fields one by one. For example, an old personal paper invoice kept as paper
        // with the ordinary courier is decided by personalInvoiceMethod.
        if(oldData.title.equals("1")){ // 个人
            if(enterprise_personal_boolean){ // 改为企业
                return true
            }
            if(oldData.type.equals("1")){ // 纸质发票
                if (electronic_invoice_boolean) { // 改为电子发票
                    return true
                }
                // 快递类型
                return if (oldData.sendWay.equals("0")) { // 0：普通
                    if(express_ordinary_sf){ // 普通
                        personalInvoiceMethod()
                    }else{ // 不是
                        true
                    }
                } else {
                    if(express_ordinary_sf){ // 不是
                        true
                    }else{ // 顺丰
                        personalInvoiceMethod()
                    }
                }
            }
            // Personal electronic: the email and name must match. If either differs, the branch
            // falls through to the final true. If both match and oldData.mobile is empty, the
            // result is false. Otherwise the phone field must equal it, and then moreDetailsMethod
            // decides.
            if (electronic_invoice_boolean) { // 电子发票
                if (oldData.email!!.equals((findViewById(R.id.input_person_accept_mailbox) as EditText).text.toString()) &&
                    oldData.company!!.equals((findViewById(R.id.input_name_individual_unit) as EditText).text.toString())
                ) {
                    if(!TextUtils.isEmpty(oldData.mobile)) {
                        return if (oldData.mobile!!.equals((findViewById(R.id.input_person_phone_num) as EditText).text.toString())) {
                            moreDetailsMethod()
                        } else {
                            true
                        }
                    }
                    return false
                }
            }
        }else{ // 企业
            // An old enterprise invoice with personal now selected skips this whole branch and
            // ends in the final true.
            if(enterprise_personal_boolean){ // 企业
                if(oldData.type.equals("1")){ // 纸质发票
                    if(electronic_invoice_boolean){ // 改为电子发票
                        return true
                    }
                    // Old ordinary VAT: choosing special returns true. Otherwise the courier must
                    // match, and enterprisePaperOrdinaryMethod compares the fields.
                    if(oldData.category.equals("1")){ // 增值税普票

                        if (vat_special_invoice_boolean) { // 是否增值专用 true:普票
                            if(oldData.sendWay.equals("0")){ // 快递类型
                                return if(express_ordinary_sf){ // 普通快递
                                    enterprisePaperOrdinaryMethod()
                                }else{
                                    true
                                }
                            }else{
                                return if(express_ordinary_sf){
                                    true
                                }else{ // 顺丰
                                    enterprisePaperOrdinaryMethod()
                                }
                            }
                        } else {
                            return true
                        }
                    }else{ // 专票
                        // Old special VAT: choosing ordinary returns true. With the same courier,
                        // enterprisePaperSpecialTicketMethod decides.
                        if(vat_special_invoice_boolean) { // false 增值专用发票
                            return true
                        }else{
                            if(oldData.sendWay.equals("0")){ // 快递类型
                                return if(express_ordinary_sf){ // 普通快递
                                    enterprisePaperSpecialTicketMethod()
                                }else{
                                    true
                                }
                            }else{
                                return if(express_ordinary_sf){
                                    true
                                }else{
                                    enterprisePaperSpecialTicketMethod()
                                }
                            }

                        }
                    }
                }else{ // 电子发票
                    // Old enterprise electronic with paper now selected skips this block and ends
                    // in true. The company, code and email must match the electronic form fields;
                    // after that the phone and moreDetailsMethod decide, as in the personal case.
                    if(electronic_invoice_boolean){
                        if (oldData.company!!.equals((findViewById(R.id.input_corporate_name) as EditText).text.toString()) && // 企业名称
                            oldData.taldavoCode!!.equals((findViewById(R.id.input_duty_paragraph) as EditText).text.toString()) && // 企业统一信用代码
                            oldData.email!!.equals((findViewById(R.id.input_enterprise_accept_mailbox) as EditText).text.toString()) // 接收邮箱
                        ) {
                            if(!TextUtils.isEmpty(oldData.mobile)) { // 接收电话号码
                                return if (oldData.mobile!!.equals((findViewById(R.id.input_enterprise_phone_num) as EditText).text.toString())) {
                                    moreDetailsMethod()
                                } else {
                                    true
                                }
                            }
                            return false
                        }
                    }
                }

            }
        }
        // Any combination not settled above counts as changed.
        return true
    }
    /**
     * 企业   电子   更多信息
     */
    private fun moreDetailsMethod():Boolean{
        // Compares the optional bank, account, address and phone values in SPUtils with oldData,
        // then compares the remark field, returning true on the first difference. An empty old
        // value ends the check with false at once, so the fields after it are not looked at. For
        // example, an empty oldData.accountBank returns false before accountNo is read. An empty
        // old remark is never compared.
        if(!TextUtils.isEmpty(oldData.accountBank)){
            if(!oldData.accountBank!!.equals((SPUtils.get(this, resources.getString(R.string.bank_name),"")).toString())){
                return true
            }
        } else {
            return false
        }
        if(!TextUtils.isEmpty(oldData.accountNo)){
            if(!oldData.accountNo!!.equals((SPUtils.get(this, resources.getString(R.string.account_name),"")).toString())){
                return true
            }
        } else {
            return false
        }
        if(!TextUtils.isEmpty(oldData.entAddress)){
            if(!oldData.entAddress!!.equals((SPUtils.get(this, resources.getString(R.string.address),"")).toString())){
                return true
            }
        } else {
            return false
        }
        if(!TextUtils.isEmpty(oldData.entPhone)){
            if(!oldData.entPhone!!.equals((SPUtils.get(this, resources.getString(R.string.phone),"")).toString())){
                return true
            }
        } else {
            return false
        }
        if(!TextUtils.isEmpty(oldData.remark)){
            if(!oldData.remark!!.equals((findViewById(R.id.input_enterprise_remark) as EditText).text.toString())){
                return true
            }
        }
        return false
    }
    /**
     * 企业   普票
     */
    private fun enterprisePaperOrdinaryMethod():Boolean{
        // Enterprise ordinary paper: any difference in the name, the code or the four recipient
        // values from SPUtils returns true; otherwise moreDetailsMethod checks the optional
        // extras. Each oldData field here is dereferenced with !!, so a null one throws.
        if (!oldData.company!!.equals((findViewById(R.id.input_enterprise_corporate_name) as EditText).text.toString()) || // 公司名称
            !oldData.taldavoCode!!.equals((findViewById(R.id.input_enterprise_duty_paragraph) as EditText).text.toString()) || // 统一信用代码
            !oldData.postCode!!.equals((SPUtils.get(this, resources.getString(R.string.postcode),"").toString())) || // 邮编
            !oldData.address!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_address),"").toString())) || // 收件人地址
            !oldData.receiver!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_name),"").toString())) || // 收件人姓名
            !oldData.mobile!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_phone),"").toString())) // 收件人手机号码
        ) {
            return true
        }else{
            return moreDetailsMethod()
        }
    }
    /**
     * 企业  专票
     */
    private fun enterprisePaperSpecialTicketMethod():Boolean{
        // Like the ordinary check, but the bank, account, address and phone values are compared
        // directly with !!. After that, only a non-empty old remark is compared with the remark
        // field; an empty one gives false.
        if (!oldData.company!!.equals((findViewById(R.id.input_enterprise_corporate_name) as EditText).text.toString()) || // 企业名称
            !oldData.taldavoCode!!.equals((findViewById(R.id.input_enterprise_duty_paragraph) as EditText).text.toString()) || // 企业统一信用代码
            !oldData.postCode!!.equals((SPUtils.get(this, resources.getString(R.string.postcode),"").toString())) || // 邮编
            !oldData.address!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_address),"").toString())) || // 收件人地址
            !oldData.receiver!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_name),"").toString())) || // 收件人姓名
            !oldData.mobile!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_phone),"").toString())) || // 收件人手机号码
            !oldData.accountBank!!.equals((SPUtils.get(this, resources.getString(R.string.bank_name),"")).toString()) || // 开户银行
            !oldData.accountNo!!.equals((SPUtils.get(this, resources.getString(R.string.account_name),"")).toString()) || // 银行卡号
            !oldData.entAddress!!.equals((SPUtils.get(this, resources.getString(R.string.address),"")).toString()) ||
            !oldData.entPhone!!.equals((SPUtils.get(this, resources.getString(R.string.phone),"")).toString())
        ) {
            return true
        }else if(!TextUtils.isEmpty(oldData.remark)){
            return !oldData.remark!!.equals((findViewById(R.id.input_enterprise_remark) as EditText).text.toString()) // 备注
        }
        return false
    }

    /**
     * 个人  纸质
     */
    private fun personalInvoiceMethod():Boolean{
        // Personal paper: the name/unit field and the four recipient values must match, and then
        // moreDetailsMethod checks the optional extras.
        if (!oldData.company!!.equals((findViewById(R.id.input_enterprise_name_individual_unit) as EditText).text.toString()) || // 企业名称/个人姓名
            !oldData.postCode!!.equals((SPUtils.get(this, resources.getString(R.string.postcode),"").toString())) || // 邮编
            !oldData.address!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_address),"").toString())) || // 收件人地址
            !oldData.receiver!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_name),"").toString())) || // 收件人姓名
            !oldData.mobile!!.equals((SPUtils.get(this, resources.getString(R.string.recipient_phone),"").toString())) // 收件人手机号码
        ) {
            return true
        }else{
            return moreDetailsMethod()
        }
    }
    private fun setData(order: InvoiceIssueHistory) {
        // Stores the history as oldData, then restores the flags, button images and inputs for its
        // title and type. It writes the bank and recipient values into SPUtils, where the submit
        // checks and builders read them, refreshes the layout and shows the amount.
        oldData = order
        if (order.title.equals("1")) { // 个人
            enterprise_personal_boolean = false
            findViewById<Button>(R.id.make_invoice_enterprise)
                .setBackgroundResource(R.mipmap.enterprise_out) // 企业按钮
            findViewById<Button>(R.id.make_invoice_personal)
                .setBackgroundResource(R.mipmap.personal_on) // 选中个人
            if (order.type.equals("1")) { // 1个人  and  纸质发票
                electronic_invoice_boolean = false
                // sendWay "0" maps to express_ordinary_sf true, and any other value maps to false.
                express_ordinary_sf = if(order.sendWay.equals("0")){ // 快递类型 true：普通快递 false：顺丰寄递
                    true
                } else{
                    false
                }
                (findViewById(R.id.input_enterprise_name_individual_unit) as EditText).setText(order.company) // 企业名称/个人姓名

                // Personal paper with category "1" selects the paper and ordinary VAT images.
                // enterprise_personal_boolean was just set false, so the inner check always takes
                // the hide branch for layout_vat.
                if(order.category.equals("1")){
                    vat_special_invoice_boolean = true
                    findViewById<Button>(R.id.paper_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.electronic_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    findViewById<Button>(R.id.vat_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.vat_special_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    if (enterprise_personal_boolean) {
                        findViewById<View>(R.id.layout_vat).visibility = View.VISIBLE
                        vat_special_invoice_boolean = true
                    } else {
                        findViewById<View>(R.id.layout_vat).visibility = View.GONE
                    }
                }else{
                    // Any other category selects the special VAT image, shows its notice and sets
                    // vat_special_invoice_boolean false.
                    findViewById<Button>(R.id.vat_special_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.vat_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    findViewById<View>(R.id.vat_special_invoice_tips).visibility = View.VISIBLE
                    vat_special_invoice_boolean = false
                }
            } else {  // 2个人  and  电子发票
                (findViewById(R.id.input_person_accept_mailbox) as EditText).setText(order.email) // 接收邮箱
                (findViewById(R.id.input_name_individual_unit) as EditText).setText(order.company) // 企业名称/个人姓名
                // The optional phone field is filled only when the history has a mobile value.
                if(!TextUtils.isEmpty(order.mobile)){
                    (findViewById(R.id.input_person_phone_num) as EditText).setText(order.mobile) // 接收电话号码
                }
            }
        } else {
            enterprise_personal_boolean = true
            findViewById<Button>(R.id.make_invoice_enterprise)
                .setBackgroundResource(R.mipmap.enterprise_on) // 选中企业
            findViewById<Button>(R.id.make_invoice_personal)
                .setBackgroundResource(R.mipmap.personal_out)// 个人按钮
            if (order.type.equals("1")) { // 1企业  and  纸质发票
                electronic_invoice_boolean = false
                findViewById<Button>(R.id.paper_invoice)
                    .setBackgroundResource(R.mipmap.oval_on)// 纸质
                // Enterprise paper with category "1" selects the ordinary VAT invoice.
                // enterprise_personal_boolean was just set true, so layout_vat is always made
                // visible here.
                if (order.category.equals("1")) { // 增值税普票
                    vat_special_invoice_boolean = true
                    findViewById<Button>(R.id.paper_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.electronic_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    findViewById<Button>(R.id.vat_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.vat_special_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    if (enterprise_personal_boolean) {
                        findViewById<View>(R.id.layout_vat).visibility = View.VISIBLE
                        vat_special_invoice_boolean = true
                    } else {
                        findViewById<View>(R.id.layout_vat).visibility = View.GONE
                    }
                } else {
                    // Any other category restores the special VAT invoice together with its
                    // notice.
                    findViewById<Button>(R.id.paper_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.electronic_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    findViewById<Button>(R.id.vat_special_invoice)
                        .setBackgroundResource(R.mipmap.oval_on)
                    findViewById<Button>(R.id.vat_invoice)
                        .setBackgroundResource(R.mipmap.oval_out)
                    findViewById<View>(R.id.vat_special_invoice_tips).visibility = View.VISIBLE
                    vat_special_invoice_boolean = false
                }
                // Uses the same courier mapping as the personal paper case: "0" is ordinary and
                // anything else is the other courier.
                express_ordinary_sf = if(order.sendWay.equals("0")){ // 快递类型 true：普通快递 false：顺丰寄递
                    true
                } else{
                    false
                }
                (findViewById(R.id.input_enterprise_corporate_name) as EditText).setText(order.company) // 企业名称
                (findViewById(R.id.input_enterprise_duty_paragraph) as EditText).setText(order.taldavoCode) // 统一信用代码

            } else { // 2企业  and  电子发票
                // Enterprise electronic fills the electronic form's own fields. As in
                // qiYeDianZiMethod, the phone is optional.
                enterprise_personal_boolean = true
                findViewById<Button>(R.id.electronic_invoice)
                    .setBackgroundResource(R.mipmap.oval_on)// 电子发票
                (findViewById(R.id.input_corporate_name) as EditText).setText(order.company) // 企业名称
                (findViewById(R.id.input_duty_paragraph) as EditText).setText(order.taldavoCode) // 统一信用代码
                (findViewById(R.id.input_enterprise_accept_mailbox) as EditText).setText(order.email) // 接收邮箱
                if(!TextUtils.isEmpty(order.mobile)){
                    (findViewById(R.id.input_enterprise_phone_num) as EditText).setText(order.mobile)
                }
            }
        }
        // The remark field is shared by all modes, so it is filled whatever the title and type
        // are.
        if(!TextUtils.isEmpty(order.remark)){
            (findViewById(R.id.input_enterprise_remark) as EditText).setText(order.remark) // 备注
        }

        // These four values go to SPUtils rather than to views, because the builders and the
        // special-invoice check read them from there. An empty history value is stored as an empty
        // string, which those checks treat as missing.
        SPUtils.put(this, resources.getString(R.string.bank_name), if(!TextUtils.isEmpty(order.accountBank)) order.accountBank.toString() else "") // 开户银行
        SPUtils.put(this, resources.getString(R.string.account_name), if(!TextUtils.isEmpty(order.accountNo)) order.accountNo.toString() else "") //银行账户
        SPUtils.put(this, resources.getString(R.string.address), if(!TextUtils.isEmpty(order.entAddress)) order.entAddress.toString() else "") //地址
        SPUtils.put(this, resources.getString(R.string.phone), if(!TextUtils.isEmpty(order.entPhone)) order.entPhone.toString() else "") //手机号码



        // The recipient values follow the same rule. recipient_phone takes order.mobile, the same
        // history field that is also put into the electronic phone inputs above.
        SPUtils.put(this, resources.getString(R.string.postcode), if(!TextUtils.isEmpty(order.postCode)) order.postCode.toString() else "") // 邮编
        SPUtils.put(this, resources.getString(R.string.recipient_address), if(!TextUtils.isEmpty(order.address)) order.address.toString() else "") // 收件地址
        SPUtils.put(this, resources.getString(R.string.recipient_name), if(!TextUtils.isEmpty(order.receiver)) order.receiver.toString() else "") // 收件人
        SPUtils.put(this, resources.getString(R.string.recipient_phone), if(!TextUtils.isEmpty(order.mobile)) order.mobile.toString() else "") // 收件电话

        // Runs after the flags are restored, so the visible sections match the history's title,
        // type and category.
        enterpriseElectronicInvoice()

        // div divides the amount string by 100 to two places, so "12345" shows as 123.45.
        // order.amount must be non-null and numeric; otherwise !! or BigDecimal throws.
        val price: String =
            "<font color=\"#3988FE\">" +
                    this.div(order.amount!!, 2) +
                    "</font>" + "<font color=\"#666666\">元</font>"
        charSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(price, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(price)
        }
        findViewById<TextView>(R.id.make_invoice_prices).text = charSequence
        // prices gets the same divided value, so compare and the builders use the fetched amount.
        // mul later multiplies it back, so "12345" becomes 123.45 and then "12345".
        this.prices = this.div(order.amount!!, 2)
        // 默认同意勾选框
        agreement_on = true
        // The agreement box starts checked, as in the fresh-issue path.
        findViewById<ImageView>(R.id.make_invoice_rectangular_box).setBackgroundResource(
            R.mipmap.rectangular_box_on
        )
    }

    /**
     * Sets section visibility from enterprise_personal_boolean, electronic_invoice_boolean and
     * vat_special_invoice_boolean. It only reads the flags, so callers must update them first. It
     * covers enterprise electronic, enterprise paper (ordinary or special), personal electronic
     * and personal paper. Its last statement makes layout_remark visible in every mode, overriding
     * the GONE set in the personal branch.
     */
    private fun enterpriseElectronicInvoice() {
        if (enterprise_personal_boolean) { // 企业
            if (electronic_invoice_boolean) { // 电子发票
                Log.e("MakeInvoiceActivity", "企业电子")
                findViewById<View>(R.id.layout_vat).visibility = View.GONE
                findViewById<View>(R.id.enterprise_electronic_invoice_layout).visibility =View.VISIBLE
                findViewById<View>(R.id.not_required_more_info).visibility = View.VISIBLE // 更多信息  (企业)
                findViewById<View>(R.id.personal_electronic_invoice_layout).visibility =View.GONE
                findViewById<View>(R.id.layout_express).visibility = View.GONE
                findViewById<View>(R.id.layout_enterprise_name_individual).visibility =View.GONE
                findViewById<View>(R.id.layout_enterprise_vat_invoice).visibility =View.GONE
                findViewById<View>(R.id.layout_receiving_information_more).visibility =View.GONE
                // moreInfo(false) labels the more-info entry as optional. Only the special paper
                // invoice uses moreInfo(true), matching the extra fields required on submit.
                moreInfo(false)

            } else { // 纸质发票
                // Ordinary and special paper show the same sections and differ only in the
                // more-info label.
                if (vat_special_invoice_boolean) { // true:普票
                    Log.e("MakeInvoiceActivity", "企业纸质普通")
                    findViewById<View>(R.id.layout_vat).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_express).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_enterprise_vat_invoice).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.layout_receiving_information_more).visibility =
                        View.VISIBLE
                    moreInfo(false)
                } else {   // false:专票
                    Log.e("MakeInvoiceActivity", "企业纸质专票")
                    findViewById<View>(R.id.layout_vat).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_express).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_enterprise_vat_invoice).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.layout_receiving_information_more).visibility =
                        View.VISIBLE
                    moreInfo(true)
                }
                findViewById<View>(R.id.enterprise_electronic_invoice_layout).visibility =
                    View.GONE
                findViewById<View>(R.id.not_required_more_info).visibility =
                    View.GONE
                findViewById<View>(R.id.personal_electronic_invoice_layout).visibility =
                    View.GONE
                findViewById<View>(R.id.layout_enterprise_name_individual).visibility =
                    View.GONE
            }
        } else { // 个人
            // Personal electronic does not call moreInfo, so more_info1 keeps whatever label the
            // previous mode set.
            if (electronic_invoice_boolean) { // 电子发票
                Log.e("MakeInvoiceActivity", "个人电子")
                findViewById<View>(R.id.not_required_more_info).visibility = View.VISIBLE
                findViewById<View>(R.id.personal_electronic_invoice_layout)
                    .visibility = View.VISIBLE
                findViewById<View>(R.id.layout_express).visibility = View.GONE
                findViewById<View>(R.id.layout_enterprise_name_individual).visibility =
                    View.GONE
                findViewById<View>(R.id.layout_receiving_information_more).visibility =
                    View.GONE
            } else { // 纸质发票
                Log.e("MakeInvoiceActivity", "个人纸质")
                findViewById<View>(R.id.not_required_more_info).visibility = View.GONE
                findViewById<View>(R.id.personal_electronic_invoice_layout)
                    .visibility = View.GONE
                findViewById<View>(R.id.layout_express).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_enterprise_name_individual).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.layout_receiving_information_more).visibility =
                    View.VISIBLE
                moreInfo(false)
            }
            // Sections that never apply to a personal invoice are hidden for both personal types.
            findViewById<View>(R.id.layout_vat).visibility = View.GONE // 增值税
            findViewById<View>(R.id.layout_remark).visibility = View.GONE
            findViewById<View>(R.id.enterprise_electronic_invoice_layout)
                .visibility = View.GONE
            findViewById<View>(R.id.layout_enterprise_vat_invoice)
                .visibility = View.GONE
        }
        findViewById<View>(R.id.layout_remark).visibility =
            View.VISIBLE // 备注
    }
    /**
     * @param param true 必填 false 选填  更多信息
     */
    private fun moreInfo(param: Boolean) {
        // Builds an HTML label for more_info1. With param true it shows a leading asterisk and the
        // required text; otherwise it shows the plain label followed by the optional marker. The
        // words come from string resources, and only the font colors are fixed here.
        val moreInfo: StringBuilder = StringBuilder()
        if (param) { // 纸质专票
            moreInfo.append("<font color=\"#F80D0D\">")
            moreInfo.append(resources.getString(R.string.asterisk))
            moreInfo.append("</font>")
            moreInfo.append("<font color=\"#333333\">")
            moreInfo.append(resources.getString(R.string.more_info_required))
            moreInfo.append(" </font>")
        } else {
            moreInfo.append("<font color=\"#333333\">")
            moreInfo.append(resources.getString(R.string.more_info))
            moreInfo.append("</font>")
            moreInfo.append("<font color=\"#c1c1c1\">")
            moreInfo.append(resources.getString(R.string.not_required))
            moreInfo.append("</font>")
        }

        charSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(moreInfo.toString(), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(moreInfo.toString())
        }
        findViewById<TextView>(R.id.more_info1).text =
            charSequence
    }

    /**
     * 个人 电子
     */
    private fun geRenDianZiMethod() {
        // Builds a fresh queryMap for a personal electronic invoice: userType 1, businessCode 2,
        // title 1, type 2, the email and name inputs, and amount as mul(prices). For example, 99.9
        // becomes "9990". Optional mobile, bank, account, address, phone and remark entries are
        // added only when non-empty, and orderIds is put last.
        queryMap = RestQueryMap(
            "userId", SharedPrefs.sharedInstance.userId,
            "userType", 1,
            "businessCode", 2,
            "title", 1, // 1个人 2企业
            "type", 2,   // 1纸质 2电子
            "email", (findViewById(R.id.input_person_accept_mailbox) as EditText).text.toString(),  // 收票人邮箱
            "company", (findViewById(R.id.input_name_individual_unit) as EditText).text.toString(),   // 企业名称
            "amount", this!!.mul(prices!!)  // 发票金额  字符串型
        )
        if (!TextUtils.isEmpty((findViewById(R.id.input_person_phone_num) as EditText).text)) { // 非必填 收票人电话
            queryMap.put(
                "mobile",
                (findViewById(R.id.input_person_phone_num) as EditText).text.toString()
            )
        }
        // The SPUtils value is checked as text, but the raw SPUtils.get result is what goes into
        // the map.
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.bank_name),"")).toString())) { // 非必填 开户银行
            queryMap.put(
                "accountBank",
                (SPUtils.get(this, resources.getString(R.string.bank_name),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.account_name),"")).toString())) { // 非必填 银行卡号
            queryMap
                .put(
                    "accountNo",
                    (SPUtils.get(this, resources.getString(R.string.account_name),""))
                )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.address),"")).toString())) { // 非必填 企业地址
            queryMap.put(
                "entAddress",
                (SPUtils.get(this, resources.getString(R.string.address),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.phone),"")).toString())) { // 非必填 电话
            queryMap.put(
                "entPhone",
                (SPUtils.get(this, resources.getString(R.string.phone),""))
            )
        }
        if (!TextUtils.isEmpty((findViewById(R.id.input_enterprise_remark) as EditText).text)) { // 非必填 备注
            queryMap.put(
                "remark",
                (findViewById(R.id.input_enterprise_remark) as EditText).text.toString()
            )
        }
        // orderIdList.toString() sends the text "null" when no order ids were read, as happens in
        // the reissue path.
        queryMap.put("orderIds", orderIdList.toString())
    }

    /**
     * 个人 纸质
     */
    private fun geRenZhiZhiMethod() {
        // Personal paper: title 1, type 1, the four recipient values from SPUtils, the name field
        // and the amount. Submit has already rejected empty recipient values. The optional remark
        // and bank details follow. sendWay is 0 for the ordinary courier and 1 otherwise, and
        // category is always 1.
        queryMap = RestQueryMap(
            "userId", SharedPrefs.sharedInstance.userId,
            "userType", 1,
            "businessCode", 2,
            "title", 1, // 头 1个人 2企业
            "type", 1,   // 类型 1纸质 2电子
            "postCode", SPUtils.get(this, resources.getString(R.string.postcode),""),  // 邮政编码
            "address", SPUtils.get(this, resources.getString(R.string.recipient_address),""),   // 收件地址
            "receiver", SPUtils.get(this, resources.getString(R.string.recipient_name),""),  // 收件人
            "mobile", SPUtils.get(this, resources.getString(R.string.recipient_phone),""),  // 收件电话
            "company", (findViewById(R.id.input_enterprise_name_individual_unit) as EditText).text.toString(),   // 企业名称/个人姓名
            "amount",  this!!.mul(prices!!)  // 发票金额  字符串型
        )
        if (!TextUtils.isEmpty((findViewById(R.id.input_enterprise_remark) as EditText).text)) { // 非必填 备注
            queryMap.put(
                "remark",
                (findViewById(R.id.input_enterprise_remark) as EditText).text.toString()
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.bank_name),"")).toString())) { // 非必填 开户银行
            queryMap.put(
                "accountBank",
                (SPUtils.get(this, resources.getString(R.string.bank_name),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.account_name),"")).toString())) { // 非必填 银行卡号
            queryMap
                .put(
                    "accountNo",
                    (SPUtils.get(this, resources.getString(R.string.account_name),""))
                )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.address),"")).toString())) { // 非必填 企业地址
            queryMap.put(
                "entAddress",
                (SPUtils.get(this, resources.getString(R.string.address),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.phone),"")).toString())) { // 非必填 电话
            queryMap.put(
                "entPhone",
                (SPUtils.get(this, resources.getString(R.string.phone),""))
            )
        }

        queryMap.put("sendWay", if (express_ordinary_sf) 0 else 1)  // 寄递相关
        queryMap.put("category", 1)
        queryMap.put("orderIds", orderIdList.toString())
    }

    /**
     * 企业 电子
     */
    private fun qiYeDianZiMethod() {
        // Enterprise electronic: title 2, type 2, and the email, code and company from the
        // electronic form, plus the amount. No sendWay or category is sent. The optional mobile,
        // bank details and remark are added when non-empty.
        queryMap = RestQueryMap(
            "userId", SharedPrefs.sharedInstance.userId,
            "userType", 1,
            "businessCode", 2,
            "title", 2,  // 头 1个人 2企业
            "type", 2,    // 1纸质 2电子
            "email", (findViewById(R.id.input_enterprise_accept_mailbox) as EditText).text.toString(),  // 收票人邮箱
            "taldavoCode", (findViewById(R.id.input_duty_paragraph) as EditText).text.toString(),   // 企业统一信用代码
            "amount", this!!.mul(prices!!),
            "company", (findViewById(R.id.input_corporate_name) as EditText).text.toString()
        )
        if (!TextUtils.isEmpty((findViewById(R.id.input_enterprise_phone_num) as EditText).text)) { // 非必填 收票人电话
            queryMap.put(
                "mobile",
                (findViewById(R.id.input_enterprise_phone_num) as EditText).text.toString()
            )
        }

        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.bank_name),"")).toString())) { // 非必填 开户银行
            queryMap.put(
                "accountBank",
                (SPUtils.get(this, resources.getString(R.string.bank_name),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.account_name),"")).toString())) { // 非必填 银行卡号
            queryMap
                .put(
                    "accountNo",
                    (SPUtils.get(this, resources.getString(R.string.account_name),""))
                )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.address),"")).toString())) { // 非必填 企业地址
            queryMap.put(
                "entAddress",
                (SPUtils.get(this, resources.getString(R.string.address),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.phone),"")).toString())) { // 非必填 电话
            queryMap.put(
                "entPhone",
                (SPUtils.get(this, resources.getString(R.string.phone),""))
            )
        }
        if (!TextUtils.isEmpty((findViewById(R.id.input_enterprise_remark) as EditText).text)) { // 非必填 备注
            queryMap.put(
                "remark",
                (findViewById(R.id.input_enterprise_remark) as EditText).text.toString()
            )
        }
        queryMap.put("orderIds", orderIdList.toString())
    }

    /**
     * 企业  纸质
     */
    private fun qiYeZhiZhiMethod() {
        // Enterprise paper: title 2, type 1, the code and company from the paper form, the four
        // recipient values from SPUtils and the amount.
        queryMap = RestQueryMap(
            "userId", SharedPrefs.sharedInstance.userId,
            "userType", 1,
            "businessCode", 2,
            "title", 2, // 头 1个人 2企业
            "type", 1,
            "taldavoCode", (findViewById(R.id.input_enterprise_duty_paragraph) as EditText).text.toString(),  // 企业统一信用代码
            "company", (findViewById(R.id.input_enterprise_corporate_name) as EditText).text.toString(),   // 企业名称
            "postCode", SPUtils.get(this, resources.getString(R.string.postcode),""),  // 邮政编码
            "address", SPUtils.get(this, resources.getString(R.string.recipient_address),""),   // 收件地址
            "receiver", SPUtils.get(this, resources.getString(R.string.recipient_name),""),
            "mobile",(SPUtils.get(this, resources.getString(R.string.recipient_phone),"")),
            "amount", this!!.mul(prices!!)
        )
        // category is 1 for the ordinary VAT invoice and 2 for the special one, taken from
        // vat_special_invoice_boolean. sendWay uses the same 0/1 mapping as the personal paper
        // builder.
        queryMap.put("category", if (vat_special_invoice_boolean) 1 else 2) // 增值税 1:普票 2:专票
        queryMap.put("sendWay", if (express_ordinary_sf) 0 else 1)  // 寄递相关

        // For the special invoice these bank values were required on submit, so they are present;
        // for the ordinary invoice they are added only when set.
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.bank_name),"")).toString())) { // 开户银行
            queryMap.put(
                "accountBank",
                (SPUtils.get(this, resources.getString(R.string.bank_name),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.account_name),"")).toString())) { // 银行卡号
            queryMap
                .put(
                    "accountNo",
                    (SPUtils.get(this, resources.getString(R.string.account_name),""))
                )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.address),"")).toString())) { // 非必填 企业地址
            queryMap.put(
                "entAddress",
                (SPUtils.get(this, resources.getString(R.string.address),""))
            )
        }
        if (!TextUtils.isEmpty((SPUtils.get(this, resources.getString(R.string.phone),"")).toString())) { // 非必填 电话
            queryMap.put(
                "entPhone",
                (SPUtils.get(this, resources.getString(R.string.phone),""))
            )
        }
        if (!TextUtils.isEmpty((findViewById(R.id.input_enterprise_remark) as EditText).text)) { // 备注
            queryMap.put(
                "remark",
                (findViewById(R.id.input_enterprise_remark) as EditText).text.toString()
            )
        }
        queryMap.put("orderIds", orderIdList.toString())
    }

    /**
     * Builds a hint dialog with a single back-to-edit button. Its confirm listener does nothing
     * here.
     */
    private fun showErrorDialog() {
        val dialogFragment =
            ReopenAlertDialogFragment.newInstance(
                ReopenAlertDialogFragment.makeArgs(
                    resources.getString(R.string.hint),
                    resources.getString(R.string.hint_tips),
                    resources.getString(R.string.back_modify)
                )
            )
        dialogFragment.setConfirmDialogListener { }
        dialogFragment.show(
            supportFragmentManager,
            ReopenAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * First step of a reissue: shows the reopen notice. The confirm listener dismisses it and
     * opens showDialog. queryMap is sent only if that later confirmation is also accepted.
     */
    private fun showReOpenDialog() {
        val dialogFragment =
            TsaAlertDialogFragment.newInstance(
                TsaAlertDialogFragment.makeArgs(
                    resources.getString(R.string.reminder),
                    resources.getString(R.string.apply_reopen_notes),
                    resources.getString(R.string.i_know),
                    resources.getString(R.string.think_again)
                )
            )
        dialogFragment.setConfirmDialogListener {
            dialogFragment.dismiss() // 重新开票提醒
            showDialog() // 确认信息dialog
        }

        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )

    }

    /**
     * Final step before sending: lists where the invoice will go. That is the email for electronic
     * invoices, or the recipient address, name and phone from SPUtils for paper ones. The confirm
     * listener dismisses the dialog, shows the wait dialog and sends queryMap with getApplyReopen
     * when isOpen is true, otherwise with getMakeInvoice. The observers in setObservers handle the
     * reply.
     */
    private fun showDialog() {
        var dialogFragment: MakeInfoAlertDialogFragment? = null
        if (electronic_invoice_boolean) { // 电子发票  接收邮箱
            // Takes the email field of the form currently shown, so the confirmation matches what
            // the builder put into queryMap.
            val input_accept_mailbox: EditText = if (enterprise_personal_boolean) { // 企业
                findViewById(R.id.input_enterprise_accept_mailbox)
            } else {
                findViewById(R.id.input_person_accept_mailbox)
            }
            val receipt_Email = input_accept_mailbox.text.toString()
            dialogFragment =
                MakeInfoAlertDialogFragment.newInstance(
                    MakeInfoAlertDialogFragment.makeArgs(
                        resources.getString(R.string.information_confirmation),
                        resources.getString(R.string.dialog_tips),
                        resources.getString(R.string.accept_mailbox) + receipt_Email,
                        "",
                        "",
                        "",
                        resources.getString(R.string.sure_submit),
                        resources.getString(R.string.back_modify)
                    )
                ).apply {
                    setConfirmDialogListener {
                        dismiss()
                        showWaitDialog(this@MakeInvoiceActivity, "网络请求中")
                        if (isOpen) { // 重新开具
                            viewModel.getApplyReopen(queryMap)
                        } else {
                            viewModel.getMakeInvoice(queryMap)
                        }
                    }
                }
        } else { // 纸质发票  接收地址	收件人	收件电话

            // Each line is a resource label followed by the stored value. The same resource string
            // serves both as the label and as the SPUtils key.
            val text1 =
                resources.getString(R.string.recipient_address) + SPUtils.get(this, resources.getString(R.string.recipient_address),"").toString()
            val text2 =
                resources.getString(R.string.recipient_name) + SPUtils.get(this, resources.getString(R.string.recipient_name),"").toString()
            val text3 =
                resources.getString(R.string.recipient_phone) + SPUtils.get(this, resources.getString(R.string.recipient_phone),"").toString()
            dialogFragment = MakeInfoAlertDialogFragment.newInstance(
                MakeInfoAlertDialogFragment.makeArgs(
                    resources.getString(R.string.information_confirmation),
                    resources.getString(R.string.dialog_tips),
                    text1,
                    text2,
                    text3,
                    "",
                    resources.getString(R.string.sure_submit),
                    resources.getString(R.string.back_modify)
                )
            ).apply {
                setConfirmDialogListener {
                    dismiss()
                    showWaitDialog(this@MakeInvoiceActivity, "网络请求中")
                    if (isOpen) { // 重新开具
                        viewModel.getApplyReopen(queryMap)
                    } else {
                        viewModel.getMakeInvoice(queryMap)
                    }
                }
            }
        }
        // Both branches assign dialogFragment, so this !! does not throw; the fragment is kept in
        // dialog.
        dialog = dialogFragment!!
        dialog!!.show(
            supportFragmentManager,
            MakeInfoAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * Holds the most recent confirmation dialog created by showDialog; it is null until the first
     * one.
     */
    var dialog: MakeInfoAlertDialogFragment? = null

    /**
     * 乘法
     */
    fun mul(v1: Double): String {
        // Starts from the double's decimal string, so 0.1 becomes exactly 0.1 before scaling. The
        // value is multiplied by 100 and rounded half-up to def_div_scale (0) places. For example,
        // 12.345 gives "1235" and 8.0 gives "800".
        return BigDecimal(v1.toString()).multiply(BigDecimal("100"))
            .setScale(def_div_scale, BigDecimal.ROUND_HALF_UP).toString()
    }
    /**
     * 除法
     */
    fun div(v1: String, scale: Int): Double { // 作用: 提供(相对)精确的除法运算
        // Rejects a negative scale. Otherwise it divides by 100 to scale places, rounding half-up,
        // and converts to Double: ("12345", 2) gives 123.45 and ("5", 2) gives 0.05. A non-numeric
        // v1 makes BigDecimal throw NumberFormatException.
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        return BigDecimal(v1).divide(BigDecimal("100"), scale, BigDecimal.ROUND_HALF_UP)
            .toDouble()
    }
    private fun showSuccess() {
        // Shown after a reissue succeeds. Confirming dismisses it and finishes the activity.
        // Unlike the fresh-issue path, the SharedPrefs invoice data is not cleared here; onDestroy
        // clears it.
        val valueSuccess = ReopenAlertDialogFragment.newInstance(
            ReopenAlertDialogFragment.makeArgs(
                resources.getString(R.string.prompt),
                resources.getString(R.string.change_information),
                resources.getString(R.string.back)
            )
        )
        valueSuccess.setConfirmDialogListener {
            valueSuccess.dismiss()
            finish()
        }

        valueSuccess!!.show(
            supportFragmentManager,
            ReopenAlertDialogFragment::class.java.simpleName
        )
    }

}
