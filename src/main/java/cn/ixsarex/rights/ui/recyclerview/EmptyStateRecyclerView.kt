/*
 * Swaps a RecyclerView with a caller-supplied empty view and a loading view, driven by its
 * adapter's change events. setAdapter moves an observer onto the new adapter, and each callback
 * posts a check that shows either the list or the empty view, based on the item count. Empty and
 * error states are bound into that same empty view.
 */
package cn.ixsarex.rights.ui.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.ixsarex.rights.ui.emptystate.BaseEmptyState
import cn.ixsarex.rights.ui.emptystate.EmptyState
import cn.ixsarex.rights.ui.emptystate.EmptyStateBaseView
import kotlin.jvm.JvmOverloads

/**
 * RecyclerView that shows an empty state view instead of itself whenever its adapter is empty,
 * and can show a loading view or an error state.
 */
class EmptyStateRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /** The view to switch to and from if the user's adapter is empty */
    private var emptyStateView: View? = null
    /** Loading view that should be displayed during the loading of data */
    private var progressBarView: View? = null

    /**
     * Both states are bound into emptyStateView. emptyState is re-bound on every full change or
     * removal, which replaces any error content shown before.
     */
    private var emptyState: EmptyState? = null
    private var errorState: EmptyState? = null

    private val mDataObserver = object : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            emptyState?.let {
                (emptyStateView as? EmptyStateBaseView.BindableEmptyState<BaseEmptyState>)?.bind(it as BaseEmptyState)
            }

            // Posting defers the visibility swap until the adapter's notify call has returned.
            post {
                updateEmptyStateView()
                hideLoadingView()
            }
        }

        // Insertions and moves only recheck visibility. They do not re-bind emptyState.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            post {
                updateEmptyStateView()
                hideLoadingView()
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            emptyState?.let {
                (emptyStateView as? EmptyStateBaseView.BindableEmptyState<BaseEmptyState>)?.bind(it as BaseEmptyState)
            }
            post {
                updateEmptyStateView()
                hideLoadingView()
            }
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            post {
                updateEmptyStateView()
                hideLoadingView()
            }
        }
    }

    /**
     * The old adapter is unregistered before super runs, because afterwards this.adapter already
     * returns the new one. The immediate check handles an adapter that starts out empty.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(mDataObserver)
        adapter?.registerAdapterDataObserver(mDataObserver)
        super.setAdapter(adapter)
        updateEmptyStateView()
    }

    fun setEmptyState(emptyState: EmptyState?) {
        this.emptyState = emptyState
    }

    fun setEmptyStateView(emptyStateView: View?) {
        this.emptyStateView = emptyStateView
    }

    fun setErrorState(errorState: EmptyState?) {
        this.errorState = errorState
    }

    fun setProgressBarView(progressBarView: View?) {
        this.progressBarView = progressBarView
    }

    /** If the adapter is empty, show the empty view, otherwise hide it */
    fun updateEmptyStateView() {
        // Nothing changes until both an empty view and an adapter are set. With itemCount 0, the
        // empty view becomes VISIBLE and the list GONE; with itemCount 3, the reverse.
        if (emptyStateView == null || adapter == null) return

        // Set visibility Items
        val isEmpty = adapter?.itemCount == 0
        emptyStateView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * The error content is only visible if the adapter is empty at that moment.
     */
    fun showErrorState() {
        errorState?.let {
           (emptyStateView as? EmptyStateBaseView.BindableEmptyState<BaseEmptyState>)?.bind(it as BaseEmptyState)
        }

        updateEmptyStateView()
    }

    /**
     * The progress view stays visible until the next adapter event, because hideLoadingView is
     * only called from the observer.
     */
    fun showLoadingView() {
        emptyStateView?.visibility = View.GONE
        visibility = View.GONE
        progressBarView?.visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        if (progressBarView != null) {
            progressBarView?.visibility = View.GONE
        }
    }
}
