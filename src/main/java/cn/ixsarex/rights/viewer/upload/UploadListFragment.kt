/*
 * Shows the uploads being tracked and lets the user pause, restart or delete each one. The
 * fragment observes two LiveData streams from UploadListViewModel: a full list that replaces both
 * the adapter contents and the mirror list mlist, and single removals that drop one item from
 * both. Row buttons reach uploadListener, which routes every action into uploadEvidence. That
 * method marks the evidence item, writes it through Jackie and starts UploadFileService with
 * extras naming the action. The adapter must be built in onViewCreated before setupObservers runs,
 * because the observers write into it.
 */
package cn.ixsarex.rights.viewer.upload

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.ixsarex.rights.core.utils.SimpleDataItemAdapter
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.upload.FileUploadState
import cn.ixsarex.rights.sdk.upload.UploadFileService
import cn.ixsarex.rights.sdk.upload.UploadMonitor
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.ui.emptystate.EmptyState
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.emptystate.EmptyStateView
import cn.ixsarex.rights.ui.recyclerview.EmptyStateRecyclerView
import cn.ixsarex.service.NetworkService
import com.ixnoto.sdk.jackie.DataItem
import com.ixnoto.sdk.jackie.Jackie
import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R

class UploadListFragment : Fragment() {

    /**
     * viewModels() scopes this to the fragment, so the view model and its monitor subscription
     * survive view recreation until the fragment itself is destroyed.
     */
    private val viewModel: UploadListViewModel by viewModels()

    /**
     * Assigned in onViewCreated. The observer callbacks use it, so they must not be registered
     * before that assignment.
     */
    private lateinit var uploadListAdapter: SimpleDataItemAdapter<FileUploadState, UploadItemView>

    private val EMPTY_STATE: EmptyState = EmptyStateBuilder()
        .iconResId(R.mipmap.img_nodata)
        .messageId(R.string.no_upload_data)
        .build()

