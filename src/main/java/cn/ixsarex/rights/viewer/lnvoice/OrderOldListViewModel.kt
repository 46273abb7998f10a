/*
 * Loads old invoice orders for an id through RestManager and publishes each outcome to
 * orderListLiveData as an ApiResponse. The request runs on the io scheduler and its result is
 * delivered on the main thread, so setting the LiveData value is allowed there. Subscriptions are
 * kept in a CompositeDisposable, which onCleared clears, so a pending result is dropped once the
 * view model is discarded.
 */
package cn.ixsarex.rights.viewer.lnvoice

import androidx.lifecycle.ViewModel
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.ApplyOldInvoice
import cn.ixsarex.rights.sdk.models.ApplyOldInvoiceResult
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class OrderOldListViewModel : ViewModel(){
    val orderListLiveData = TsaLiveData<ApiResponse<List<ApplyOldInvoice>>>()

    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.clear()
    }

    /**
     * The id goes out as the query parameter "ids". Each call adds a new subscription without
     * cancelling earlier ones.
     */
    fun getOrderList(id : String){
        compositeDisposable.add(RestManager
            .sharedInstance()
            .selectOldOrdersIds(RestQueryMap("ids", id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ApplyOldInvoiceResult> {
                    // it.data may be null, in which case the activity keeps its current items.
                    orderListLiveData.value = ApiResponse.success(it.data)
                },
                Consumer<Throwable> {
                    // The throwable is dropped, so observers only see an error status with no
                    // details.
                    orderListLiveData.value = ApiResponse.error(null)
                }
            ))
    }

}
