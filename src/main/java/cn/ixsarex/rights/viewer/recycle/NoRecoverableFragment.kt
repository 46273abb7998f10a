/*
 * Shows a paged list of recycle-bin evidence items that the view model loads and that can be
 * filtered by evidence type and by time range. Each filter change calls viewModel.refresh with the
 * label shown in evidence_text_view plus the stored timeType, startTimes and endTimes, while
 * pull-to-refresh and end-of-list scrolling call refresh() and loadNext(). Results arrive as
 * ApiResponse values on evidenceItemsLiveData: the first page replaces the adapter contents and
 * later pages are appended. onViewCreated must build the adapter before the observers and scroll
 * listeners are attached, because finishRequest uses both lateinit fields.
 */
package cn.ixsarex.rights.viewer.recycle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.ixsarex.fragment.BaseFragment
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyState
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.popupwindow.ListPopupWindow
import cn.ixsarex.rights.ui.recyclerview.EmptyStateRecyclerView
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.rights.viewer.recycle.view.RecoverableNoItemView
import cn.ixsarex.view.SelectTimePopupWindow

import com.taldavo.tsa.R

import io.reactivex.disposables.CompositeDisposable

class NoRecoverableFragment : BaseFragment(), ScrollableToTop {
    /**
     * Icon and message that EmptyStateRecyclerView shows in empty_state_view while the adapter has
     * no items.
     */
    private val EMPTY_STATE: EmptyState = EmptyStateBuilder()
        .iconResId(R.mipmap.img_nodata)
        .messageId(R.string.temporarily_no_data)
        .build()
    private val viewModel: RecoverableNoModel by viewModels()
    private lateinit var endlessScrollListener: EndlessScrollListener
    private val compositeDisposable = CompositeDisposable()
    /**
     * The time filter chosen in SelectTimePopupWindow, kept so the popup reopens with the last
     * choice and so type-filter refreshes can send it along; resetTime sets all three back to
     * their initial values.
     */
    private var timeType: String = ""
    private var startTimes: String = ""
    private var endTimes: String = ""
    private lateinit var recycleBinPagerAdapter: NoRecoverableEvidenceListAdapter
    /**
     * Stops the swipe spinner, reopens the endless-scroll trigger and hides the adapter footer; it
     * needs the view and both lateinit fields to exist.
     */
    private fun finishRequest() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        endlessScrollListener.setLoadingFinished()
        recycleBinPagerAdapter.hideProgressBar()
    }


    /**
     * The all_evidence_layout tag holds the last chosen label and is handed to the popup together
     * with these six localized labels.
     */
    private fun onAllEvidenceClick() {
        val evidenceList = listOf(
            resources.getString(R.string.all_evidence),
            resources.getString(R.string.picture_evidence),
            resources.getString(R.string.record_evidence),
            resources.getString(R.string.picture_recording_evidence),
            resources.getString(R.string.webpage_evidence),
            resources.getString(R.string.screen_recording_evidence),
        )
        ListPopupWindow(requireContext(), null, 0,
            requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).tag as String,
            evidenceList,
            object : ListPopupWindow.ListPopupWindowListener {
                override fun onItemClick(item: String) {
                    // Tag and text are updated together so the next popup and the refresh both see
                    // the same label; the filter is sent as display text, not as an index.
                    requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).tag = item
                    requireView().findViewById<TextView>(R.id.evidence_text_view).text = item
                    viewModel.refresh(requireView().findViewById<TextView>(R.id.evidence_text_view).text.toString(),timeType,startTimes,endTimes)
                }
            }).showAsDropDown(requireView().findViewById<LinearLayout>(R.id.all_evidence_layout),0,0)
    }

    /**
     * A null type, startTime or endTime from the popup throws NullPointerException at the !!
     * before any refresh happens.
     */
    val onSureClickListener = object : SelectTimePopupWindow.OnSureClickListener {
        override fun getSelectTime(type: String?, startTime: String?, endTime: String?) {
            timeType = type!!
            startTimes = startTime!!
            endTimes = endTime!!
            // The popup's own arguments are passed straight to refresh, and the fields above keep
            // copies for later type-filter refreshes.
            viewModel.refresh(requireView().findViewById<TextView>(R.id.evidence_text_view).text.toString(),type,startTime,endTime)
        }

        override fun resetTime() {
            timeType = ""
            endTimes = ""
            startTimes = ""
            viewModel.refresh(requireView().findViewById<TextView>(R.id.evidence_text_view).text.toString(),timeType,startTimes,endTimes)
        }

    }

    private fun onAllEvidenceTimeClick(){
        SelectTimePopupWindow(context,timeType,startTimes,endTimes,onSureClickListener)
            .showAsDropDown(requireView().findViewById<LinearLayout>(R.id.time_sort_layout),0,0)
    }


    /**
     * Observed with viewLifecycleOwner, so updates stop when the view is destroyed; a null data
     * field leaves the adapter unchanged but still ends the loading state.
     */
    private fun setObservers() {
        viewModel.evidenceItemsLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                // Only a next-page load shows the footer progress bar; the first load is shown by
                // the swipe spinner.
                ApiResponse.Status.LOADING_NEXT_PAGE -> recycleBinPagerAdapter.showProgressBar()
                ApiResponse.Status.SUCCESS -> {
                    finishRequest()
                    response.data?.toMutableList()?.let { recycleBinPagerAdapter.bind(it) }
                }
                ApiResponse.Status.APPEND -> {
                    finishRequest()
                    response.data?.toMutableList()?.let { recycleBinPagerAdapter.bindNext(it) }
                }
                else -> finishRequest()
            }
        })
    }

    private fun setupRefreshAndEndlessScroll() {
        // Pull-to-refresh reloads the list from the first page
        OnRefreshObservable.create(requireView().findViewById(R.id.refresh_layout)).subscribe {
            // Resetting first lets the endless listener fire again once the reloaded first page is
            // scrolled to its end.
            endlessScrollListener.reset()
            viewModel.refresh()
        }.apply { compositeDisposable.add(this) }

        // Scrolling to the end loads the next page
        with(EndlessOnScrollObservable.create(
            requireView().findViewById(R.id.recycler_view)
        )) {
            // Kept in a field so finishRequest and the refresh handler can finish or reset this
            // listener.
            endlessScrollListener = this
            observable.subscribe {
                // post defers loadNext until the current scroll callback has finished instead of
                // starting it in the middle of it.
                requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view).post {
                    viewModel.loadNext()
                }
            }.apply { compositeDisposable.add(this) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle_no, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same CompositeDisposable can hold the new
        // subscriptions when the view is created again.
        compositeDisposable.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeds the tags before any click, because onAllEvidenceClick casts this tag to String.
        requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).tag = resources.getString(R.string.all_evidence)
        requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onAllEvidenceClick()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.time_sort_layout).tag = resources.getString(R.string.time_range)
        requireView().findViewById<LinearLayout>(R.id.time_sort_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onAllEvidenceTimeClick()
            }
        })
        // Created before setObservers and setupRefreshAndEndlessScroll, since their callbacks
        // reach this field through finishRequest.
        recycleBinPagerAdapter = NoRecoverableEvidenceListAdapter(evidenceItemViewListener)
        requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = recycleBinPagerAdapter
            setEmptyStateView(requireView().findViewById(R.id.empty_state_view))
            setEmptyState(EMPTY_STATE)
        }
        setObservers()
        setupRefreshAndEndlessScroll()
    }

    override fun scrollToTop() {
        // Jumps to the first item without animation; nothing happens if no layout manager is set.
        requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view).layoutManager?.scrollToPosition(0)
    }


    val evidenceItemViewListener = object : RecoverableNoItemView.RecoverableNoItemListener {
        override fun onItemClick(recycleEvidenceItem: RecycleEvidenceItem) {
            // The context check skips navigation when the fragment is no longer attached.
            context?.let { RecoverableDetailsActivity.startActivity(it,1,recycleEvidenceItem) }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(): NoRecoverableFragment {
            return NoRecoverableFragment()
        }
    }

}
