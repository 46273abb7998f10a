/*
 * Sends a report request through RestManager on an io thread and delivers the outcome on the main
 * thread. Success wraps the response text in ApiResponse.success on reportUrlLiveData. An HTTP
 * error whose JSON body has a non-empty message goes to the one-shot reportUrlErrorLiveData, and
 * every other failure posts ApiResponse.error(null). The subscription is held in
 * compositeDisposable and cleared with the ViewModel.
 */
package cn.ixsarex.rights.viewer.report

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.HttpException

class ReportViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    val reportUrlLiveData = TsaLiveData<ApiResponse<String>>()
    val reportUrlErrorLiveData = SingleLiveEvent<String>()


    override fun onCleared() {
        // Disposing here stops a pending request from writing to the LiveData after the ViewModel
        // is cleared.
        compositeDisposable.clear()
    }
    fun postReportUrl(queryMap : RestQueryMap){
        val disposeable = RestManager.sharedInstance().postReportUrl(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    reportUrlLiveData.value = ApiResponse.success(it.toString())

                },{
                    // HTTP errors are parsed for a message; any other throwable posts a generic error.
                    if (it is HttpException) {
                        try {

                            // A null error body fails this cast and lands in the catch below, as
                            // does an unparsable body or a missing message key.
                            val str = (it.response()?.errorBody() as ResponseBody).string()
                            val result = JSONObject(str)
                            // For example, a body of {"message":""} posts a generic error, while
                            // {"message":"x"} sends "x" to the error event.
                            if(TextUtils.isEmpty(result.getString("message"))) reportUrlLiveData.value = ApiResponse.error(null) else reportUrlErrorLiveData.value = result.getString("message")
                            result.getString("message")

                        } catch (e: Exception) {
                            e.printStackTrace()
                            reportUrlLiveData.value = ApiResponse.error(null)
                        }
                    } else {
                        reportUrlLiveData.value = ApiResponse.error(null)
                    }
                })
        compositeDisposable.add(disposeable)
    }
}
