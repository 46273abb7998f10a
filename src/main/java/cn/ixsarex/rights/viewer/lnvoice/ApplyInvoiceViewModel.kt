/*
 * Loads the user's invoice orders page by page from order/queryOrder and publishes every state
 * change as an ApiResponse on applyInvoiceLiveData. getApplyInvoice builds the query (userId, 20
 * rows, status, optional start and end time), creates and subscribes the RestBinder, then starts
 * the first load. loadNext and refresh reuse that binder, so getApplyInvoice must be called first.
 * restSubscriber maps the start, full update, appended page and error callbacks onto the matching
 * responses.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.ApplyInvoice
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestBinder
import cn.ixsarex.rights.sdk.rest.RestBinderBuilder
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.rest.RestSubscriber
import cn.ixsarex.rights.sdk.utils.SharedPrefs

import io.reactivex.disposables.CompositeDisposable

class ApplyInvoiceViewModel : ViewModel() {

    /**
     * This is assigned only in getApplyInvoice, so loadNext, refresh and onCleared throw
     * UninitializedPropertyAccessException if that call never ran.
     */
    private lateinit var restBinder: RestBinder<ApplyInvoice>

    val applyInvoiceLiveData: TsaLiveData<ApiResponse<List<ApplyInvoice>>> =
        TsaLiveData<ApiResponse<List<ApplyInvoice>>>()

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val restSubscriber = object : RestSubscriber<ApplyInvoice>() {
        override fun onUpdate(items: List<ApplyInvoice>) {
            Log.e("jsonElement", "onUpdate" + items.size)
            applyInvoiceLiveData.value = ApiResponse.success(items)
        }

        override fun onStart() {
            applyInvoiceLiveData.value = ApiResponse.loadingNextPage()
        }

        override fun onAppend(appendedItems: List<ApplyInvoice>) {
            Log.e("jsonElement", "onAppend" + appendedItems.size)
            // Only the new page is sent, so observers add it to the rows they already show rather
            // than replacing them.
            applyInvoiceLiveData.value = ApiResponse.append(appendedItems)
        }

        override fun onError(t: Throwable?) {
            Log.e("jsonElement", "code" + t?.message + t.toString())
            // The throwable is only logged, and observers get an error response with a null
            // payload.
            applyInvoiceLiveData.value = ApiResponse.error(null)
        }
    }

    override fun onCleared() {
        restBinder.unsubscribe()
        compositeDisposable.clear()
    }

    fun getApplyInvoice(status: String, startTime: String, endTime: String) {

        val params: RestQueryMap = RestQueryMap(
            "userId",
            SharedPrefs.sharedInstance.userId,
            "rows",
            20,
            "status",
            status
        )

        // TextUtils.isEmpty is true for null and "", so an empty time leaves its key out of the
        // query entirely.
        if (!TextUtils.isEmpty(startTime) && startTime.isNotEmpty()) {
            params.put("startTime", startTime)
        }

        if (!TextUtils.isEmpty(endTime) && endTime.isNotEmpty()) {
            params.put("endTime", endTime)
        }

        restBinder = RestBinderBuilder<ApplyInvoice>()
            .restSubscriber(restSubscriber)
            .params(params)
            .endpoint("order/queryOrder")
            .isIndexedPagination(true)
            .nextPageQueryParamName("page")
            .build()
        // subscribe comes before load, so the callbacks are attached when the first page arrives.
        restBinder.subscribe()
        restBinder.load()
    }

    fun loadNext() {
        restBinder.loadNext()
    }

    /**
     * The parameter order here is start, end, then status, while getApplyInvoice takes status
     * first. Passing arguments by position must follow each signature.
     */
    fun refresh(startTime: String, endTime: String, status: String) {
        val params: RestQueryMap = RestQueryMap(
            "userId",
            SharedPrefs.sharedInstance.userId,
            "rows",
            20,
            "status",
            status
        )
        if (!TextUtils.isEmpty(startTime) && startTime.isNotEmpty()) {
            params.put("startTime", startTime)
        }

        if (!TextUtils.isEmpty(endTime) && endTime.isNotEmpty()) {
            params.put("endTime", endTime)
        }
        Log.e("jsonElement", "queryMap" + params.toString())
        // The existing binder keeps its subscriber, and refresh reloads using the replaced
        // filters.
        restBinder.params = params
        restBinder.refresh()
    }
}
