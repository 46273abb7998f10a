/*
 * Deletes the local evidence file along with its .pdf and .tsa companions, then tracks a success
 * event and shows a toast. A log entry with the evidence file name is written whether or not
 * anything was deleted.
 */
package cn.ixsarex.rights.viewer.evidence

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.TsaMaiManagerUtil

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

import java.io.File

internal class DeleteLocalEvidenceAction(
    private val dialog: TsaAlertDialogFragment,
    private val evidenceFragment: EvidenceDetailsNewFragment,
) : () -> Unit {
    override fun invoke() {
        val file = evidenceFragment.evidenceItem.evidenceFile
        file?.let {
            // Goes on when delete succeeds or the file no longer exists; only a failed delete of a
            // file that still exists skips the companions, event and toast.
            if (!it.delete() && it.exists()) return@let
            // the evidence's ".pdf" and ".tsa" companion files go with it
            val prfFile = File(it.path + ".pdf")
            val tsaFile = File(it.path + ".tsa")
            // The companion delete results are ignored, so a missing companion does not block the
            // success message.
            prfFile.delete()
            tsaFile.delete()
            ZhugeSDK.getInstance().track(
                dialog.activity,
                dialog.resources.getString(R.string.zhu_ge_evidence_delete_success)
            )
            ToastUtil.ShowDialog(
                dialog.context,
                dialog.resources.getString(R.string.delete_success)
            )
        }
        // Sits outside the let, so it also logs when the file is null or the delete failed.
        TsaMaiManagerUtil.MaiLog(
            TsaMaiManagerUtil.SeasonEnum.DELETELOCAL.num,
            evidenceFragment.evidenceItem.evidenceFileName
        )
    }
}
