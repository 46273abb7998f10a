/*
 * Adds an optional progress-bar row after a subclass's items in a RecyclerView adapter. Subclasses
 * supply the child count, view types, holders and binding. While isLoading is set, getItemCount
 * adds one and the last position becomes the progress row, which is created here and never bound.
 */
package cn.ixsarex.rights.core.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.ixsarex.rights.ui.ProgressBarView

abstract class LoadingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Subclass view types must not use this value, or onCreateViewHolder would build a
         * progress bar for them.
         */
        private const val TYPE_PROGRESS_BAR = 99
    }

    class ViewHolder(progressBarView: ProgressBarView) : RecyclerView.ViewHolder(progressBarView)

    private var isLoading: Boolean = false

    abstract fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder

    abstract fun getChildItemCount(): Int

    abstract fun getChildItemViewType(position: Int): Int

    abstract fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    fun showProgressBar() {
        if (isLoading) {
            return
        }

        isLoading = true
        // itemCount already includes the new row, so with 5 items the insert is at position 5.
        notifyItemInserted(itemCount - 1)
    }

    fun hideProgressBar() {
        if (!isLoading) {
            return
        }

        isLoading = false
        // itemCount no longer counts the row, so with 5 items the removal is at the row's old
        // position 5.
        notifyItemRemoved(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS_BAR) {
            ViewHolder(ProgressBarView(parent.context))
        } else {
            onCreateChildViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isLoading && position == itemCount - 1) {
            return
        }

        onBindChildViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        return if (isLoading && position == itemCount - 1) {
            TYPE_PROGRESS_BAR
        } else {
            getChildItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return getChildItemCount() + if (isLoading) 1 else 0
    }

}
