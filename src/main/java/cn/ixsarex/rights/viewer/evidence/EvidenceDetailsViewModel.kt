/*
 * Loads the details of one evidence item and keeps screens in step with it through Jackie. The
 * constructor fetches the item and subscribes itemObserver to it. Server results go to
 * Jackie.chan().update rather than straight to live data, and itemObserver turns delivered items
 * into evidenceItemLiveData values. Remark edits are sent to the server and, once accepted,
 * written to the item, pushed through Jackie and posted to evidenceRemarkItemLiveData.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.ToastUtil

import com.ixnoto.sdk.jackie.ItemObserver
import com.ixnoto.sdk.jackie.Jackie

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EvidenceDetailsViewModel(private val evidenceItem: EvidenceItem) : ViewModel() {
    val evidenceItemLiveData: TsaLiveData<ApiResponse<EvidenceItem>> = TsaLiveData()
    /** The remark the server accepted, for the newer details screen. */
    val evidenceRemarkItemLiveData: TsaLiveData<ApiResponse<String>> = TsaLiveData()
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val itemObserver = object : ItemObserver<EvidenceItem>() {
        override fun onNext(item: EvidenceItem) {
            evidenceItemLiveData.value = ApiResponse.success(item)
        }
    }

    init {
        evidenceDetails(evidenceItem.id)
        Jackie.chan().subscribe(itemObserver).to(evidenceItem)
    }

    /**
     * A null id is sent as an empty string. Only a failure writes evidenceItemLiveData here; a
     * success reaches it through Jackie and itemObserver.
     */
    fun evidenceDetails(id: String?) {
        compositeDisposable.add(
            RestManager.sharedInstance().evidenceDetails(RestQueryMap("id", id ?: ""))
                .flatMap { TsaUtils.checkErrors(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        result.data?.let { Jackie.chan().update(it) }
                    },
                    {
                        evidenceItemLiveData.value = ApiResponse.error(null)
                    }
                )
        )
    }

    override fun onCleared() {
        compositeDisposable.clear()
        // Uses the same observer instance and item that init subscribed, so the Jackie
        // subscription is undone as a matching pair.
        Jackie.chan().unsubscribe(itemObserver).from(evidenceItem)
    }

    fun updateEvidenceRemark(remark: String) = updateEvidenceRemark(evidenceItem, remark)

    /**
     * Any item can be passed here, not only the one this view model holds. The item changes only
     * after the server accepts the remark; on failure a dialog is shown and neither the item nor
     * the live data changes.
     */
    fun updateEvidenceRemark(evidenceItem: EvidenceItem, remark: String) {
        val disposable = RestManager.sharedInstance().updateEvidenceRemark(
            RestQueryMap("id", evidenceItem.id, "remark", remark)
        )
            .flatMap { TsaUtils.checkErrors(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    evidenceItem.remark = remark
                    Jackie.chan().update(evidenceItem)
                    evidenceRemarkItemLiveData.value = ApiResponse.success(remark)
                },
                { ToastUtil.ShowDialog("更新备注失败") }
            )
        compositeDisposable.add(disposable)
    }
}
