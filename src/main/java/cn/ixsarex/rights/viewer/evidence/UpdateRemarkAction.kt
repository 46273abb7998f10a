/*
 * Saves the note text from the update dialog as the evidence item's remark through the fragment's
 * viewModel, then tracks a ZhugeSDK event.
 */
package cn.ixsarex.rights.viewer.evidence

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

internal class UpdateRemarkAction(
    private val dialog: UpdateNoteDialogFragment,
    private val evidenceFragment: EvidenceDetailsNewFragment,
) : (String) -> Unit {
    override fun invoke(noteString: String) {
        // Unlike ChangeNoteAction, this goes through viewModel, not viewListModel.
        evidenceFragment.viewModel.updateEvidenceRemark(evidenceFragment.evidenceItem, noteString)
        ZhugeSDK.getInstance().track(
            dialog.activity,
            dialog.resources.getString(R.string.zhu_ge_evidence_name_remarks)
        )
    }
}
