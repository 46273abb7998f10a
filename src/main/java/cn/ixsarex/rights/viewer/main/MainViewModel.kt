package cn.ixsarex.rights.viewer.main

import androidx.lifecycle.ViewModel

import cn.ixsarex.http.UrlConfig
import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.ResponseString
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.sdk.utils.TsaUtils

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * Unread message count for the message tab badge. A server code other than "0001", or an HTTP
 * error, is reported as "code = <code>" (the form TsaUtils.checkErrors uses), which Main2Activity
 * reads at index 7.
 */
class MainViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    val messageUnreadCountLiveData = TsaLiveData<ApiResponse<Int>>()//未读消息数
    val makeMessagesErrorLiveData = SingleLiveEvent<String>()
    val phoneTypeLiveData = TsaLiveData<ApiResponse<String>>()//手机号规则
    val emailTypeLiveData = TsaLiveData<ApiResponse<String>>()//邮箱规则

    override fun onCleared() {
        compositeDisposable.clear()
    }

    /**
     * 获取未读消息数，未登录时不请求
     */
    fun loadMessageUnreadCount() {
        if (!SharedPrefs.sharedInstance.isLogin) return
        compositeDisposable.add(RestManager.sharedInstance().getMessagesUnreadCount(userQuery())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == TsaUtils.CODE_SUCCESS) {
                    messageUnreadCountLiveData.value = ApiResponse.success((it.model as String?)?.toIntOrNull() ?: 0)
                } else {
                    onCodeError(it)
                }
            }, {
                onRequestError(it)
            }))
    }

    /**
     * 设置消息已读，成功后刷新未读数
     */
    fun setReadMessage() {
        if (!SharedPrefs.sharedInstance.isLogin) return
        compositeDisposable.add(RestManager.sharedInstance().getMessagesRead(userQuery())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == TsaUtils.CODE_SUCCESS) {
                    loadMessageUnreadCount()
                } else {
                    onCodeError(it)
                }
            }, {
                onRequestError(it)
            }))
    }

    /** The phone-number pattern (customer/regularMobile); SUCCESS carries the answer's JSON. */
    fun getPhoneType() = loadPattern("/customer/regularMobile", phoneTypeLiveData)

    /** The e-mail pattern (customer/regularEmail). */
    fun getEmailType() = loadPattern("/customer/regularEmail", emailTypeLiveData)

    private fun loadPattern(path: String, liveData: TsaLiveData<ApiResponse<String>>) {
        OkGo.get<String>(UrlConfig.baseROOT + path).tag(this).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                liveData.value = ApiResponse.success(response.body())
            }

            override fun onError(response: Response<String>) {
                super.onError(response)
                liveData.value = ApiResponse.error(response.exception)
            }
        })
    }

    private fun userQuery() = RestQueryMap("uuid", SharedPrefs.sharedInstance.userId)

    private fun onCodeError(response: ResponseString) {
        messageUnreadCountLiveData.value = ApiResponse.error(response.message)
        makeMessagesErrorLiveData.value = "code = ${response.code}"
    }

    private fun onRequestError(throwable: Throwable) {
        messageUnreadCountLiveData.value = ApiResponse.error(throwable)
        if (throwable is HttpException) {
            makeMessagesErrorLiveData.value = "code = ${throwable.code()}"
        }
    }
}
