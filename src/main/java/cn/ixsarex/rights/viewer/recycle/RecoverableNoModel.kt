/*
 * Serves the same paged "recycler/search" list as RecoverableModel, but the query carries status 1
 * and there is no restore action. A RestBinder is created at construction only when SharedPrefs
 * reports a login. Its anonymous RestSubscriber converts load events into ApiResponse values on
 * evidenceItemsLiveData. The filtering refresh overload rewrites the binder's params map in place,
 * so the chosen filters persist across later loadNext and refresh calls.
 */
package cn.ixsarex.rights.viewer.recycle

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.CachedLiveData
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestBinder
import cn.ixsarex.rights.sdk.rest.RestBinderBuilder
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.rest.RestSubscriber
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.utils.Tools

import io.reactivex.disposables.CompositeDisposable

class RecoverableNoModel : ViewModel() {

    /**
     * Null whenever the user was logged out at construction, which makes loadNext and both refresh
     * methods do nothing.
     */
    private var restBinder: RestBinder<RecycleEvidenceItem>? = null
    val evidenceItemsLiveData = CachedLiveData<RecycleEvidenceItem>("recycler/search")
    private val compositeDisposable = CompositeDisposable()
    /**
     * onStart emits loadingNextPage, onUpdate replaces the whole list, onAppend emits only the new
     * page, and onError reports an error with a null body, discarding the throwable.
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
                evidenceItemsLiveData.value =  ApiResponse.success(items)
            }
        }

    init {
        if (SharedPrefs.sharedInstance.isLogin) {
            setupRestBinder(buildQueryMap())
        }
    }

    /**
     * Identical to RecoverableModel's query except for "status" 1; "page" is also the key named
     * for pagination in setupRestBinder.
     */
    private fun buildQueryMap(): RestQueryMap {
        return RestQueryMap(
            "page", 10,
            "status", 1
        )
    }

    /**
     * Attaches the subscriber before calling load, so the first page's events reach
     * evidenceItemsLiveData.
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

    /**
     * Unsubscribes the binder so that its subscriber stops posting to the LiveData once the model
     * is cleared.
     */
    override fun onCleared() {
        restBinder?.unsubscribe()
        compositeDisposable.clear()
    }
    /**
     * Rechecks the login flag on each call, not just at construction.
     */
    fun loadNext() {
        if (SharedPrefs.sharedInstance.isLogin)
            restBinder?.loadNext()
    }
    fun refresh() {
        restBinder?.refresh()
    }

    /**
     * Each recognised type label writes one businessType code into the shared params; "全部证据"
     * removes the key, and an unknown label keeps the earlier value. The final refresh reloads
     * with the updated map.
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
        // A non-empty timeType adds the time filter with both dates parsed as yyyy-MM-dd.
        // Otherwise timeType and both bounds are removed as a set.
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
}
