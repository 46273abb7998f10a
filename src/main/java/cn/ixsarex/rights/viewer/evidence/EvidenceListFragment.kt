/*
 * Shows the user's evidence records in a RecyclerView that supports swipe-to-refresh and endless
 * scrolling. Taps on each row's buttons (share, upload, delete, rename, open, details) are turned
 * into dialogs, popups or EvidenceListViewModel calls. onViewCreated reads the arguments and
 * builds the adapter, then registers the LiveData observers and the refresh and scroll streams.
 * Results come back through the view model's LiveData and are applied to the adapter or shown as
 * popups and toasts. Sharing runs in stages: a share lookup, an optional create step through
 * EvidenceSharePop, then ShowShareGreatPop, whose stop button sends a stop request.
 */
package cn.ixsarex.rights.viewer.evidence

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.ixsarex.bean.CreateCodeBean
import cn.ixsarex.bean.EvidenceCodeBean
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.DeleteEvidenceAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.DeleteEvidenceSureAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.Searcher
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaLogUtil
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyState
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.emptystate.EmptyStateView
import cn.ixsarex.rights.ui.recyclerview.EmptyStateRecyclerView
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.rights.viewer.upload.UploadUtil
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.view.DeteleEvidenceDialog
import cn.ixsarex.view.EvidenceSharePop
import cn.ixsarex.view.ShowShareGreatPop

import com.alibaba.fastjson.JSON

import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.Serializable

/**
 * Implementing Searcher and ScrollableToTop lets a host screen forward search queries and
 * scroll-to-top requests without knowing the list's internals.
 */
class EvidenceListFragment : Fragment(), Searcher, ScrollableToTop {

    /**
     * viewModels is lazy, so the factory reads isSearchMode at first access. That first access
     * happens in setObservers, after onViewCreated has copied the argument, so the factory gets
     * the passed value rather than the default false.
     */
    private val viewModel: EvidenceListViewModel by viewModels {
        EvidenceListFactory(isSearchMode)
    }

    /**
     * Given to the recycler view in onViewCreated and shown through empty_state_view whenever the
     * adapter has nothing to display.
     */
    private val EMPTY_STATE: EmptyState = EmptyStateBuilder()
            .iconResId(R.mipmap.img_nodata)
            .messageId(R.string.temporarily_no_data)
            .build()
    /**
     * Assigned in onViewCreated. The observers, finishRequest and the scroll handler all assume it
     * is already set.
     */
    private lateinit var evidenceListAdapter: EvidenceListAdapter
    /**
     * Holds the refresh and endless-scroll subscriptions. It is cleared in onDestroyView; clear
     * rather than dispose keeps the container usable when the view is created again.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Created in setupRefreshAndEndlessScroll. A pull-to-refresh resets it, and finishRequest
     * marks each page load as done so the next one can fire.
     */
    private lateinit var endlessScrollListener: EndlessScrollListener
    /**
     * Stays false until onViewCreated reads SEARCH_MODE_ARG.
     */
    private var isSearchMode: Boolean = false
    /**
     * Kept so that a successful stop-share response can dismiss the share result popup.
     */
    var showShareGreatPop: ShowShareGreatPop? = null
    /**
     * Kept so that a successful create response can dismiss the create popup before the result
     * popup opens.
     */
    var takePhotoPopWin: EvidenceSharePop? = null
    /**
     * isLocal and isUpload are filled from the item chosen for deletion and passed to
     * DeleteEvidenceAlertDialogFragment to shape its choices.
     */
    var isLocal: Boolean = false
    var isUpload: Boolean = false
    /**
     * Looked up from the activity on the first copy action and reused afterwards.
     */
    internal var mClipboard: ClipboardManager? = null
    /**
     * When true, the list acts as a picker: tapping details hands the item back to the calling
     * activity instead of opening the details screen.
     */
    private var timeStampVerification: Boolean = false
    /**
     * Given to EvidenceListAdapter, so every row button ends up in one of these callbacks.
     */
    val evidenceItemViewListener: EvidenceItemView.EvidenceItemViewListener = object : EvidenceItemView.EvidenceItemViewListener {
        override fun onShareFileClick(evidenceItem: EvidenceItem) {
            showSharePop(evidenceItem)
        }

        // On Wi-Fi the upload starts at once. On any other network a confirmation dialog quotes
        // the file size first. The analytics event is logged on every tap, whether or not an
        // upload starts.
        override fun onUploadClick(evidenceItem: EvidenceItem) {
            if (NetWorkUtil.isWifi(context)) {
                UploadUtil.startUpload(activity, evidenceItem)
            } else {
                var string = "您的证据文件大小为${evidenceItem.fileSize}，当前网络为蜂窝网络，请注意流量消耗。"
                val alertDialogFragment = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs("提示", string, resources.getString(R.string.upload_file), resources.getString(R.string.cancel)))
                alertDialogFragment.setConfirmDialogListener {
                    // Uses the dialog's own activity, looked up when the user confirms.
                    UploadUtil.startUpload(alertDialogFragment.activity, evidenceItem)
                }
                alertDialogFragment.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
            }
            MobclickAgent.onEvent(
                    MyApplication.getContext(),
                    "evidence_upload"
            );
        }