    /**
     * Copy of the last list given to the adapter, kept so onReUploadClick can scan every row's
     * state. Only the two observers and remove change it.
     */
    internal var mlist: ArrayList<FileUploadState> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val titleTextView = requireView().findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = resources.getString(R.string.uploading)
        // Rows are built here, rather than from the class passed to the adapter, so each
        // UploadItemView receives uploadListener.
        uploadListAdapter = object : SimpleDataItemAdapter<FileUploadState, UploadItemView>(requireContext(), UploadItemView::class.java) {
            override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return ViewHolder(UploadItemView(parent.context, uploadListener = uploadListener))
            }
        }

        val recyclerView = requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = uploadListAdapter
        recyclerView.setEmptyStateView(requireView().findViewById<EmptyStateView>(R.id.empty_state_view))
        recyclerView.setEmptyState(EMPTY_STATE)

        val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
        // Leaving by this button stops NetworkService at once, as well as through the stop in
        // onDestroyView.
        backButton.setOnClickListener {
            activity?.onBackPressed()
            val in3 = Intent(MyApplication.getContext(), NetworkService::class.java)
            activity?.stopService(in3)
        }

        setupObservers()
        // Watches the network while the list is open (stopped when the list view is destroyed) and restarts failed uploads.
        activity?.startService(Intent(MyApplication.getContext(), NetworkService::class.java))
    }

    override fun onDestroyView() {
        activity?.stopService(Intent(MyApplication.getContext(), NetworkService::class.java))
        super.onDestroyView()
    }

    private val uploadListener = object : UploadItemView.UploadListener {
        // When more than one upload is listed, every row still UPLOADING is first paused (restart
        // = true). This includes the tapped row if it is uploading. The tapped row is then started
        // again with both flags false. With a single row, the pause pass is skipped.
        override fun onReUploadClick(fileUploadState: FileUploadState?) {
            if (mlist.size > 1) {
                for (fileUpload in mlist) {
                    if (fileUpload.uploadState === FileUploadState.UploadState.UPLOADING) {
                        uploadEvidence(fileUpload, false, true)
                    }
                }
            }
            uploadEvidence(fileUploadState, false, false)
            MobclickAgent.onEvent(MyApplication.getContext(), "evidence_upload_again")
        }

        // Pause path: restart = true, so uploadOss becomes 3 and the service receives
        // KEY_PAUSE_UPLOAD.
        override fun onPauseUploadClick(fileUploadState: FileUploadState?) {
            uploadEvidence(fileUploadState, false, true)
            MobclickAgent.onEvent(MyApplication.getContext(), "evidence_upload_cancel")
        }

        // Nothing changes until the dialog's confirm listener fires. The delete then runs with
        // deleteUpload = true.
        override fun onDeleteUploadClick(fileUploadState: FileUploadState?) {
            val dialogFragment = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs("提示",
                resources.getString(R.string.delete_upload_file),
                resources.getString(R.string.delete_upload_file_break),
                resources.getString(R.string.delete_upload_file_continue))
            )
            dialogFragment.setConfirmDialogListener {
                uploadEvidence(fileUploadState, true, false)
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_upload_cancel")
            }
            // Shown on childFragmentManager so the dialog belongs to this fragment.
            dialogFragment.show(
                childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
        }

    }

    private fun setupObservers() {
        // Each SUCCESS replaces the whole adapter contents and mlist with the delivered list.
        // Other statuses are ignored.
        viewModel.getFileUploadStatesLiveData().observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    Log.e("上传内容", response.data.toString())
                    response.data?.let { uploadListAdapter.bind(it) }
                    mlist.clear()
                    mlist.addAll(response.data!!)
                }
            }
        })

        // Fired when the view model sees an upload finish successfully. The same id is removed
        // from the adapter and from mlist.
        viewModel.getRemoveFileUploadStateLiveData().observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    response.data?.let { uploadListAdapter.remove(it.id) }
                    remove(response.data?.id)
                }
            }
        })
    }

    /**
     * Linear scan comparing each item's getId() with the argument. If several items match, index
     * ends at the last match, and only that entry is removed. For example, ids [a, b, a] with
     * object a gives index 2, and the list becomes [a, b]. A null or unknown id removes nothing.
     */
    fun remove(`object`: Any?) {
        var i = 0
        val l = mlist.size
        var index = -1
        while (i < l) {
            if (mlist[i].getId() == `object`) {
                index = i
            }
            i++
        }
        if (index != -1) {
            mlist.removeAt(index)
        }
    }

    /**
     * The flags choose one action. deleteUpload true means delete: uploadOss 0, cancelUpload true,
     * state COMPLETED, and the item is dropped from the monitor's Jackie list. restart true means
     * pause, with uploadOss 3. Both false means start again, with uploadOss 2. deleteUpload is
     * checked first, so for uploadOss it wins over restart.
     */
    fun uploadEvidence(fileUploadState: FileUploadState?, deleteUpload: Boolean, restart: Boolean) {
        val evidenceItem = fileUploadState?.evidenceItem
        // 删除上传
        if (deleteUpload) {
            // Marked COMPLETED before it is removed from the list stored under the monitor's
            // observer id.
            fileUploadState?.uploadState = FileUploadState.UploadState.COMPLETED
            Jackie.chan().remove(UploadMonitor.UPLOAD_MONITOR_JACKIE_OBSERVER_ID, listOf(fileUploadState))
        }
        if (deleteUpload) {
            evidenceItem?.uploadOss = 0
        } else if (restart) {
            evidenceItem?.uploadOss = 3
        } else {
            evidenceItem?.uploadOss = 2
        }
        evidenceItem?.cancelUpload = deleteUpload
        // Written before the service starts, so the stored item already carries the new uploadOss
        // and cancelUpload values.
        Jackie.chan().update(evidenceItem as DataItem?)
        // Without an evidence file, the item is still updated but no service is started.
        evidenceItem?.evidenceFile?.let {
            val evidenceUri = Uri.fromFile(it)
            if (evidenceUri != null) {
                val intent = Intent(activity, UploadFileService::class.java)
                intent.putExtra(UploadFileService.EXTRA_EVIDENCE_URI, evidenceUri)
                intent.putExtra(UploadFileService.EXTRA_EVIDENCE_ITEM, evidenceItem)
                if (deleteUpload) {
                    Log.e("上传","删除")
                    intent.putExtra(UploadFileService.KEY_DELETE_UPLOAD, deleteUpload)
                }
                if (restart) {
                    Log.e("上传","暂停")
                    intent.putExtra(UploadFileService.KEY_PAUSE_UPLOAD, restart)
                }
                // Only when neither flag is set does the intent carry KEY_HAS_UPLOAD_START, and
                // its value is true (!restart).
                if (!restart && !deleteUpload) {
                    Log.e("上传","重新开始")
                    intent.putExtra(UploadFileService.KEY_HAS_UPLOAD_START, !restart)
                }
                // Nothing is started when the fragment has no activity.
                activity?.startService(intent)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = UploadListFragment()
    }
}
