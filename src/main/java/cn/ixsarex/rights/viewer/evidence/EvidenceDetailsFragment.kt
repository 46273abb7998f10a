/*
 * Shows the details of one evidence record and acts on its files. The record comes in as a
 * serialized argument built by makeArgs. onViewCreated reads it and fills the screen through
 * setData, which decides each field's text and each button's visibility from the evidence type,
 * the local files and the upload flags. Later successful results from the view model's LiveData
 * call setData again, and an EventBus login event can switch the PDF buttons. Click handlers open
 * dialogs, start uploads or downloads, or launch viewers for the local PDF and evidence files.
 */
package cn.ixsarex.rights.viewer.evidence

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.http.GetFileTsaUtils
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaLogUtil
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity
import cn.ixsarex.rights.viewer.upload.UploadListFragment
import cn.ixsarex.rights.viewer.upload.UploadUtil
import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R
import de.greenrobot.event.EventBus
import java.io.File

class EvidenceDetailsFragment : Fragment() {

    /**
     * Set in onViewCreated before anything reads it, and replaced whenever the observer delivers a
     * new item; the view-model factory below reads it too.
     */
    private lateinit var evidenceItem: EvidenceItem

    companion object {

        private val CLASS_NAME = EvidenceDetailsFragment::class.java.simpleName
        private val KEY_EVIDENCE_ITEM = "$CLASS_NAME.KEY_EVIDENCE_ITEM"
        /**
         * Every branch of the download click that reaches the alert assigns this first. It lives
         * in the companion object, so all instances of this fragment share it.
         */
        private lateinit var fileTips:String

        @JvmStatic
        fun makeArgs(evidenceItem: EvidenceItem): Bundle {
            return Bundle().apply {
                // newInstance expects a Bundle built here; onViewCreated throws if the item under
                // this key is missing or not an EvidenceItem.
                putSerializable(KEY_EVIDENCE_ITEM, evidenceItem)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): EvidenceDetailsFragment {
            return EvidenceDetailsFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * The delegate is lazy, so the factory only captures evidenceItem on first access. That
     * happens in setupObserver or the note dialog, both after onViewCreated has set the field;
     * touching viewModel earlier would fail on the uninitialized lateinit.
     */
    private val viewModel: EvidenceDetailsViewModel by viewModels { EvidenceDetailsFactory(evidenceItem) }

    /**
     * Needs a created view because every lookup goes through requireView. It is safe to call
     * repeatedly, since each call rewrites every text and visibility it owns, except the icon when
     * the type is unmatched.
     */
    private fun setData(evidenceItem:EvidenceItem){
        this.evidenceItem = evidenceItem
        evidenceItem.evidenceName

        val evidenceType = evidenceItem.evidenceType
        // The two platform types show evidenceNo instead of a file name, and they hide the
        // location, fingerprint and evidence-file rows further down.
        val isEvidencePlatform =(evidenceType==EvidenceType.EVIDENCE_PLATFORM_WEB||evidenceType==EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN)
        requireView().findViewById<TextView>(R.id.file_name_text_view).text = if(isEvidencePlatform)evidenceItem.evidenceNo else evidenceItem.evidenceFileName

        var imgIconId:Int? = null
        var evidenceTypeString = ""
        // Types not listed fall to else, which leaves the type label empty and imgIconId null, so
        // the icon view keeps its previous image.
        when(evidenceItem.evidenceType){
            EvidenceType.PHOTO ->{
                imgIconId = R.mipmap.ic_camera_blue
                evidenceTypeString = resources.getString(R.string.picture_evidence)
            }
            EvidenceType.VIDEO ->{
                imgIconId = R.mipmap.ic_video_blue
                evidenceTypeString = resources.getString(R.string.picture_recording_evidence)
            }
            EvidenceType.SCREEN->{
                imgIconId = R.mipmap.ic_screen_blue
                evidenceTypeString = resources.getString(R.string.screen_recording_evidence)
            }
            EvidenceType.WEB ->{
                imgIconId = R.mipmap.ic_web_blue
                evidenceTypeString = resources.getString(R.string.webpage_evidence)
            }
            EvidenceType.RADIO ->{
                imgIconId = R.mipmap.ic_radio_blue
                evidenceTypeString = resources.getString(R.string.record_evidence)
            }
            EvidenceType.EVIDENCE_PLATFORM_WEB->{
                imgIconId = R.mipmap.ic_web_page_blue
                evidenceTypeString = resources.getString(R.string.evidence_platform_webpage)

            }
            EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN->{
                imgIconId = R.mipmap.ic_web_record_screen_blue
                evidenceTypeString= resources.getString(R.string.evidence_platform_record_screen)
            }
            else -> {
            }
        }
        requireView().findViewById<TextView>(R.id.evidence_file_type_text_view).text = evidenceTypeString
        requireView().findViewById<TextView>(R.id.evidence_time_text_view).text = evidenceItem.evidenceTime?:""
        val locationVisibility = if(isEvidencePlatform)View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.evidence_location_label_text_view).visibility = locationVisibility
        requireView().findViewById<TextView>(R.id.evidence_location_text_view).visibility = locationVisibility
        requireView().findViewById<TextView>(R.id.digital_fingerprint_label_text_view).visibility = locationVisibility
        requireView().findViewById<TextView>(R.id.digital_fingerprint_text_view).visibility = locationVisibility

        val latitude = evidenceItem.latitude
        val longitude = evidenceItem.longitude

        val textString = resources.getString(R.string.evidence_location_latitude_and_longitude)
        // The zero fallback applies only when both coordinates are null or empty; for example,
        // latitude "" and longitude "" give the string formatted with 0 and 0. If just one is
        // missing, both raw values are passed through unchanged.
        var locationText = if(latitude.isNullOrEmpty()&&longitude.isNullOrEmpty()) String.format(textString, 0, 0) else String.format(textString, evidenceItem.latitude, evidenceItem.longitude)
        requireView().findViewById<TextView>(R.id.evidence_location_text_view).text = locationText

        requireView().findViewById<TextView>(R.id.digital_fingerprint_text_view).text = evidenceItem.hash
        requireView().findViewById<TextView>(R.id.evidence_source_text_view).text = evidenceItem.url?:""
        requireView().findViewById<TextView>(R.id.note_text_view).text = evidenceItem.remark?:""

        // True when url is null or empty, which hides both source rows.
        var hasWebPageBol = evidenceItem.url.isNullOrEmpty()
        val evidenceSourceVis = if(hasWebPageBol)View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.evidence_source_label_text_view).visibility =  evidenceSourceVis
        requireView().findViewById<TextView>(R.id.evidence_source_text_view).visibility =  evidenceSourceVis

        val evidenceFile:File? = evidenceItem.evidenceFile
        val evidencePdfFile:File? = evidenceItem.evidencePdfFile
        // A PDF that exists on disk swaps the download button for the view-PDF button. A File
        // object whose path is missing counts as absent.
        val isExistPdfBol = evidencePdfFile!=null&&evidencePdfFile.exists()
        val isExistfileBol = evidenceFile!=null&&evidenceFile.exists()
        requireView().findViewById<TextView>(R.id.tsa_file_download_text_view).visibility = if(isExistPdfBol)View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.pdf_view_text_view).visibility = if(isExistPdfBol)View.VISIBLE else View.GONE


        val evidenceList = evidenceItem.evidenceList
        // The size comes from the first evidenceList entry when there is one. Otherwise the size
        // computed from the PDF file is used, or "" if there is no PDF. An empty string from the
        // list is kept rather than replaced, and the size view then shows only if the PDF exists.
        val fileSize = if(evidenceList!=null&&evidenceList.size>0){
            evidenceList[0].fileSize
        }else null
        val pdfView = requireView().findViewById<TextView>(R.id.tsa_file_size_text_view)
        pdfView.visibility = if(isExistPdfBol||!fileSize.isNullOrEmpty())View.VISIBLE else View.GONE
        pdfView.text = fileSize ?: (if(evidencePdfFile!=null) FileUtils.getFileSize(evidencePdfFile) else null) ?: ""

        val evidenceLayout = requireView().findViewById<RelativeLayout>(R.id.evidence_layout)
        // The evidence-file block is hidden for platform types, or when the file was never
        // uploaded and is not stored locally. For example, isUploadOss=false with a local file
        // still shows it.
        val isGoneBol = (!evidenceItem.isUploadOss&&!isExistfileBol)||isEvidencePlatform
        evidenceLayout.visibility = if(isGoneBol)View.GONE else View.VISIBLE
        // The divider line follows the block's visibility.
        requireView().findViewById<View>(R.id.evidence_line_view).visibility = if(evidenceLayout.visibility == View.VISIBLE)View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.evidence_name_text_view).text = evidenceItem.evidenceFileName
        requireView().findViewById<TextView>(R.id.evidence_size_text_view).text = evidenceItem.fileSize
        requireView().findViewById<TextView>(R.id.beizhu_name_text_view).text = evidenceItem.name