        // Opens a popup centred over refresh_layout. Its callback, onDeleteClickListener, drives
        // the rest of the delete flow.
        override fun onDeleteClick(evidenceItem: EvidenceItem) {
            var deteleEvidenceDialog = DeteleEvidenceDialog(activity, evidenceItem, onDeleteClickListener)
            deteleEvidenceDialog.showAtLocation(
                    this@EvidenceListFragment.requireView().findViewById<View>(R.id.refresh_layout),
                    Gravity.CENTER, 0, 0)
        }

        // The dialog is prefilled with the current name, or an empty string when the name is null.
        // Whatever the user enters goes to updateRenameEvidence.
        override fun onRenameEvidenceClick(evidenceItem: EvidenceItem) {
            val title = getString(R.string.change_name)
            val evidenceFilename = evidenceItem.name
            val alertDialogFragment = UpdateNoteDialogFragment.newInstance(
                    UpdateNoteDialogFragment.makeArgs(title, evidenceFilename ?: ""))

            alertDialogFragment.setDialogListener { newName ->
                viewModel.updateRenameEvidence(evidenceItem, newName)
            }

            alertDialogFragment.show(
                    childFragmentManager,
                    UpdateNoteDialogFragment::class.java.simpleName
            )
        }

        // Only items that have a local evidence file open anything; taps on items without one are
        // ignored.
        override fun onOpenFileClick(evidenceItem: EvidenceItem) {
            val evidenceFile = evidenceItem.evidenceFile
            if (evidenceFile != null) {
                TsaUtils.openEvidenceFile(requireContext(), evidenceFile)
            }
        }

