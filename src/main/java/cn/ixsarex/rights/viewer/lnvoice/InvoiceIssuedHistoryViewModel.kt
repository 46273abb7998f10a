/*
 * Drives the paged list of issued invoices plus two per-invoice actions: the getIsOpen call and
 * emailing an invoice. The list goes through a RestBinder that is built, subscribed and loaded in
 * init, and whose RestSubscriber turns each paging event into an ApiResponse state on
 * invoiceIssuedHistoryLiveData. The one-off calls run on the io scheduler, deliver on the main
 * thread, and are held in a CompositeDisposable; onCleared unsubscribes the binder and clears that
 * container. Non-zero server codes from either one-off call go to errorLiveData as the message.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.models.ResponseResult
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestBinder
import cn.ixsarex.rights.sdk.rest.RestBinderBuilder
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.rest.RestSubscriber
import cn.ixsarex.rights.sdk.utils.SharedPrefs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InvoiceIssuedHistoryViewModel : ViewModel() {
    val invoiceIssuedHistoryLiveData: TsaLiveData<ApiResponse<List<InvoiceIssueHistory>>> = TsaLiveData()
    var emailLiveData: TsaLiveData<ApiResponse<ResponseResult<String>>> = TsaLiveData()
    var isOpenLiveData: TsaLiveData<ApiResponse<String>> = TsaLiveData()
    var errorLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    private val compositeDisposable = CompositeDisposable()
    private var restBinder: RestBinder<InvoiceIssueHistory>
    /**
     * Maps each binder callback to one state: onStart gives loadingNextPage, onUpdate gives
     * success with the full items, onAppend gives append with only the new items, and any error
     * gives an error with no message.
     */
    private val restSubscriber = object : RestSubscriber<InvoiceIssueHistory>() {

        override fun onAppend(appendedItems: List<InvoiceIssueHistory>) {
            invoiceIssuedHistoryLiveData.value = ApiResponse.append(appendedItems)
        }

        override fun onError(throwable: Throwable?) {
            invoiceIssuedHistoryLiveData.value = ApiResponse.error(null)
        }

        override fun onStart() {
            invoiceIssuedHistoryLiveData.value = ApiResponse.loadingNextPage()
        }

        override fun onUpdate(items: List<InvoiceIssueHistory>) {
            invoiceIssuedHistoryLiveData.value = ApiResponse.success(items)
        }
    }

    init {
        // Every request carries the stored user id, 10 rows per page and business code 2, and
        // pages are requested by index with the number sent under the query name page; refresh
        // rebuilds this same base map.
        restBinder = RestBinderBuilder<InvoiceIssueHistory>()
                .restSubscriber(restSubscriber)
                .params(RestQueryMap("userId", SharedPrefs.sharedInstance.userId, "rows", 10, "businessCode", 2))
                .endpoint("invoice/selectInvoice")
                .isIndexedPagination(true)
                .nextPageQueryParamName("page")
                .build()
        // Subscribing and loading here means the first page is requested as soon as the view model
        // is created, before any call from the screen.
        restBinder.subscribe()
        restBinder.load()
    }

    override fun onCleared() {
        restBinder.unsubscribe()
        compositeDisposable.clear()
    }

    fun getIsOpen(id: String) {
        val disposable = RestManager.sharedInstance().getIsOpen(RestQueryMap("id", id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 0) {
                        errorLiveData.value = result.msg

                    } else {
                        // On success the observer gets back the id it asked about, not a server
                        // payload, so it knows which invoice the reply belongs to.
                        isOpenLiveData.value = ApiResponse.success(id)
                    }

                }, { throwable ->
                    isOpenLiveData.value = ApiResponse.error(null)

                })
        compositeDisposable.add(disposable)
    }

    fun loadNext() {
        restBinder.loadNext()
    }

    fun refresh(type: String, status: String) {
        // The map is built fresh on each call, so a filter passed earlier is dropped when the next
        // call passes an empty string; for example refresh("", "1") sends status 1 and no type.
        val queryParam = RestQueryMap("userId", SharedPrefs.sharedInstance.userId, "rows", 10, "businessCode", 2)
        if (!TextUtils.isEmpty(status) && !status.isEmpty()) {
            queryParam.put("status", status)
        }
        if (!TextUtils.isEmpty(type) && !type.isEmpty()) {
            queryParam.put("type", type)
        }
        // The new params replace the binder's old ones before refresh, so the reload uses these
        // filters.
        restBinder.params = queryParam
        restBinder.refresh()
    }

    fun sendEmail(id: String, email: String) {
        val disposable = RestManager.sharedInstance().getSendEmail(RestQueryMap("id", id, "email", email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 0) {
                        errorLiveData.value = result.msg
                    } else {
                        emailLiveData.setValue(ApiResponse.success(result))
                    }

                }, { throwable ->
                    emailLiveData.setValue(ApiResponse.error(null))

                })
        compositeDisposable.add(disposable)
    }
}
