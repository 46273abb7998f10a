package cn.ixsarex.rights.ui.rx

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Emits the next page number through observable when scrolling nears the end. No further page
 * is emitted until setLoadingFinished() clears the loading flag.
 */
abstract class EndlessScrollListener protected constructor(recyclerView: RecyclerView,
        private val visibleThreshold: Int) : RecyclerView.OnScrollListener() {
    private var endReached: Boolean = false

    private var loading: Boolean = false

    private var totalItemCount: Int = 0
    private var currentPage: Int = 0

    private val pageSubject = PublishSubject.create<Int>()

    protected abstract fun nextPage(): Int

    protected abstract fun getLastVisibleItem(recyclerView: RecyclerView): Int
    protected fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    protected fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    protected abstract fun shouldLoadMore(totalItems: Int, lastVisibleItem: Int): Boolean

    init {
        recyclerView.addOnScrollListener(this)
        this.currentPage = 1
    }

    protected fun getCurrentPage(): Int {
        return currentPage
    }

    protected fun getVisibleThreshold(): Int {
        return visibleThreshold
    }

    val observable: Observable<Int>
        get() = pageSubject

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Bail out - nothing more to do.

        if (loading || dy == 0 && dx == 0) return

        // Throws if the RecyclerView has no layout manager.
        val totalItemCount = recyclerView.layoutManager!!.itemCount
        val lastVisibleItem = getLastVisibleItem(recyclerView)

        // Once endReached is set, only a larger item count than the one recorded here falls to the
        // else branch, which re-arms loading.
        if (shouldLoadMore(totalItemCount, lastVisibleItem) && (!endReached || totalItemCount <= this.totalItemCount)) {
            // When we have reached the end, we need to wait for NEW items to arrive before loading again.
            if (endReached) {
                return
            }

            // If we've got here, it's acceptable to increment the page count.
            this.totalItemCount = totalItemCount
            endReached = true
            if (!loading) {
                // The page is advanced before it is emitted, so subscribers receive the new page
                // number.
                nextPage()
                pageSubject.onNext(currentPage)
                loading = true
            }
        } else {
            endReached = false
        }
    }

    fun reset() {
        // Leaves loading true, so no page is emitted until setLoadingFinished(). The recorded item
        // count is kept.
        loading = true
        this.currentPage = 1
        this.endReached = false
    }

    fun setLoadingFinished() {
        loading = false
    }

    companion object {
        const val DEFAULT_VISIBLE_THRESHOLD = 5
    }

}
