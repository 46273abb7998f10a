/*
 * Asks TsaUtils to download guidance with the argument "5" for the dialog's activity; nothing
 * happens when the dialog has no activity.
 */
package cn.ixsarex.rights.viewer.evidence

import cn.ixsarex.rights.sdk.utils.ReopenAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaUtils

internal class DownloadGuidanceAction(
    private val dialog: ReopenAlertDialogFragment,
) : () -> Unit {
    override fun invoke() {
        dialog.activity?.let {
            TsaUtils.downloadGuidance(it, "5")
        }
    }
}
