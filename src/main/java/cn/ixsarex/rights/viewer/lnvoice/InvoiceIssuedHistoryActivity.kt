/*
 * Shows the user's invoice issuing history in a paged, pull-to-refresh list filtered by invoice
 * kind (all, electronic or paper) and, once a kind is picked, by status. Clicks on the filter
 * headers and the status list update the selection fields, which refreshData and refreshBackData
 * turn into the type and state codes passed to the view model's refresh. Results come back through
 * LiveData observers that bind whole lists or appended pages to the adapter and stop the loading
 * indicators. Row actions open detail screens, resend an invoice by email after checking the
 * address against a pattern from shared preferences, or ask the view model whether reopening is
 * allowed. The activity registers on the EventBus in onCreate so that a matching refresh message
 * reloads the current filter, and unregisters in onDestroy.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.models.ResponseResult
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.MakeInfoAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.recyclerview.EmptyStateRecyclerView
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.rights.viewer.lnvoice.view.InvoiceIssueHistoryItemView
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools

import com.taldavo.tsa.R

import de.greenrobot.event.EventBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_invoice_issue_history.*

class InvoiceIssuedHistoryActivity : BaseActivity(), View.OnClickListener,
    ScrollableToTop {
    // Whether the status dropdown is expanded; each click on the status header flips it, and
    // picking a status row sets it back to false.
    var isShow = false
    // Whether the invoice kind panel is expanded; changeInvoiceType also resets it to false when a
    // kind is chosen.
    var isTypeShow = false
    // Rebuilt every time the status dropdown opens, so selectPosition has to be set after the new
    // adapter is attached, as the opening code does.
    lateinit var Adapter: HistoryStateTypeAdapter
    // Holds the latest email dialog so that its listener can read the dialog's resources and
    // dismiss it once the address is accepted.
    var dialog: SendEmailDialogFragment? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.change_invoice_state, R.id.change_invoice_state_image, R.id.layout_change_invoice_state -> {
                // The status filter depends on the kind, so with kind 0 (all) the dropdown stays
                // closed and a toast asks the user to choose a kind first.
                if (mInvoiceTypeNum > 0) {
                    if (!isShow) {
                        isShow = true
                        layout_change_state.visibility = View.VISIBLE
                        layout_change_type.visibility = View.GONE
                        listview.visibility = View.VISIBLE
                        change_invoice_state_image.setBackgroundResource(R.mipmap.shouqi)
                        // The labels are rebuilt on each opening so that they follow the current
                        // kind. Positions 0 to 6 match the cases in refreshData; for example,
                        // position 3 becomes state "2" for electronic and "6" for paper.
                        list.clear()
                        if (mInvoiceTypeNum == 1) {
                            list.add(0, resources.getString(R.string.invoice_state_all))
                            list.add(1, resources.getString(R.string.invoice_billing))
                            list.add(2, resources.getString(R.string.invoice_invoiced))
                            list.add(3, resources.getString(R.string.invoice_send_fail))
                            list.add(4, resources.getString(R.string.invoice_invalid))
                            list.add(5, resources.getString(R.string.invoice_reopening_audit))
                            list.add(6, resources.getString(R.string.invoice_reopen_rejected))
                        } else {
                            list.add(0, resources.getString(R.string.invoice_state_all))
                            list.add(1, resources.getString(R.string.not_mailed))
                            list.add(2, resources.getString(R.string.mailed))
                            list.add(3, resources.getString(R.string.sent_back))
                            list.add(4, resources.getString(R.string.invoice_invalid))
                            list.add(5, resources.getString(R.string.invoice_reopening_audit))
                            list.add(6, resources.getString(R.string.invoice_reopen_rejected))
                        }
                        Adapter = HistoryStateTypeAdapter(this, list)
                        listview.adapter = Adapter
                        // Highlights the status position stored for the current kind, so the
                        // selection is kept while the kind stays the same.
                        Adapter.selectPosition =
                            if (mInvoiceTypeNum == 1) mInvoiceStateElectronicNum else mInvoiceStatePageNum
                    } else {
                        layout_change_state.visibility = View.GONE
                        listview.visibility = View.GONE
                        isShow = false
                        change_invoice_state_image.setBackgroundResource(R.mipmap.xiala)
                    }
                } else {
                    ToastUtil.makeShortText(this, "请先选择发票类型")
                }
            }
            // Toggles the kind panel; opening it also hides the status panel so that only one
            // panel shows at a time.
            R.id.layout_change_invoice_type, R.id.invoice_change, R.id.invoice_change_image -> {
                if (!isTypeShow) {
                    isTypeShow = true
                    layout_change_type.visibility = View.VISIBLE
                    layout_change_state.visibility = View.GONE
                    invoice_change_image.setBackgroundResource(R.mipmap.shouqi)
                } else {
                    isTypeShow = false
                    layout_change_type.visibility = View.GONE
                    invoice_change_image.setBackgroundResource(R.mipmap.xiala)
                }
            }
            // Choosing a kind reloads at once with status "all" and resets both stored status
            // positions to 0, so the status header label goes back to the all label.
            R.id.layout_electronic_invoice -> {
                mInvoiceTypeNum = 1
                changeInvoiceType(mInvoiceTypeNum)
                mInvoiceStateElectronicNum = 0
                mInvoiceStatePageNum = 0
                change_invoice_state.setText(resources.getString(R.string.invoice_state_all))
            }
            // Kind 0 loads every invoice without a type or state code.
            R.id.invoice_all -> {
                mInvoiceTypeNum = 0
                changeInvoiceType(mInvoiceTypeNum)
                mInvoiceStateElectronicNum = 0
                mInvoiceStatePageNum = 0
                change_invoice_state.setText(resources.getString(R.string.invoice_state_all))
            }
            // Kind 2 is paper, which changeInvoiceType sends as type code "1".
            R.id.layout_paper_invoice -> {
                mInvoiceTypeNum = 2
                changeInvoiceType(mInvoiceTypeNum)
                mInvoiceStateElectronicNum = 0
                mInvoiceStatePageNum = 0
                change_invoice_state.setText(resources.getString(R.string.invoice_state_all))
            }
        }
    }



    // Highlights the chosen kind in blue, greys the other two, sets the header label and reloads
    // with only a type code. The UI kind and the request code differ: kind 1 (electronic) sends
    // "2" and kind 2 (paper) sends "1". A value outside 0 to 2 changes neither colours nor data,
    // but the panel is still closed.
    private fun changeInvoiceType(i: Int) {
        if (i == 0) {
            invoice_all_tv.setTextColor(Color.parseColor("#3988fe"))
            electronic_invoice_tv.setTextColor(Color.parseColor("#7d7d7d"))
            paper_invoice_tv.setTextColor(Color.parseColor("#7d7d7d"))
            invoice_change.text = resources.getString(R.string.invoice_type_all)
            viewModel.refresh("", "")
        } else if (i == 1) {
            electronic_invoice_tv.setTextColor(Color.parseColor("#3988fe"))
            invoice_all_tv.setTextColor(Color.parseColor("#7d7d7d"))
            paper_invoice_tv.setTextColor(Color.parseColor("#7d7d7d"))
            invoice_change.text = resources.getString(R.string.electronic_invoice)
            viewModel.refresh("2", "") //开票类型（0月汇总1普通单据2电子单据）
        } else if (i == 2) {
            paper_invoice_tv.setTextColor(Color.parseColor("#3988fe"))
            electronic_invoice_tv.setTextColor(Color.parseColor("#7d7d7d"))
            invoice_all_tv.setTextColor(Color.parseColor("#7d7d7d"))
            invoice_change.text = resources.getString(R.string.paper_invoice)
            viewModel.refresh("1", "") //开票类型（0月汇总1普通单据2电子单据）
        }
        invoice_change_image.setBackgroundResource(R.mipmap.xiala)
        layout_change_type.visibility = View.GONE
        isTypeShow = false
    }

    // setContentView must run before initListener because the synthetic view properties look up
    // views in that layout. endlessScrollListener is lateinit and finishRequest uses it, but
    // observers only deliver once the activity is started, after setupRefreshAndEndlessScroll has
    // assigned it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_issue_history)
        EventBus.getDefault().register(this)
        setTitleLeftimg(R.mipmap.back)
        setTitlename(resources.getString(R.string.billing_history))
        initListener()
        // Read as a regular expression and used to validate email addresses typed into the resend
        // dialog.
        emialtype = SPUtils.get(this, "EMIALTYPE", "") as String
        invoiceIssueHistoryAdapter =
            InvoiceIssueHistoryAdapter(invoiceIssueHistoryItemListener)
        val recyclerView = findViewById<EmptyStateRecyclerView>(R.id.invoice_issue_history_recycler_view)
        val layoutManager = LinearLayoutManager(recyclerView.getContext())
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(invoiceIssueHistoryAdapter)
        recyclerView.setEmptyStateView(findViewById(R.id.invoice_issue_history_empty_state_view))
        // EMPTY_STATE supplies the icon and message for the empty-state view registered on the
        // line above.
        recyclerView.setEmptyState(EMPTY_STATE)
        viewModel.refresh("", "")
        setObservers()
        setupRefreshAndEndlessScroll()
    }

    /**
     * 发票类型：0 全部，1 电子发票，2 纸质发票
     */
    var mInvoiceTypeNum = 0
    // Stored status position in the electronic label list, kept apart from the paper position;
    // both are reset to 0 whenever a kind is chosen.
    private var mInvoiceStateElectronicNum = 0
    // Stored status position in the paper label list, read by refreshBackData when kind 2 is
    // active.
    private var mInvoiceStatePageNum = 0
    // Reloads using the current filter. Kind 0 ignores any stored status; for example, kind 2 with
    // mInvoiceStatePageNum 3 calls refreshData(3), which requests type "1" and state "6".
    private fun refreshBackData() {
        when (mInvoiceTypeNum) {
            0 -> viewModel.refresh("", "")
            1 -> refreshData(mInvoiceStateElectronicNum)
            2 -> refreshData(mInvoiceStatePageNum)
            else -> {
            }
        }
    }

    // Maps a dropdown position to the server's state codes, which do not follow list order:
    // electronic position 5 becomes "3" and 6 becomes "5". Kind 0, or a position outside 0 to 6,
    // returns without making a request.
    private fun refreshData(i: Int) {
        var invoiceType = ""
        var invoiceState = ""
        //电子
        if (mInvoiceTypeNum == 1) {
            invoiceType = "2"
            invoiceState =  when (i) {
                0 -> "" //全部
                1 -> "0"//未开票(待开票)
                2 -> "1"//已开票
                3 -> "2"//开票失败
                4 -> "4"//发票作废
                5 -> "3"//重开申请审核中
                6 -> "5"//重开申请驳回
                else -> return
            }
        } else if (mInvoiceTypeNum == 2) {//纸质
            invoiceType = "1"
            invoiceState = when (i) {
                0 -> "" //全部
                1 -> "0"  //未邮寄
                2 -> "1" //已邮寄
                3 -> "6" //已退回
                4 -> "4" //发票作废
                5 -> "3" //重开申请审核中
                6 -> "5" //重开申请驳回
                else -> return
            }
        } else {
            return
        }
        viewModel.refresh(invoiceType, invoiceState)
    }

    // Stops the swipe spinner, marks the scroll listener as ready so the next end of the list can
    // fire again, and hides the footer progress bar. It runs both when a response arrives and
    // before a new request is started.
    private fun finishRequest() {
        invoice_issue_history_refresh_layout.setRefreshing(false)
        endlessScrollListener.setLoadingFinished()
        invoiceIssueHistoryAdapter.hideProgressBar()
    }

    // Collects the refresh and scroll subscriptions so that onDestroy can clear them together.
    private val compositeDisposable = CompositeDisposable()
    private val EMPTY_STATE = EmptyStateBuilder()
        .iconResId(R.mipmap.img_nodata)
        .messageId(R.string.temporarily_no_data)
        .build()
    private lateinit var endlessScrollListener: EndlessScrollListener
    // Obtained through the viewModels delegate, so the view model and its LiveData survive
    // configuration changes of the activity.
    private val viewModel: InvoiceIssuedHistoryViewModel by viewModels()
    private fun setObservers() {
        viewModel.invoiceIssuedHistoryLiveData.observe(
            this,
            Observer<ApiResponse<List<InvoiceIssueHistory>>> { listApiResponse ->
                when (listApiResponse!!.status) {
                    // A full result replaces the list. The frame turns white when it is empty, to
                    // match the empty-state view, and grey4 otherwise.
                    ApiResponse.Status.SUCCESS -> {
                        finishRequest()
                        listApiResponse.data?.let {
                            val listresult = it.toMutableList()
                            invoiceIssueHistoryAdapter.bind(listresult)
                            invoice_issue_history_frame.setBackgroundColor(resources.getColor(if (listresult.size == 0) R.color.white else R.color.grey4))
                        }
                    }
                    // A further page is added after the existing rows instead of replacing them.
                    ApiResponse.Status.APPEND -> {
                        finishRequest()
                        listApiResponse.data?.let {
                            invoiceIssueHistoryAdapter.bindNext(it.toMutableList())
                        }
                    }
                    // On error the adapter is rebound with mlist on a white frame and an error
                    // dialog is shown.
                    ApiResponse.Status.ERROR -> {
                        finishRequest()
                        invoice_issue_history_frame.setBackgroundColor(resources.getColor(R.color.white))
                        invoiceIssueHistoryAdapter.bind(mlist.toMutableList())
                        ToastUtil.ShowDialog(this, resources.getString(R.string.error_hit))
                    }
                    // Shows the footer spinner while a page loads; any other status only ends the
                    // request.
                    ApiResponse.Status.LOADING_NEXT_PAGE -> invoiceIssueHistoryAdapter.showProgressBar()
                    else -> finishRequest()
                }
            })
        viewModel.errorLiveData.observe(
            this,
            Observer<String> { s -> dismissWaitDialog()
                // An empty message falls back to the fixed network-error text.
                ToastUtil.ShowDialog(if (TextUtils.isEmpty(s)) "网络异常,请检查网络后再次重试!" else s)
            }
        )
        viewModel.emailLiveData.observe(
            this,
            androidx.lifecycle.Observer<ApiResponse<ResponseResult<String>>> { listApiResponse ->
                when (listApiResponse!!.status) {
                    ApiResponse.Status.SUCCESS -> {
                        // Closes the wait dialog opened in repeatInvoiceItemClick before the email
                        // request.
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

        viewModel.isOpenLiveData.observe(this,androidx.lifecycle.Observer<ApiResponse<String>>{
            it.apply {
                when(status){
                    ApiResponse.Status.SUCCESS -> {
                        // Success is expected to carry data, which the non-null assertion
                        // requires, and passes it on to the reopening screen.
                        ApplyReopeningActivity.startActivity(this@InvoiceIssuedHistoryActivity, data!!)
                    }
                    ApiResponse.Status.ERROR -> {
                        ToastUtil.ShowDialog("网络异常,请检查网络后再次重试!")
                    }
                    else -> {}
                }
            }
        })

    }
    private fun setupRefreshAndEndlessScroll() {
        // A pull to refresh resets the endless-scroll listener so that paging starts again from
        // the first page, then reloads with the current filter.
        val onRefreshDisposable = OnRefreshObservable.create(invoice_issue_history_refresh_layout).subscribe(
            {
                endlessScrollListener.reset()
                finishRequest()
                refreshBackData()
            }
        )
        compositeDisposable.add(onRefreshDisposable)
        val mRecyclerView = findViewById<EmptyStateRecyclerView>(R.id.invoice_issue_history_recycler_view)
        endlessScrollListener = EndlessOnScrollObservable.create(mRecyclerView)
        val onScrollEndDisposable = endlessScrollListener.observable.subscribe(object : Consumer<Int> {
            override fun accept(loadingFinished: Int) {
                // The emitted Int is ignored. Posting moves the page request out of the scroll
                // callback and into the view's message queue, and loadNext then continues the last
                // query.
                invoice_issue_history_recycler_view.post {
                    finishRequest()
                    viewModel.loadNext()
                }
            }
        })
        compositeDisposable.add(onScrollEndDisposable)
    }

    // Routes all nine filter views through onClick; the status list gets its own item handler.
    private fun initListener() {
        layout_change_invoice_type.setOnClickListener(this)
        layout_change_invoice_state.setOnClickListener(this)
        invoice_change.setOnClickListener(this)
        invoice_change_image.setOnClickListener(this)
        change_invoice_state.setOnClickListener(this)
        change_invoice_state_image.setOnClickListener(this)
        invoice_all.setOnClickListener(this)
        layout_electronic_invoice.setOnClickListener(this)
        layout_paper_invoice.setOnClickListener(this)
        listview.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stores the picked position for the current kind only. The dropdown cannot open
                // with kind 0, so no position needs storing for that case.
                isShow = false
                if (mInvoiceTypeNum == 1) {
                    mInvoiceStateElectronicNum = position
                    Adapter.selectPosition = mInvoiceStateElectronicNum
                } else if (mInvoiceTypeNum == 2) {
                    mInvoiceStatePageNum = position
                    Adapter.selectPosition = mInvoiceStatePageNum
                }
                refreshData(position)
                layout_change_state.visibility = View.GONE
                // Shows the picked label from list, the same list whose positions refreshData has
                // just mapped to codes.
                change_invoice_state.text = list[position]
                invoice_change_image.setBackgroundResource(R.mipmap.xiala)
                change_invoice_state_image.setBackgroundResource(R.mipmap.xiala)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes of the refresh and scroll subscriptions so that they no longer call
        // into this destroyed activity.
        compositeDisposable.clear()
        EventBus.getDefault().unregister(this)
    }

    // Labels for the status dropdown, filled when it opens and read by the item handler to set the
    // header text.
    var list: MutableList<String> = ArrayList()
    internal var mlist: List<InvoiceIssueHistory> = mutableListOf()
    private lateinit var emialtype: String
    private val invoiceIssueHistoryItemListener =
        object : InvoiceIssueHistoryItemView.InvoiceIssueHistoryItemListener {

            override fun onItemClick(invoiceIssueHistory: InvoiceIssueHistory) {
                BillingdetailsActivity.startActivity(this@InvoiceIssuedHistoryActivity, invoiceIssueHistory.id)
            }

            // Opens the email dialog prefilled with the invoice's address. The input has its
            // spaces removed via Tools.Deletespace and is then matched as a whole against
            // emialtype. A mismatch shows an error and leaves the dialog open; a match dismisses
            // it, shows a wait dialog and sends the text as it was entered.
            override fun repeatInvoiceItemClick(invoiceIssueHistory: InvoiceIssueHistory) {
                val string = getString(R.string.repeat_invoice)
                dialog = SendEmailDialogFragment.newInstance(SendEmailDialogFragment.makeArgs(string,"${invoiceIssueHistory.email}"))
                dialog?.setDialogListener {
                if (!Pattern.matches(emialtype, Tools.Deletespace(it))) {
                    ToastUtil.ShowDialog(dialog!!.resources.getString(R.string.email_format_error))
                } else {
                    dialog?.dialog?.dismiss()
                    showWaitDialog(this@InvoiceIssuedHistoryActivity, "网络请求中")
                    viewModel.sendEmail(invoiceIssueHistory.id,it)
                }
            }
                dialog?.apply { show(supportFragmentManager,SendEmailDialogFragment::class.java.simpleName) }

            }

            // The invoice's reason is asserted non-null for display. Confirming follows the same
            // path as reopenInvoiceItemClick, asking the view model whether reopening is allowed.
            override fun rejectReasonItemClick(invoiceIssueHistory: InvoiceIssueHistory) {
                var string = resources.getString(R.string.reject_reason)
                TsaAlertDialogFragment.newInstance(
                    TsaAlertDialogFragment.makeArgs(
                        string, invoiceIssueHistory.reason!!, resources.getString(R.string.reopen_type),
                        resources.getString(R.string.i_know)
                    )
                )?.apply {
                    setConfirmDialogListener {
                        viewModel.getIsOpen(invoiceIssueHistory.id)
                    }
                }?.apply {
                    show(
                        supportFragmentManager, TsaAlertDialogFragment::class.java.simpleName
                    )
                }

            }

            // Shows a fixed mailing address, postcode, recipient and phone built from string
            // resources; the confirm listener adds no action of its own.
            override fun viewAddressItemClick(invoiceIssueHistory: InvoiceIssueHistory) {
                var string = resources.getString(R.string.hint)
                var invoicemoneyhint = resources.getString(R.string.view_address_tips)
                MakeInfoAlertDialogFragment.newInstance(
                    MakeInfoAlertDialogFragment.makeArgs(
                        string, invoicemoneyhint,
                        resources.getString(R.string.address) + "示例省示例市示例区示例路1号示例公司",
                        resources.getString(R.string.postcode) + "000000",
                        resources.getString(R.string.recipient) + "示例公司",
                        resources.getString(R.string.recipient_phone) + "400-000-0000",
                        resources.getString(R.string.i_know),
                        ""
                    )
                )?.apply {
                    setConfirmDialogListener {
                    }
                }?.apply {
                    show(
                        supportFragmentManager, MakeInfoAlertDialogFragment::class.java.simpleName
                    )
                }
            }

            // The answer arrives through isOpenLiveData, which opens ApplyReopeningActivity on
            // success.
            override fun reopenInvoiceItemClick(invoiceIssueHistory: InvoiceIssueHistory) {
                viewModel.getIsOpen(invoiceIssueHistory.id)
            }

        }
    private lateinit var invoiceIssueHistoryAdapter: InvoiceIssueHistoryAdapter
    // Jumps straight to the first row without a scroll animation.
    override fun scrollToTop() {
        val layoutManager = invoice_issue_history_recycler_view.getLayoutManager()
        layoutManager?.scrollToPosition(0)
    }

    /** 收到刷新消息时重新加载当前筛选条件下的数据 */
    fun onEvent(event: LoginSuccessdEvent) {
        val msg = event.msg
        // Only a non-empty message equal to the refresh_message resource triggers a reload; any
        // other event message is ignored.
        if (!TextUtils.isEmpty(msg)
            && msg == resources.getString(R.string.refresh_message)
        ) {
            refreshBackData()
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers call this as a static method; the intent carries no extras,
         * so the screen always opens with the "all" filter.
         */
        @JvmStatic
        fun startActivity(context: Context) {
            val invoiceIssueHistoryIntent = Intent(context, InvoiceIssuedHistoryActivity::class.java)
            context.startActivity(invoiceIssueHistoryIntent)
        }
    }
}
