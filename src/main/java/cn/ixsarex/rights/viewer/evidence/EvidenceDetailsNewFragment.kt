/*
 * Shows the details of one evidence item and drives the actions on it: upload, PDF and timestamp
 * download, rename, remark, share, delete and opening the file. The fragment gets only an item id
 * through makeArgs and newInstance. onViewCreated registers with EventBus, asks viewModel for the
 * details, attaches the LiveData observers and wires the click listeners. A successful load goes
 * to setData, which stores evidenceItem, fills the views, works out the isUpload and isDownload
 * flags from the monitor lists, and then runs the per-type permission prompt. Clicks reach
 * onMultiClick through one NoDoubleClickListener. EventBus messages from other screens update the
 * flags and labels, and a poster request that arrives while the fragment is in the background is
 * held in isShowDialog and shown in onResume.
 */
package cn.ixsarex.rights.viewer.evidence

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import cn.ixsarex.bean.EvidenceCodeBean
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.fragment.BaseFragment
import cn.ixsarex.http.GetFileTsaUtils
import cn.ixsarex.rights.sdk.down.DownMonitor
import cn.ixsarex.rights.sdk.down.FileDownState
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.upload.FileUploadState
import cn.ixsarex.rights.sdk.upload.UploadMonitor
import cn.ixsarex.rights.sdk.utils.MoreContentAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.ReopenAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.viewer.down.DownUtil
import cn.ixsarex.rights.viewer.recycle.RecoverPictureActivity
import cn.ixsarex.rights.viewer.recycle.RecycleBinMainActivity
import cn.ixsarex.rights.viewer.upload.UploadUtil
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SHA1Util
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.utils.TsaMaiManagerUtil
import cn.ixsarex.view.ShowLoginStoragePop
import cn.ixsarex.view.ShowShareGreatPosterPop

import com.alibaba.fastjson.JSON
import com.ixnoto.sdk.jackie.Jackie
import com.tencent.bugly.crashreport.CrashReport
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

import de.greenrobot.event.EventBus

import java.util.ArrayList
import java.util.HashMap

/**
 * Implements NoDoubleClick so that NoDoubleClickListener can hand filtered clicks to onMultiClick.
 * Most members read the lateinit evidenceItem, so they assume setData has already run once.
 */
class EvidenceDetailsNewFragment : BaseFragment(), NoDoubleClick {

