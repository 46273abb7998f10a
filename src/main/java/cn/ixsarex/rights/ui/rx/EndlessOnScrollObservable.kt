/*
 * Turns RecyclerView scrolling into a stream of page numbers. EndlessScrollListener registers
 * itself on the view and calls these hooks from onScrolled. The flow starts in the loading state,
 * so no page is emitted until setLoadingFinished is called.
 */
package cn.ixsarex.rights.ui.rx

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EndlessOnScrollObservable
private constructor(recyclerView: RecyclerView, visibleThreshold: Int) : EndlessScrollListener(recyclerView, visibleThreshold) {

    init {
        setLoading(true)
    }

    override fun nextPage(): Int {
        // The base class emits the value stored here, so the first emitted page is 2.
        setCurrentPage(getCurrentPage() + 1)
        return getCurrentPage()
    }

    override fun getLastVisibleItem(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        return if (layoutManager is LinearLayoutManager) {
            layoutManager.findLastVisibleItemPosition()
        } else {
            // Thrown from onScrolled during scrolling, not when the object is created.
            throw IllegalArgumentException(String.format("EndlessOnScrollObservable only works with %s", LinearLayoutManager::class.java.simpleName))
        }
    }

    override fun shouldLoadMore(totalItems: Int, lastVisibleItem: Int): Boolean {
        // With the default threshold of 5 and 20 items, this is true once position 14 or later is
        // visible.
        return lastVisibleItem + getVisibleThreshold() >= totalItems - 1
    }

    companion object {

        @JvmOverloads
        fun create(recyclerView: RecyclerView,
                visibleThreshold: Int = EndlessScrollListener.DEFAULT_VISIBLE_THRESHOLD): EndlessOnScrollObservable {
            return EndlessOnScrollObservable(recyclerView, visibleThreshold)
        }
    }
}
