/*
 * Holds the order rows for OrderListActivity on top of LoadingAdapter, which gets the child count,
 * view type and holders from here while it handles the progress footer. bind keeps the caller's
 * list object itself, so later bindNext pages are added to that same list.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.ApplyInvoice
import cn.ixsarex.rights.viewer.lnvoice.view.OderListItemView

class OrderListAdapter : LoadingAdapter() {

  private var applyInvoices:MutableList<ApplyInvoice> = mutableListOf()

  fun bind(items: MutableList<ApplyInvoice>){
    applyInvoices = items
    notifyDataSetChanged()
  }

  fun bindNext(items: List<ApplyInvoice>){
    // Pages are appended in arrival order, and nothing here removes duplicates.
    applyInvoices.addAll(items)
    notifyDataSetChanged()
  }

  override fun getChildItemCount(): Int {
    return applyInvoices.size
  }

  override fun getChildItemViewType(position: Int): Int {
    // Every order row uses the single view type 1.
    return 1
  }

  /**
   * A holder whose view is not an OderListItemView is left unbound.
   */
  override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder.itemView as? OderListItemView)?.bind(applyInvoices[position])
  }

  override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return ApplyInvoiceViewHolder(OderListItemView(parent.context))
  }

  class ApplyInvoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
