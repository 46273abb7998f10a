package cn.ixsarex.rights.viewer.home

import android.content.Context
import androidx.lifecycle.ViewModel

import cn.ixsarex.http.UrlConfig

import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.models.BannerImage
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.Tools

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Before a capture starts: real-name status (api/identification/info), then the account balance
 * (order/account). SUCCESS carries Pair(type, account) when the balance allows the capture as is;
 * ERROR carries Pair(type, userStatus) for an unverified user, Pair(type, account) for a balance
 * the screen has to check, or no pair for a failed request. "freeze001" and "401" go to their own
 * one-shot events instead.
 */
class HomeViewModel : ViewModel() {

    // 取证类型
    enum class ObtainEvidenceType {
        PHOTO, RADIO, VIDEO, WEBPAGE, SCREENRECORD
    }

    // 取证用户类型
    enum class ObtainUserType {
        AUSER, BUSER, CUSER
    }

    private val compositeDisposable = CompositeDisposable()

    val statusLiveData = TsaLiveData<ApiResponse<Pair<ObtainEvidenceType, *>>>()//认证状态
    val accountLiveData = TsaLiveData<ApiResponse<Pair<ObtainEvidenceType, *>>>()//账户信息
    val bannerUrlLiveData = TsaLiveData<ApiResponse<List<BannerImage>>>()//轮播图
    val bannerIntervalLiveData = TsaLiveData<Long>()//轮播图翻页
    val loginFreeznLiveData = SingleLiveEvent<Boolean>()
    val tokenOvertimeLiveData = SingleLiveEvent<Boolean>()
    val versionUpdateLiveData = TsaLiveData<ApiResponse<Pair<ObtainEvidenceType, String>>>()//版本检查

    init {
        compositeDisposable.add(Observable.interval(BANNER_INTERVAL, BANNER_INTERVAL, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bannerIntervalLiveData.value = it })
    }

    override fun onCleared() {
        compositeDisposable.clear()
        OkGo.getInstance().cancelTag(this)
    }

    fun getBannerUrl() {
        compositeDisposable.add(RestManager.sharedInstance().getBannerUrl()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                bannerUrlLiveData.value = ApiResponse.success(it)
            }, {
                bannerUrlLiveData.value = ApiResponse.error(it)
            }))
    }

    /**
     * 认证通过后继续查询账户
     */
    fun getStatus(type: ObtainEvidenceType) {
        compositeDisposable.add(RestManager.sharedInstance().getStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when {
                    it.code == TsaUtils.CODE_FREEZE -> loginFreeznLiveData.value = true
                    it.code == TsaUtils.CODE_TOKENOVERTIME -> tokenOvertimeLiveData.value = true
                    it.userStatus == UserStatus.Status.AUTHORIZED -> loadAccount(type, statusLiveData)
                    else -> statusLiveData.value = ApiResponse.error(Pair(type, it))
                }
            }, {
                onRequestError(it, statusLiveData)
            }))
    }

    /**
     * 版本检查 (/forceUpdate, as HomeFragment.checkVersion sends it) before a capture: loading, then
     * SUCCESS with Pair(type, the answer's JSON) or ERROR.
     */
    fun getVersion(context: Context, type: ObtainEvidenceType) {
        versionUpdateLiveData.value = ApiResponse.loadingInitialPage()
        OkGo.get<String>(UrlConfig.baseROOT + "/forceUpdate")
            .tag(this)
            .params("versionCode", Tools.getVersionCode(context))
            .params("lat", SPUtils.get(context, "lat", "0.0") as String)
            .params("lng", SPUtils.get(context, "lng", "0.0") as String)
            .params("timestamp", FileUtils.getTime())
            .params("systemType", Tools.systemType)
            .params("deviceModel", Tools.phoneModel())
            .params("deviceId", Tools.getIMEI(context))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    versionUpdateLiveData.value = ApiResponse.success(Pair(type, response.body()))
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    versionUpdateLiveData.value = ApiResponse.error(response.exception)
                }
            })
    }

    fun getAccount(type: ObtainEvidenceType) {
        loadAccount(type, accountLiveData)
    }

    private fun loadAccount(type: ObtainEvidenceType, liveData: TsaLiveData<ApiResponse<Pair<ObtainEvidenceType, *>>>) {
        compositeDisposable.add(RestManager.sharedInstance().getAccountNum(
            RestQueryMap("uuid", SharedPrefs.sharedInstance.userId)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when {
                    it.code == TsaUtils.CODE_FREEZE -> loginFreeznLiveData.value = true
                    it.code == TsaUtils.CODE_TOKENOVERTIME -> tokenOvertimeLiveData.value = true
                    it.code != TsaUtils.CODE_SUCCESS -> liveData.value = ApiResponse.error(it.message)
                    it.getAccountState(type) == Account.AccountState.FORENSIC -> liveData.value = ApiResponse.success(Pair(type, it))
                    else -> liveData.value = ApiResponse.error(Pair(type, it))
                }
            }, {
                onRequestError(it, liveData)
            }))
    }

    /**
     * "401" in the message (e.g. "HTTP 401 Unauthorized") means the token expired.
     */
    private fun onRequestError(throwable: Throwable, liveData: TsaLiveData<ApiResponse<Pair<ObtainEvidenceType, *>>>) {
        if (throwable.message?.contains(TsaUtils.CODE_TOKENOVERTIME) == true) {
            tokenOvertimeLiveData.value = true
        } else {
            liveData.value = ApiResponse.error(throwable)
        }
    }

    companion object {
        private const val BANNER_INTERVAL = 3L
    }
}
