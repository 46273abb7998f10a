/*
 * Click action that records the zhu_ge_go_ti_yan analytics event and then opens
 * GudiceWebViewActivity with a guidance page URL in its extras.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Intent

import cn.ixsarex.activity.GudiceWebViewActivity
import cn.ixsarex.http.UrlConfig
import cn.ixsarex.rights.sdk.utils.AuthencationAlertDialogFragment

import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

internal class ShowPerfectGuidanceAction(
    private val fragment: AuthencationAlertDialogFragment,
    private val activity: MainWatchActivity,
    private val status: String
) : () -> Unit {
    override fun invoke() {
        // Tracking runs before the launch, with MainWatchActivity as the analytics context.
        ZhugeSDK.getInstance()
            .track(activity, fragment.resources.getString(R.string.zhu_ge_go_ti_yan))
        val intent = Intent(activity, GudiceWebViewActivity::class.java).apply {
            // The URL is plain concatenation of UrlConfig.baseROOT and UrlConfig.DUDEICEURL, so no
            // separator is inserted between them.
            putExtra("url", UrlConfig.baseROOT + UrlConfig.DUDEICEURL)
        }
        fragment.startActivity(intent)
    }
}
