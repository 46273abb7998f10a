/*
 * Opens EvidenceUploadAndDownActivity through HeadlessFragmentStackActivity with the dialog's
 * context and arguments from makeArgs(true). OpenEvidenceTransferAction2 differs only by passing
 * false.
 */
package cn.ixsarex.rights.viewer.evidence

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity

internal class OpenEvidenceTransferAction(
    private val dialog: TsaAlertDialogFragment,
) : () -> Unit {
    override fun invoke() {
        // requireContext throws if the dialog is not attached to a context.
        HeadlessFragmentStackActivity.startInstance(
            dialog.requireContext(),
            EvidenceUploadAndDownActivity::class.java,
            EvidenceUploadAndDownActivity.makeArgs(
                true,
            ),
        )
    }
}
