/*
 * Click action that only sets the "FRISTEEVIDENCE" preference to false for the dialog's host
 * activity.
 */
package cn.ixsarex.rights.viewer.main

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.SPUtils

internal class ArrearsCancelAction(private val fragment: TsaAlertDialogFragment) :
    () -> Unit {
    override fun invoke() {
        SPUtils.put(fragment.activity, "FRISTEEVIDENCE", false)
    }
}
