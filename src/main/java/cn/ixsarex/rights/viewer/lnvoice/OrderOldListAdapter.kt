/*
 * Feeds ApplyOldInvoice items to a LoadingAdapter through its child-item hooks, with one view
 * type. Every row is an OderOldListItemView built with the single prices string given to the
 * constructor.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.ApplyOldInvoice
import cn.ixsarex.rights.viewer.lnvoice.view.OderOldListItemView

class OrderOldListAdapter(var prices: String) : LoadingAdapter() {
    private var applyInvoices = mutableListOf<ApplyOldInvoice>()

    fun bind(items: MutableList<ApplyOldInvoice>) {
        // Keeps a reference to the caller's list rather than a copy, so a later bindNext adds to
        // that same list.
        applyInvoices = items
        notifyDataSetChanged()
    }

    fun bindNext(items: List<ApplyOldInvoice>) {
        applyInvoices.addAll(items)
        notifyDataSetChanged()
    }

    override fun getChildItemCount(): Int {
        return applyInvoices.size
    }

    override fun getChildItemViewType(position: Int): Int {
        // All rows share one view type, so onCreateChildViewHolder always builds the same item
        // view.
        return 1
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? OderOldListItemView)?.bind(applyInvoices[position])
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every item view receives the same prices value that the adapter was constructed with.
        val view = OderOldListItemView(parent.context, prices)
        return ApplyInvoiceViewHolder(view)
    }

    class ApplyInvoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
