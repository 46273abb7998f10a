/*
 * Click action that tracks zhu_ge_go_ren_zheng, opens RealnameAuthenticationActivity and, when
 * status is "4", also posts the enterprise authentication event 100 ms later.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Intent
import android.os.Handler

import cn.ixsarex.activity.RealnameAuthenticationActivity
import cn.ixsarex.rights.sdk.utils.AuthencationAlertDialogFragment
import cn.ixsarex.rights.viewer.home.HomeViewModel

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

internal class ShowPerfectRealnameAction(
    private val fragment: AuthencationAlertDialogFragment,
    private val activity: MainWatchActivity,
    private val type: HomeViewModel.ObtainEvidenceType,
    private val status: String
) : () -> Unit {

    override fun invoke() {
        ZhugeSDK.getInstance()
            .track(activity, fragment.resources.getString(R.string.zhu_ge_go_ren_zheng))
        // Only the exact string "4" schedules the event; any other status, including an empty one,
        // just opens the screen.
        if (status == "4") {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // looper thread; the event fires after startActivity below.
            Handler().postDelayed(EnterpriseAuthenPostRunnable1, 100)
        }
        fragment.startActivity(Intent(activity, RealnameAuthenticationActivity::class.java))
    }
}
