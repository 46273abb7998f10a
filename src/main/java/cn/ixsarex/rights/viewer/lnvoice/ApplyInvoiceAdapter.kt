/*
 * Supplies ApplyInvoice rows to a RecyclerView through LoadingAdapter's child-item hooks. bind
 * swaps in a new list, bindNext appends a page, and checkItem replaces one entry matched by id.
 * Each of these ends with a full notifyDataSetChanged. Every row is an ApplyInvoiceItemView wired
 * to the single listener given to the adapter.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.ApplyInvoice
import cn.ixsarex.rights.viewer.lnvoice.view.ApplyInvoiceItemView

class ApplyInvoiceAdapter(private val applyInvoiceItemListener : ApplyInvoiceItemView.ApplyInvoiceItemListener) : LoadingAdapter() {

    /**
     * bind stores the caller's list itself, not a copy. bindNext and checkItem then mutate it in
     * place, so that list must support addAll and set.
     */
    private var applyInvoices: List<ApplyInvoice> = ArrayList();

    companion object {
        private const val INVALID_POSITION: Int = -1
    }

    /**
     * This is a linear scan by id that returns the first match, or -1 when no id matches. With
     * duplicate ids, only the earliest row is found.
     */
    private fun getItemPosition(applyInvoiceItem: ApplyInvoice): Int {
        applyInvoices.forEachIndexed { index, invoiceItem ->
            if (applyInvoiceItem.id == invoiceItem.id) {
                return index
            }
        }

        return INVALID_POSITION
    }

    fun bind(items: List<ApplyInvoice>) {
        applyInvoices = items
        notifyDataSetChanged()
    }

    fun bindNext(items: List<ApplyInvoice>) {
        (applyInvoices as MutableList<ApplyInvoice>).addAll(items)
        notifyDataSetChanged()
    }

    fun checkItem(items: ApplyInvoice) {
        val position = getItemPosition(items)
        // An invoice whose id is not already listed is dropped, not added.
        if (position == INVALID_POSITION) {
            return
        }
        (applyInvoices as MutableList<ApplyInvoice>)[position] = items
        notifyDataSetChanged()
    }

    override fun getChildItemViewType(position: Int): Int {
        // Every child row reports the same type, so all rows share one holder kind.
        return -1
    }

    override fun getChildItemCount(): Int {
        return applyInvoices.size
    }

    fun notifyData() {
        notifyDataSetChanged()
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val applyInvoiceItemView = ApplyInvoiceItemView(context, null, 0, applyInvoiceItemListener)
        return ApplyInvoiceViewHolder(applyInvoiceItemView)
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: View = holder.itemView
        // A holder whose view is not an ApplyInvoiceItemView is left unbound.
        if (view is ApplyInvoiceItemView) {
            view.bind(applyInvoices[position])
        }
    }

    class ApplyInvoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
