/*
 * Holds a paged search of recycle evidence items and publishes each loading state to
 * evidenceItemsLiveData. buildQueryMap creates a RestBinder for the "recycler/search" endpoint
 * with the given status and search text, then starts the first load. The binder reports through
 * restSubscriber, which turns each callback into an ApiResponse on the LiveData. buildQueryMap
 * must run first: until then restBinder is null, so loadNext and refresh do nothing.
 */
package cn.ixsarex.rights.viewer.recycle

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.CachedLiveData
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestBinder
import cn.ixsarex.rights.sdk.rest.RestBinderBuilder
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.rest.RestSubscriber
import cn.ixsarex.rights.sdk.utils.SharedPrefs

import io.reactivex.disposables.CompositeDisposable

class RecoverableSearchModel : ViewModel() {
    /**
     * Null until buildQueryMap runs, and replaced on every later call.
     */
    private var restBinder: RestBinder<RecycleEvidenceItem>? = null

    val evidenceItemsLiveData: CachedLiveData<RecycleEvidenceItem> = CachedLiveData("recycler/search")
    private val compositeDisposable = CompositeDisposable()

    /**
     * Maps each binder callback to one ApiResponse. onStart sets loading-next-page, onUpdate sets
     * success with the given list, onAppend sets append with the new page, and onError sets error
     * with no data.
     */
    private val restSubscriber = object : RestSubscriber<RecycleEvidenceItem>() {
        override fun onAppend(appendedItems: List<RecycleEvidenceItem>) {
            "个${appendedItems.size}"
            evidenceItemsLiveData.value = ApiResponse.append(appendedItems)
        }

        override fun onError(throwable: Throwable?) {
            "错误信息${throwable?.message}"
            evidenceItemsLiveData.value = ApiResponse.error(null)
        }

        override fun onStart() {
            evidenceItemsLiveData.value = ApiResponse.loadingNextPage()
        }

        override fun onUpdate(items: List<RecycleEvidenceItem>) {
            "个${items.size}"
            evidenceItemsLiveData.value = ApiResponse.success(items)
        }

    }


    private fun setupRestBinder(queryMap: RestQueryMap) {
        // Unsubscribes the previous binder before it is replaced, because both binders would
        // report to the same restSubscriber and LiveData.
        restBinder?.unsubscribe()
        restBinder = RestBinderBuilder<RecycleEvidenceItem>()
                .restSubscriber(restSubscriber)
                .endpoint("recycler/search")
                .isIndexedPagination(true)
                .nextPageQueryParamName("page")
                .params(queryMap)
                .build()
        // Subscribes before loading so the first page's callbacks have a listener.
        restBinder?.subscribe()
        restBinder?.load()

    }

    /**
     * Despite its name, this starts a new search at once. It discards the previous binder and
     * loads the first page for this status and search text.
     */
    fun buildQueryMap(status: Int, search: String) {
        setupRestBinder(RestQueryMap(
                "page",
                10,
                "status", status,
                "searchName", search
        ))
    }

    /**
     * Releases the current binder when the ViewModel is destroyed.
     */
    override fun onCleared() {
        restBinder?.unsubscribe()
        compositeDisposable.clear()
    }

    fun loadNext() {
        // Next pages load only for a logged-in user, while refresh has no such check.
        if (SharedPrefs.sharedInstance.isLogin) {
            restBinder?.loadNext()
        }
    }

    fun refresh() {
        restBinder?.refresh()
    }

}
