/*
 * Shows recycle-bin evidence items in a RecyclerView on top of LoadingAdapter, which reaches the
 * rows through the overridden child count, view type, create and bind methods. bind replaces the
 * whole list and bindNext appends a further page, both redrawing every row, while removeItem drops
 * a single entry matched by id and notifies only that row. Each row is a RecoverableItemView that
 * gets the one optional listener passed to the constructor.
 */
package cn.ixsarex.rights.viewer.recycle

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.viewer.recycle.view.RecoverableItemView

class RecoverableEvidenceListAdapter(private val
                                     recoverableItemListener: RecoverableItemView.RecoverableItemListener? =
                                             null) : LoadingAdapter() {
    private var evidenceItems: MutableList<RecycleEvidenceItem> = mutableListOf()

    private fun getItemPosition(evidenceItem: RecycleEvidenceItem): Int {
        return evidenceItems.indexOfFirst { it.id == evidenceItem.id }
    }

    fun bind(items: MutableList<RecycleEvidenceItem>) {
        // The caller's list object is kept as is, so later appends and removals here also change
        // that same list.
        this.evidenceItems = items
        notifyDataSetChanged()
    }

    fun bindNext(items: MutableList<RecycleEvidenceItem>) {
        this.evidenceItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getChildItemCount(): Int {
        return evidenceItems.size
    }

    override fun getChildItemViewType(position: Int): Int {
        // There is only one view type, so every row is built by onCreateChildViewHolder as a
        // RecoverableItemView.
        return 1
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? RecoverableItemView)?.bind(evidenceItems[position])
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView
    .ViewHolder {
        return RecoverableEvidenceListViewHolder(
                RecoverableItemView(parent.context, recoverableItemListener = recoverableItemListener)
        )
    }

    fun removeItem(evidenceItem: RecycleEvidenceItem) {
        val itemPosition = getItemPosition(evidenceItem)
        // An item whose id is not in the list gives -1 from indexOfFirst and is ignored, so
        // removing the same item twice does nothing the second time.
        if (itemPosition == INVALID_POSITION) {
            return
        }
        evidenceItems.removeAt(itemPosition)
        notifyItemRemoved(itemPosition)
    }

    class RecoverableEvidenceListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val INVALID_POSITION = -1
    }
}
