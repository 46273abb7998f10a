/*
 * Runs two one-second countdowns for a camera evidence screen and reports each tick through live
 * data as ApiResponse values. startCountDown counts down a photo and, when it finishes, hands the
 * image Uri to reinforcePhotoLiveData. cancelCountdown stops that countdown and posts an error
 * there instead. startCheckNetworkCountDown runs a separate, longer countdown, and each start
 * replaces only its own earlier subscription.
 */
package cn.ixsarex.rights.viewer.camera

import android.net.Uri

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class CameraEvidenceViewModel : ViewModel() {
    private var startTimerCompositeDisposable: Disposable? = null
    val countdownLiveData: TsaLiveData<ApiResponse<Long>> = TsaLiveData()
    val reinforcePhotoLiveData: TsaLiveData<ApiResponse<Uri>> = TsaLiveData()
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var checkNetworkCountDownCompositeDisposable: Disposable? = null
    val checkNetworkCountDownLiveData: TsaLiveData<ApiResponse<Long>> = TsaLiveData()

    override fun onCleared() {
        // Every countdown subscription is also held here, so clearing stops any timer still
        // running once the view model goes away.
        compositeDisposable.clear()
    }

    fun cancelCountdown() {
        RestManager.safeDispose(startTimerCompositeDisposable)
        // Cancelling posts an error on the live data that otherwise receives the Uri.
        reinforcePhotoLiveData.value = ApiResponse.error(null)
    }

    fun startCheckNetworkCountDown() {
        RestManager.safeDispose(checkNetworkCountDownCompositeDisposable)
        // interval emits 0, 1, 2 and so on, starting at once; take(20) keeps 0 to 19, so the
        // posted value runs 20 - 0 - 1 = 19 down to 0.
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(CHECK_NETWORK_COUNTDOWN)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { checkNetworkCountDownLiveData.value = ApiResponse.success(CHECK_NETWORK_COUNTDOWN - it - 1) },
                { checkNetworkCountDownLiveData.value = ApiResponse.error(null) }
            )
        compositeDisposable.add(disposable)
        checkNetworkCountDownCompositeDisposable = disposable
    }

    fun startCountDown(imageUri: Uri) {
        RestManager.safeDispose(startTimerCompositeDisposable)
        // With COUNTDOWN at 6 this posts 5 down to 0. Only onComplete after the sixth tick
        // delivers imageUri, and an error goes to reinforcePhotoLiveData, not countdownLiveData.
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(COUNTDOWN)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { countdownLiveData.value = ApiResponse.loadingInitialPage() }
            .subscribe(
                { countdownLiveData.value = ApiResponse.success(COUNTDOWN - it - 1) },
                { reinforcePhotoLiveData.value = ApiResponse.error(null) },
                { reinforcePhotoLiveData.value = ApiResponse.success(imageUri) }
            )
        compositeDisposable.add(disposable)
        // Kept so a later start or cancelCountdown can stop this timer without touching the
        // network countdown.
        startTimerCompositeDisposable = disposable
    }

    companion object {
        const val COUNTDOWN = 6L
        const val CHECK_NETWORK_COUNTDOWN = 20L
    }
}
