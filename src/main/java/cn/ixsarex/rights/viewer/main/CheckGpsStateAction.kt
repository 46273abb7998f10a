/*
 * Click action that passes the dialog's host activity, looked up at click time, to
 * Tools.setPermissions.
 */
package cn.ixsarex.rights.viewer.main

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.Tools

internal class CheckGpsStateAction(private val fragment: TsaAlertDialogFragment) :

    () -> Unit {
    override fun invoke() {
        Tools.setPermissions(fragment.activity)
    }

}
