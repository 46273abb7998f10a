/*
 * Same flow as the non-retry realname action: track zhu_ge_go_ren_zheng, post
 * EnterpriseAuthenPostRunnable2 after 100 ms when status is "4", then open
 * RealnameAuthenticationActivity.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Intent
import android.os.Handler

import cn.ixsarex.activity.RealnameAuthenticationActivity
import cn.ixsarex.rights.sdk.utils.AuthencationAlertDialogFragment

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

internal class ShowPerfectRealnameRetryAction(
    private val fragment: AuthencationAlertDialogFragment,
    private val activity: MainWatchActivity,
    private val status: String
) : () -> Unit {
    override fun invoke() {
        ZhugeSDK.getInstance()
            .track(activity, fragment.resources.getString(R.string.zhu_ge_go_ren_zheng))
        // Example: status "4" schedules the event, while "04" or "" does not.
        if (status == "4") {
            // Scheduled before startActivity, but delivered only once the 100 ms delay has passed.
            Handler().postDelayed(EnterpriseAuthenPostRunnable2, 100)
        }
        fragment.startActivity(Intent(activity, RealnameAuthenticationActivity::class.java))
    }
}
