/*
 * Backs a RecyclerView list of ReportBean rows on top of LoadingAdapter's child methods, each row
 * a ReportItemView sharing one click listener. Callers load a first page with bind, append later
 * pages with bindNext, and swap in one updated bean by id with checkItem; every change redraws the
 * whole list.
 */
package cn.ixsarex.rights.viewer.report

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.ReportBean
import cn.ixsarex.rights.viewer.report.view.ReportItemView

class ReportViewAdapter(private val reportItemListener: ReportItemView.ReportItemViewListener) : LoadingAdapter() {

    companion object {
        private const val INVALID_POSITION = -1
    }

    private var reportBeans = mutableListOf<ReportBean>()

    // Index of the first bean with the same id, or INVALID_POSITION
    private fun getItemPosition(reportBeanItem: ReportBean): Int {
        reportBeans.forEachIndexed { index, reportBean ->
            if (reportBeanItem.id == reportBean.id) {
                return index
            }
        }
        return INVALID_POSITION
    }


    fun bind(items: MutableList<ReportBean>) {
        "投诉数据" + items.size
        // This keeps the caller's list object itself, so later bindNext calls also grow that list.
        reportBeans = items
        notifyDataSetChanged()
    }

    fun bindNext(items: MutableList<ReportBean>) {
        reportBeans.addAll(items)
        notifyDataSetChanged()
    }

    fun checkItem(items: ReportBean){
        val position = getItemPosition(items)
        // A bean whose id is not in the list is ignored.
        if (position == INVALID_POSITION) return
        reportBeans[position] = items
        notifyDataSetChanged()
    }

    override fun getChildItemViewType(position: Int): Int {
        // All rows report the same type, and onCreateChildViewHolder ignores viewType anyway.
        return -1
    }

    override fun getChildItemCount(): Int {
        return reportBeans.size
    }

    fun notifyData(){
        notifyDataSetChanged()
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? ReportItemView)?.bind(reportBeans[position])
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReportItemViewHolder(ReportItemView(parent.context, reportItemListener = reportItemListener))
    }

    class ReportItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
