/*
 * Backs a screen that lists recycle-bin evidence items from the "recycler/search" endpoint page by
 * page with status 0, and lets the user restore an item. A RestBinder is built once at creation,
 * but only when SharedPrefs reports a login. The anonymous RestSubscriber turns each binder event
 * into an ApiResponse on evidenceItemsLiveData. The filtering refresh overload edits the binder's
 * params map in place, so filters stay in effect for later loadNext and refresh calls. Restore
 * requests go through RestManager, report on evidenceRestoreLiveData, and are held in
 * compositeDisposable until onCleared.
 */
package cn.ixsarex.rights.viewer.recycle

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.CachedLiveData
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestBinder
import cn.ixsarex.rights.sdk.rest.RestBinderBuilder
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.rest.RestSubscriber
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.utils.Tools

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RecoverableModel : ViewModel() {
    /**
     * Stays null when the user was not logged in at construction; every binder call below then
     * does nothing, because each goes through ?. .
     */
    private var restBinder: RestBinder<RecycleEvidenceItem>? = null

    val evidenceItemsLiveData = CachedLiveData<RecycleEvidenceItem>("recycler/search")
    /**
     * Pairs the restored item with the server's message so an observer knows which row it applies
     * to; a failure carries a null payload.
     */
    val evidenceRestoreLiveData = TsaLiveData<ApiResponse<Pair<RecycleEvidenceItem, String>>>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Maps binder events to list states: onStart emits loadingNextPage, onUpdate replaces the list
     * with success, onAppend emits only the newly appended page, and onError emits error with a
     * null body and drops the throwable.
     */
    private val restSubscriber =
        object : RestSubscriber<RecycleEvidenceItem>() {
            override fun onAppend(appendedItems: List<RecycleEvidenceItem>) {
                evidenceItemsLiveData.value = ApiResponse.append(appendedItems)
            }

            override fun onError(throwable: Throwable?) {
                evidenceItemsLiveData.value = ApiResponse.error<List<RecycleEvidenceItem>>(null)
            }

            override fun onStart() {
                evidenceItemsLiveData.value = ApiResponse.loadingNextPage<List<RecycleEvidenceItem>>()
            }

            override fun onUpdate(items: List<RecycleEvidenceItem>) {
                evidenceItemsLiveData.value = ApiResponse.success(items)
            }
        }

    init {
        if (SharedPrefs.sharedInstance.isLogin) {
            setupRestBinder(buildQueryMap())
        }
    }

    /**
     * Starting query. "page" is the key the binder advances for indexed pagination. A "status" of
     * 0 separates this list from RecoverableNoModel, which sends 1.
     */
    private fun buildQueryMap(): RestQueryMap {
        return RestQueryMap(
            "page", 10,
            "status", 0
        )
    }

    /**
     * Calls subscribe before load, so the subscriber is attached before the first request is
     * issued.
     */
    private fun setupRestBinder(queryMap: RestQueryMap) {
        restBinder = RestBinderBuilder<RecycleEvidenceItem>()
            .restSubscriber(restSubscriber)
            .endpoint("recycler/search")
            .isIndexedPagination(true)
            .nextPageQueryParamName("page")
            .params(queryMap)
            .build()
        restBinder?.subscribe()
        restBinder?.load()
    }

    override fun onCleared() {
        restBinder?.unsubscribe()
        compositeDisposable.clear()
    }

    /**
     * Checks the login flag on every call as well as the null binder, so paging stops if the user
     * has logged out since creation.
     */
    fun loadNext() {
        if (SharedPrefs.sharedInstance.isLogin)
            restBinder?.loadNext()
    }

    /**
     * Reloads with whatever params the binder holds now, including filters set by the overload
     * below.
     */
    fun refresh() {
        restBinder?.refresh()
    }

    /**
     * Changes the binder's params, then refreshes. The type label selects one businessType code;
     * for example, "录像取证" puts GUARD_RECORD_VIDEO. "全部证据" drops the key, and any unmatched label
     * leaves the previous businessType in place.
     */
    fun refresh(type: String, timeType: String, startTime: String, endTime: String) {
        if (type=="全部证据"){
                val businessType = restBinder?.params?.get("businessType")
                if (!TextUtils.isEmpty(businessType.toString())) {
                    restBinder?.params?.remove("businessType")
                }
        }else if (type=="拍照取证"){
            restBinder?.params?.put("businessType", "GUARD_TAKE_PHOTO")
        }else if (type=="录音取证"){
            restBinder?.params?.put("businessType", "GUARD_RECORD_AUDIO")
        }else if (type=="录像取证"){
            restBinder?.params?.put("businessType", "GUARD_RECORD_VIDEO")
        }else if (type=="网页取证"){
            restBinder?.params?.put("businessType", "GUARD_EVIDENCE_WEBPAGE")
        }else if (type=="录屏取证"){
            restBinder?.params?.put("businessType", "GUARD_RECORD_SCREEN")
        }
        // A non-empty timeType sets timeType plus start and end bounds parsed with the yyyy-MM-dd
        // pattern. The else branch removes timeType, startTsTime and endTsTime together, so the
        // date filter is cleared as a whole.
        if (!TextUtils.isEmpty(timeType)){
            restBinder?.params?.put("timeType", timeType)
            restBinder?.params?.put("startTsTime", Tools.getStringToDate(startTime,"yyyy-MM-dd"))
            restBinder?.params?.put("endTsTime", Tools.getStringEndToDate(endTime,"yyyy-MM-dd"))
        }else{
            val businessType = restBinder?.params?.get("timeType")
            if (!TextUtils.isEmpty(businessType.toString())) {
                restBinder?.params?.remove("timeType")
                restBinder?.params?.remove("startTsTime")
                restBinder?.params?.remove("endTsTime")
            }
        }
        restBinder?.refresh()
    }

    /**
     * Keys the restore by "bid", taken from businessId; the cast means businessId must hold a
     * non-null String. The request runs on Schedulers.io, and results are set on the main thread
     * because LiveData.value must be assigned there.
     */
    fun restoreEvidence(recycleEvidenceItem: RecycleEvidenceItem) {
        val disposable =
            RestManager.sharedInstance()
                .recyclerRestore(RestQueryMap("bid", recycleEvidenceItem.businessId as String))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ restoreMessage: String ->
                    evidenceRestoreLiveData.value =
                        ApiResponse.success(Pair(recycleEvidenceItem, restoreMessage))
                }, { evidenceRestoreLiveData.value = ApiResponse.error<Pair<RecycleEvidenceItem, String>>(null) })

        // Tracked so that onCleared disposes an in-flight restore, and its callbacks no longer
        // write to the LiveData after the model is destroyed.
        compositeDisposable.add(disposable)
    }
}