        // In picker mode the item is put in the result intent under KEY_EVIDENCE_ITEM and the
        // activity finishes. The caller reads it back with getEvidenceItem.
        override fun onDetailsClick(evidenceItem: EvidenceItem) {
            if (timeStampVerification) {
                val intent = Intent()
                intent.putExtra(KEY_EVIDENCE_ITEM, evidenceItem as Serializable)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            } else {
                HeadlessFragmentStackActivity.startInstance(requireContext(),
                        EvidenceDetailsFragment::class.java,
                        EvidenceDetailsFragment.makeArgs(evidenceItem))
                TsaLogUtil.addLog("evidence_detail")
            }
        }
    }

    /**
     * Second step of deletion: the item chosen in DeteleEvidenceDialog gets a dialog whose options
     * depend on where the evidence lives.
     */
    val onDeleteClickListener = object : DeteleEvidenceDialog.PopDialogListener {
        override fun OnDeleteClick(data: EvidenceItem) {
            // An item counts as local when it has an evidenceFile, and as uploaded from
            // isUploadOss. Both values are stored on the fragment's fields.
            isLocal = data!!.evidenceFile != null
            isUpload = data.isUploadOss
            val title = resources.getString(R.string.delete_evidence)
            val alertDialogFragment = DeleteEvidenceAlertDialogFragment.newInstance(
                    DeleteEvidenceAlertDialogFragment.makeArgs(title, isLocal, isUpload, resources.getString(R.string.confirm), resources.getString(R.string.cancel)))

            // The dialog returns a type string. "isLocal" means deleting the file on the device;
            // any other value leads to the view model's delete.
            alertDialogFragment.setConfirmDialogListener { type ->
                showDeleteEvidence(type!!, data)
                TsaLogUtil.addLog("evidence_delete_right")
            }
            alertDialogFragment.setCancelDialogListener {
                TsaLogUtil.addLog("evidence_delete_cancel")
            }
            alertDialogFragment.show(
                    childFragmentManager,
                    DeleteEvidenceAlertDialogFragment::class.java.simpleName
            )
            // Logged as soon as the dialog is shown, before the user picks anything.
            TsaLogUtil.addLog("evidence_delete")
        }
    }

    /**
     * Local deletion removes the file plus the two files whose paths add ".pdf" and ".tsa" to it;
     * for example /x/a.mp4 also removes /x/a.mp4.pdf and /x/a.mp4.tsa. The success toast depends
     * only on the main file, but refresh runs either way. Any other type goes to the view model,
     * and the row is dropped when removeEvidenceItemLiveData fires.
     */
    private fun deleteEvidence(type: String, data: EvidenceItem) {
        if (type == "isLocal") {
            val evidenceFile = data.evidenceFile
            if (evidenceFile != null) {
                val deleted = evidenceFile.delete()
                val pdfFile = File(evidenceFile.path + ".pdf")
                val tsaFile = File(evidenceFile.path + ".tsa")
                pdfFile.delete()
                tsaFile.delete()
                if (deleted) {
                    ToastUtil.ShowDialog(resources.getString(R.string.delete_success))
                }
                refresh()
            }
        } else {
            viewModel.deleteEvidence(data)
        }
    }

    /**
     * Stops all three loading indicators: the swipe spinner, the scroll listener's loading flag
     * and the adapter's footer progress bar.
     */
    private fun finishRequest() {
        this@EvidenceListFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        endlessScrollListener.setLoadingFinished()
        evidenceListAdapter.hideProgressBar()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it is removed with the view and registered
     * again when the view is recreated.
     */
    private fun setObservers() {
        viewModel.evidenceItemsLiveData.observe(viewLifecycleOwner, Observer<ApiResponse<List<EvidenceItem>>> {
            // SUCCESS replaces the whole list and APPEND adds a page to the end. LOADING_NEXT_PAGE
            // only shows the footer progress. Any other status just ends loading and leaves the
            // current rows in place.
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    finishRequest()
                    it.data?.toMutableList()?.let { list -> evidenceListAdapter.bind(list) }
                }
                ApiResponse.Status.APPEND -> {
                    finishRequest()
                    it.data?.toMutableList()?.let { list -> evidenceListAdapter.bindNext(list) }
                }
                ApiResponse.Status.LOADING_NEXT_PAGE -> {
                    evidenceListAdapter.showProgressBar()
                }
                else -> {
                    finishRequest()
                }
            }
        })

        // Rows removed on the server side are taken out of the adapter directly, without reloading
        // the list.
        viewModel.removeEvidenceItemLiveData.observe(viewLifecycleOwner, Observer {
            evidenceListAdapter.removeItem(it)
        })
        // Result of the share lookup. In the data pair, first is the item passed on to
        // EvidenceSharePop and second is a JSON string whose "code" field chooses the branch.
        viewModel.shareEvidenceItemLiveData.observe(viewLifecycleOwner, Observer {
            Log.e("证据分享", "code${it.data}")
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    val jsonText = JSON.parseObject(it.data!!.second)
                    var code = jsonText.get("code")
                    // Codes 8003, 8004 or 8005 open the create popup. 8001 shows the server
                    // message, or a fixed network text when it is empty. 8000 opens the result
                    // popup. Any other code shows nothing.
                    if (code == "8003" || code == "8004" || code == "8005") {
                        takePhotoPopWin = EvidenceSharePop(requireContext(),
                                it.data!!.first, onClickListener)
                        takePhotoPopWin
                                ?.showAtLocation(this@EvidenceListFragment.requireView().findViewById<View>(R.id.refresh_layout),
                                        Gravity.CENTER, 0, 0)
                    } else if (code == "8001") {
                        //异常
                        if (!TextUtils.isEmpty(jsonText.getString("message"))) {
                            ToastUtil.ShowDialog(activity, jsonText.get("message").toString())
                        } else {
                            ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                        }
                    } else if (code == "8000") {
                        // The "data" field is turned back into a string and parsed a second time
                        // as an EvidenceCodeBean.
                        val shareCodebean =
                                JSON.parseObject(jsonText.get("data").toString(), EvidenceCodeBean::class.java)
                        showCreatePop(shareCodebean)
                    }
                }
                // Only SUCCESS and ERROR are handled; every other status is ignored.
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                }
            }
        })

        // Result of creating a share. It is parsed like the lookup, but on 8000 the create popup
        // is closed first so only the result popup stays on screen.
        viewModel.shareCreateEvidenceItemLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    val jsonText = JSON.parseObject(it.data?.second)
                    var code = jsonText.get("code")
                    if (code == "8001") {
                        //异常
                        if (!TextUtils.isEmpty(jsonText.getString("message"))) {
                            ToastUtil.ShowDialog(activity, jsonText.get("message").toString())
                        } else {
                            ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                        }
                    } else if (code == "8000") {
                        takePhotoPopWin?.dialogDismiss()
                        val shareCodebean =
                                JSON.parseObject(jsonText.get("data").toString(), EvidenceCodeBean::class.java)
                        showCreatePop(shareCodebean)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                }
            }
        })
        // Result of stopping a share. Here data is the plain JSON string. A missing "code" field
        // throws at the non-null assertion. On 8000 a toast is shown and the result popup is
        // closed; otherwise the server message is shown, or the network text when the message is
        // empty.
        viewModel.shareStopEvidenceItemLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    val jsonText = JSON.parseObject(it.data)
                    val code = jsonText.get("code")!!
                    if (code == "8000") {
                        ToastUtil.ShowDialog(activity, "分享链接已取消")
                        showShareGreatPop?.dialogDismiss()
                    } else if (!TextUtils.isEmpty(jsonText.getString("message"))) {
                        ToastUtil.ShowDialog(activity, jsonText.get("message").toString())
                    } else {
                        ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                    }
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                }
            }
        })
    }

    /**
     * The extra "are you sure" dialog is skipped when the stored flag "DELETEEVIDENCETAN" is true,
     * or for local deletion. So only non-local deletions with the flag unset ask twice.
     */
    internal fun showDeleteEvidence(type: String, data: EvidenceItem) {
        val isPop = SPUtils.get(context, "DELETEEVIDENCETAN", false) as Boolean
        if (isPop || type == "isLocal") {
            deleteEvidence(type, data)
        } else {
            val alertDialogFragment = DeleteEvidenceSureAlertDialogFragment
                    .newInstance(DeleteEvidenceSureAlertDialogFragment
                            .makeArgs(
                                    "提示", resources.getString(R.string.confirm_delete),
                                    resources.getString(R.string.cancel)
                            )
                    )

            alertDialogFragment.setConfirmDialogListener {
                deleteEvidence(type, data)
            }

            alertDialogFragment.show(
                    childFragmentManager,
                    DeleteEvidenceSureAlertDialogFragment::class.java.simpleName
            )
        }
    }

    /**
     * Gets the CreateCodeBean built in EvidenceSharePop and asks the view model to create the
     * share. The answer arrives in shareCreateEvidenceItemLiveData.
     */
    val onClickListener = object : EvidenceSharePop.OnSureClickListener {
        override fun getCreateCode(shareCodebean: CreateCodeBean) {
            viewModel.getEvidenceShareCreate(shareCodebean)
        }
    }

    /**
     * In search mode the swipe gesture is disabled, but the refresh subscription is still added.
     * Each refresh first resets the endless listener so paging starts over.
     */
    private fun setupRefreshAndEndlessScroll() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refreshLayout.isEnabled = !isSearchMode

        compositeDisposable.add(OnRefreshObservable
                .create(this@EvidenceListFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout))
                .subscribe {
                    endlessScrollListener.reset()
                    viewModel.refresh()
                })

        endlessScrollListener = EndlessOnScrollObservable
                .create(this@EvidenceListFragment.requireView().findViewById(R.id.recycler_view))

        compositeDisposable.add(endlessScrollListener.observable
                .subscribe {
                    // Posted to the recycler view so it runs after the current scroll callback.
                    // The adapter's last evidence id is the cursor for the next page.
                    this@EvidenceListFragment.requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view).post {
                        val lastEvidenceId = evidenceListAdapter.getEvidenceId()
                        viewModel.loadNext(lastEvidenceId)
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_evidence_list, container, false)
    }

    /**
     * Ends the refresh and scroll streams tied to the destroyed view; setupRefreshAndEndlessScroll
     * adds new ones on the next onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }

    /**
     * The stored "SERACHBACKLIST" flag triggers one refresh and is then reset to false, so later
     * resumes do not refresh again.
     */
    override fun onResume() {
        super.onResume()
        val isBack = SPUtils.get(context, "SERACHBACKLIST", false) as Boolean
        if (isBack) {
            refresh()
            SPUtils.put(context, "SERACHBACKLIST", false)
        }
    }

    /**
     * The arguments are read before setObservers, which is the first access to viewModel, so the
     * factory gets the real search mode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isSearchMode = arguments?.getBoolean(SEARCH_MODE_ARG) ?: false
        timeStampVerification = arguments?.getBoolean(KEY_TIMESTAMP_VERIFICATION) ?: false
        evidenceListAdapter = EvidenceListAdapter(evidenceItemViewListener, timeStampVerification)

        view.findViewById<EmptyStateRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = evidenceListAdapter
            setEmptyStateView(view.findViewById<EmptyStateView>(R.id.empty_state_view))
            setEmptyState(EMPTY_STATE)
        }

        setObservers()
        setupRefreshAndEndlessScroll()
    }

    /**
     * When the user is not logged in nothing happens and the current list stays as it is.
     */
    fun refresh() {
        if (SharedPrefs.sharedInstance.isLogin) {
            viewModel.refresh()
        }
    }

    internal fun showSharePop(evidenceItem: EvidenceItem) {
        // Web and screen recording evidence is never shared. Other types are shared only when
        // uploadOss is 1, and every other value shows the upload hint.
        if (evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_WEB ||
                evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN) {
            ToastUtil.ShowDialog(activity, resources.getString(R.string.evidence_share_hint_toast))
        } else if (evidenceItem.uploadOss == 1) {
            viewModel.getEvidenceShareSearch(evidenceItem)
        } else {
            ToastUtil.ShowDialog(activity, resources.getString(R.string.evidence_share_hint_toast_one))
        }
    }

    /**
     * Jumps to the first row without animation; it does nothing if no layout manager is set.
     */
    override fun scrollToTop() {
        requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view).layoutManager?.scrollToPosition(0)
    }

    override fun search(query: String) {
        viewModel.search(query)
    }

    /**
     * The filter and sort strings are passed through unchanged; the view model decides how they
     * change the query.
     */
    fun loadEvidenceList(evidenceTypeString: String, timeSortString: String) {
        viewModel.loadEvidenceList(evidenceTypeString, timeSortString)
    }

    /**
     * Each call builds a new result popup and replaces the stored reference, so stop-share
     * dismisses only the most recent one.
     */
    fun showCreatePop(shareCodebean: EvidenceCodeBean?) {
        showShareGreatPop = ShowShareGreatPop(activity, shareCodebean)
        showShareGreatPop?.AuthorityPopShow()
        showShareGreatPop?.setOnClickListener(object : ShowShareGreatPop.OnButtonClickListener {
            override fun onCopy(data: EvidenceCodeBean?) {
                if (mClipboard == null) {
                    mClipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                }
                // Copies only the access code. The toast appears only if the clipboard then
                // reports a primary clip.
                var clip = ClipData.newPlainText("simple text", data?.accessCode);
                mClipboard!!.setPrimaryClip(clip);

                if (mClipboard!!.hasPrimaryClip()) {
                    ToastUtil.ShowDialog("访问码已复制")
                }
            }

            override fun onCopyUrl(shareUrlData: EvidenceCodeBean?) {
                if (mClipboard == null) {
                    mClipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                }
                // Builds the share text from login code, file name, link and access code. Kotlin
                // string concatenation writes a null field as the text "null".
                var shareDate = "【权利卫士】用户" + shareUrlData?.loginCode + "与您分享证据：" + shareUrlData?.fileName + "，访问链接为：" + shareUrlData?.accessUrl + "\n 访问码：" + shareUrlData?.accessCode
                var clip = ClipData.newPlainText("simple text", shareDate);
                mClipboard!!.setPrimaryClip(clip);

                if (mClipboard!!.hasPrimaryClip()) {
                    ToastUtil.ShowDialog("链接已复制")
                }
            }

            // Asks for confirmation before sending the share's bid to getEvidenceShareStop. The
            // answer is handled by the shareStopEvidenceItemLiveData observer.
            override fun onStopShare(stopCode: EvidenceCodeBean?) {
                var title = resources.getString(R.string.hint)
                var alertDialogFragment = TsaAlertDialogFragment.newInstance(
                        TsaAlertDialogFragment.makeArgs(
                                title, "确认停止分享吗？", resources.getString(R.string.confirm),
                                resources.getString(R.string.cancel)
                        )
                )
                alertDialogFragment.setConfirmDialogListener {
                    viewModel.getEvidenceShareStop(stopCode!!.getBid())
                }
                alertDialogFragment?.show(
                        childFragmentManager, TsaAlertDialogFragment::class.java.simpleName
                )
            }
        })
    }

    companion object {

        /**
         * All argument and result keys start with the class's simple name, which keeps them apart
         * from other extras in the same Bundle or Intent.
         */
        private val CLASS_NAME = EvidenceListFragment::class.java.simpleName
        private val SEARCH_MODE_ARG = "$CLASS_NAME.isSearchMode"
        private val KEY_TIMESTAMP_VERIFICATION = "$CLASS_NAME.KEY_TIMESTAMP_VERIFICATION"

        private val KEY_EVIDENCE_ITEM = "$CLASS_NAME.KEY_EVIDENCE_ITEM"

        /**
         * Both flags default to false, which gives the normal browsing list with details opening
         * in their own screen.
         */
        @JvmStatic
        fun makeArgs(isSearchMode: Boolean = false, timeStampVerification: Boolean = false): Bundle =
                Bundle().apply {
                    putBoolean(SEARCH_MODE_ARG, isSearchMode)
                    putBoolean(KEY_TIMESTAMP_VERIFICATION, timeStampVerification)
                }

        @JvmStatic
        fun newInstance(args: Bundle) = EvidenceListFragment().apply {
            arguments = args
        }

        @JvmStatic
        fun getEvidenceItem(data: Intent): EvidenceItem? {
            return data.getSerializableExtra(KEY_EVIDENCE_ITEM) as EvidenceItem?
        }
    }
}
