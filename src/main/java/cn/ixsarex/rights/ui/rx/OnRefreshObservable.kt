/*
 * Bridges SwipeRefreshLayout pull-to-refresh gestures into an RxJava stream. create installs a new
 * instance as the layout's refresh listener and returns its subject, which emits 1 on each
 * refresh. Because it is a PublishSubject, refreshes that happen before anyone subscribes are not
 * replayed.
 */
package cn.ixsarex.rights.ui.rx

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class OnRefreshObservable : SwipeRefreshLayout.OnRefreshListener {

    private val mRefreshSubject: PublishSubject<Int>

    private constructor(refreshLayout: SwipeRefreshLayout) {
        refreshLayout.setOnRefreshListener(this)

        mRefreshSubject = PublishSubject.create()
    }

    override fun onRefresh() {
        mRefreshSubject.onNext(1)
    }

    companion object {

        /**
         * 创建一个 OnRefreshObservable 实例，并返回其刷新事件流
         *
         * @param refreshLayout 要监听下拉刷新的布局。
         */
        fun create(refreshLayout: SwipeRefreshLayout): Observable<Int> {
            return OnRefreshObservable(refreshLayout).mRefreshSubject
        }
    }
}
