/*
 * Shows one invoice issue history record as a list row. bind accepts a DataItem, checks that it is
 * an InvoiceIssueHistory, and fills in the time, type label and amount. It then picks the status
 * text and the visible action buttons from the type, status and permitStatus codes. The row and
 * each button forward their clicks, with the bound record, to the optional listener passed to the
 * constructor, and with no listener a click does nothing. bind must run before any click, because
 * the record field is lateinit.
 */
package cn.ixsarex.rights.viewer.lnvoice.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R
import com.taldavo.tsa.R.layout

import java.math.BigDecimal

/**
 * 开票历史记录
 */
class InvoiceIssueHistoryItemView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val invoiceIssueHistoryItemListener: InvoiceIssueHistoryItemListener? = null
) : RelativeLayout(context, attributes, defStyleAttr), BindableView {

    /**
     * Record currently shown. Only bind assigns it, so a row click before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var invoiceIssueHistory: InvoiceIssueHistory

    init {
        // Inflating with this as the root adds the layout's views as children, which every
        // findViewById in bind depends on.
        View.inflate(context, layout.item_invoice_issue_history, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // This listener is registered once and reads the field when the click happens, so it
        // always reports the record bound most recently.
        findViewById<RelativeLayout>(R.id.invoice_issue_history_layout).setOnClickListener {
            if (invoiceIssueHistoryItemListener != null) {
                invoiceIssueHistoryItemListener!!.onItemClick(invoiceIssueHistory)
            }
        }
    }

    /**
     * Each bind sets the visibility of all six action buttons, so a reused row keeps no button
     * shown for an earlier record.
     */
    override fun bind(dataItem: DataItem) {
        if (dataItem is InvoiceIssueHistory) {
            invoiceIssueHistory = dataItem
        } else {
            // Any other DataItem type is rejected here, before any view is touched.
            throw ClassCastException("The parameter is not of InvoiceIssueHistory type")
        }
        findViewById<TextView>(R.id.invoice_issue_history_time).setText(invoiceIssueHistory.createTime)
        // Only type "1" gets the paper invoice label; any other value, including null, gets the
        // electronic label.
        findViewById<TextView>(R.id.invoice_issue_history_type_name).setText(
            if (invoiceIssueHistory.type=="1") "纸质发票" else "电子发票"
        )
        // The amount is divided by 100 and rounded to two decimals, then printed as a Double:
        // 12345 becomes "123.45元" and 100 becomes "1.0元". A null amount leaves the price text
        // unchanged.
        invoiceIssueHistory.amount?.let { div(it.toString(), 2) }?.let {
            findViewById<TextView>(R.id.invoice_issue_history_prices).setText(
                it.toString()+"元"
            )
        }
        // Only type "2" shows the repeat button. Later branches can hide it again for electronic
        // status "0" or "4", or for permitStatus "1".
        if (invoiceIssueHistory.type=="2") {
            findViewById<Button>(R.id.invoice_issue_history_repeat_invoice).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.invoice_issue_history_repeat_invoice).setOnClickListener {
                if (invoiceIssueHistoryItemListener != null) {
                    invoiceIssueHistoryItemListener!!.repeatInvoiceItemClick(invoiceIssueHistory)
                }
            }
        } else {
            findViewById<Button>(R.id.invoice_issue_history_repeat_invoice).setVisibility(View.GONE)
        }
        // These five buttons start hidden, and only the branches below that match the record's
        // state show them again.
        findViewById<Button>(R.id.invoice_issue_history_reopen).setVisibility(View.GONE)
        findViewById<Button>(R.id.invoice_issue_history_reopen_invoice).setVisibility(View.GONE)
        findViewById<Button>(R.id.invoice_issue_history_see_address).setVisibility(View.GONE)
        findViewById<Button>(R.id.invoice_issue_history_reject_reason).setVisibility(View.GONE)
        findViewById<Button>(R.id.invoice_issue_history_reject_reason_invoice).setVisibility(View.GONE)
        // A null or empty status skips all status handling and reaches the line that hides the
        // status text.
        if (!TextUtils.isEmpty(invoiceIssueHistory.status)) {
            findViewById<TextView>(R.id.invoice_issue_history_stats).setVisibility(View.VISIBLE)
            // Paper invoice branch. It always returns before the electronic status table, and
            // status codes it does not list leave the status text as it was.
            if (invoiceIssueHistory.type=="1") {
                when (invoiceIssueHistory.status) {
                    "0" -> findViewById<TextView>(R.id.invoice_issue_history_stats).setText("未邮寄")
                    "1" -> {
                        // Kotlin string templates print "null" for a missing express company or
                        // delivery number.
                        findViewById<TextView>(R.id.invoice_issue_history_stats).setText("已邮寄(${invoiceIssueHistory.expressCompany}:${invoiceIssueHistory.deliveryNo})")
                        findViewById<Button>(R.id.invoice_issue_history_reopen).setVisibility(
                            View.VISIBLE
                        )
                        findViewById<Button>(R.id.invoice_issue_history_reopen).setOnClickListener {
                            if (invoiceIssueHistoryItemListener != null) {
                                invoiceIssueHistoryItemListener!!.reopenInvoiceItemClick(
                                    invoiceIssueHistory
                                )
                            }
                        }
                    }

                    "4" -> findViewById<TextView>(R.id.invoice_issue_history_stats).setText("已作废")
                    "6" -> {
                        findViewById<TextView>(R.id.invoice_issue_history_stats).setText("待寄回")
                        findViewById<Button>(R.id.invoice_issue_history_see_address).setVisibility(
                            View.VISIBLE
                        )
                        findViewById<Button>(R.id.invoice_issue_history_see_address)
                            .setOnClickListener {
                                if (invoiceIssueHistoryItemListener != null) {
                                    invoiceIssueHistoryItemListener!!.viewAddressItemClick(
                                        invoiceIssueHistory
                                    )
                                }
                            }
                    }
                }
                // permitStatus is checked after status, so "1" or "2" replaces the status text. An
                // empty value returns and keeps the status text.
                if (TextUtils.isEmpty(invoiceIssueHistory.permitStatus)) {
                    return
                }
                when (invoiceIssueHistory.permitStatus) {
                    "1" -> findViewById<TextView>(R.id.invoice_issue_history_stats).setText("重开审核中")
                    "2" -> {
                        // The paper branch uses this reject-reason button, and the electronic
                        // branch uses the one with the _invoice suffix.
                        findViewById<TextView>(R.id.invoice_issue_history_stats).setText("重开已拒绝")
                        findViewById<Button>(R.id.invoice_issue_history_reject_reason).setVisibility(
                            View.VISIBLE
                        )
                        findViewById<Button>(R.id.invoice_issue_history_reject_reason)
                            .setOnClickListener {
                                if (invoiceIssueHistoryItemListener != null) {
                                    invoiceIssueHistoryItemListener!!.rejectReasonItemClick(
                                        invoiceIssueHistory
                                    )
                                }
                            }
                    }
                }
                return
            }
            // Handles every type other than "1", which means type "2" and also any other or null
            // type.
            when (invoiceIssueHistory.status) {
                "0" -> {
                    findViewById<TextView>(R.id.invoice_issue_history_stats).setText("开票中")
                    // Hides the repeat button while the invoice is being issued, even though type
                    // "2" showed it above.
                    findViewById<Button>(R.id.invoice_issue_history_repeat_invoice).setVisibility(
                        View.GONE
                    )
                }
                "2", "3" -> findViewById<TextView>(R.id.invoice_issue_history_stats).setText("发送失败")
                "1" -> {
                    // Only an issued electronic invoice offers a reopen, through a different
                    // button from the paper reopen but the same listener callback.
                    findViewById<TextView>(R.id.invoice_issue_history_stats).setText("已开票")
                    findViewById<Button>(R.id.invoice_issue_history_reopen_invoice).setVisibility(
                        View.VISIBLE
                    )
                    findViewById<Button>(R.id.invoice_issue_history_reopen_invoice).setOnClickListener {
                        if (invoiceIssueHistoryItemListener != null) {
                            invoiceIssueHistoryItemListener!!.reopenInvoiceItemClick(
                                invoiceIssueHistory
                            )
                        }
                    }
                }
                "4" -> {
                    // A voided invoice also hides the repeat button.
                    findViewById<TextView>(R.id.invoice_issue_history_stats).setText("已作废")
                    findViewById<Button>(R.id.invoice_issue_history_repeat_invoice).setVisibility(
                        View.GONE
                    )
                }
            }
            // Same override rule as the paper branch: a non-empty permitStatus can replace the
            // text set above.
            if (TextUtils.isEmpty(invoiceIssueHistory.permitStatus)) {
                return
            }
            when (invoiceIssueHistory.permitStatus) {
                "1" -> {
                    findViewById<TextView>(R.id.invoice_issue_history_stats).setText("重开审核中")
                    // While a reopen is under review, the repeat button is hidden, even when
                    // status left it visible.
                    findViewById<Button>(R.id.invoice_issue_history_repeat_invoice).setVisibility(View.GONE)
                }
                "2" -> {
                    findViewById<TextView>(R.id.invoice_issue_history_stats).setText("重开已拒绝")
                    findViewById<Button>(R.id.invoice_issue_history_reject_reason_invoice).setVisibility(
                        View.VISIBLE
                    )
                    findViewById<Button>(R.id.invoice_issue_history_reject_reason_invoice)
                        .setOnClickListener {
                            if (invoiceIssueHistoryItemListener != null) {
                                invoiceIssueHistoryItemListener!!.rejectReasonItemClick(
                                    invoiceIssueHistory
                                )
                            }
                        }
                }
            }
            return
        }
        // Reached only when status is null or empty.
        findViewById<TextView>(R.id.invoice_issue_history_stats).setVisibility(View.GONE)
    }

    /**
     * Builds a BigDecimal from the decimal string, divides it by 100, and rounds half up to scale
     * digits. For example, ("12345", 2) gives 123.45 and ("5", 1) gives 0.05, which rounds to 0.1.
     * A non-numeric string throws NumberFormatException from the BigDecimal constructor.
     */
    @Throws(IllegalArgumentException::class)
    fun div(v1: String, scale: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal("100")
        return b1.divide(
            b2,
            scale,
            BigDecimal.ROUND_HALF_UP
        ).toDouble()
    }

    /**
     * Every callback receives the record bound at the time of the click. Which button triggers
     * which callback depends on the type, status and permitStatus branches in bind.
     */
    interface InvoiceIssueHistoryItemListener {
        /**
         * 点击item
         */
        fun onItemClick(invoiceIssueHistory: InvoiceIssueHistory)

        /**
         * 重开发票
         */
        fun reopenInvoiceItemClick(invoiceIssueHistory: InvoiceIssueHistory)

        /**
         * 重复开票
         */
        fun repeatInvoiceItemClick(invoiceIssueHistory: InvoiceIssueHistory)

        /**
         * 查看拒绝理由
         */
        fun rejectReasonItemClick(invoiceIssueHistory: InvoiceIssueHistory)

        /**
         * 查看收件地址
         */
        fun viewAddressItemClick(invoiceIssueHistory: InvoiceIssueHistory)
    }
}
