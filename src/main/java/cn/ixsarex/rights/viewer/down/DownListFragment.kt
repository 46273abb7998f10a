/*
 * Shows the download queue in a recycler view and turns row clicks into commands for DownService.
 * DownListViewModel sends the full FileDownState list and each finished item on two live data
 * streams. The fragment binds them to the adapter and mirrors them in mlist, which the retry check
 * reads. Cancel and retry both go through downEvidence, which updates the stored evidence item and
 * the Jackie store before starting the service.
 */
package cn.ixsarex.rights.viewer.down

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.ixsarex.rights.core.utils.SimpleDataItemAdapter
import cn.ixsarex.rights.sdk.down.DownMonitor
import cn.ixsarex.rights.sdk.down.DownService
import cn.ixsarex.rights.sdk.down.FileDownState
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.emptystate.EmptyStateView
import cn.ixsarex.rights.ui.recyclerview.EmptyStateRecyclerView
import cn.ixsarex.utils.ToastUtil
import com.ixnoto.sdk.jackie.Jackie
import com.taldavo.tsa.R

/**
 * Handles showing the list of downloads.
 */
class DownListFragment : Fragment() {

    /**
     * Built once per fragment instance and given to the recycler view, which shows it while the
     * list has no rows.
     */
    private val EMPTY_STATE = EmptyStateBuilder()
        .iconResId(R.mipmap.img_nodata)
        .messageId(R.string.no_down_data)
        .build()

    private val viewModel: DownListViewModel by viewModels()

    private lateinit var downListAdapter: SimpleDataItemAdapter<FileDownState, DownItemView>

    var isDowning=false

    /**
     * Holds the same rows as the adapter: it is replaced on each list update and trimmed by
     * remove.
     */
    internal var mlist= ArrayList<FileDownState>()

    private val downListener = object : DownItemView.DownListener {
        override fun onDeleteUploadClick(fileUploadState: FileDownState?) {
            val fragment =TsaAlertDialogFragment.newInstance(
                TsaAlertDialogFragment.makeArgs(
                    "提示",
                    this@DownListFragment.resources.getString(R.string.delete_down_file),
                    this@DownListFragment.resources.getString(R.string.delete_upload_file_break),
                    this@DownListFragment.resources.getString(R.string.delete_down_file_continue)
                )
            )

            // Cancelling and deleting happen only after the user confirms; dismissing the dialog
            // leaves the download untouched.
            fragment.setConfirmDialogListener {
                // Request to cancel
                downEvidence(fileUploadState, true,false)
                // Remove evidence file
                fileUploadState?.evidenceItem?.evidenceFile?.delete()
            }
            fragment.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
        }

        override fun onReUploadClick(fileUploadState: FileDownState?) {
            isDowning=false
            // The busy check runs only when more than one row is listed, so a single row is
            // retried even while it is downloading. Example: with rows A in DOWNING state and B
            // failed, retrying B shows the toast and returns.
            if(mlist.size>1){
                for(state in mlist){
                    if(state.downState==FileDownState.DownState.DOWNING) {
                        ToastUtil.ShowDialog("当前有正在下载的文件")
                        isDowning=true
                    }
                }
                if(isDowning)
                    return
            }

            // Retry is a cancel followed by a fresh start. The first call marks the item cancelled
            // and drops its state from the store; the second sets downOss to 4 and cancelUpload to
            // false, then starts the service again.
            downEvidence(fileUploadState, true, false)

            downEvidence(fileUploadState, false, true)
        }
    }


    /**
     * Writes the item's new flags to the store before the service starts. deleteUpload selects
     * cancel handling, and restart only controls whether the start flag extra is added.
     */
    fun downEvidence(fileUploadState: FileDownState?, deleteUpload: Boolean, restart: Boolean) {

        val evidenceItem = fileUploadState?.evidenceItem

        if (deleteUpload) {

            // Dropping the state from the monitor's stored list means later reads, such as the
            // duplicate check in DownUtil.startDown, no longer find it.
            fileUploadState?.downState = FileDownState.DownState.COMPLETED
            Jackie.chan().remove(DownMonitor.DOWN_MONITOR_JACKIE_OBSERVER_ID, listOf(fileUploadState))
        }

        // 6 on cancel and 4 otherwise, so after the two retry calls the final value is 4.
        evidenceItem?.downOss = if (deleteUpload) 6 else 4

        evidenceItem?.cancelUpload = deleteUpload
        Jackie.chan().update(evidenceItem)

        val intent = Intent(activity, DownService::class.java)
        intent.putExtra(DownService.EXTRA_EVIDENCE_ITEM, evidenceItem)
        intent.putExtra(DownService.EXTRA_EVIDENCE_BID, evidenceItem?.bid)
        if (deleteUpload) {
            intent.putExtra(DownService.KEY_DELETE_UPLOAD, deleteUpload)
        }
        // Added only when both flags are false, and then always as true. Cancel calls carry
        // KEY_DELETE_UPLOAD instead, and restart calls carry neither extra.
        if (!restart && !deleteUpload) {
            intent.putExtra(DownService.KEY_HAS_UPLOAD_START, !restart)
        }
        // When the fragment is detached and activity is null, no request is sent, but the store
        // updates above have already been applied.
        activity?.startService(intent)
    }



    /**
     * Subscribe to live data from the view model.
     */
    private fun setupObservers() {

        // Both observers are tied to the fragment's view lifecycle, so updates stop once the
        // view is destroyed.
        viewModel.fileDownStatesLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    response.data?.let { downListAdapter.bind(it) }

                    // mlist is cleared and refilled with the same entries the adapter just
                    // received.
                    mlist.clear()
                    mlist.addAll(response.data!!)
                }
                else -> {
                }
            }
        })
        viewModel.removeFileDownStateLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    response.data?.let { downListAdapter.remove(it.id) }
                    remove( response.data?.id)
                }
                else -> {
                }
            }
        })

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_list, container, false)
    }

    /**
     * The adapter must exist before setupObservers runs, because both observers call into it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        downListAdapter = object : SimpleDataItemAdapter<FileDownState, DownItemView>(requireContext(), DownItemView::class.java) { // 这个table里存储的类型
            override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return ViewHolder(DownItemView(parent.context, downListener = downListener))
            }
        }

        view.findViewById<EmptyStateRecyclerView>(R.id.recycler_view).apply {

            layoutManager = LinearLayoutManager(context)
            adapter = downListAdapter
            setEmptyStateView(requireView().findViewById<EmptyStateView>(R.id.empty_state_view))
            setEmptyState(EMPTY_STATE)
        }

        setupObservers()
    }

    /**
     * Scans the whole list and keeps the last index whose id equals the given one, then removes
     * only that entry. An unmatched id leaves the list unchanged. Example: with ids [3, 5, 3], id
     * 3 removes index 2.
     */
    fun remove(id: Any?) {
        var index = -1
        for (i in mlist.indices) {
            if (mlist[i].id == id) {
                index = i
            }
        }
        if (index != -1) {
            mlist.removeAt(index)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): DownListFragment {
            return DownListFragment()
        }
    }
}
