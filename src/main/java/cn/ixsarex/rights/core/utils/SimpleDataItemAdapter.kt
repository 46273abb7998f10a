/*
 * Shows a list of DataItems in a single view type. It creates each row view of class V by
 * reflection and lets that view bind itself through BindableView. bind replaces the list and
 * bindNext appends to it, and both hide the progress row first so that notified positions match
 * item indices.
 */
package cn.ixsarex.rights.core.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.ixnoto.sdk.jackie.DataItem

open class SimpleDataItemAdapter<T : DataItem, V : View>(
        private val context: Context, private val viewClass: Class<V>
) : LoadingAdapter(), BindableAdapter<T> {

    private var dataItems: MutableList<T> = mutableListOf()

    /**
     * Shared with a nested RecyclerView of this id inside each row. A null pool or an id of -1
     * means no sharing.
     */
    private var mRecyclerPool: RecyclerView.RecycledViewPool? = null
    private var mRecyclerViewId: Int = -1

	inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Only holders created after setRecyclerPool get the shared pool.
            if(mRecyclerPool != null && mRecyclerViewId != -1) {
                view.findViewById<RecyclerView>(mRecyclerViewId)?.setRecycledViewPool(mRecyclerPool)
            }
        }
	}

    fun getItem(id: Any): T? {
        for (i in dataItems.indices) {
            // Compares ids with equals and returns the first match, or null when there is none.
            if (dataItems[i].id == id) {
                return dataItems[i]
            }
        }

        return null
    }

    fun remove(id: Any?) {
        var indexToRemove = -1
        // The loop does not stop early, so with duplicate ids the last match is removed. At most
        // one item is removed.
        for (i in dataItems.indices) {
            if (dataItems[i].id == id) {
                indexToRemove = i
            }
        }

        if (indexToRemove != -1) {
            dataItems.removeAt(indexToRemove)
            notifyItemRemoved(indexToRemove)
        }
    }

    override fun clear() {
        dataItems.clear()
        notifyDataSetChanged()
    }

    fun setRecyclerPool(pool: RecyclerView.RecycledViewPool, @IdRes recyclerViewId: Int) {
        mRecyclerPool = pool
        mRecyclerViewId = recyclerViewId
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder {
        // V needs a declared constructor taking a Context. Otherwise creation fails with the
        // underlying cause.
        val view: View = try {
            viewClass.getDeclaredConstructor(Context::class.java).newInstance(context)
        } catch (e: Exception) {
            throw IllegalStateException("Cannot create view of type ${viewClass.name}", e)
        }

        return ViewHolder(view)
    }

    override fun getChildItemCount(): Int {
        return dataItems.size
    }

    override fun getChildItemViewType(@Suppress("UNUSED_PARAMETER") position: Int): Int {
        return 0
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // V must implement BindableView, or this cast throws ClassCastException.
        val item = dataItems[position]
        val view = holder.itemView

        (view as BindableView).bind(item)
    }

    override fun bind(data: List<T>) {
        hideProgressBar()

        dataItems = data.toMutableList()
        notifyDataSetChanged()
    }

    override fun bindNext(data: List<T>) {
        hideProgressBar()

        val size = dataItems.size
        dataItems.addAll(data)
        // New rows start at the old size, so 10 items plus 5 new ones notify positions 10 to 14.
        notifyItemRangeInserted(size, data.size)
    }

    fun isEmpty(): Boolean {
        return dataItems.isEmpty()
    }

}
