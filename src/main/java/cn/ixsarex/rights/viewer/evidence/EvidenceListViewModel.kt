/*
 * Backs the evidence list screen by loading server-side evidence pages into a cached LiveData and
 * by issuing one-off requests to delete, rename and share an item. Filter and sort choices arrive
 * as localized strings and are mapped to enums, then to a RestQueryMap held by a RestBinder, which
 * reports through restSubscriber. Each one-off request runs on the io scheduler, posts its result
 * on the main thread, and is added to compositeDisposable so that onCleared can dispose it. The
 * RestBinder exists only after the init step or a search, so the list methods do nothing until
 * then.
 */
package cn.ixsarex.rights.viewer.evidence

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import cn.ixsarex.bean.CreateCodeBean
import cn.ixsarex.rights.core.livedata.CachedLiveData
import cn.ixsarex.rights.core.livedata.SingleLiveEvent
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.Event
import cn.ixsarex.rights.sdk.rest.RestBinder
import cn.ixsarex.rights.sdk.rest.RestBinderBuilder
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.rest.RestSubscriber
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.ToastUtil

import com.ixnoto.sdk.jackie.ItemObserver
import com.ixnoto.sdk.jackie.Jackie
import com.taldavo.tsa.App
import com.taldavo.tsa.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class EvidenceListViewModel(isSearchMode: Boolean = false) : ViewModel() {
    /**
     * The string passed in matches the endpoint that setupRestBinder gives the binder.
     */
    val evidenceItemsLiveData = CachedLiveData<EvidenceItem>("evidence/selectEvidence")
    val removeEvidenceItemLiveData = SingleLiveEvent<EvidenceItem>()
    /**
     * Each share and status result pairs its value with the EvidenceItem it was requested for, so
     * an observer knows which row the response belongs to.
     */
    val shareEvidenceItemLiveData = TsaLiveData<ApiResponse<Pair<EvidenceItem, String>>>()//分享查询LiveData
    val shareCreateEvidenceItemLiveData = TsaLiveData<ApiResponse<Pair<EvidenceItem?, String>>>()//分享创建LiveData（证据，返回的JSON）
    val shareStopEvidenceItemLiveData = TsaLiveData<ApiResponse<String>>()//分享停止
    val statusLiveData = TsaLiveData<ApiResponse<Pair<EvidenceItem, UserStatus>>>()//分享前的实名认证状态
    val evidenceReNameItemLiveData = TsaLiveData<ApiResponse<String>>()//重命名后的名字

    private var restBinder: RestBinder<EvidenceItem>? = null
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Turns binder callbacks into ApiResponse states for evidenceItemsLiveData. onError drops the
     * throwable and posts an error with a null payload.
     */
    private val restSubscriber = object : RestSubscriber<EvidenceItem>() {
        override fun onStart() {
            evidenceItemsLiveData.value = ApiResponse.loadingNextPage()
        }

        override fun onAppend(appendedItems: List<EvidenceItem>) {
            evidenceItemsLiveData.value = ApiResponse.append(appendedItems)
        }

        override fun onError(throwable: Throwable?) {
            evidenceItemsLiveData.value = ApiResponse.error(null)
        }

        override fun onUpdate(items: List<EvidenceItem>) {
            evidenceItemsLiveData.value = ApiResponse.success(items)
        }
    }

    //收到证据列表刷新事件时刷新列表
    private val eventObserver = object : ItemObserver<Event>() {
        override fun onNext(event: Event) {
            refresh()
        }
    }

    /**
     * 证据系统第一次先加载所有的证据系统
     */
    init {
        // Search mode, or a user who is not logged in, leaves restBinder null until search()
        // builds one.
        if (!isSearchMode && SharedPrefs.sharedInstance.isLogin) {
            setupRestBinder(buildQueryMap())
        }
        Jackie.chan().subscribe<Event>(eventObserver).to(Event.EVIDENCE_LIST_REFRESH)
    }

    //排序的种类，从新到老，从老到新
    enum class EvidenceSort {
        DESC, ASC
    }

    /**
     * 构建列表查询参数
     */
    private fun buildQueryMap(
        evidenceType: EvidenceType? = null,
        evidenceSort: EvidenceSort = EvidenceSort.DESC,
    ): RestQueryMap {
        val sort = when (evidenceSort) {
            EvidenceSort.ASC -> "asc"
            EvidenceSort.DESC -> "desc"
        }
        // Every query asks for 20 rows. For example, WEB with ASC gives rows=20, sort=asc,
        // businessCode=1 and evidenceType=4. A null type gives only rows=20 and the sort value.
        val restQueryMap = RestQueryMap("rows", 20, "sort", sort)
        //选择区分是哪一种类型的数据库，1，为拍照录音数据库，2，为证据平台系统数据库
        when (evidenceType) {
            EvidenceType.PHOTO, EvidenceType.VIDEO, EvidenceType.RADIO, EvidenceType.WEB, EvidenceType.SCREEN -> restQueryMap.put(
                "businessCode", 1
            )
            EvidenceType.EVIDENCE_PLATFORM_WEB, EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN -> restQueryMap.put(
                "businessCode",
                2
            )
            else -> {}
        }
        //在证据中区分是哪一种种类的数据，1，拍照，2，视频录制，3，录音，4，网页，5，录屏，6，证据平台网页，7，证据平台录屏
        val evidenceTypeCode = when (evidenceType) {
            EvidenceType.PHOTO -> 1
            EvidenceType.VIDEO -> 2
            EvidenceType.RADIO -> 3
            EvidenceType.WEB -> 4
            EvidenceType.SCREEN -> 5
            EvidenceType.EVIDENCE_PLATFORM_WEB -> 6
            EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN -> 7
            EvidenceType.UNKNOWN -> -1
            else -> -1
        }
        // A code of -1 stands for no type filter, so the evidenceType key is left out.
        if (evidenceTypeCode != -1) {
            restQueryMap.put("evidenceType", evidenceTypeCode)
        }
        return restQueryMap
    }

    /**
     * 根据排序文字获取排序方式
     * @param timeSortString
     * 时间排序文字
     */
    private fun getEvidenceSort(timeSortString: String): EvidenceSort {
        // The text is compared against resource strings, so it must come from the same localized
        // resources. Any text that matches neither string falls back to DESC, newest first.
        return when (timeSortString) {
            App.context.resources.getString(R.string.from_far_to_near) -> {
                EvidenceSort.ASC
            }
            App.context.resources.getString(R.string.from_near_to_far) -> {
                EvidenceSort.DESC
            }
            else -> {
                EvidenceSort.DESC
            }
        }
    }

    /**
     * 获取分类
     */
    private fun getEvidenceType(evidenceTypeString: String): EvidenceType? {
        // An unmatched label returns null, which buildQueryMap treats the same as the all-evidence
        // choice.
        return when (evidenceTypeString) {
            App.context.getString(R.string.all_evidence) -> {
                null
            }
            App.context.getString(R.string.picture_evidence) -> {
                EvidenceType.PHOTO
            }
            App.context.resources.getString(R.string.record_evidence) -> {
                EvidenceType.RADIO
            }
            App.context.resources.getString(R.string.picture_recording_evidence) -> {
                EvidenceType.VIDEO
            }
            App.context.resources.getString(R.string.webpage_evidence) -> {
                EvidenceType.WEB
            }
            App.context.resources.getString(R.string.screen_recording_evidence) -> {
                EvidenceType.SCREEN
            }
            App.context.resources.getString(R.string.evidence_platform_webpage) -> {
                EvidenceType.EVIDENCE_PLATFORM_WEB
            }
            App.context.resources.getString(R.string.evidence_platform_record_screen) -> {
                EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN
            }
            else -> {
                null
            }
        }
    }

    /**
     * 根据查询参数配置并加载证据列表
     * @param queryMap
     * 查询参数
     */
    private fun setupRestBinder(queryMap: RestQueryMap) {
        // Each call replaces restBinder without unsubscribing the previous one. search()
        // unsubscribes the old binder itself before calling this.
        restBinder = RestBinderBuilder<EvidenceItem>().listIdentifier(EVIDENCE_LIST_IDENTIFIER)
            .restSubscriber(restSubscriber).endpoint("evidence/selectEvidence")
            .isIndexedPagination(true).nextPageQueryParamName("page")
            .params(queryMap).build()
        // subscribe is called before load.
        restBinder?.subscribe()
        restBinder?.load()
    }

    override fun onCleared() {
        // Disposes the pending one-off requests, then detaches the list binder and the event
        // observer registered in init.
        compositeDisposable.clear()
        restBinder?.unsubscribe()
        Jackie.chan().unsubscribe(eventObserver).from(Event.EVIDENCE_LIST_REFRESH)
    }

    /**
     * 删除某个证据文件，同时删除对应的存储信息
     * @param evidenceItem
     */
    fun deleteEvidence(evidenceItem: EvidenceItem) {
        val disposable: Disposable = RestManager.sharedInstance().deleteEvidence(
            RestQueryMap("id", evidenceItem.id)
        ).flatMap {
            // The response goes through TsaUtils.checkErrors before the success branch runs, and
            // any error lands in the toast branch.
            TsaUtils.checkErrors(it)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result ->
                    Jackie.chan().remove(evidenceItem)
                    removeEvidenceItem(evidenceItem)
                    // Local files are deleted only after the server delete succeeds, and only when
                    // the item has an evidenceFile. The .pdf and .tsa names are built by appending
                    // to the full path, so a file at /a/b.jpg also removes /a/b.jpg.pdf and
                    // /a/b.jpg.tsa.
                    evidenceItem.evidenceFile?.apply {
                        val pdf = File("$path.pdf")
                        val tsa = File("$path.tsa")
                        delete()
                        pdf.delete()
                        tsa.delete()
                    }
                }, { e ->
                    ToastUtil.ShowDialog("删除证据文件失败")
                })
        compositeDisposable.add(disposable)
    }

    /**
     * 获取证据分享创建，分享码
     * item（海报分享页传入）随结果原样放回 shareCreateEvidenceItemLiveData。
     */
    fun getEvidenceShareCreate(
        bean: CreateCodeBean,
        item: EvidenceItem? = null
    ) {
        // A non-null bid selects the poster-share parameter set. Otherwise bean.id is sent as bid
        // with the five fixed fields.
        val disposable: Disposable = RestManager.sharedInstance().getEvidenceShareCreate(
            if (bean.bid != null) posterShareQueryMap(bean) else RestQueryMap(
                "bid",
                bean.id,
                "fileName",
                bean.fileName,
                "totalCount",
                bean.totalCount,
                "codeValidityPeriod",
                bean.codeValidityPeriod,
                "accessCode",
                bean.accessCode
            )
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { s ->
                    shareCreateEvidenceItemLiveData.setValue(ApiResponse.success<Pair<EvidenceItem?, String>>(Pair(item, s)))
                }, { e ->
                    shareCreateEvidenceItemLiveData.setValue(ApiResponse.error(null))
                })
        compositeDisposable.add(disposable)
    }

    /**
     * 海报分享页的创建参数：只带上页面设置过的项。
     */
    private fun posterShareQueryMap(bean: CreateCodeBean): RestQueryMap {
        // A null fileName is sent as an empty string. Each optional field below is added only when
        // it is non-null, so unset settings are omitted from the request.
        val params = RestQueryMap("bid", bean.bid, "fileName", bean.fileName ?: "")
        bean.accessDuration?.let { params.put("accessDuration", it) }
        bean.expiredAt?.let { params.put("expiredAt", it) }
        bean.accessStatus?.let { params.put("accessStatus", it) }
        bean.accessCode?.let { params.put("accessCode", it) }
        bean.previewCountLimit?.let { params.put("previewCountLimit", it) }
        bean.shareType?.let { params.put("shareType", it) }
        bean.downloadCountLimit?.let { params.put("downloadCountLimit", it) }
        return params
    }

    /**
     * 获取证据分享查询
     */
    fun getEvidenceShareSearch(evidenceItem: EvidenceItem) {
        val disposable: Disposable = RestManager.sharedInstance().getEvidenceShareSearch(
            RestQueryMap(
                "bid", evidenceItem.id
            )
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { s ->
                    shareEvidenceItemLiveData.setValue(ApiResponse.success<Pair<EvidenceItem, String>>(Pair(evidenceItem, s)))
                }, { e ->
                    shareEvidenceItemLiveData.setValue(ApiResponse.error(null))
                })
        compositeDisposable.add(disposable)
    }

    /**
     * 分享前查询实名认证状态
     */
    fun getStatus(evidenceItem: EvidenceItem) {
        // Error results carry no payload, so the observer does not learn which item the failed
        // status check was for.
        compositeDisposable.add(RestManager.sharedInstance().getStatus()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { statusLiveData.value = ApiResponse.success(Pair(evidenceItem, it)) },
                { statusLiveData.value = ApiResponse.error(null) }))
    }

    /**
     * 停止证据分享
     */
    fun getEvidenceShareStop(id: String) {
        val disposable: Disposable = RestManager.sharedInstance().getEvidenceShareStop(
            RestQueryMap("bid", id)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { s ->
                    shareStopEvidenceItemLiveData.setValue(ApiResponse.success<String>(s))
                }, { e ->
                    shareStopEvidenceItemLiveData.setValue(ApiResponse.error(null))
                })
        compositeDisposable.add(disposable)
    }

    /**
     * 更新重命名证据
     * @param evidenceItem
     * 证据项目
     * @param searchName
     * 需要重命名的名字
     */
    fun updateRenameEvidence(evidenceItem: EvidenceItem, searchName: String) {
        // Like deleteEvidence, the response passes through TsaUtils.checkErrors first. The local
        // name is changed only on success.
        val disposable: Disposable = RestManager.sharedInstance().updateEvidenceSearchName(
            RestQueryMap("id", evidenceItem.id, "searchName", searchName)
        ).flatMap {
            TsaUtils.checkErrors(it)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { result ->
                evidenceItem.name = searchName
                // The in-memory item is mutated first, so the object passed to
                // Jackie.chan().update already carries the new name.
                Jackie.chan().update(evidenceItem)
                evidenceReNameItemLiveData.value = ApiResponse.success(searchName)
            }, { e ->
                ToastUtil.ShowDialog("更新备注失败")
            })
        compositeDisposable.add(disposable)
    }

    /**
     * 删除证据
     */
    fun removeEvidenceItem(evidenceItem: EvidenceItem) {
        // Posts a single event so the view can drop the row, and also removes the item through
        // Jackie.chan().
        removeEvidenceItemLiveData.value = evidenceItem
        Jackie.chan().remove(evidenceItem)
    }

    /**
     * 刷新证据列表记录
     */
    fun refresh() {
        // Removes the id cursor left by loadNext and any searchName left by search, so the refresh
        // reloads the unfiltered first page with the current type and sort. If the key is absent,
        // get returns null and toString() gives the text "null". That text is not empty, so remove
        // is still called.
        if (!TextUtils.isEmpty(restBinder?.params?.get("id").toString())) {
            restBinder?.params?.remove("id")
        }
        if (!TextUtils.isEmpty(restBinder?.params?.get("searchName").toString())) {
            restBinder?.params?.remove("searchName")
        }
        restBinder?.refresh()
    }

    /**
     * 加载下一页数据
     */
    fun loadNext(id: String) {
        // The id stays in params for later loadNext calls until refresh or loadEvidenceList clears
        // it.
        restBinder?.params?.put("id", id)
        restBinder?.loadNext()
    }

    /**
     * 加载数据
     * @param evidenceTypeString
     * @param timeSortString
     */
    fun loadEvidenceList(
        evidenceTypeString: String, timeSortString: String,
    ) {
        // Replaces params as a whole, which also drops any id cursor or searchName.
        restBinder?.params = buildQueryMap(
            getEvidenceType(evidenceTypeString), getEvidenceSort(timeSortString)
        )
        restBinder?.refresh()
    }

    /**
     * 证据搜索
     * @param query
     * 需要查询的证据
     */
    fun search(query: String) {
        restBinder?.unsubscribe()
        // The search query uses the default DESC sort with no type, so any type filter or
        // ascending sort chosen through loadEvidenceList is not carried into the search.
        val evidenceItemrestQueryMap = buildQueryMap()
        evidenceItemrestQueryMap.put("searchName", query)
        setupRestBinder(evidenceItemrestQueryMap)
    }

    companion object {
        /**
         * Passed to listIdentifier when each binder is built.
         */
        const val EVIDENCE_LIST_IDENTIFIER = "evidence_items_identifier"
    }
}
