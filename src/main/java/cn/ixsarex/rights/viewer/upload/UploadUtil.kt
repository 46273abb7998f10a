/*
 * Starts an upload of one evidence item through UploadFileService, unless an item with the same id
 * already appears in the upload states kept under the upload monitor's observer id. The evidence
 * file travels in the Intent as a file Uri, alongside the item itself.
 */
package cn.ixsarex.rights.viewer.upload

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.upload.FileUploadState
import cn.ixsarex.rights.sdk.upload.UploadFileService
import cn.ixsarex.rights.sdk.upload.UploadMonitor
import cn.ixsarex.utils.ToastUtil
import com.ixnoto.sdk.jackie.Jackie

/**
 * 上传工具类
 */
object UploadUtil {

    /**上传存证*/
    @JvmStatic
    fun startUpload(activity: Activity?, evidenceItem: EvidenceItem) {
        val fileUploadStates = Jackie.chan().getList<FileUploadState>(UploadMonitor.UPLOAD_MONITOR_JACKIE_OBSERVER_ID)
        for (state in fileUploadStates) {
            // Items match by id only; a match shows a dialog and starts nothing.
            if (state.evidenceItem?.id == evidenceItem.id){
                ToastUtil.ShowDialog("已加入上传列表")
                return
            }
        }

        // With no evidence file the method returns silently; with a null activity no service
        // starts.
        val videoUri = Uri.fromFile(evidenceItem.evidenceFile ?: return)
        activity?.let {
            Intent(it, UploadFileService::class.java).apply {
                putExtra(UploadFileService.EXTRA_EVIDENCE_URI, videoUri)
                putExtra(UploadFileService.EXTRA_EVIDENCE_ITEM, evidenceItem)
                it.startService(this)
            }
        }
    }
}
