/*
 * Runs three REST requests (reopen application, invoice lookup by id, invoice making) on the IO
 * scheduler and delivers their results on the main thread through LiveData fields. Each request
 * follows the same path: a nonzero result code sends the server message to the shared error event
 * and skips the success LiveData; code 0 posts a success ApiResponse; a stream error posts an
 * error ApiResponse with a null payload. Every subscription goes into one CompositeDisposable that
 * is cleared when the view model is cleared.
 */
package cn.ixsarex.rights.viewer.lnvoice

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MakeInvoiceViewModel : ViewModel() {
    /**
     * Collects every request subscription so onCleared can dispose them together; otherwise
     * in-flight requests would still deliver into LiveData after the view model is cleared.
     */
    private val compositeDisposable = CompositeDisposable()
    var makeInvoiceLiveData : TsaLiveData<ApiResponse<Any>> = TsaLiveData()
    /**
     * Shared by all three requests, so an observer cannot tell from this event alone which request
     * failed.
     */
    val makeInvoiceErrorLiveData = SingleLiveEvent<String>()
    var invoiceDetailsLiveData: TsaLiveData<ApiResponse<InvoiceIssueHistory>> = TsaLiveData()
    var applyReopeningLiveData : TsaLiveData<ApiResponse<Any>> = TsaLiveData()



    /**
     * clear() disposes the held subscriptions but leaves the container usable, unlike dispose().
     */
    override fun onCleared() {
        compositeDisposable.clear()
    }

    fun getApplyReopen(queryMap: RestQueryMap) {
        val disposable = RestManager.sharedInstance().getReopen(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            if(result.code!=0){
                                // Any code other than 0 counts as failure; for example, code 1
                                // publishes result.msg here and leaves applyReopeningLiveData
                                // unchanged.
                                makeInvoiceErrorLiveData.value=result.msg
                                return@subscribe
                            }
                            applyReopeningLiveData.value = ApiResponse.success<Any>(result)
                        },
                        {
                            // Any error signalled by the stream lands here; the throwable is
                            // dropped and only a null-payload error response is posted.
                            applyReopeningLiveData.value = ApiResponse.error<Any>(null)
                        }
                )
        compositeDisposable.add(disposable)
    }

    fun getInvoiceId( id: String){
        // Builds a single-entry query map keyed "id" from the given value.
        val disposable = RestManager.sharedInstance().getInvoiceId(RestQueryMap("id",id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            if(result.code!=0){
                                makeInvoiceErrorLiveData.value=result.msg
                                return@subscribe
                            }
                            // Here result.data is cast to InvoiceIssueHistory and only that object
                            // is wrapped, whereas the other two requests wrap the whole result.
                            invoiceDetailsLiveData.value = ApiResponse.success<InvoiceIssueHistory>(result.data as InvoiceIssueHistory)
                        },
                        {

                            invoiceDetailsLiveData.value = ApiResponse.error<InvoiceIssueHistory>(null)
                        }

                )
        compositeDisposable.add(disposable)
    }


    /**
     * Takes the caller's queryMap as is; the dialog actions pass the activity's shared map.
     */
    fun getMakeInvoice(queryMap: RestQueryMap) {
        val disposable = RestManager.sharedInstance().getMakeInvoice(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            if(result.code!=0){
                                makeInvoiceErrorLiveData.value=result.msg
                                return@subscribe
                            }
                            makeInvoiceLiveData.value = ApiResponse.success<Any>(result)
                        },
                        {
                            makeInvoiceLiveData.value = ApiResponse.error<Any>(null)
                        }
                )
        // Registered after subscribe returns, so a disposal through onCleared also covers this
        // request.
        compositeDisposable.add(disposable)
    }
}
