/*
 * Lists orders that can be invoiced, lets the user tick single orders or all loaded ones while a
 * running total is kept, and sends the ticked order numbers and that total to MakeInvoiceActivity.
 * Rows come from ApplyInvoiceViewModel's LiveData through setObservers, which fills both the
 * adapter and mlist; tick state lives in each item's isclick flag. Date filters (startTime,
 * endTime) and the status tab (mInvoiceNum) feed every reload, and each reload also clears
 * totalAmount and selectAll. initView must run before the first response arrives, because
 * finishRequest uses the scroll listener that initView assigns.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.models.ApplyInvoice
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.rights.viewer.lnvoice.view.ApplyInvoiceItemView
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools

import com.taldavo.tsa.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_apply_invoice.*

import java.math.BigDecimal
import java.util.Calendar

/**
 * Serves as the single click listener for the select-all box, date fields and tab views;
 * ScrollableToTop lets callers send the list back to row 0.
 */
class ApplyInvoiceActivity : BaseActivity(), View.OnClickListener, ScrollableToTop {

    /**
     * The viewModels() delegate scopes the view model to this activity, so it outlives
     * configuration changes.
     */
    private val viewModel: ApplyInvoiceViewModel by viewModels()
    private lateinit var applyInvoiceAdapter: ApplyInvoiceAdapter
    private var charSequence: CharSequence? = null
    internal var dialog: TsaAlertDialogFragment? = null
    private lateinit var endlessScrollListener: EndlessScrollListener
    /**
     * mYear, mMonth and mDay start at today's date in initView and are overwritten by each pick,
     * so the next picker opens on the last chosen date. mMonth is zero-based, as in Calendar.
     */
    private var mDay = 0
    /**
     * 0 means the layout_apply_invoice tab and 1 the other tab; every load turns 0 into request
     * flag "1" and anything else into "0".
     */
    private var mInvoiceNum = 0
    private var mMonth = 0
    private var mYear = 0
    /**
     * Written on the worker thread started from the confirm dialog and read by handler when
     * message 100 arrives.
     */
    var orders: String? = null
    private var selectAll = false  /**选择为选中状态 **/
    /**
     * false routes the next picked date to the start field, true to the end field.
     */
    private var startdate_or_enddate = false
    private lateinit var string: String
    /**
     * Changed step by step through add and sub. It must equal zero exactly for the apply button to
     * show its prompt instead of the dialog.
     */
    internal var totalAmount = 0.0  //选择开发票金额
    /**
     * recycler_view shows this icon and message when the adapter has no rows.
     */
    private val EMPTY_STATE = EmptyStateBuilder()
        .iconResId(R.mipmap.img_nodata)
        .messageId(R.string.temporarily_no_data)

        .build()

    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the same items the adapter shows. Select-all, order ids and the running total all read
     * their isclick flags from here.
     */
    internal var mlist = ArrayList<ApplyInvoice>()
    /**
     * Nothing here ever adds to this list, so the ERROR branch binds it to empty the rows on
     * screen.
     */
    internal var list = ArrayList<ApplyInvoice>()
    /**
     * An empty string means that date bound is open; both strings go to the view model as they
     * are.
     */
    private var startTime = ""
    private var endTime = ""


