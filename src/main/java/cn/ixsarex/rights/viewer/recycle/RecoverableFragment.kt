/*
 * Shows the recycle-bin list of evidence items, lets the user filter it by evidence type and time
 * range, open an item's details or restore it. The current filter lives in timeType, startTimes,
 * endTimes and the text of evidence_text_view, and each filter change, confirm or reset, and
 * onResume passes all four to viewModel.refresh. The ViewModel answers through two LiveData
 * streams: evidenceItemsLiveData replaces or appends adapter rows, and evidenceRestoreLiveData
 * removes a restored row and shows a toast. Pull-to-refresh and endless scrolling are Rx
 * subscriptions kept in compositeDisposable and cleared when the view is destroyed.
 */
package cn.ixsarex.rights.viewer.recycle

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.ixsarex.fragment.BaseFragment
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.popupwindow.ListPopupWindow
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.rights.viewer.recycle.view.RecoverableItemView
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.view.SelectTimePopupWindow

import com.alibaba.fastjson.JSON
import com.taldavo.tsa.R

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_recycle_bin.*

/**
 * 可恢复证据列表 Fragment
 */
class RecoverableFragment : BaseFragment(), ScrollableToTop {

    companion object {
        @JvmStatic
        fun newInstance(): RecoverableFragment {
            return RecoverableFragment()
        }
    }

    // Handed to recycler_view.setEmptyState in onViewCreated, together with empty_state_view.
    private val EMPTY_STATE = EmptyStateBuilder().iconResId(R.mipmap.img_nodata)
            .messageId(R.string.temporarily_no_data).build()

    // Assigned in onViewCreated, so finishRequest and the observers may only run after that.
    private lateinit var recycleBinPagerAdapter: RecoverableEvidenceListAdapter
    private val viewModel: RecoverableModel by viewModels()
    // Assigned in setupRefreshAndEndlessScroll; finishRequest calls it, which works because
    // LiveData observers fire only once the view lifecycle is started, after onViewCreated has
    // finished both setup calls.
    private lateinit var endlessScrollListener: EndlessScrollListener
    // clear() rather than dispose() in onDestroyView, so the same container can take new
    // subscriptions when the view is recreated.
    private val compositeDisposable = CompositeDisposable()

    // Item clicks open RecoverableDetailsActivity with 0 as the second argument; recovery only
    // asks the ViewModel, and the outcome comes back through evidenceRestoreLiveData.
    val evidenceItemViewListener: RecoverableItemView.RecoverableItemListener = object : RecoverableItemView.RecoverableItemListener {
        override fun onItemClick(recycleEvidenceItem: RecycleEvidenceItem) {
            context?.let { RecoverableDetailsActivity.startActivity(it, 0, recycleEvidenceItem) }
        }

        override fun onRecoveryClick(recycleEvidenceItem: RecycleEvidenceItem) {
            viewModel.restoreEvidence(recycleEvidenceItem)
        }
    }

    // Empty strings mean no time filter; resetTime writes them back, and all three are handed to
    // SelectTimePopupWindow to preselect the current choice.
    private var timeType = ""
    private var startTimes = ""
    private var endTimes = ""

    val onSureClickListener: SelectTimePopupWindow.OnSureClickListener = object : SelectTimePopupWindow.OnSureClickListener {
        override fun getSelectTime(type: String?, startTime: String?, endTime: String?) {
            // The !! throws if the popup passes a null value.
            timeType = type!!
            startTimes = startTime!!
            endTimes = endTime!!
            // Reads the type filter from evidence_text_view so the type and time filters apply
            // together.
            viewModel.refresh(evidence_text_view.text.toString(), timeType, startTimes, endTimes)
        }

        override fun resetTime() {
            timeType = ""
            endTimes = ""
            startTimes = ""
            viewModel.refresh(evidence_text_view.text.toString(), timeType, startTimes, endTimes)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_recycle_bin, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }

    override fun onResume() {
        super.onResume()
        // Reloads with the current filters each time the fragment resumes, for example when
        // returning from the details screen.
        viewModel.refresh(evidence_text_view.text.toString(), timeType, startTimes, endTimes)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tag holds the currently selected type label; onAllEvidenceClick casts it to String
        // and passes it as selectedStr.
        all_evidence_layout.setTag(resources.getString(R.string.all_evidence))
        all_evidence_layout.setOnClickListener {
            onAllEvidenceClick()
        }

        time_sort_layout.setTag(resources.getString(R.string.time_range))
        time_sort_layout.setOnClickListener {
            onAllEvidenceTimeClick()
        }

        recycleBinPagerAdapter = RecoverableEvidenceListAdapter(evidenceItemViewListener)
        recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)
        recycler_view.adapter = recycleBinPagerAdapter
        recycler_view.setEmptyStateView(empty_state_view)
        recycler_view.setEmptyState(EMPTY_STATE)

        // Observers are registered before the scroll listener is created; see the note on
        // endlessScrollListener.
        setObservers()
        setupRefreshAndEndlessScroll()
    }

