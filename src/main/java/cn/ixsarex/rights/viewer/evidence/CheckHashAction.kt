/*
 * Starts an upload of the evidence fragment's item through UploadUtil, posts a runnable to the
 * main handler that shows the uploading state, then marks the fragment as uploading.
 */
package cn.ixsarex.rights.viewer.evidence

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.viewer.upload.UploadUtil

import com.taldavo.tsa.App
import com.taldavo.tsa.R

internal class CheckHashAction(
    val dialog: TsaAlertDialogFragment,
    val evidenceFragment: EvidenceDetailsNewFragment,
) : () -> Unit {
    override fun invoke() {
        UploadUtil.startUpload(
            dialog.activity, evidenceFragment.evidenceItem
        )
        // An exception from posting is caught and ignored, so isUpload is still set below.
        try {
            App.mainHandler.post(CheckHashUploadingRunnable(this))
        } catch (e: Exception) {
        }

        evidenceFragment.isUpload = true
    }
}
