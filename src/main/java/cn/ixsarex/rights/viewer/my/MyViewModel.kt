/*
 * Fetches the account number, a code and the account status through RestManager, running each
 * request on the IO scheduler and delivering the result on the main thread into LiveData fields.
 * Every subscription goes into one CompositeDisposable, which is cleared when the ViewModel is
 * cleared. For account and status, a response whose code is "freeze001" or "401" raises a one-shot
 * event instead of updating the data LiveData, so data observers never see those responses.
 * Failures are published as ApiResponse.error(null).
 */
package cn.ixsarex.rights.viewer.my

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ViewModel
import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.ResponseString
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import com.ixnoto.sdk.jackie.DataItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MyViewModel : ViewModel() {
    /**
     * Holds the subscription of every request started here, so onCleared can dispose all of them
     * at once.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set to true by getAccount and getStatus when the response code is "401", and by getAccount's
     * error handler when the error message contains "401".
     */
    val tokenOvertimeLiveData = SingleLiveEvent<Boolean>()
    /**
     * Set to true by getAccount and getStatus when the response code is "freeze001".
     */
    val loginFreeznLiveData = SingleLiveEvent<Boolean>()
    val errorOvertimeLiveData= SingleLiveEvent<Boolean>()

    /**
     * Filled only by getStatus, with success for any code other than "freeze001" or "401" and with
     * error(null) on any failure.
     */
    val statusLiveData = TsaLiveData<ApiResponse<DataItem>>()//账户状态状态
    val accountLiveData = TsaLiveData<ApiResponse<DataItem>>()//账户信息状态
    /**
     * Receives every getCode response as success, whatever its code field holds.
     */
    val codeLiveData = TsaLiveData<ApiResponse<ResponseString>>()



    /**
     * Disposing the pending requests stops their callbacks from writing to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
    }


    /**
     * Sends the stored user id under the query key "uuid".
     */
    fun getAccount(){
        val disposable:Disposable = RestManager.sharedInstance().getAccountNum(
            RestQueryMap("uuid",SharedPrefs.sharedInstance.userId)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                Log.e("userStatus","account" + it.code)

                // Codes are checked in order: "freeze001", then "401". Any other code, for example
                // "500", is still wrapped as success in accountLiveData.
                if(it.code == "freeze001"){
                    loginFreeznLiveData.value = true
                }else if(it.code == "401"){
                    tokenOvertimeLiveData.value = true
                }else{
                    accountLiveData.value = ApiResponse.success(it)
                }
            },Consumer{
                Log.e("错误数据", it.message.toString())
                // A null or empty message gives error(null). Otherwise, a message containing the
                // substring "401" anywhere raises the token event instead.
                if(TextUtils.isEmpty(it.message)){
                    accountLiveData.value = ApiResponse.error(null)
                }else {
                    if (it.message.toString().indexOf("401") != -1) {
                        tokenOvertimeLiveData.value = true
                    }else{
                        accountLiveData.value = ApiResponse.error(null)
                    }
                }
            })
        compositeDisposable.add(disposable)
    }

    fun getCode(){
        val disposable:Disposable = RestManager.sharedInstance().getCode()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                codeLiveData.value = ApiResponse.success(it)
                Log.e("code数据", it.model +"，"+it.code+ "，"+ it.message)
            },Consumer{
                codeLiveData.value = ApiResponse.error(null)
            })

        compositeDisposable.add(disposable)
    }

    /**
     * Unlike getAccount, its error handler never checks for "401". Every failure goes to
     * statusLiveData.
     */
    fun getStatus(){
        val disposable:Disposable =  RestManager.sharedInstance().getStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer{
                Log.e("userStatus","userStatus" + it.code)

                if(it.code == "freeze001"){

                    loginFreeznLiveData.value = true
                }else if(it.code == "401"){
                    tokenOvertimeLiveData.value = true
                }else{
                    statusLiveData.value = ApiResponse.success(it)
                    Log.e("userStatus","userStatus" + it.status)
                }
            },Consumer{
                statusLiveData.value = ApiResponse.error(null)
            })

        compositeDisposable.add(disposable)
    }

}
