/*
 * Click action that, like the cancel action, only writes false to "FRISTEEVIDENCE" for the host
 * activity.
 */
package cn.ixsarex.rights.viewer.main

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.SPUtils

internal class ArrearsSubDialogAction(private val fragment: TsaAlertDialogFragment) :
    () -> Unit {
    override fun invoke() {
        SPUtils.put(fragment.activity, "FRISTEEVIDENCE", false)
    }
}
