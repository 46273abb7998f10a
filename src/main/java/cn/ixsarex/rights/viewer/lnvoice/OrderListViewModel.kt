/*
 * Loads a paged list of invoice-application orders for one invoice id from the "order/queryOrder"
 * endpoint and publishes each state change into orderListLiveData. getOrderList builds the
 * RestBinder around restSubscriber and must run first, because loadNext, refresh and onCleared all
 * use the lateinit restBinder. The subscriber turns a start, an error, a full update or an
 * appended page into the matching ApiResponse value.
 */
package cn.ixsarex.rights.viewer.lnvoice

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

/**
 * 开票订单业务逻辑
 */
class OrderListViewModel: ViewModel() {

    /**
     * 开票订单列表
     */
    val orderListLiveData = TsaLiveData<ApiResponse<MutableList<ApplyInvoice>>>()

    /**
     * Assigned only in getOrderList, so that call must come before loadNext, refresh or onCleared.
     */
    private lateinit var restBinder: RestBinder<ApplyInvoice>

    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        restBinder.unsubscribe()
        compositeDisposable.clear()
    }

    /**
     * Shared by every binder built in getOrderList; each callback replaces the LiveData value
     * rather than merging into it.
     */
    private val restSubscriber = object : RestSubscriber<ApplyInvoice>() {
        override fun onStart() {
            orderListLiveData.value = ApiResponse.loadingNextPage()
        }

        override fun onError(throwable: Throwable?) {
            // The throwable is dropped, so observers get an error state with no cause.
            orderListLiveData.value = ApiResponse.error(null)
        }

        override fun onUpdate(items: List<ApplyInvoice>) {
            // onUpdate carries the complete list, for example after a first load or a refresh.
            orderListLiveData.value = ApiResponse.success(items.toMutableList())
        }

        override fun onAppend(appendedItems: List<ApplyInvoice>) {
            // onAppend carries only the newly loaded page, not the whole list.
            orderListLiveData.value = ApiResponse.append(appendedItems.toMutableList())
        }
    }

    fun getOrderList(id: String) {
        // Asks for 20 rows per page for the stored user and the given invoice, and requests later
        // pages through a "page" query parameter.
        restBinder = RestBinderBuilder<ApplyInvoice>()
            .restSubscriber(restSubscriber)
            .params(RestQueryMap("userId", SharedPrefs.sharedInstance.userId, "rows", 20, "invoiceId", id))
            .endpoint("order/queryOrder")
            .isIndexedPagination(true)
            .nextPageQueryParamName("page")
            .build()
        restBinder.subscribe()
        restBinder.load()
    }

    fun loadNext() {
        restBinder.loadNext()
    }

    fun refresh(id: String) {
        // Builds a fresh map that rereads userId, so a refresh can switch to another invoice id
        // without building a new binder.
        restBinder.params = RestQueryMap("userId", SharedPrefs.sharedInstance.userId, "rows", 20, "invoiceId", id)
        restBinder.refresh()
    }
}