        val uploadTextView = requireView().findViewById<TextView>(R.id.evidence_upload_text_view)
        // Upload shows only for a local file not yet uploaded, download only for an uploaded file
        // with no local copy, and view whenever the local file exists. A local, unuploaded file
        // therefore shows both upload and view.
        uploadTextView.visibility = if(evidenceItem.isUploadOss||!isExistfileBol)View.GONE else View.VISIBLE
        uploadTextView.text = resources.getString( if(evidenceItem.isUploading)R.string.uploading else R.string.upload)

        requireView().findViewById<TextView>(R.id.evidence_download_text_view).visibility = if(evidenceItem.isUploadOss&&!isExistfileBol)View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.evidence_view_text_view).visibility = if(isExistfileBol)View.VISIBLE else View.GONE

        // Only a matched type sets the icon.
        imgIconId?.let {
            requireView().findViewById<ImageView>(R.id.evidence_icon_image_view).setImageResource(it)
        }
    }

    private fun setupObserver(){
        // Registered once from onViewCreated with the fragment as lifecycle owner. Only SUCCESS
        // with non-null data refreshes the screen; any other status, or null data, leaves it
        // unchanged.
        viewModel.evidenceItemLiveData.observe(this,
                Observer<ApiResponse<EvidenceItem>> {
                    when(it.status){
                        ApiResponse.Status.SUCCESS->{

                            it?.data?.let {evidenceItem->
                                setData(evidenceItem)
                            }
                        }
                        else -> {
                        }
                    }
                })
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_evidence_details, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in onViewCreated. That guard matters because the view
        // can be recreated while the fragment, and its registration, survive.
        EventBus.getDefault().unregister(this)
    }

    //登录成功通知
    fun onEvent(event: LoginSuccessdEvent) {
        // Only messages ending in "detailsRefresh" act here. They force the view-PDF button on and
        // the download button off without checking the file. When no view exists, the safe calls
        // make this a no-op.
        val message = event.msg
        if (!TextUtils.isEmpty(message)) {
            if (message.endsWith("detailsRefresh")) {
                view?.findViewById<TextView>(R.id.pdf_view_text_view)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tsa_file_download_text_view)?.visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Reads the item stored by makeArgs; a missing or wrong-typed argument throws here rather
        // than later in setData.
        val evidenceFileItem = arguments?.get(KEY_EVIDENCE_ITEM) as? EvidenceItem
                ?: throw NullPointerException("EvidenceFileItem data is empty")
        evidenceItem = evidenceFileItem
        requireView().findViewById<TextView>(R.id.title_text_view).text = resources.getString(R.string.evidence_details)
        setData(evidenceItem)

        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<ImageButton>(R.id.edit_note_image_button).setOnClickListener {
            // The dialog opens with the current remark, or an empty string when there is none.
            UpdateNoteDialogFragment.newInstance(UpdateNoteDialogFragment.makeArgs(getString(R.string.add_or_change_note), evidenceItem.remark?:"", 50)).apply {
                setDialogListener { noteString ->
                    viewModel.updateEvidenceRemark(noteString)
                    TsaLogUtil.addLog("evidence_remark_modify")
                }
                setCancelDialogListener {
                    TsaLogUtil.addLog("evidence_remark_cancel")
                }
                show(this@EvidenceDetailsFragment.childFragmentManager, UpdateNoteDialogFragment::class.java.simpleName)
            }
            TsaLogUtil.addLog("evidence_remark")
        }
        requireView().findViewById<TextView>(R.id.tsa_file_download_text_view).setOnClickListener {
            // Branch order matters: an item with rightsSystemVersion "old" gets the old-system tip
            // even if it is a platform type. Only the final branch downloads, and it returns
            // before the alert.
            fileTips=if ("old" == evidenceItem.rightsSystemVersion) {
                resources.getString(R.string.file_old_save_cloud)
            } else if (evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN) {
                resources.getString(R.string.file_web_save_cloud)
            } else if (evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_WEB) {
                resources.getString(R.string.file_web2_save_cloud)
            } else {
                // Does nothing if evidenceList is null or empty. The download path assumes at least
                // one entry with a linkUrl.
                val firstEvidence = evidenceItem.evidenceList?.firstOrNull() ?: return@setOnClickListener
                val fileName = firstEvidence.linkUrl
                // onEvent separately switches the PDF buttons when a message ending in
                // "detailsRefresh" arrives.
                GetFileTsaUtils.downloadPdf(activity, fileName, evidenceItem.evidencePath, evidenceItem.evidenceFileName, "details")
                return@setOnClickListener
            }

            TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(resources.getString(R.string.prompt), fileTips, resources.getString(R.string.know),null))
                    .show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
        }

        requireView().findViewById<TextView>(R.id.pdf_view_text_view).setOnClickListener {
            // A null or missing PDF ends the click silently with no log entry.
            evidenceItem.evidencePdfFile?.let { evidencePdfFile->
                if(!evidencePdfFile.exists()){
                    return@setOnClickListener
                }

                val context = requireContext()
                var intent = Intent(Intent.ACTION_VIEW)
                val data = TsaUtils.getUri(context, evidencePdfFile)

                // Grants the app that handles the intent read access to the URI from
                // TsaUtils.getUri.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                intent.setDataAndType(data, Tools.getMIMEType(evidencePdfFile))
                // From API 28 the handler list is queried first and a toast shows when it is
                // empty; otherwise a chooser wraps the intent. Older versions start the intent
                // directly and catch ActivityNotFoundException to show the same toast.
                if (Build.VERSION.SDK_INT >= 28) {
                    val activity = requireActivity()
                    val packageManager = activity.packageManager
                    val list = packageManager.queryIntentActivities(intent, 0)
                    if (list.size <= 0) {
                        ToastUtil.makeShortText(context, "无法调用本地软件打开PDF文档")
                    } else {

                        intent = Intent.createChooser(intent, "请选择")
                        startActivity(intent)
                    }
                } else {
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        ToastUtil.makeShortText(context, "无法调用本地软件打开PDF文档")
                    }
                }
                // Logged whenever the PDF exists, including when no app could open it.
                TsaLogUtil.addLog("evidence_detail_seePdf")
            }
        }


        requireView().findViewById<TextView>(R.id.evidence_upload_text_view).setOnClickListener {

            // An upload already in progress starts nothing new. The dialog's cancel listener opens
            // the upload list instead.
            if(evidenceItem.isUploading){
                TsaAlertDialogFragment.newInstance(
                        TsaAlertDialogFragment.makeArgs("",  resources.getString(R.string.the_file_has_been_added_to_the_upload_queue),
                        resources.getString(R.string.confirm),
                        resources.getString(R.string.go_to_view))
                ).apply {
                    setCancelDialogListener {
                        HeadlessFragmentStackActivity.startInstance(requireContext(), UploadListFragment::class.java,null)
                    }
                    show(this@EvidenceDetailsFragment.childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
                }
                return@setOnClickListener
            }

            // Off Wi-Fi, the upload starts only after the user confirms a prompt quoting fileSize.
            // On Wi-Fi it starts immediately.
            if(!NetWorkUtil.isWifi(context)){
                val string = "您的证据文件大小为" + evidenceItem.fileSize + "，当前网络为蜂窝网络，请注意流量消耗。"
                TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs("提示",string,resources.getString(R.string.upload_file),resources.getString(R.string.cancel)  )).apply {
                    setConfirmDialogListener {
                        UploadUtil.startUpload(activity as Activity?,evidenceItem)
                    }
                    show(this@EvidenceDetailsFragment.childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
                }
            }else{
                UploadUtil.startUpload(activity as Activity?,evidenceItem)
            }
            // Recorded for every click that passes the isUploading check, whether or not the user
            // later confirms the cellular prompt.
            MobclickAgent.onEvent(MyApplication.getContext(), "evidence_upload")
        }

        requireView().findViewById<TextView>(R.id.evidence_download_text_view).setOnClickListener {
            // This button downloads nothing; it only shows an informational alert.
            val string = resources.getString(R.string.file_save_cloud)

            TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(resources.getString(R.string.prompt), string, resources.getString(R.string.know),null))
                    .show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
        }

        requireView().findViewById<TextView>(R.id.evidence_view_text_view).setOnClickListener {

            // Does nothing when evidenceFile is null; the button is visible only when the file
            // exists, as set in setData.
            evidenceItem.evidenceFile?.let { evidenceFile->
                TsaUtils.openEvidenceFile(requireContext(), evidenceFile)
            }
        }
        // Called last so that the lazy viewModel is first created after evidenceItem holds the
        // argument.
        setupObserver()
    }
}
