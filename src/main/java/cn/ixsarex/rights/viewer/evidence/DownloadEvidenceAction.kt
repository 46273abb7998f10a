/*
 * Marks the evidence fragment as downloading and starts a download of its evidence item through
 * DownUtil, using the dialog's activity.
 */
package cn.ixsarex.rights.viewer.evidence

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.viewer.down.DownUtil

internal class DownloadEvidenceAction(
    private val dialog: TsaAlertDialogFragment,
    private val evidenceFragment: EvidenceDetailsNewFragment,
) : () -> Unit {
    override fun invoke() {
        try {
            // Set before the call, so the flag stays true even when startDown throws and the
            // exception is ignored.
            evidenceFragment.isDownload = true
            DownUtil.startDown(dialog.activity, evidenceFragment.evidenceItem)
        } catch (e: Exception) {
        }
    }
}
