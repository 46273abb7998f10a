/*
 * Sends the reopen request on an IO thread and reports the outcome on the main thread through two
 * LiveData fields. A nonzero result code goes to applyReopeningErrorLiveData with the server
 * message. Code 0 goes to applyReopeningLiveData as a success, and a thrown error goes there as an
 * error with no data. Each subscription is kept in compositeDisposable and cleared in onCleared.
 */
package cn.ixsarex.rights.viewer.lnvoice

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.ResponseResult
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ApplyReopeningModel : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    var applyReopeningLiveData: TsaLiveData<ApiResponse<Any>> = TsaLiveData()


    val applyReopeningErrorLiveData: SingleLiveEvent<String> = SingleLiveEvent()

    override fun onCleared() {
        compositeDisposable.clear()
    }
    fun getApplyReopen(queryMap: RestQueryMap) {
        val disposable = RestManager.sharedInstance().getReopen(queryMap)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers
                    .mainThread()
            )
            .subscribe(object : Consumer<ResponseResult<String>> {
                override fun accept(result: ResponseResult<String>) {
                    // Only code 0 counts as success; any other code, for example 1 with msg "x",
                    // makes the activity show the toast "x".
                    if (result.code!=0){
                        applyReopeningErrorLiveData.setValue(result.msg)
                    }else{
                        applyReopeningLiveData.setValue(ApiResponse.success(result))
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    // Errors thrown by the request carry no message, so the activity can only show
                    // its fixed network-error text.
                    applyReopeningLiveData.setValue(ApiResponse.error(null))
                }
            })
        // Kept so that onCleared disposes a pending request and its callbacks stop setting
        // LiveData after the ViewModel is gone.
        compositeDisposable.add(disposable)
    }
}
