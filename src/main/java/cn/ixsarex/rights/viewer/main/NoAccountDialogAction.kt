/*
 * Click action that launches InvestMoneyActivity and records the zhu_ge_invoice_go event with
 * ZhugeSDK.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Intent

import cn.ixsarex.activity.InvestMoneyActivity
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

internal class NoAccountDialogAction(
    private val fragment: TsaAlertDialogFragment,
    private val activity: MainWatchActivity
) : () -> Unit {
    override fun invoke() {
        // The intent context is the MainWatchActivity passed in, not fragment.activity as in the
        // arrears actions.
        fragment.startActivity(Intent(activity, InvestMoneyActivity::class.java))
        // The event name is resolved from a string resource through the fragment's resources.
        ZhugeSDK.getInstance()
            .track(activity, fragment.resources.getString(R.string.zhu_ge_invoice_go))
    }
}