    //跳转到开票页面
    @SuppressLint("HandlerLeak")
    internal val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only message code 100 opens the next screen; any other message is ignored.
            if (msg.what == 100) {
                dismissWaitDialog()
                MakeInvoiceActivity.startActivity(
                    this@ApplyInvoiceActivity,
                    orders.toString(),
                    totalAmount,
                    false,
                    ""
                )
            }
        }
    }


    private val applyInvoiceItemListener = object : ApplyInvoiceItemView.ApplyInvoiceItemListener {
        override fun onItemClick(applyInvoice: ApplyInvoice) {
           // A row click flips its flag and moves the total by that row's price. For example,
           // total 30.5 minus price 10.2 gives 20.3.
           if (applyInvoice.isclick){
               applyInvoice.isclick = false
               totalAmount = sub(totalAmount, applyInvoice.price.toString())
               // Unticking any row means not all rows are ticked, so the select-all box is reset.
               // Ticking every row by hand does not set it again.
               if (selectAll){
                   rectangular_box.setBackgroundResource(R.mipmap.rectangular_box)
                   selectAll = false
               }
            }else{
               applyInvoice.isclick = true
               totalAmount = add(totalAmount, applyInvoice.price.toString())
           }

            // Redraws the changed row, then rewrites the amount line with the new total.
            applyInvoiceAdapter.checkItem(applyInvoice)
            multiColorMethod(true)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_invoice)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stores true for applyInvoiceType whichever tab was open, and drops the refresh and
        // scroll subscriptions.
        SPUtils.put(this, "applyInvoiceType", true)
        compositeDisposable.clear()
    }

    override fun onResume() {
        super.onResume()
        Log.e("返回", "onResume")
        // back_invoice is read and then cleared, so the full reset below runs once per time the
        // flag is set.
        val back_invoice = SPUtils.get(this, resources.getString(R.string.back_invoice), false) as Boolean
        if (back_invoice){
            SPUtils.put(this, resources.getString(R.string.back_invoice), false)
            totalAmount = 0.0
            multiColorMethod(true)
            selectAll = false
            rectangular_box.setBackgroundResource(R.mipmap.rectangular_box)
            startTime = ""
            endTime = ""
            start_date.text = resources.getString(R.string.start_date)
            end_date.text = resources.getString(R.string.end_date)
            startdate_or_enddate = false
            // Clears both dates and loads with flag "1", but leaves mInvoiceNum as it was.
            viewModel.getApplyInvoice("1", "", "")
        } else {
            // onResume also runs right after onCreate, so this branch makes the first load, with
            // flag "1" and no dates.
            if (mInvoiceNum == 0) {
                viewModel.getApplyInvoice("1",startTime, endTime)
            } else {
                viewModel.getApplyInvoice("0", startTime, endTime)
            }
            // The selection is dropped on every resume, so the amount line and the select-all box
            // show zero and unticked.
            totalAmount = 0.0
            multiColorMethod(true)
            selectAll = false
            rectangular_box.setBackgroundResource(R.mipmap.rectangular_box)
        }

    }

    override fun scrollToTop() {
        recycler_view.layoutManager?.scrollToPosition(0)
    }

    fun initView() {
        setTitlename(resources.getString(R.string.apply_make_invoice))
        setTitleLeftimg(R.mipmap.back)
        apply_make_invoice.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
            override fun onMultiClick(view: View?) {
                // The prompt asks the user to tick orders before applying. Reaching the dialog
                // needs a nonzero total, which is also what getOrderIds relies on.
                if (totalAmount == 0.0) {
                    ToastUtil.ShowDialog("请勾选开票订单，再点击申请开票")
                } else {
                    dialog = TsaAlertDialogFragment.newInstance(
                        TsaAlertDialogFragment.makeArgs(
                            resources.getString(R.string.reminder),
                            resources.getString(R.string.matters_needing_attention),
                            resources.getString(R.string.i_know)
                        )
                    ).apply {
                        setConfirmDialogListener {
                            showWaitDialog(context, "网络请求")
                            // Order ids are collected on the main thread and handed to the worker
                            // thread. Only message 100 reaches the handler, which dismisses the
                            // wait dialog and opens the next screen.
                            val ids = getOrderIds()
                            Thread(Runnable {
                                // 传递数据
                                orders = ids
                                handler.sendEmptyMessageDelayed(100, 0)
                            }).start()
                        }
                    }
                    dialog?.show(supportFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
                }
            }
        }))


        // Each of these views is handled by the when block in onClick.
        rectangular_box_layout.setOnClickListener(this)  //点击全选
        start_date.setOnClickListener(this)
        end_date.setOnClickListener(this)
        invoice_change_image.setOnClickListener(this)
        invoice_change.setOnClickListener(this)
        layout_apply_invoice.setOnClickListener(this)
        layout_no_apply_invoice.setOnClickListener(this)
        // Passing false writes the static tips text instead of the amount line.
        multiColorMethod(false)
        val calendar = Calendar.getInstance()
        mYear = calendar.get(Calendar.YEAR)
        mMonth = calendar.get(Calendar.MONTH)
        mDay = calendar.get(Calendar.DAY_OF_MONTH)

        // Disables the pull gesture. The refresh stream set up later is still subscribed.
        refresh_layout.isEnabled = false

        applyInvoiceAdapter = ApplyInvoiceAdapter(applyInvoiceItemListener)
        recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)

        recycler_view.adapter = applyInvoiceAdapter
        recycler_view.setEmptyStateView(empty_state_view)
        recycler_view.setEmptyState(EMPTY_STATE)
        // Observers are set before the refresh and scroll streams are created; both must exist
        // before the first onResume load delivers.
        setObservers()
        setupRefreshAndEndlessScroll()

    }

    //申请开票状态更改
    private fun applyInvoiceMethod(mInvoiceNum: Int, isture: Boolean) {
        if (mInvoiceNum == 0) {
            apply_invoice_tv.setTextColor(Color.parseColor("#3988fe"))
            no_apply_invoice_tv.setTextColor(Color.parseColor("#7d7d7d"))
            SPUtils.put(this, "applyInvoiceType", true)
        } else {
            apply_invoice_tv.setTextColor(Color.parseColor("#7d7d7d"))
            no_apply_invoice_tv.setTextColor(Color.parseColor("#3988fe"))
            SPUtils.put(this, "applyInvoiceType", false)
        }
        if (isture) {
            totalAmount = 0.0
            Log.e("返回", "选择未开票和开票走金额")
            multiColorMethod(true)
            if (mInvoiceNum == 0) {
                viewModel.refresh(startTime, endTime, "1")
            } else {
                viewModel.refresh(startTime, endTime, "0")
            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Select-all covers only the rows already in mlist. Turning it on rebuilds the total
            // from zero, so items priced 10.5 and 20 give 30.5.
            R.id.rectangular_box_layout -> {   //全选
                if (selectAll) {
                    rectangular_box.setBackgroundResource(R.mipmap.rectangular_box)
                    totalAmount = 0.0
                    selectAll = false
                    for (invoice in mlist){
                        invoice.isclick = false
                    }
                } else {
                    selectAll = true
                    rectangular_box.setBackgroundResource(R.mipmap.rectangular_box_on)
                    totalAmount = 0.0
                    for (invoice in mlist){
                        invoice.isclick = true
                        totalAmount = add(totalAmount, invoice.price.toString())
                    }
                }
                // The flags change in place, so the whole adapter is redrawn instead of single
                // rows.
                applyInvoiceAdapter.notifyData()
                multiColorMethod(true)
            }
            R.id.start_date  //起始时间
            -> {
                // Both date fields share onDateSetListener, and this flag tells it which field
                // gets the result.
                startdate_or_enddate = false
                val mdialog = DatePickerDialog(
                    this, 3, onDateSetListener, mYear, mMonth, mDay
                )

                mdialog.show()
            }
            R.id.end_date  //结束时间
            -> {
                startdate_or_enddate = true
                val mdialog = DatePickerDialog(
                    this, 3, onDateSetListener, mYear, mMonth, mDay
                )

                mdialog.show()
            }
            R.id.invoice_change_image -> {  //开票状态更改
                showInvoiceChangeView()
            }
            R.id.invoice_change -> {  //开票状态更改
                showInvoiceChangeView()
            }
            R.id.layout_apply_invoice //切换开票类型
            -> {
                // Tab 0 shows the select-all row and the amount line. The tab 1 branch below hides
                // them and leaves selectAll as it was.
                mInvoiceNum = 0
                applyInvoiceMethod(mInvoiceNum, true)
                invoice_change_image.setBackgroundResource(R.mipmap.xiala)
                layout_change_type.visibility = View.GONE
                invoice_change.text = resources.getString(R.string.apply_invoice)
                rectangular_layout.visibility = View.VISIBLE
                apply_invoice_amount.visibility = View.VISIBLE
                line_view.visibility = View.VISIBLE
                selectAll = false
                rectangular_box.setBackgroundResource(R.mipmap.rectangular_box)

            }
            R.id.layout_no_apply_invoice //切换开票类型
            -> {
                mInvoiceNum = 1
                applyInvoiceMethod(mInvoiceNum, true)
                invoice_change_image.setBackgroundResource(R.mipmap.xiala)
                invoice_change.text = resources.getString(R.string.no_apply_invoice)
                rectangular_layout.visibility = View.GONE
                apply_invoice_amount.visibility = View.GONE
                layout_change_type.visibility = View.GONE
                line_view.visibility = View.VISIBLE
            }
        }

    }


    //加法
    fun add(v1: Double, v2: String): Double {
        // Going through Double.toString and BigDecimal avoids binary rounding, so 0.1 plus "0.2"
        // gives 0.3, not 0.30000000000000004. v2 must be a numeric string, or BigDecimal throws
        // NumberFormatException.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2)
        return b1.add(b2).toDouble()
    }

    /**
     * 减法
     */
    fun sub(v1: Double, v2: String): Double {
        // Works the same way as add. For example, 0.3 minus "0.1" gives exactly 0.2.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2)
        return b1.subtract(b2).toDouble()
    }

    private val DEF_DIV_SCALE = 10


    //返回选中的开票订单号

    fun getOrderIds(): String {
        // Appends each ticked order number with a trailing comma, then cuts the last character, so
        // "A1,B2," becomes "A1,B2". If no row is ticked, the end index is -1 and substring throws.
        val buffer = StringBuffer()
        for (invoic in mlist) {
            if (invoic.isclick) {
                buffer.append(invoic.orderNo + ",")
            }
        }
        return buffer.substring(0, buffer.length - 1).toString()

    }


    /**
     * true renders the selected-amount line into apply_invoice_amount_num, and false renders the
     * tips into apply_invoice_tips.
     */
    private fun multiColorMethod(isText: Boolean) {
        if (isText) {
            Log.e("totalAmount",""+totalAmount)
            string =
                    "<font color=\"#666666\">已选金额，共</font>" + "<font color=\"#FF9A2B\">" + Tools.doubleToString(
                            totalAmount
                    ) + "</font>" + "<font color=\"#666666\">元</font>"
        } else {
            string =
                    "<font color=\"#666666\">选择要开发票的订单，多张订单可合并开票，每张发票金额最多</font>" + "<font color=\"#FF9A2B\">10000</font>" + "<font color=\"#666666\">元。</font>"
        }

        // From API 24 on, the overload that takes a flag is used. Older versions only have the
        // single-argument form.
        charSequence = if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(string)
        }
        if (isText) {
            apply_invoice_amount_num.text = charSequence
        } else {
            apply_invoice_tips.text = charSequence

        }
    }

    /**
     * Clears all three loading indicators: the refresh spinner, the endless-scroll busy state and
     * the footer progress row.
     */
    private fun finishRequest() {
        refresh_layout.isRefreshing = false
        endlessScrollListener.setLoadingFinished()
        applyInvoiceAdapter.hideProgressBar()
    }

    private fun setObservers() {
        // LOADING_NEXT_PAGE only shows the footer. SUCCESS replaces the rows, APPEND adds to them
        // and ERROR empties them. Any other status just stops the loading indicators.
        viewModel.applyInvoiceLiveData.observe(this, Observer { response ->
            val status = response.status
            when (status) {
                ApiResponse.Status.LOADING_NEXT_PAGE -> applyInvoiceAdapter.showProgressBar()
                ApiResponse.Status.SUCCESS -> {
                    finishRequest()
                    // Null data returns after finishRequest and keeps the old rows and mlist
                    // unchanged.
                    val resource = response.data?.toMutableList() ?: return@Observer
                    // mlist is refilled from the same list that goes to the adapter, so flags set
                    // through mlist match the rows shown.
                    mlist.clear()
                    applyInvoiceAdapter.bind(resource)
                    mlist.addAll(resource)
                }
                ApiResponse.Status.APPEND -> {
                    finishRequest()
                    val resource = response.data?.toMutableList() ?: return@Observer
                    // An empty page adds nothing and leaves the current rows as they are.
                    if (resource.size == 0) {
                        return@Observer
                    }
                    applyInvoiceAdapter.bindNext(resource)
                    mlist.addAll(resource)
                }
                ApiResponse.Status.ERROR -> {
                    finishRequest()
                    applyInvoiceAdapter.bind(list)
                    mlist.clear()
                    // Besides emptying the rows, the error path zeroes the total before showing
                    // the error toast.
                    totalAmount = 0.0
                    multiColorMethod(true)
                    ToastUtil.ShowDialog(this, resources.getString(R.string.error_hit))
                }
                else -> finishRequest()
            }
        })
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, ApplyInvoiceActivity::class.java)
            context.startActivity(intent)
        }
    }


    fun setupRefreshAndEndlessScroll() {
        compositeDisposable.add(
        OnRefreshObservable.create(refresh_layout!!).subscribe(Consumer { integer ->
            endlessScrollListener.reset()
            finishRequest()
            if (mInvoiceNum == 0) {
                viewModel.refresh(startTime, endTime, "1")
            } else {
                viewModel.refresh(startTime, endTime, "0")
            }
        } ))
        endlessScrollListener = EndlessOnScrollObservable.create(recycler_view!!)
        compositeDisposable.add(
        endlessScrollListener.observable.subscribe(Consumer<Int> { integer ->
            recycler_view.post {
                finishRequest()
                viewModel.loadNext()
            }
        })
        )
    }

    //时间选择器
    private val onDateSetListener = DatePickerDialog.OnDateSetListener { datePicker, i, i2, i3 ->
        mYear = i
        mMonth = i2
        mDay = i3
        val text: String
        //改变日期
        text = if (mMonth + 1 < 10) {  //月小于10
            if (mDay < 10) {
                "$mYear-" + "0" + (mMonth + 1) + "-" + "0" + mDay
            } else {
                "$mYear-" + "0" + (mMonth + 1) + "-" + mDay
            }
        } else {
            if (mDay < 10) {
                "$mYear-" + (mMonth + 1) + "-" + "0" + mDay
            } else {
                "$mYear-" + (mMonth + 1) + "-" + mDay
            }
        }
        // Only the field picked through startdate_or_enddate changes; the other bound keeps its
        // earlier value or stays empty.
        if (startdate_or_enddate) {
            endTime = text
            end_date.text = text
        } else {
            startTime = text
            start_date.text = text
        }

        // Any date change reloads the list and drops the selection, because the ticked rows may no
        // longer be listed.
        if (mInvoiceNum == 0) {
            viewModel.refresh(startTime, endTime, "1")
        } else {
            viewModel.refresh(startTime, endTime, "0")
        }
        selectAll = false
        rectangular_box.setBackgroundResource(R.mipmap.rectangular_box)
        totalAmount = 0.0
        multiColorMethod(true)
    }

    //开票状态切换
    private fun showInvoiceChangeView() {
        // Opens the tab drop-down and repaints the tab colors through applyInvoiceMethod without a
        // reload; picking a tab closes it again in onClick.
        invoice_change_image.setBackgroundResource(R.mipmap.shouqi)
        layout_change_type.visibility = View.VISIBLE
        line_gray.visibility = View.GONE
        applyInvoiceMethod(mInvoiceNum, false)

    }
}
