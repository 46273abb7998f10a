/*
 * Runs two one-per-second countdowns on RxJava and posts each remaining value, wrapped in
 * ApiResponse, to its own TsaLiveData: a short countdown before shooting and a longer one while
 * the upload network is checked. Each start subscribes a new interval and keeps its Disposable in
 * two places: the shared CompositeDisposable, which is cleared in onCleared, and a field that lets
 * the matching cancel method dispose just that timer. Cancelling posts an error response, the same
 * value a failed timer posts.
 */
package cn.ixsarex.rights.viewer.video

import androidx.lifecycle.ViewModel
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class VideoEvidenceModel : ViewModel() {
    companion object {
        const val COUNTDOWN: Long = 6
        const val CHECK_NETWORK_COUNTDOWN: Long = 60
    }

    /**视频存证界面拍摄倒数*/
    private var startTimerCompositeDisposable: Disposable? = null
    val countdownLiveData = TsaLiveData<ApiResponse<Long>>()

    /**检测上传网络数据网络超时倒计时*/
    private var checkNetworkCountDownCompositeDisposable: Disposable? = null
    val checkNetworkCountDownLiveData = TsaLiveData<ApiResponse<Long>>()

    /**统一管理订阅事务*/
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Clearing disposes any timer still running, so nothing is posted after the ViewModel is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
    }

    /**检测上传网络状态，60秒倒计时*/
    fun startCheckNetworkCountDown(){
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(CHECK_NETWORK_COUNTDOWN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // take(60) lets ticks 0 to 59 through, so the posted values run from 59 down
                    // to 0, and the first arrives at once because the initial delay is 0.
                    checkNetworkCountDownLiveData.value = ApiResponse.success(CHECK_NETWORK_COUNTDOWN.minus(it).minus(1))
                }, Consumer {
                    checkNetworkCountDownLiveData.value = ApiResponse.error(null)
                })
        compositeDisposable.add(disposable)
        // Only the latest subscription is kept here, so cancel disposes that one.
        checkNetworkCountDownCompositeDisposable = disposable
    }

    fun cancelCheckNetworkCountdown() {
        RestManager.safeDispose(checkNetworkCountDownCompositeDisposable)
        checkNetworkCountDownLiveData.value = ApiResponse.error(null)
    }

    /**拍摄倒数*/
    fun startCountDown(){
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(COUNTDOWN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // This runs on the subscribing thread as soon as the chain is subscribed, so
                    // observers see loading before the first count.
                    countdownLiveData.value = ApiResponse.loadingInitialPage()
                }
                .subscribe(Consumer {
                    // With COUNTDOWN 6, ticks 0 to 5 post 5, 4, 3, 2, 1, 0.
                    countdownLiveData.value = ApiResponse.success(COUNTDOWN.minus(it).minus(1))
                }, Consumer {
                    countdownLiveData.value = ApiResponse.error(null)
                })
        compositeDisposable.add(disposable)
        startTimerCompositeDisposable = disposable
    }

    fun cancelCountdown() {
        RestManager.safeDispose(startTimerCompositeDisposable)
        countdownLiveData.value = ApiResponse.error(null)
    }
}
