/*
 * Fetches the details of one recycle-bin entry by id and publishes the outcome through
 * recoverDetailsLiveData as an ApiResponse holding a String. The request runs on the io scheduler
 * and its result is delivered on the main thread, where the LiveData value is set.
 */
package cn.ixsarex.rights.viewer.recycle

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * 回收站详情
 */
class RecoverableDetailsModel : ViewModel() {

    val recoverDetailsLiveData = TsaLiveData<ApiResponse<String>>()
    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.clear()
    }

    fun getRecoverDetails(id: String) {
        val disposable = RestManager.sharedInstance().recyclerDetails(RestQueryMap("id", id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    recoverDetailsLiveData.value = ApiResponse.success(it)
                }, {
                    // Any failure is turned into an error response carrying null, so observers
                    // learn only that the call failed, not why.
                    recoverDetailsLiveData.value = ApiResponse.error(null)
                })
        // Subscriptions are collected here and cleared in onCleared, so a result arriving after
        // the ViewModel is cleared is not delivered to the LiveData.
        compositeDisposable.add(disposable)
    }
}
