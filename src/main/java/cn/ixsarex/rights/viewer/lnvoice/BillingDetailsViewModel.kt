/*
 * Loads one invoice's details and asks the server to email an invoice, publishing each result to
 * observers on the main thread. Each request runs on the io scheduler, and its subscription is
 * kept in a shared CompositeDisposable that onCleared clears, so no callback arrives after the
 * view model is gone. A reply with a non-zero code goes to billingDetailsErrorLiveData as its
 * message, while a failed request lands in the matching data LiveData as an error response.
 */
package cn.ixsarex.rights.viewer.lnvoice

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.models.ResponseResult
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BillingDetailsViewModel : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    var billingDetailsLiveData: TsaLiveData<ApiResponse<InvoiceIssueHistory>> = TsaLiveData()
   var emailLiveData: TsaLiveData<ApiResponse<ResponseResult<String>>> = TsaLiveData()
    var billingDetailsErrorLiveData: SingleLiveEvent<String> = SingleLiveEvent()

    override fun onCleared() {
        compositeDisposable.clear()
    }

    fun getInvoiceId(id: String) {
        val disposable = RestManager.sharedInstance().getInvoiceId(RestQueryMap("id", id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 0) {
                        // Any code other than 0 publishes only the server message and leaves
                        // billingDetailsLiveData unchanged.
                        billingDetailsErrorLiveData.setValue(result.msg)
                    } else {
                        // The cast expects the payload to be an InvoiceIssueHistory whenever the
                        // code is 0.
                        billingDetailsLiveData.setValue(ApiResponse.success(result.data as InvoiceIssueHistory))
                    }

                }, { throwable ->
                    billingDetailsLiveData.setValue(ApiResponse.error(null))

                })
        compositeDisposable.add(disposable)
    }

    fun sendEmail(id: String, email: String) {
        val disposable = RestManager.sharedInstance().getSendEmail(RestQueryMap("id", id, "email", email))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 0) {
                        billingDetailsErrorLiveData.setValue(result.msg)
                    } else {
                        // Unlike the details call, the whole ResponseResult is wrapped here, not
                        // just its data.
                        emailLiveData.setValue(ApiResponse.success(result))
                    }

                }, { throwable ->
                    emailLiveData.setValue(ApiResponse.error(null))

                })
        compositeDisposable.add(disposable)
    }
}