    companion object {

        /**
         * The class simple name prefixes the argument key, so the key stays distinct from keys of
         * other fragments that share a Bundle.
         */
        private val CLASS_NAME = EvidenceDetailsNewFragment::class.java.simpleName
        private val KEY_EVIDENCE_ITEM = "$CLASS_NAME.KEY_EVIDENCE_ITEM"

        /**
         * Only the item id goes into the arguments. The full EvidenceItem is loaded later by
         * viewModel.evidenceDetails in onViewCreated.
         */
        @JvmStatic
        fun makeArgs(evidenceItemId: String): Bundle {

            val args = Bundle()
            args.putString(KEY_EVIDENCE_ITEM, evidenceItemId)
            return args
        }

        /**
         * The Bundle should come from makeArgs. onViewCreated throws a NullPointerException when
         * KEY_EVIDENCE_ITEM is absent.
         */
        @JvmStatic
        fun newInstance(args: Bundle): EvidenceDetailsNewFragment {

            val fragment = EvidenceDetailsNewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created lazily on first access, which happens in onViewCreated. requireArguments throws if
     * no Bundle was set, and a Bundle without the id gives the factory an EvidenceItem built from
     * an empty string.
     */
    internal val viewModel: EvidenceDetailsViewModel by viewModels { EvidenceDetailsFactory(EvidenceItem(requireArguments().getString(KEY_EVIDENCE_ITEM) ?: "")) }

    /**
     * When true, fileShareMethod clears it and skips the share analytics event for that one call.
     */
    var isShareType = false

    /**
     * True while a download of this item is known to be queued or running. cancelType reads it to
     * show the queue dialog instead of starting a second download. setData, cancelType and the
     * EventBus messages set or clear it.
     */
    var isDownload = false

    /**
     * True while this item is uploading. The rl_upload branch starts the hash check only while it
     * is false. setData and checkHash set it, and the upload EventBus messages clear it.
     */
    var isUpload = false

    /**
     * Set by the showGreatPopDetailsView message, so that onResume opens the share poster.
     * onResume clears it once it has been handled, and so does onDestroy.
     */
    var isShowDialog = false
    /**
     * Assigned only in setData. Click handlers that run before the first successful load would
     * throw, which is why onEvent checks isInitialized first.
     */
    internal lateinit var evidenceItem: EvidenceItem
    internal var mClipboard: ClipboardManager? = null
    /**
     * Holds the latest rename or remark dialog so the rename and remark observers can dismiss it
     * on success. It is reassigned each time one of these dialogs opens.
     */
    lateinit var noteDialogFragment: UpdateNoteDialogFragment
    internal var doubleClickListener: NoDoubleClickListener? = null
    /**
     * The Message.what value that the hashing thread sends to mHandler. It is the only value that
     * handleMessage acts on.
     */
    private val EVIDENCE_MESSAGE_NEXT = 300
    /**
     * A snapshot of the upload monitor list taken in setData. An entry counts as this item when
     * its evidenceItem name matches evidenceItem.name.
     */
    var mlist: List<FileUploadState> = ArrayList()//上传列表
    /**
     * A snapshot of the download monitor list taken in setData, matched by item name in the same
     * way.
     */
    var mDownlist: List<FileDownState> = ArrayList()//下载列表
    /**
     * Either "SHA256" or "SHA1", chosen in the rl_upload branch from the length of the stored
     * hash.
     */
    var mHashType = ""
    /**
     * Written by the hashing thread and read by checkHash on the handler's thread. The message is
     * sent only after this field is written.
     */
    var mHash = ""
    /**
     * Parsed from the JSON that the showGreatPopDetailsView event carries, and kept until onResume
     * passes it to showGreatPop.
     */
    var shareCodeBean: EvidenceCodeBean? = null//分享传递数据
    var evidenceItemEvent: EvidenceItem? = null//分享传递数据
    /**
     * Kept so that the share-stop observer can dismiss the poster that is open. showGreatPop
     * replaces it on every call.
     */
    var showShareGreatPop: ShowShareGreatPosterPop? = null
    /**
     * Created on first use. Later calls dismiss and reshow the same popup instead of creating a
     * new one.
     */
    var storagePop: ShowLoginStoragePop? = null
    /**
     * Passed to requestPermissions. onRequestPermissionsResult does not check it.
     */
    private val mRequestCode = 100 //权限请求码
    /**
     * A second view model, used here for share status, share search, share creation, share stop
     * and rename results.
     */
    internal val viewListModel: EvidenceListViewModel by viewModels()
    /**
     * Tapping the link in the help text clicks rl_upload, so it takes the same onMultiClick path,
     * with its permission and hash checks, as the upload button.
     */
    private val uploadClickListener = View.OnClickListener {
        val vipView = requireView().findViewById<RelativeLayout>(R.id.rl_upload)
        vipView.performClick()
    }
    /**
     * Opens the guidance page for key "8" and records an analytics event.
     */
    private val operationClickListener = View.OnClickListener {

        activity?.let { TsaUtils.downloadGuidance(it, "8") }
        ZhugeSDK.getInstance().track(activity, resources.getString(R.string.instructions_for_use_one))
    }
    /**
     * Forwards to rl_share, so the span runs fileShareMethod through the double-click filter.
     */
    private val shareClickListener = View.OnClickListener {
        val markActivationView = requireView().findViewById<RelativeLayout>(R.id.rl_share)
        markActivationView.performClick()
    }
    /**
     * Opens the rename dialog directly, without going through the double-click filter.
     */
    private val customClickListener = View.OnClickListener {
        changeNoteDialog()
    }
    private val recycleClickListener = View.OnClickListener {
        activity?.let { RecycleBinMainActivity.startActivity(it) }
    }

    /**
     * Only inflates the layout. All wiring waits for onViewCreated, because it needs requireView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_evidence_new_details, container, false)
    }

    /**
     * Unregistering here pairs with the register guarded by isRegistered in onViewCreated. The
     * registration therefore lasts through view recreation, while the LiveData observers stop with
     * the view lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        isShowDialog = false
        EventBus.getDefault().unregister(this)
    }

    /**
     * 处理详情界面的刷新事件
     */
    fun onEvent(event: LoginSuccessdEvent) {
        // EventBus calls this through the onEvent name and the parameter type. An empty message is
        // ignored. Each branch matches the message by suffix with endsWith, so senders may add a
        // prefix, and none of the tested suffixes is the tail of another, so at most one branch
        // runs.
        val mMessage = event.msg
        if (!TextUtils.isEmpty(mMessage)) {
            if (mMessage.endsWith("detailsRefresh")) {
                // Sets tv_my to the same hint_three text that setData shows when the PDF file
                // exists, then opens a dialog whose confirm goes to ShowShareAction and whose link
                // goes to DownloadGuidanceAction.
                val mVipView: TextView? = view?.findViewById(R.id.tv_my)
                mVipView?.text = resources.getString(R.string.hint_three)
                val title = resources.getString(R.string.down_success)
                val note = resources.getString(R.string.evidence_details_9)
                val ok = resources.getString(R.string.share_ing)
                val cancel = resources.getString(R.string.close)
                ReopenAlertDialogFragment.newInstance(ReopenAlertDialogFragment.makeArgs(title, note, ok)).apply {
                    setConfirmDialogListener(ShowShareAction(this, this@EvidenceDetailsNewFragment))
                    setJumpWebDialogListener(DownloadGuidanceAction(this))
                }.show(childFragmentManager, ReopenAlertDialogFragment::class.java.simpleName)

            } else if (mMessage.endsWith("detailsEvidenceRefresh")) {
                // A completed download clears the flag, so the next download request starts a new
                // download instead of showing the queue dialog.
                isDownload = false

            } else if (mMessage.endsWith("detailsEvidenceRefreshError")) {
                // After a failed download, the flag follows whether the local evidence file
                // exists. Before the first load it becomes false.
                val evidenceFile = if (this::evidenceItem.isInitialized) evidenceItem.evidenceFile else null
                isDownload = evidenceFile != null && evidenceFile.exists()

            } else if (mMessage.endsWith("detailsUploadEvidenceRefresh")) {
                if (!TextUtils.isEmpty(event.hash)) {
                    // In upload messages the event's hash field is compared with
                    // evidenceItem.name. Events for other items, or events that arrive before the
                    // first load, are ignored.
                    if (this::evidenceItem.isInitialized && event.hash == evidenceItem.name) {
                        val uploadView: TextView? = view?.findViewById(R.id.tv_upload)
                        uploadView?.text = resources.getString(R.string.uploaded)

                        val here_uploadView: ImageView? = view?.findViewById(R.id.image_details_upload)
                        here_uploadView?.setImageResource(R.mipmap.icon_evdence_upload)
                        isUpload = false
                        // The delete button appears once the upload completes, matching setData,
                        // which shows it for uploaded items.
                        val delete_button: Button? = view?.findViewById(R.id.delete_button)
                        delete_button?.visibility = View.VISIBLE
                        // view?.let guards changeAlpha, which uses requireView and would throw if
                        // the view is already gone.
                        view?.let { changeAlpha(false) }
                    }
                }
            } else if (mMessage.endsWith("detailsUploadDeleteEvidenceRefresh")) {
                if (!TextUtils.isEmpty(event.hash)) {
                    // Same item match as the upload branch. After a deleted upload the label goes
                    // back to upload_evidence and the controls to full opacity.
                    if (this::evidenceItem.isInitialized && event.hash == evidenceItem.name) {
                        val uploadView: TextView? = view?.findViewById(R.id.tv_upload)
                        uploadView?.text = resources.getString(R.string.upload_evidence)
                        view?.let { changeAlpha(false) }
                        isUpload = false
                    }
                }
            } else if (mMessage.endsWith("showGreatPopDetailsView")) {
                // The hash field carries the share-code JSON here. The poster is not shown now;
                // onResume shows it when isShowDialog is set.
                shareCodeBean = JSON.parseObject(event.hash, EvidenceCodeBean::class.java)
                evidenceItemEvent = event.evidenceItem
                isShowDialog = true
            }

        }
    }

    /**
     * An applyStatus of "5" blocks sharing with the overdraft dialog. Otherwise the status request
     * goes out, and its result arrives in the statusLiveData observer in setupObserver.
     */
    private fun fileShareMethod() {
        if (evidenceItem.applyStatus == "5") {
            activity?.let { TsaUtils.overdraftDialog(it, resources.getString(R.string.share)) }
        } else {
            if (isShareType) {
                isShareType = false
            } else {
                ZhugeSDK.getInstance().track(activity, resources.getString(R.string.zhu_ge_evidence_details_share))
            }
            viewListModel.getStatus(evidenceItem)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The guard avoids registering twice when the view is recreated while the fragment lives
        // on. EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Clears the stored "APPLYEVIDENCEID" value every time the details view is created.
        SPUtils.put(context, "APPLYEVIDENCEID", "")
        arguments?.getString(KEY_EVIDENCE_ITEM)?.let {
            ZhugeSDK.getInstance().track(context, resources.getString(R.string.zhu_ge_evidence_details))
            setTitlename(resources.getString(R.string.evidence_details))
            setTitleLeftimg(R.mipmap.back)
            // The wait dialog stays open until setData finishes or the error observer closes it.
            showWaitDialog(context, resources.getString(R.string.network_request))
            // The request is sent before the observers are attached. LiveData hands its latest
            // value to a newly active observer, so a result posted in between is still delivered.
            viewModel.evidenceDetails(it)
            setupObserver()
            // Needs the inflated view, because every listener is found through requireView.
            initListener()
        } ?: throw NullPointerException("EvidenceFileItem data is empty")
    }

    private fun setupObserver() {
        // The view lifecycle owner is the lifecycle owner for all observers. They are registered
        // once per onViewCreated and look views up through requireView.
        viewModel.evidenceItemLiveData.observe(viewLifecycleOwner, Observer { apiResponse ->

            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {
                    // setData fills the views and closes the wait dialog.
                    apiResponse.data?.let { setData(it) }
                }
                ApiResponse.Status.ERROR -> {
                    dismissWaitDialog()
                    // A failed load closes the wait dialog and shows the fixed network-error text.
                    // The loading state changes nothing.
                    ToastUtil.ShowDialog("网络异常,请检查网络后再次重试!")
                }
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                }
            }
        })

        viewModel.evidenceRemarkItemLiveData.observe(viewLifecycleOwner, Observer { apiResponse ->

            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {
                    // Shows the saved remark returned by the update and closes the dialog. This
                    // relies on noteDialogFragment having been assigned, since a lateinit property
                    // throws before it is.
                    val evidenceNoteView = requireView().findViewById<TextView>(R.id.note_text_view)
                    evidenceNoteView.text = apiResponse.data
                    noteDialogFragment.dismiss()
                }
            }
        })
        viewListModel.evidenceReNameItemLiveData.observe(viewLifecycleOwner, Observer { apiResponse ->

            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {

                    // A successful rename shows the returned name in tv_custom_name and closes the
                    // same dialog field.
                    val evidenceNoteView = requireView().findViewById<TextView>(R.id.tv_custom_name)
                    evidenceNoteView.text = apiResponse.data
                    noteDialogFragment.dismiss()
                }
            }
        })
        viewListModel.shareEvidenceItemLiveData.observe(viewLifecycleOwner, Observer { apiResponse ->

            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {
                    // data is a pair of the item and the raw JSON response text. The code field
                    // picks the outcome, and the nested data object is parsed up front for the
                    // limit branch.
                    val data = apiResponse.data
                    val dataObject = JSON.parseObject(data?.second)
                    val shareObject = JSON.parseObject(dataObject.getString("data"))
                    when (dataObject.getString("code")) {
                        "8000" -> {
                            val shareCodeBean = JSON.parseObject(dataObject.getString("data"), EvidenceCodeBean::class.java)
                            data?.first?.let { showGreatPop(shareCodeBean, it) }
                        }
                        "8003", "8004", "8005" -> {
                            // Codes "8003", "8004" and "8005" open the poster share screen with
                            // the item and the limitCount and currentCount strings from the nested
                            // data.
                            val intent = Intent(activity, EvidencePosterShareActivity::class.java)
                            intent.putExtra("evidence", data?.first)
                            intent.putExtra("limitCount", shareObject.getString("limitCount"))//总共
                            intent.putExtra("currentCount", shareObject.getString("currentCount"))//当前
                            intent.putExtra("type", "evidenceDetails")
                            startActivity(intent)
                        }
                        "8001" -> {
                            // Code "8001" and every other code show the server message, or the
                            // fixed network-error text when the message is empty.
                            if (!TextUtils.isEmpty(dataObject.getString("message"))) {
                                ToastUtil.ShowDialog(activity, dataObject.getString("message"))
                            } else {
                                ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                            }
                        }
                        else ->
                            if (!TextUtils.isEmpty(dataObject.getString("message"))) {
                                ToastUtil.ShowDialog(activity, dataObject.getString("message"))
                            } else {
                                ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                            }
                    }


                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                }
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                }
            }
        })
        viewListModel.shareCreateEvidenceItemLiveData.observe(viewLifecycleOwner, Observer { apiResponse ->

            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {
                    val data = apiResponse.data
                    // Same reply shape as the share search. Only code "8000" opens the poster; any
                    // other code shows the message. The !! throws if the reply has no code.
                    val shareObject = JSON.parseObject(data?.second)
                    if (shareObject.getString("code")!! == "8000") {
                        val shareCodeBean = JSON.parseObject(shareObject.getString("data"), EvidenceCodeBean::class.java)
                        data?.first?.let { showGreatPop(shareCodeBean, it) }
                    } else {
                        if (!TextUtils.isEmpty(shareObject.getString("message"))) {
                            ToastUtil.ShowDialog(activity, shareObject.getString("message"))
                        } else {
                            ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                        }
                    }

                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                }
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                }
            }
        })
        viewListModel.shareStopEvidenceItemLiveData.observe(viewLifecycleOwner, Observer { apiResponse ->

            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {
                    val shareObject = JSON.parseObject(apiResponse.data)
                    // On code "8000", a successful stop resets tv_home to the share label and
                    // closes the poster popup if one is open.
                    if (shareObject.getString("code")!! == "8000") {
                        ToastUtil.ShowDialog(activity, resources.getString(R.string.share_cancel))
                        requireView().findViewById<TextView>(R.id.tv_home).text = resources.getString(R.string.share_evidence)
                        val showShareGreatPop = this@EvidenceDetailsNewFragment.showShareGreatPop
                        showShareGreatPop?.dialogDismiss()
                    } else {
                        if (!TextUtils.isEmpty(shareObject.getString("message"))) {
                            ToastUtil.ShowDialog(activity, shareObject.getString("message"))
                        } else {
                            ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                        }
                    }

                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                }
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                }
            }
        })

        viewListModel.statusLiveData.observe(viewLifecycleOwner, Observer { apiResponse ->
            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {
                    // data pairs the item with its UserStatus. Only AUTHORIZED goes on to the
                    // share search for that item. UNAUTHORIZED and AUDIT open the authentication
                    // dialog with the status name, and any other status does nothing.
                    val status = (apiResponse.data?.second as UserStatus)
                    val item = apiResponse.data?.first as EvidenceItem
                    when (status.userStatus) {
                        UserStatus.Status.AUTHORIZED -> {//已开通权限
                            viewListModel.getEvidenceShareSearch(item)
                        }
                        UserStatus.Status.UNAUTHORIZED -> {//未开通权限
                            context?.let { TsaUtils.shareAuthentication(it, "UNAUTHORIZED") }
                        }
                        UserStatus.Status.AUDIT -> {//未审核通过认证权限
                            context?.let { TsaUtils.shareAuthentication(it, "AUDIT") }
                        }
                        else -> {
                        }
                    }
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.ShowDialog(activity, "网络异常,请检查网络后再次重试!")
                }
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {

                }
            }
        })
    }

    /**
     * On API 33 and higher, adds only the media permission that matches type, and only if its
     * stored flag shows it has not been asked before. Below 33, both storage permissions are added
     * under one shared flag. An unknown type on 33 and higher adds nothing.
     */
    private fun applyPermission(type: String) {
        val permissionList = mutableListOf<String>()
        // API 33 is the level at which READ_MEDIA_IMAGES, READ_MEDIA_AUDIO and READ_MEDIA_VIDEO
        // exist.
        if (Build.VERSION.SDK_INT >= 33) {
            when {
                type == "image" -> {
                    val isImagePrompt: Boolean = SPUtils.get(activity, "PERMISSIONREADMEDIAIMAGES", false) as Boolean
                    if (!isImagePrompt) {
                        permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                    }
                }
                type == "radio" -> {
                    val isRadioPrompt: Boolean = SPUtils.get(activity, "PERMISSIONREADMEDIARADIO", false) as Boolean
                    if (!isRadioPrompt) {
                        permissionList.add(Manifest.permission.READ_MEDIA_AUDIO)
                    }
                }
                type == "video" -> {
                    val isVideoPrompt: Boolean = SPUtils.get(activity, "PERMISSIONREADMEDIAVIDEO", false) as Boolean
                    if (!isVideoPrompt) {
                        permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
                    }
                }
            }

        } else {
            val isStoragePrompt: Boolean = SPUtils.get(activity, "WRITE_READ_EXTERNALSTORAGE", false) as Boolean
            if (!isStoragePrompt) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

        // The fragment form of requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissionList.toTypedArray(), mRequestCode)
    }

    /**
     * Records that the prompt was shown, whatever the user chose, because grantResults is not
     * read. The when stops at the first match. For example, below API 33 the request contains both
     * storage permissions, so only "WRITE_READ_EXTERNALSTORAGE" is set to true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionInfo = "weijinru" + requestCode + permissions.asList().toString()
        when {

            permissions.contains(Manifest.permission.READ_MEDIA_VIDEO) -> {//存储空间
                SPUtils.put(activity, "PERMISSIONREADMEDIAVIDEO", true)
            }
            permissions.contains(Manifest.permission.READ_MEDIA_AUDIO) -> {//录音
                SPUtils.put(activity, "PERMISSIONREADMEDIARADIO", true)
            }
            permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) -> {//存储空间
                SPUtils.put(activity, "PERMISSIONREADMEDIAIMAGES", true)
            }
            (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) -> {//存储空间
                SPUtils.put(activity, "WRITE_READ_EXTERNALSTORAGE", true)
            }
        }

    }


    /**
     * Each call replaces the button listener. The left button stores the flags as if the prompt
     * had run, without requesting anything. The right button stores the per-type flag and requests
     * the permission through applyPermission. Both depend on evidenceItem.evidenceType.
     */
    private fun showStoragePermissions(quanxian: String) {
        if (storagePop != null) {
            storagePop!!.dialogDismiss()
            storagePop!!.LoginStorageShow()
        } else {
            storagePop = ShowLoginStoragePop(activity, quanxian)
            storagePop!!.LoginStorageShow()
        }
        storagePop!!.setOnClickListener(object : ShowLoginStoragePop.OnButtonClickListener {
            override fun OnLeftCilck() {
                // Marks the media flag and the per-type flag for the item's kind, so
                // checkPermissions will not show this popup again for that kind.
                when (evidenceItem.evidenceType) {
                    EvidenceType.PHOTO, EvidenceType.WEB -> {//存储空间
                        SPUtils.put(activity, "PERMISSIONREADMEDIAIMAGES", true)
                        SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGIMAGE", true)

                    }
                    EvidenceType.VIDEO, EvidenceType.SCREEN -> {//存储空间
                        SPUtils.put(activity, "PERMISSIONREADMEDIAVIDEO", true)
                        SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGVIDEO", true)

                    }
                    EvidenceType.RADIO -> {//录音
                        SPUtils.put(activity, "PERMISSIONREADMEDIARADIO", true)
                        SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGRADIO", true)
                    }
                }
                // Set for every type, so below API 33 the storage permission is also treated as
                // already asked.
                SPUtils.put(activity, "WRITE_READ_EXTERNALSTORAGE", true)

            }

            override fun OnRightCilck() {
                // Sets the per-type flag before requesting, so the popup is not shown again even
                // if the permission dialog is dismissed.
                when (evidenceItem.evidenceType) {
                    EvidenceType.PHOTO, EvidenceType.WEB -> {//存储空间
                        SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGIMAGE", true)
                        applyPermission("image")
                    }
                    EvidenceType.VIDEO, EvidenceType.SCREEN -> {//存储空间录音
                        SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGVIDEO", true)
                        applyPermission("video")
                    }
                    EvidenceType.RADIO -> {//录音
                        SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGRADIO", true)
                        applyPermission("radio")
                    }
                }
            }

        })
    }


    /**
     * For each kind, nothing happens once its per-type flag is set. Otherwise an already-recorded
     * permission prompt only sets the per-type flag, and no prompt yet shows the explanation
     * popup. For example, a PHOTO item on API 34 with no flags shows authority_11. Choosing the
     * right button sets the image flag and requests READ_MEDIA_IMAGES, and the next load shows
     * nothing.
     */
    private fun checkPermissions() {
        when (evidenceItem.evidenceType) {
            EvidenceType.PHOTO, EvidenceType.WEB -> {//存储空间
                val isTypeImagePrompt: Boolean = SPUtils.get(activity, "EVDIENCEDETAILTYPEENQINTANKUANGIMAGE", false) as Boolean
                if (!isTypeImagePrompt) {
                    var quanxian: String
                    if (Build.VERSION.SDK_INT >= 33) {
                        //存储空间
                        val isImagePrompt: Boolean = SPUtils.get(activity, "PERMISSIONREADMEDIAIMAGES", false) as Boolean
                        if (isImagePrompt) {
                            SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGIMAGE", true)
                        } else {
                            quanxian = resources.getString(R.string.authority_11)
                            showStoragePermissions(quanxian)
                        }
                    } else {
                        //存储空间
                        val isStoragePrompt: Boolean = SPUtils.get(activity, "WRITE_READ_EXTERNALSTORAGE", false) as Boolean
                        if (isStoragePrompt) {
                            SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGIMAGE", true)
                        } else {
                            quanxian = resources.getString(R.string.authority_11)
                            showStoragePermissions(quanxian)
                        }
                    }
                }
            }
            // VIDEO and SCREEN share the video flags and the authority_13 text. Below API 33 they
            // fall back to the common storage flag.
            EvidenceType.VIDEO, EvidenceType.SCREEN -> {//存储空间录音
                val isTypeVideoPrompt: Boolean = SPUtils.get(activity, "EVDIENCEDETAILTYPEENQINTANKUANGVIDEO", false) as Boolean

                if (!isTypeVideoPrompt) {
                    var quanxian: String
                    if (Build.VERSION.SDK_INT >= 33) {
                        val isVideoPrompt: Boolean = SPUtils.get(activity, "PERMISSIONREADMEDIAVIDEO", false) as Boolean
                        if (isVideoPrompt) {
                            SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGVIDEO", true)
                        } else {
                            quanxian = resources.getString(R.string.authority_13)
                            showStoragePermissions(quanxian)
                        }
                    } else {
                        //存储空间
                        val isStoragePrompt: Boolean = SPUtils.get(activity, "WRITE_READ_EXTERNALSTORAGE", false) as Boolean
                        if (isStoragePrompt) {
                            SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGVIDEO", true)
                        } else {
                            quanxian = resources.getString(R.string.authority_13)
                            showStoragePermissions(quanxian)
                        }
                    }
                }
            }
            // RADIO uses the audio flags and the authority_15 text, with the same fallback below
            // API 33.
            EvidenceType.RADIO -> {//录音
                val isTypeRadioPrompt: Boolean = SPUtils.get(activity, "EVDIENCEDETAILTYPEENQINTANKUANGRADIO", false) as Boolean
                if (!isTypeRadioPrompt) {
                    var quanxian: String
                    if (Build.VERSION.SDK_INT >= 33) {
                        val isRadioPrompt: Boolean = SPUtils.get(activity, "PERMISSIONREADMEDIARADIO", false) as Boolean
                        if (isRadioPrompt) {
                            SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGRADIO", true)
                        } else {
                            quanxian = resources.getString(R.string.authority_15)
                            showStoragePermissions(quanxian)
                        }
                    } else {
                        //存储空间
                        val isStoragePrompt: Boolean = SPUtils.get(activity, "WRITE_READ_EXTERNALSTORAGE", false) as Boolean
                        if (isStoragePrompt) {
                            SPUtils.put(activity, "EVDIENCEDETAILTYPEENQINTANKUANGRADIO", true)
                        } else {
                            quanxian = resources.getString(R.string.authority_15)
                            showStoragePermissions(quanxian)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the details observer. Its first step makes evidenceItem valid for every other
     * member. It then fills the views, works out the upload and download flags, closes the wait
     * dialog and finally checks permissions.
     */
    private fun setData(evidenceItem: EvidenceItem) {
        this.evidenceItem = evidenceItem
        var evidenceTypeStr = ""
        var evidenceTypeImage: Int? = null
        // Only the five listed kinds set a label and an icon. Any other kind leaves the label
        // empty and keeps the layout's default icon.
        when (evidenceItem.evidenceType) {
            EvidenceType.PHOTO -> {
                evidenceTypeStr = resources.getString(R.string.picture_evidence)
                evidenceTypeImage = R.mipmap.icon_details_picture
            }
            EvidenceType.WEB -> {
                evidenceTypeStr = resources.getString(R.string.webpage_evidence)
                evidenceTypeImage = R.mipmap.icon_details_picture
            }
            EvidenceType.RADIO -> {
                evidenceTypeStr = resources.getString(R.string.record_evidence)
                evidenceTypeImage = R.mipmap.icon_details_radio
            }
            EvidenceType.VIDEO -> {
                evidenceTypeStr = resources.getString(R.string.picture_recording_evidence)
                evidenceTypeImage = R.mipmap.icon_details_video
            }
            EvidenceType.SCREEN -> {
                evidenceTypeStr = resources.getString(R.string.screen_recording_evidence)
                evidenceTypeImage = R.mipmap.icon_details_video
            }
        }
        requireView().findViewById<TextView>(R.id.tv_evidence_type).text = evidenceTypeStr
        // An evidenceType outside the five listed kinds leaves the label empty and keeps the
        // layout's default icon.
        if (evidenceTypeImage != null) {
            requireView().findViewById<ImageView>(R.id.image_evidence_name).setImageResource(evidenceTypeImage)
        }

        requireView().findViewById<TextView>(R.id.tv_evidence_name).text = evidenceItem.evidenceFileName
        requireView().findViewById<TextView>(R.id.tv_evidence_size).text = evidenceItem.fileSize
        requireView().findViewById<TextView>(R.id.tv_custom_name).text = evidenceItem.name
        requireView().findViewById<TextView>(R.id.tv_evidence_account_name).text = evidenceItem.account
        // The back end sends the time as text; a missing one is shown as an empty string.
        requireView().findViewById<TextView>(R.id.tv_evidence_time).text = evidenceItem.evidenceTime ?: ""

        val lat = evidenceItem.latitude
        val lon = evidenceItem.longitude

        // A coordinate counts as absent when it is null or empty.
        val latNull = lat == null || lat.isEmpty()
        val lonNull = lon == null || lon.isEmpty()

        val locationTextLatLonFormat = resources.getString(R.string.evidence_location_latitude_and_longitude)
        // Only when both coordinates are absent does the location text get 0 and 0. If just one is
        // absent, both raw values are still passed to the format string.
        val strLocationValue = if (latNull && lonNull) {
            locationTextLatLonFormat.format(evidenceItem.address, 0, 0)
        } else {
            locationTextLatLonFormat.format(evidenceItem.address, lat, lon)

        }

        requireView().findViewById<TextView>(R.id.tv_evidence_address).text = strLocationValue
        // For an uploaded item, the delete button is shown only if a local file still exists. A
        // non-uploaded item always hides it.
        if (evidenceItem.isUploadOss) {
            requireView().findViewById<ImageView>(R.id.image_details_upload).setImageResource(R.mipmap.icon_evdence_upload)
            val uploadView = requireView().findViewById<TextView>(R.id.tv_upload)
            uploadView.text = resources.getString(R.string.uploaded)
            //已上传且本地文件存在时显示删除按钮
            val notImages = evidenceItem.evidenceFile
            if (notImages != null && notImages.exists()) {
                val delete_button: Button = requireView().findViewById(R.id.delete_button)
                delete_button.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.image_details_upload).setImageResource(R.mipmap.icon_evdence_no_upload)
            val uploadView = requireView().findViewById<TextView>(R.id.tv_upload)
            uploadView.text = resources.getString(R.string.upload_evidence)
            val delete_button: Button = requireView().findViewById(R.id.delete_button)
            delete_button.visibility = View.GONE
        }
        //未上传时检查是否在上传队列中
        if (evidenceItem.uploadOss != 1) {
            mlist = Jackie.chan().getList(UploadMonitor.UPLOAD_MONITOR_JACKIE_OBSERVER_ID)
            if (mlist.isNotEmpty()) {
                for (i in mlist) {
                    if (i.evidenceItem?.name == evidenceItem.name) {
                        isUpload = true
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tv_upload)?.text = if (isUpload) resources.getString(R.string.uploading) else resources.getString(R.string.upload_evidence)

        }
        //ReFresh
        if (requireView().findViewById<TextView>(R.id.tv_upload)?.text == resources.getString(R.string.upload_evidence)) {
            val notImages = evidenceItem.evidenceFile
            if (notImages != null && notImages.exists()) {
                changeAlpha(false)
            } else {
                changeAlpha(true)
            }
        } else {
            changeAlpha(true)
        }
        val cacheFile = evidenceItem.evidenceFile
        // isDownload becomes true only when the file exists, TsaUtils.checkFile returns true for
        // the name, and the download monitor list holds an entry with that name. A non-empty list
        // with no match leaves the previous value.
        if (cacheFile != null && cacheFile.exists()) {
            if (evidenceItem.name != null && TsaUtils.checkFile(evidenceItem.name!!) == true) {
                mDownlist = Jackie.chan().getList(DownMonitor.DOWN_MONITOR_JACKIE_OBSERVER_ID)
                if (!mDownlist.isEmpty()) {
                    for (i in mDownlist) {
                        if (i.evidenceItem?.name == evidenceItem.name) {
                            isDownload = true
                        }
                    }
                } else {
                    isDownload = false
                }
            } else {
                isDownload = false
            }
        } else {
            isDownload = false
        }

        val evidenceNoneNoteView = requireView().findViewById<TextView>(R.id.note_text_view)
        // A null remark is shown as empty text.
        evidenceNoneNoteView.text = evidenceItem.remark ?: ""

        // Span offsets are UTF-16 indexes into this exact text, and the end index is exclusive.
        // For example, 16 and 18 cover the characters at 16 and 17. Any change to the text needs
        // new offsets.
        val markActivationUrl = "如需在电脑端下载证据，请先将证据上传至电子证据平台，之后按照使用说明进行下载；"
        val markActivationSpan = SpannableString(markActivationUrl)
        markActivationSpan.setSpan(Clickable(uploadClickListener), 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//添加点击事件
        markActivationSpan.setSpan(Clickable(operationClickListener), 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//添加点击事件
        requireView().findViewById<TextView>(R.id.tv8).text = markActivationSpan
        // LinkMovementMethod is what lets a ClickableSpan receive taps. Without it the spans
        // render but do nothing.
        requireView().findViewById<TextView>(R.id.tv8).movementMethod = LinkMovementMethod.getInstance()

        val deviceActivationUrl = "可通过分享链接将证据快速提交至法庭，也可用海报的形式威慑或警示侵权方；"
        val deviceActivationSpan = SpannableString(deviceActivationUrl)
        // Covers indexes 3 and 4 and forwards to rl_share.
        deviceActivationSpan.setSpan(Clickable(shareClickListener), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//添加点击事件
        requireView().findViewById<TextView>(R.id.tv10).text = deviceActivationSpan
        requireView().findViewById<TextView>(R.id.tv10).movementMethod = LinkMovementMethod.getInstance()

        val addDeviceUrl = "为了方便证据管理及检索，您可在当前页面为证据设置自定义名称；"
        val addDeviceSpan = SpannableString(addDeviceUrl)
        // Covers indexes 24 to 28 and opens the rename dialog.
        addDeviceSpan.setSpan(Clickable(customClickListener), 24, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//添加点击事件
        requireView().findViewById<TextView>(R.id.tv12).text = addDeviceSpan
        requireView().findViewById<TextView>(R.id.tv12).movementMethod = LinkMovementMethod.getInstance()

        val deleteDeviceUrl = "可至回收站找回30天内删除的证据。未上传的证据原件无法找回。"
        val deleteDeviceSpan = SpannableString(deleteDeviceUrl)
        // Covers indexes 2 to 4 and opens the recycle bin screen.
        deleteDeviceSpan.setSpan(Clickable(recycleClickListener), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//添加点击事件
        requireView().findViewById<TextView>(R.id.tv14).text = deleteDeviceSpan
        requireView().findViewById<TextView>(R.id.tv14).movementMethod = LinkMovementMethod.getInstance()

        val evidencePdfFile = evidenceItem.evidencePdfFile
        // The same check decides whether rl_down opens the local PDF or starts a download.
        if (evidencePdfFile != null && evidencePdfFile.exists()) {
            requireView().findViewById<TextView>(R.id.tv_my).text = resources.getString(R.string.hint_three)
        } else {
            requireView().findViewById<TextView>(R.id.tv_my).text = resources.getString(R.string.zhu_ge_share_details_down_tsa)
        }
        // The applyStatus value "5" also blocks sharing, redirects rl_down to the overdraft dialog
        // and changes what image_pdf opens.
        if (evidenceItem.applyStatus == "5") {
            requireView().findViewById<ImageView>(R.id.image_pdf).setImageResource(R.mipmap.icon_yiqianfei)
        } else {
            requireView().findViewById<ImageView>(R.id.image_pdf).setImageResource(R.mipmap.icon_evdence_details_pdf_view)
        }
        // A sharingStatus of 1 only changes the label. Otherwise the share controls are reset to
        // full opacity, then dimmed to 0.5 when the item is neither uploaded nor present on the
        // device.
        if (evidenceItem.sharingStatus == 1) {
            val homeView: TextView = requireView().findViewById(R.id.tv_home)
            homeView.text = resources.getString(R.string.hint_six)
        } else {
            requireView().findViewById<TextView>(R.id.tv_home).text = resources.getString(R.string.share_evidence)
            requireView().findViewById<TextView>(R.id.tv_home).alpha = 1f
            requireView().findViewById<ImageView>(R.id.img_home).alpha = 1f
            if (!evidenceItem.isUploadOss) {
                val notImages = evidenceItem.evidenceFile
                if (notImages == null || !notImages.exists()) {
                    requireView().findViewById<TextView>(R.id.tv_home).alpha = 0.5f
                    requireView().findViewById<ImageView>(R.id.img_home).alpha = 0.5f
                }
            }
        }
        dismissWaitDialog()
        // Runs after the content is shown, because the permission popup reads
        // evidenceItem.evidenceType.
        checkPermissions()
    }


    /**
     * true dims the upload label and icon to 0.5, and false restores 1.0. It uses requireView, so
     * callers outside the view lifecycle must guard it.
     */
    fun changeAlpha(isAlpha: Boolean) {
        if (isAlpha) {
            requireView().findViewById<TextView>(R.id.tv_upload).alpha = 0.5f
            requireView().findViewById<ImageView>(R.id.image_zhengju).alpha = 0.5f
        } else {
            requireView().findViewById<TextView>(R.id.tv_upload).alpha = 1.0f
            requireView().findViewById<ImageView>(R.id.image_zhengju).alpha = 1.0f
        }
    }


    /**
     * Prefills the current name, or empty text when the name is null. The instance is stored so
     * the rename observer can dismiss it; confirm goes to ChangeNoteAction with this fragment.
     */
    private fun changeNoteDialog() {
        noteDialogFragment = UpdateNoteDialogFragment.newInstance(UpdateNoteDialogFragment.makeArgs(getString(R.string.change_name), evidenceItem.name
                ?: "")).apply {
            setDialogListener(ChangeNoteAction(this, this@EvidenceDetailsNewFragment))
        }
        noteDialogFragment.show(childFragmentManager, UpdateNoteDialogFragment::class.java.simpleName)
    }

    /**
     * 点击事件
     */

    override fun onMultiClick(v: View?) {
        // A null view matches no branch. Every branch except rl_back and rl_share reads
        // evidenceItem.
        when (v?.id) {
            R.id.evidence_file_card_view -> {
                // Exits when the fragment is detached, and continues only when
                // TsaUtils.showPermissions returns true.
                if (TsaUtils.showPermissions(activity ?: return)) {

                    // Without a local file and without an upload, shows the no-file dialog and
                    // stops. A local file for which checkFile returns false opens directly.
                    // Otherwise an uploaded item only shows the authority_46 toast, and an
                    // existing file for which checkFile returns true, on an item that is not
                    // uploaded, does nothing.
                    if ((evidenceItem.evidenceFile == null || !evidenceItem.evidenceFile!!.exists()) && !evidenceItem.isUploadOss) {
                        TsaUtils.showDialogNoFile(requireContext(), resources.getString(R.string.hint), resources.getString(R.string.look_progress_3), resources.getString(R.string.close), "")
                        ZhugeSDK.getInstance().track(activity, resources.getString(R.string.zhuge_file_lose))
                        return
                    }
                    if (evidenceItem.evidenceFile != null && evidenceItem.evidenceFile!!.exists() && evidenceItem.name != null && TsaUtils.checkFile(evidenceItem.name!!) == false) {

                        TsaUtils.openEvidenceFile(requireContext(), evidenceItem.evidenceFile!!)
                    } else {
                        if (evidenceItem.isUploadOss) {
                            ToastUtil.makeLongText(requireContext(), resources.getString(R.string.authority_46))
                        }

                    }
                }

            }
            R.id.image_pdf -> {
                // Both branches need pdfThumbnailUrl and do nothing without it. Status "5" passes
                // the hint_four title, and any other status passes the local PDF path, or empty
                // text.
                if (evidenceItem.applyStatus == "5") {
                    activity?.let {
                        evidenceItem.pdfThumbnailUrl?.let { url ->
                            RecoverPictureActivity.startActivity(it, url, resources.getString(R.string.hint_four))
                        }
                    }
                } else {
                    activity?.let {
                        evidenceItem.pdfThumbnailUrl?.let { url ->
                            RecoverPictureActivity.startActivity(it, url, "", evidenceItem.evidencePdfFile?.path ?: "")
                        }
                    }
                }
            }

            R.id.edit_note_image_button -> changeNoteDialog()
            R.id.edit_remark_image_button -> {
                // Prefills the remark, with 50 as the extra makeArgs argument. Cancel goes to
                // NoOpAction, and the result arrives in the remark observer.
                noteDialogFragment = UpdateNoteDialogFragment.newInstance(UpdateNoteDialogFragment.makeArgs(getString(R.string.add_or_change_note), evidenceItem.remark
                        ?: "", 50)).apply {
                    setDialogListener(UpdateRemarkAction(this, this@EvidenceDetailsNewFragment))
                    setCancelDialogListener(NoOpAction)
                }
                noteDialogFragment.show(childFragmentManager, UpdateNoteDialogFragment::class.java.simpleName)
            }
            R.id.rl_upload//上传
            -> {
                if (TsaUtils.showPermissions(activity ?: return)) {
                    val vip: TextView = requireView().findViewById(R.id.tv_upload)
                    // The order of checks matters. An uploaded item shows the options dialog. A
                    // missing file shows the no-file dialog. An empty stored hash shows an error.
                    // Only an item that is neither uploaded nor uploading gets the hash check; the
                    // rest see the queue dialog.
                    if (vip.text.equals(resources.getString(R.string.uploaded))) {
                        showDialogFile(resources.getString(R.string.prompt), resources.getString(R.string.evidence_details_one), resources.getString(R.string.evidence_details_two), true, resources.getString(R.string.evidence_details_three), "")
                    } else if (evidenceItem.evidenceFile == null || !evidenceItem.evidenceFile!!.exists()) {
                        TsaUtils.showDialogNoFile(requireContext(), resources.getString(R.string.hint), resources.getString(R.string.look_progress_3), resources.getString(R.string.close), "")
                    } else {
                        if (TextUtils.isEmpty(evidenceItem.hash)) {
                            ToastUtil.ShowDialog(resources.getString(R.string.evidence_upload__check_hint_error_one))
                        } else {//上传.check hash
                            if (evidenceItem.uploadOss != 1 && !isUpload) {
                                showWaitDialog(context, "正在校验文件完整性")
                                // A 64-character hex hash matches the length of a SHA-256 digest.
                                // Any other length is treated as SHA-1, whose hex form has 40
                                // characters.
                                mHashType = if (evidenceItem.hash.length == 64) {
                                    "SHA256"
                                } else {
                                    "SHA1"
                                }
                                // Hashes the file off the main thread. The uppercase result goes
                                // to mHash and is compared exactly, case included, with
                                // evidenceItem.hash in checkHash, which mHandler runs after the
                                // message.
                                Thread {
                                    try {
                                        mHash = if (mHashType == "SHA256") {

                                            Tools.fileToSHA256(evidenceItem.evidenceFilePath).uppercase()
                                        } else {//SHA1
                                            SHA1Util.SHA1EncodeFileHex(evidenceItem.evidenceFilePath).uppercase()
                                        }
                                        mHandler.sendEmptyMessage(EVIDENCE_MESSAGE_NEXT)

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        dismissWaitDialog()
                                        CrashReport.postException(e.hashCode(), e.message, "上传文件时间戳验证计算hash值异常", "", HashMap())
                                        ToastUtil.ShowDialog(resources.getString(R.string.evidence_upload__check_hint_error_two))
                                    }
                                }.start()
                            } else {
                                // The upload is already queued or running, so the dialog offers a
                                // view of the transfers through OpenEvidenceTransferAction2
                                // instead of uploading again.
                                val queueDialogFragment = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs("", resources.getString(R.string.the_file_has_been_added_to_the_upload_queue), resources.getString(R.string.confirm), resources.getString(R.string.go_to_view))).apply {
                                    setCancelDialogListener(OpenEvidenceTransferAction2(this))
                                }
                                queueDialogFragment.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
                            }

                        }
                    }
                }

            }
            R.id.rl_down//下载
            -> {
                if (TsaUtils.showPermissions(activity ?: return)) {
                    // A local PDF opens in the viewer (only when a thumbnail URL exists) and ends
                    // the click. Otherwise the click is tracked and logged before the status
                    // check.
                    if (evidenceItem.evidencePdfFile != null && evidenceItem.evidencePdfFile!!.exists()) {
                        if (null != evidenceItem.pdfThumbnailUrl) {
                            activity?.let { RecoverPictureActivity.startActivity(it, evidenceItem.pdfThumbnailUrl!!, "", evidenceItem.evidencePdfFile!!.path) }
                        }
                        return
                    } else {
                        ZhugeSDK.getInstance().track(activity, resources.getString(R.string.zhu_ge_share_details_down_tsa))
                        TsaMaiManagerUtil.MaiLog(TsaMaiManagerUtil.SeasonEnum.DOWNTSA.num, evidenceItem.evidenceFileName)
                        if (evidenceItem.applyStatus == "5") {
                            activity?.let { TsaUtils.overdraftDialog(it, resources.getString(R.string.update_download)) }

                        } else {
                            // The PDF and timestamp downloads are independent, so one click can
                            // start both. The timestamp file is fetched only when its URL is set,
                            // the file object is not null and the file does not exist yet.
                            if (TextUtils.isEmpty(evidenceItem.pdfUrl)) {
                                ToastUtil.makeShortText(context, resources.getString(R.string.evidence_pdf_hint))
                            } else {
                                GetFileTsaUtils.downloadPdf(activity, evidenceItem.pdfUrl, evidenceItem.evidencePath, evidenceItem.evidenceFileName, "details")
                            }
                            if (!TextUtils.isEmpty(evidenceItem.tsaUrl)) {
                                val evidenceTsaFile = evidenceItem.evidenceTsaFile
                                if (evidenceTsaFile != null) {
                                    if (!evidenceTsaFile.exists()) {
                                        GetFileTsaUtils.downloadTsa(activity, evidenceItem.tsaUrl, evidenceItem.evidencePath, evidenceItem.evidenceFileName, "details")
                                    }
                                }
                            }
                        }
                    }

                }

            }
            R.id.rl_custom//自定义
            -> {
                changeNoteDialog()

            }
            R.id.rl_share -> fileShareMethod()//分享
            R.id.rl_back -> activity?.onBackPressed()
            // Opens a confirm dialog. Deleting the local file happens in DeleteLocalEvidenceAction
            // with this fragment.
            R.id.delete_button -> {
                val delEvidenceDialogFragment = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(resources.getString(R.string.authority_50), resources.getString(R.string.authority_52), resources.getString(R.string.authority_51), resources.getString(R.string.cancel))).apply {
                    setConfirmDialogListener(DeleteLocalEvidenceAction(this, this@EvidenceDetailsNewFragment))
                }
                delEvidenceDialogFragment.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
            }
        }

    }


    fun initListener() {
        // One listener instance serves every button, so the double-click filter is shared across
        // them before onMultiClick sorts the clicks by id.
        doubleClickListener = NoDoubleClickListener(this)
        requireView().findViewById<View>(R.id.evidence_file_card_view).setOnClickListener(doubleClickListener)
        requireView().findViewById<View>(R.id.image_pdf).setOnClickListener(doubleClickListener)
        requireView().findViewById<View>(R.id.edit_note_image_button).setOnClickListener(doubleClickListener)
        requireView().findViewById<View>(R.id.edit_remark_image_button).setOnClickListener(doubleClickListener)
        requireView().findViewById<View>(R.id.rl_upload).setOnClickListener(doubleClickListener)//上传证据
        requireView().findViewById<View>(R.id.rl_share).setOnClickListener(doubleClickListener)//分享证据
        requireView().findViewById<View>(R.id.rl_down).setOnClickListener(doubleClickListener)//下载证据
        requireView().findViewById<View>(R.id.rl_custom).setOnClickListener(doubleClickListener)//自定义名称
        requireView().findViewById<View>(R.id.rl_right).setOnClickListener(doubleClickListener)//回收站
        requireView().findViewById<View>(R.id.rl_back).setOnClickListener(doubleClickListener)//回退
        requireView().findViewById<View>(R.id.delete_button).setOnClickListener(doubleClickListener)//删除证据
    }


    /**
     * HASH 计算完成后校验，相同上传，不同提示
     */
    private val mHandler = object : Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so checkHash runs there and not on the hashing thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == EVIDENCE_MESSAGE_NEXT) {
                checkHash()
            }
        }
    }

    /**
     * An empty digest shows an error. A match closes the wait dialog and applies the sub-account
     * rule. A mismatch shows the mismatch hint.
     */
    private fun checkHash() {
        if (TextUtils.isEmpty(mHash)) {
            ToastUtil.ShowDialog(resources.getString(R.string.evidence_upload__check_hint_error))
            dismissWaitDialog()
            return
        }
        if (mHash == evidenceItem.hash) {
            dismissWaitDialog()

            // With the stored "MAINORSUBACCOUNT" flag set, an item whose userId differs from its
            // parentId is blocked from uploading here.
            val isMainorSubAccount: Boolean = SPUtils.get(context, "MAINORSUBACCOUNT", false) as Boolean
            if (isMainorSubAccount) {
                if (evidenceItem.userId != evidenceItem.parentId) {//子账号
                    ToastUtil.ShowDialog(resources.getString(R.string.evidence_upload_hint))
                    return
                }
            }
            // On Wi-Fi the upload starts at once, and the label, opacity and isUpload switch to
            // the uploading state. Other networks first ask for confirmation through
            // CheckHashAction.
            if (NetWorkUtil.isWifi(context)) {
                UploadUtil.startUpload(activity, evidenceItem)
                val uploadView: TextView? = requireView().findViewById(R.id.tv_upload)
                uploadView?.text = resources.getString(R.string.uploading)
                changeAlpha(true)
                isUpload = true
            } else {
                // The size is placed between two resource texts, for example hint_one + fileSize +
                // hint_two.
                val info = resources.getString(R.string.evidence_upload_hint_one) + evidenceItem.fileSize + resources.getString(R.string.evidence_upload_hint_two)
                TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(resources.getString(R.string.hint), info, resources.getString(R.string.upload_file), resources.getString(R.string.cancel))).apply {
                    setConfirmDialogListener(CheckHashAction(this, this@EvidenceDetailsNewFragment))
                }.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)

            }

        } else {
            ToastUtil.ShowDialog(resources.getString(R.string.evidence_upload__check_hint))
            dismissWaitDialog()
        }
    }

    /**
     * 下载
     */
    private fun cancelType(type: String) {
        // Acts only when type equals the evidence_details_6 text. Any other value does nothing.
        if (type == resources.getString(R.string.evidence_details_6))
        {
            ZhugeSDK.getInstance().track(activity, resources.getString(R.string.zhu_ge_share_details_down_evidence))
            TsaMaiManagerUtil.MaiLog(TsaMaiManagerUtil.SeasonEnum.DOWNEVIDENCE.num, evidenceItem.evidenceFileName)
            // A download already in progress shows the queue dialog with
            // OpenEvidenceTransferAction. Otherwise Wi-Fi starts DownUtil at once, setting
            // isDownload first, and other networks confirm through DownloadEvidenceAction.
            if (isDownload) {
                val downQueueDialogFragment = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs("", resources.getString(R.string.the_file_has_been_added_to_the_down_queue), resources.getString(R.string.confirm), resources.getString(R.string.go_to_view))).apply {
                    setCancelDialogListener(OpenEvidenceTransferAction(this))
                }
                downQueueDialogFragment.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
            } else {
                if (NetWorkUtil.isWifi(context)) {
                    isDownload = true
                    DownUtil.startDown(activity, evidenceItem)
                } else {
                    val info = resources.getString(R.string.evidence_upload_hint_one) + evidenceItem.fileSize + resources.getString(R.string.evidence_upload_hint_two)
                    TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(resources.getString(R.string.hint), info, resources.getString(R.string.down_sure), resources.getString(R.string.cancel))).apply {
                        setConfirmDialogListener(DownloadEvidenceAction(this, this@EvidenceDetailsNewFragment))
                    }.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
                }
            }
        }
    }


    /**
     * 确定类型
     */
    private fun confirmType(type: String) {
        //跳转数据
        if (type == resources.getString(R.string.evidence_details_6)) {
            // The type text picks the action. evidence_details_6 tracks and opens
            // TsaUtils.showJumpActivity. evidence_details_one opens guidance key "8",
            // evidence_details_9 opens key "5", and any other text does nothing.
            ZhugeSDK.getInstance().track(activity, resources.getString(R.string.evidence_details_7))
            context?.let {
                TsaUtils.showJumpActivity(it, evidenceItem)
            }
            return
        } else if (type == resources.getString(R.string.evidence_details_one)) {
            activity?.let { TsaUtils.downloadGuidance(it, "8") }
        } else if (type == resources.getString(R.string.evidence_details_9)) {
            activity?.let { TsaUtils.downloadGuidance(it, "5") }
        }
    }


    private fun showDialogFile(title: String, cancelString: String, confirmString: String, isClose: Boolean, mFiletype: String, url: String) {
        // cancelString is both the dialog text and the key passed to confirmType and cancelType.
        // isClose adds the close label; otherwise null is passed.
        MoreContentAlertDialogFragment.newInstance(MoreContentAlertDialogFragment.makeArgs(title, cancelString, confirmString, mFiletype, if (isClose) getString(R.string.close) else null)).apply {
            setConfirmDialogListener { confirmType(cancelString) }
            setCancelDialogListener { cancelType(cancelString) }
        }.show(childFragmentManager, MoreContentAlertDialogFragment::class.java.simpleName)

    }

    /**
     * 显示分享海报弹窗
     */
    fun showGreatPop(shareCodeBean: EvidenceCodeBean?, evidenceItem: EvidenceItem) {
        // The label switches to hint_six before the popup opens. The new popup replaces the stored
        // one, and its click listener receives the item being shared.
        requireView().findViewById<TextView>(R.id.tv_home).text = resources.getString(R.string.hint_six)
        showShareGreatPop = ShowShareGreatPosterPop(activity, shareCodeBean)
        showShareGreatPop?.AuthorityPopShow()
        showShareGreatPop?.setOnClickListener(EvidenceDetailsShareListener(this, evidenceItem))
    }

    override fun onResume() {
        super.onResume()
        // Shows the poster deferred from the showGreatPopDetailsView event, only when an item was
        // carried. The flag is cleared either way, so it runs once.
        if (isShowDialog) {
            evidenceItemEvent?.let { showGreatPop(shareCodeBean, it) }
            isShowDialog = false
        }
    }

    /**
     * Forwards a tap on the span to the wrapped listener.
     */
    class Clickable(private val mListener: View.OnClickListener) : ClickableSpan() {
        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Fixed link color, with the underline turned off, replacing the default link style.
            ds.color = Color.parseColor("#3988FE")
            ds.isUnderlineText = false    //设置下划线
        }
    }
}
