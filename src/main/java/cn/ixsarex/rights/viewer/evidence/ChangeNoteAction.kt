/*
 * Takes the text returned by the note-update dialog and asks the evidence fragment's viewListModel
 * to rename the evidence item through updateRenameEvidence.
 */
package cn.ixsarex.rights.viewer.evidence

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

internal class ChangeNoteAction(
    private val dialog: UpdateNoteDialogFragment,
    private val evidenceFragment: EvidenceDetailsNewFragment,
) : (String) -> Unit {
    override fun invoke(searchName: String) {
        evidenceFragment.viewListModel.updateRenameEvidence(evidenceFragment.evidenceItem, searchName)
        // The analytics event is tracked right after the update call, with the dialog supplying
        // both the activity and the event label.
        ZhugeSDK.getInstance().track(
            dialog.activity,
            dialog.resources.getString(R.string.zhu_ge_evidence_add_name_remarks)
        )
    }
}
