/*
 * Click action that launches InvestMoneyActivity from the dialog and then sets the
 * "FRISTEEVIDENCE" preference to false.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Intent

import cn.ixsarex.activity.InvestMoneyActivity
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.SPUtils

internal class ArrearsConfirmAction(private val fragment: TsaAlertDialogFragment) :
    () -> Unit {
    override fun invoke() {
        // The fragment starts the activity, with its host activity as the intent's context.
        fragment.startActivity(Intent(fragment.activity, InvestMoneyActivity::class.java))
        // Runs after the launch request, so the flag is cleared on confirm just as on cancel.
        SPUtils.put(fragment.activity, "FRISTEEVIDENCE", false)
    }
}
