/*
 * Opens the TsaUtils share screen for the path of the evidence item's PDF, using the dialog's
 * activity and doing nothing without one.
 */
package cn.ixsarex.rights.viewer.evidence

import cn.ixsarex.rights.sdk.utils.ReopenAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaUtils

internal class ShowShareAction(
    private val dialog: ReopenAlertDialogFragment,
    private val evidenceFragment: EvidenceDetailsNewFragment,
) : () -> Unit {
    override fun invoke() {
        dialog.activity?.let {
            TsaUtils.showShareActivity(
                it,
                evidenceFragment.evidenceItem.evidencePdfFile!!.path
            )
        }
    }
}
