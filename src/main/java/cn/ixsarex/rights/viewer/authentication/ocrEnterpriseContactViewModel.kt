package cn.ixsarex.rights.viewer.authentication

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.Tools

import com.alibaba.fastjson.JSON
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.taldavo.tsa.App

/**
 * The contact step of the enterprise form with licence recognition (OcrEnterpriseContactActivity): the SMS code
 * to the contact's phone. codeLiveData carries true once the code is sent; codeMessageLiveData the server's
 * refusal, shown as it is. The screen also observes ocrLiveData and ocrErrorLiveData (an application's result
 * and refusal); it applies itself, so nothing posts to them here.
 */
class ocrEnterpriseContactViewModel : ViewModel() {

    val codeLiveData = TsaLiveData<ApiResponse<Any>>()
    val codeMessageLiveData = TsaLiveData<ApiResponse<String>>()
    val ocrLiveData = TsaLiveData<ApiResponse<Any>>()
    val ocrErrorLiveData = TsaLiveData<ApiResponse<String>>()

    override fun onCleared() {
        OkGo.getInstance().cancelTag(this)
    }

    /** api/identification/sendSms with the slider's token (nvc). */
    fun sendCode(phone: String, nvc: String) {
        OkGo.post<String>(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/sendSms")
            .tag(this)
            .params("phone", Tools.Deletespace(phone.trim()))
            .params("nvc", nvc)
            .headers("Authorization", "bearer " + SPUtils.get(App.context, "access_token", ""))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    if (response.code() == 200) {
                        codeLiveData.value = ApiResponse.success(true)
                    } else {
                        val message = JSON.parseObject(response.body())?.getString("message")
                        codeMessageLiveData.value = ApiResponse.success(if (message.isNullOrEmpty()) "发送验证码失败,请重新发送！" else message)
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    codeLiveData.value = ApiResponse.error(response.exception)
                }
            })
    }
}
