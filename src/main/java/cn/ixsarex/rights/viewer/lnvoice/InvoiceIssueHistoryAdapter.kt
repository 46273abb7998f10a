/*
 * Feeds InvoiceIssueHistory rows to a LoadingAdapter, which asks for the row count, view type and
 * holders through its child hooks. bind replaces the list and bindNext appends a further page, and
 * both redraw the whole list.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.viewer.lnvoice.view.InvoiceIssueHistoryItemView

class InvoiceIssueHistoryAdapter(private val invoiceIssueHistoryItemListener: InvoiceIssueHistoryItemView.InvoiceIssueHistoryItemListener) : LoadingAdapter() {
    private var invoiceIssueHistory: MutableList<InvoiceIssueHistory> = ArrayList()

    fun bind(items: MutableList<InvoiceIssueHistory>) {
        // The caller's list object is kept as is, so a later bindNext adds into that same list.
        invoiceIssueHistory = items
        notifyDataSetChanged()
    }

    fun bindNext(items: List<InvoiceIssueHistory>) {

        invoiceIssueHistory.addAll(items)
        notifyDataSetChanged()
    }

    override fun getChildItemCount(): Int {
        return invoiceIssueHistory.size
    }

    override fun getChildItemViewType(position: Int): Int {
        // Every row returns the same type, so one holder kind serves all rows.
        return -1
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = InvoiceIssueHistoryItemView(parent.context, invoiceIssueHistoryItemListener = invoiceIssueHistoryItemListener)
        return InvoiceIssueHistoryViewHolder(item)
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The as? cast leaves a holder whose view is some other type unbound instead of failing.
        val item = holder.itemView as? InvoiceIssueHistoryItemView
        item?.bind(invoiceIssueHistory[position])
    }


    class InvoiceIssueHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