    override fun scrollToTop() {
        val layoutManager = recycler_view.layoutManager
        layoutManager?.scrollToPosition(0)
    }

    // Stops the pull-to-refresh spinner, unblocks the endless listener and hides the footer
    // progress row; called for every status except LOADING_NEXT_PAGE.
    private fun finishRequest() {
        refresh_layout.isRefreshing = false
        endlessScrollListener.setLoadingFinished()
        recycleBinPagerAdapter.hideProgressBar()
    }

    private fun onAllEvidenceClick() {
        // The chosen label itself is written to evidence_text_view, so the ViewModel receives this
        // localized string as the type filter.
        val list = listOf(
                resources.getString(R.string.all_evidence),
                resources.getString(R.string.picture_evidence),
                resources.getString(R.string.record_evidence),
                resources.getString(R.string.picture_recording_evidence),
                resources.getString(R.string.webpage_evidence),
                resources.getString(R.string.screen_recording_evidence))

        ListPopupWindow(requireContext(), listPopupWindowListener = object : ListPopupWindow.ListPopupWindowListener {
            override fun onItemClick(item: String) {
                all_evidence_layout.tag = item
                evidence_text_view.text = item
                viewModel.refresh(evidence_text_view.text.toString(), timeType, startTimes, endTimes)
            }
        }, selectedStr = all_evidence_layout.tag as String, listStr = list).showAsDropDown(all_evidence_layout, 0, 0)
    }

    private fun onAllEvidenceTimeClick() {
        SelectTimePopupWindow(context, timeType, startTimes, endTimes, onSureClickListener)
                .showAsDropDown(time_sort_layout, 0, 0)
    }

    private fun setObservers() {
        viewModel.evidenceItemsLiveData.observe(viewLifecycleOwner, Observer {
            // LOADING_NEXT_PAGE only shows the footer spinner; SUCCESS replaces the rows, APPEND
            // adds them after the existing ones, and any other status just ends loading.
            when (it.status) {
                ApiResponse.Status.ERROR -> finishRequest()
                ApiResponse.Status.LOADING_NEXT_PAGE -> {
                    recycleBinPagerAdapter.showProgressBar()
                }
                ApiResponse.Status.SUCCESS -> {
                    finishRequest()
                    it.data?.let { evidenceItems -> recycleBinPagerAdapter.bind(evidenceItems.toMutableList()) }
                }
                ApiResponse.Status.APPEND -> {
                    finishRequest()
                    it.data?.let { evidenceItems -> recycleBinPagerAdapter.bindNext(evidenceItems.toMutableList()) }
                }
                else -> finishRequest()
            }
        })

        viewModel.evidenceRestoreLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    // data is a pair of the restored item and a JSON string; a "code" field equal
                    // to "7000" removes the item, otherwise the server's "message" is shown, or a
                    // generic network error when that is empty.
                    val result = JSON.parseObject(it.data?.second)
                    if (result.get("code") == "7000") {
                        recycleBinPagerAdapter.removeItem(it.data!!.first!!)
                        ToastUtil.ShowDialog(getActivity(), "已恢复至证据列表")
                    } else if (!TextUtils.isEmpty(result.getString("message"))) {
                        ToastUtil.ShowDialog(getActivity(), result.getString("message"))
                    } else {
                        ToastUtil.ShowDialog(getActivity(), "网络异常,请检查网络后再次重试!")
                    }
                }
                ApiResponse.Status.ERROR -> {
                    // A failed restore is only reported through TsaUtils.zhuGeNetworkMethod; the
                    // list is left unchanged.
                    context?.let { context ->
                        TsaUtils.zhuGeNetworkMethod(context, "网络异常,请检查网络后再次重试!")
                    }
                }
            }
        })
    }

    private fun setupRefreshAndEndlessScroll() {
        // A pull resets the endless listener so paging can start again, then calls refresh() with
        // no arguments.
        val disposable = OnRefreshObservable.create(refresh_layout)
                .subscribe({
                    endlessScrollListener.reset()
                    viewModel.refresh()

                })
        compositeDisposable.add(disposable)

        // Created here rather than in a field initializer because it needs recycler_view to exist.
        endlessScrollListener = EndlessOnScrollObservable.create(recycler_view)
        val loadNextDisposable = endlessScrollListener.observable
                .subscribe {
                    // Posting defers loadNext until after the current scroll callback returns.
                    recycler_view.post {
                        viewModel.loadNext()
                    }
                }
        compositeDisposable.add(loadNextDisposable)
    }
}
