/*
 * Feeds evidence items into a LoadingAdapter as rows of a single view type. Each row is an
 * EvidenceItemView built with the adapter's listener and verification flag. bind replaces the
 * list, bindNext appends to it, and removeItem removes the row whose id matches.
 */
package cn.ixsarex.rights.viewer.evidence

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.EvidenceItem

class EvidenceListAdapter @JvmOverloads constructor(
    private val evidenceItemViewListener: EvidenceItemView.EvidenceItemViewListener? = null,
    private val timeStampVerification: Boolean = false
) : LoadingAdapter() {

    private var evidenceItems: MutableList<EvidenceItem> = mutableListOf()

    /**
     * Linear scan that returns the first index whose id matches, or INVALID_POSITION. Matching is
     * by id, so a different instance of the same record is still found.
     */
    private fun getItemPosition(evidenceItem: EvidenceItem) : Int {
        for (index in 0 until evidenceItems.count()) {
            val item = evidenceItems[index]
            if (evidenceItem.id == item.id) {
                return index
            }
        }
        return INVALID_POSITION
    }

    fun bind(items: MutableList<EvidenceItem>) {
        // Keeps the caller's list instance, so later bindNext and removeItem calls modify that
        // same list.
        this.evidenceItems = items
        notifyDataSetChanged()
    }

    fun bindNext(items: List<EvidenceItem>) {
        this.evidenceItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getChildItemCount() = evidenceItems.count()

    override fun getChildItemViewType(position: Int) = 1

    /**
     * Id of the last loaded item; throws IndexOutOfBoundsException when the list is empty.
     */
    fun getEvidenceId() = evidenceItems[evidenceItems.count() - 1].id

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? EvidenceItemView)?.bind(evidenceItems[position])
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        return EvidenceListViewHolder(
            EvidenceItemView(parent.context, evidenceItemViewListener = evidenceItemViewListener, timeStampVerification = timeStampVerification)
        )
    }

    fun removeItem(evidenceItem: EvidenceItem) {
        val itemPosition = getItemPosition(evidenceItem)
        // Items not in the list are ignored, so a second removal of the same id does nothing.
        if (itemPosition == INVALID_POSITION) {
            return
        }
        evidenceItems.removeAt(itemPosition)
        notifyItemRemoved(itemPosition)
    }

    class EvidenceListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    companion object {
        // Invalid position
        private const val INVALID_POSITION = -1
    }
}
