/*
 * Feeds a RecyclerView through LoadingAdapter with recycled evidence items, each drawn by a
 * RecoverableNoItemView that gets the optional listener. The bind, bindNext and removeItem methods
 * all change one shared evidenceItems list: bind replaces it, bindNext appends another page, and
 * removeItem drops the entry whose id matches.
 */
package cn.ixsarex.rights.viewer.recycle

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.viewer.recycle.view.RecoverableNoItemView

class NoRecoverableEvidenceListAdapter(private val recoverableNoItemListener: RecoverableNoItemView.RecoverableNoItemListener? = null) : LoadingAdapter() {

    companion object {
        private const val INVALID_POSITION = -1
    }

    /**
     * Changed in place by bindNext and removeItem.
     */
    private var evidenceItems = mutableListOf<RecycleEvidenceItem>()

    fun bind(items: MutableList<RecycleEvidenceItem>) {
        // Keeps the caller's list itself, not a copy, so later appends and removals also change
        // that caller-held list.
        evidenceItems = items
        notifyDataSetChanged()
    }

    fun bindNext(items: List<RecycleEvidenceItem>) {
        evidenceItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getChildItemCount(): Int {
        return evidenceItems.size
    }

    /**
     * There is only one row type, so every child holder is built the same way.
     */
    override fun getChildItemViewType(position: Int): Int {
        return 1
    }

    /**
     * Uses a safe cast, so a holder whose itemView is not a RecoverableNoItemView is left unbound.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? RecoverableNoItemView)?.bind(evidenceItems[position])
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecoverableEvidenceListViewHolder(RecoverableNoItemView(parent.context, null, 0, recoverableNoItemListener))
    }

    class RecoverableEvidenceListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun removeItem(evidenceItem: RecycleEvidenceItem) {
        /**
         * Matching is by id, so another object with the same id is also removed. If several items
         * share an id, only the first one goes.
         */
        val index = getItemPosition(evidenceItem)
        if (index == INVALID_POSITION) return
        this.evidenceItems.removeAt(index)
        /**
         * Tells the view about this one row, so only that row animates out and the rest of the
         * list is not rebound.
         */
        notifyItemRemoved(index)
    }

    private fun getItemPosition(evidenceItem: RecycleEvidenceItem): Int {
        evidenceItems.forEachIndexed { index, recycleEvidenceItem ->
            if (evidenceItem.id == recycleEvidenceItem.id) {
                // forEachIndexed is inline, so this return leaves getItemPosition at the first
                // match. For example, with ids [5, 8, 5] and id 5, the result is 0.
                return index
            }
        }
        return INVALID_POSITION
    }
}
