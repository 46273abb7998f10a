/*
 * Sends the two real-name face verification requests through RestManager: getFaceApply passes the
 * name and ID card number, and getFaceApplyCallback passes an order number. Each outcome, success
 * or failure, is wrapped in an ApiResponse and set on that request's own TsaLiveData for a view to
 * observe. Every subscription is kept in one CompositeDisposable so that onCleared can cancel the
 * requests that are still running.
 */
package cn.ixsarex.rights.viewer.authentication

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.FaceResult
import cn.ixsarex.rights.sdk.models.GetFaceIdParam
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RealNameAuthenticationViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    val errorLiveData: SingleLiveEvent<String> = SingleLiveEvent()

    var faceApplyLiveData = TsaLiveData<ApiResponse<Any>>()
    var faceApplyCallbackLiveData = TsaLiveData<ApiResponse<Any>>()
    override fun onCleared() {
        // clear disposes the pending requests but, unlike dispose, leaves the container able to
        // accept new ones.
        compositeDisposable.clear()
    }

    fun getFaceApply(name: String, card: String) {
        // Runs the request on the io scheduler and delivers results on the main thread, where
        // setValue is called. On failure an error response carrying the Throwable is posted.
        val disposable: Disposable = RestManager.sharedInstance().getFaceApply(RestQueryMap("name", name, "idCard", card))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<GetFaceIdParam> {
                faceApplyLiveData.setValue(ApiResponse.success(it))
            }, Consumer { t: Throwable ->
                faceApplyLiveData.setValue(ApiResponse.error(t))
            })

        // Each call adds a new subscription, so overlapping calls both run and the one finishing
        // last sets the final value.
        compositeDisposable.add(disposable)
    }

    fun getFaceApplyCallback(orderNo: String) {
        // Same threading as getFaceApply. A failure posts an error response carrying the cause.
        val disposable: Disposable = RestManager.sharedInstance().getFaceApplyCallback(RestQueryMap("orderNo", orderNo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<FaceResult> {
                faceApplyCallbackLiveData.setValue(ApiResponse.success(it))
            }, Consumer { t: Throwable ->
                faceApplyCallbackLiveData.setValue(ApiResponse.error(t))
            })

        // Registered so a callback query still running when the ViewModel is cleared never posts
        // to its LiveData.
        compositeDisposable.add(disposable)
    }
}
