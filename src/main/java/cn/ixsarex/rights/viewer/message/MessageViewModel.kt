/*
 * Loads messages for the user id stored in SharedPrefs, page by page, through a RestBinder and
 * publishes each result on messagesLiveData as an ApiResponse. The init block builds the binder
 * with indexed paging on the "page" query parameter and a page size of 20, subscribes it, then
 * loads the first page. The anonymous RestSubscriber turns each binder callback into a success,
 * append or loading-next-page response, and sends errors to makeMessagesErrorLiveData. Paging and
 * refresh only run while the user is logged in, and onCleared unsubscribes the binder.
 */
package cn.ixsarex.rights.viewer.message

import android.util.Log

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.Message
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestBinder
import cn.ixsarex.rights.sdk.rest.RestBinderBuilder
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.rest.RestSubscriber
import cn.ixsarex.rights.sdk.utils.SharedPrefs

import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException

class MessageViewModel : ViewModel() {

    val messagesLiveData = TsaLiveData<ApiResponse<List<Message>>>()
    private var restBinder: RestBinder<Message>
    private val compositeDisposable = CompositeDisposable()

    private val restSubscriber = object : RestSubscriber<Message>() {
        override fun onUpdate(items: List<Message>) {
            messagesLiveData.value = ApiResponse.success(items)
        }

        override fun onAppend(appendedItems: List<Message>) {
            messagesLiveData.value = ApiResponse.append(appendedItems)
        }

        override fun onStart() {
            messagesLiveData.value = ApiResponse.loadingNextPage()

        }

        override fun onError(throwable: Throwable?) {
            Log.e("MessageView", "$throwable")
            // An HTTP error is told as "code = <status>" (read so by MessageFragment); otherwise the
            // throwable's message, which may be null.
            makeMessagesErrorLiveData.value = if (throwable is HttpException) "code = ${throwable.code()}" else throwable?.message
        }
    }

    /**
     * Declared after restSubscriber but initialized before the init block subscribes, so onError
     * only runs once this event exists.
     */
    val makeMessagesErrorLiveData = SingleLiveEvent<String>()

    init {
        restBinder = RestBinderBuilder<Message>().restSubscriber(restSubscriber)
                .params(RestQueryMap("uuid", SharedPrefs.sharedInstance.userId, "pageSize", 20))
                .endpoint("customer/getAllMessages")
                .isIndexedPagination(true)
                .nextPageQueryParamName("page").build()
        restBinder.subscribe()
        restBinder.load()
    }

    override fun onCleared() {
        this.restBinder.unsubscribe()
        compositeDisposable.clear()
    }

    fun loadNext() {
        val sharedPrefs = SharedPrefs.sharedInstance
        // When logged out this call does nothing, and messagesLiveData keeps its last value.
        if (sharedPrefs.isLogin) this.restBinder.loadNext()
    }

    fun refresh() {
        val sharedPrefs = SharedPrefs.sharedInstance
        if (sharedPrefs.isLogin) {
            // Rebuilds the query so that refresh uses the current userId rather than the one
            // captured at construction.
            this.restBinder.params = RestQueryMap("uuid", SharedPrefs.sharedInstance.userId, "pageSize", 20)
            this.restBinder.refresh()
        }
    }
}
