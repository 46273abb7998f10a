/*
 * Click action that launches InvestMoneyActivity from the dialog and then records the
 * zhu_ge_invoice_go event with ZhugeSDK, with the event name taken from the fragment's resources.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Intent

import cn.ixsarex.activity.InvestMoneyActivity
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.viewer.home.HomeViewModel

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

internal class ShowAlertDialogInvoiceAction(
    private val fragment: TsaAlertDialogFragment,
    private val activity: MainWatchActivity,
    private val type: HomeViewModel.ObtainEvidenceType,
    private val time: Int,
    private val userType: HomeViewModel.ObtainUserType
) : () -> Unit {

    override fun invoke() {
        // The intent's context is the passed MainWatchActivity, while tracking below uses
        // fragment.activity instead.
        fragment.startActivity(Intent(activity, InvestMoneyActivity::class.java))
        ZhugeSDK.getInstance().track(
            fragment.activity,
            fragment.resources.getString(R.string.zhu_ge_invoice_go)
        )
    }
}
