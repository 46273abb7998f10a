/*
 * Routes a URI either to a native screen or to an in-app web view. handleUrl drops null URIs and
 * those lacking a scheme or host. A URI matching both NATIVE_SCHEME and TSA_HOST reaches
 * handleInternalLink only when TsaUtils.isLogin is true, and any other URI opens in
 * BannerWebViewActivity. handleInternalLink matches the path against the companion constants and
 * calls one present method. Each present method hands an Intent to the DeepLinkListener, except
 * the upload list, which starts HeadlessFragmentStackActivity directly, and unknown paths fall
 * back to the web view.
 */
package cn.ixsarex.rights.sdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import cn.ixsarex.activity.AccountActivity
import cn.ixsarex.activity.AccountdetailsActivity
import cn.ixsarex.activity.AccountinformationActivity
import cn.ixsarex.activity.BannerWebViewActivity
import cn.ixsarex.activity.ContactusActivity
import cn.ixsarex.activity.CourtesyinvitationActivity
import cn.ixsarex.activity.InvestMoneyActivity
import cn.ixsarex.activity.JudicialCaseActivity
import cn.ixsarex.activity.RealnameAuthenticationActivity
import cn.ixsarex.activity.RecordsConsumptionActivity
import cn.ixsarex.activity.SettingActivity
import cn.ixsarex.activity.TimestampVerificationActivity
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity
import cn.ixsarex.rights.viewer.main.Main2Activity
import cn.ixsarex.rights.viewer.upload.UploadListFragment

/**
 * context builds every Intent and starts the web view directly; with a null deepLinkListener,
 * every route that goes through the listener does nothing.
 */
class DeepLinkHelper(private val context: Context, private val deepLinkListener: DeepLinkListener?) {

    private fun handleInternalLink(url: Uri) {
        // A native URI with no path is ignored rather than sent to the web view.
        val path = url.path ?: return
        // Matching is exact and case-sensitive, so "/me" or "/Me/" misses ME and the native URI
        // itself is opened in the web view.
        when (path) {
            CERTIFICATION -> presentCertification()
            COST_HISTORY -> presentCostHistory()
            SYSTEM_MANAGE -> presentSystemManage()
            CONTACT -> presentContact()
            RECHARGE -> presentRecharge()
            JUDICIAL_CASE -> presentJudicialCase()
            PERSON_INFO -> presentPersonInfo()
            ME -> presentMe()
            PROOF_LIST -> presentEvidenceList()
            INVITE -> presentInvite()
            VERIFY -> presentVerify()
            WALLET -> presentWallet()
            APPLY -> presentObtainEvidence()
            RECHARGE_HISTORY -> presentRechargeHistory()
            PROOF_UPLOAD_LIST -> presentProofUploadList()
            else -> {
                openTsaWebView(url)
            }
        }
    }

    /**
     * Shared by unknown native paths and all non-native URIs; the full URI string goes under "url"
     * and a fixed display string under "name".
     */
    private fun openTsaWebView(url: Uri) {
        Log.e("加载地址", url.toString())
        val intent = Intent(context, BannerWebViewActivity::class.java)
        intent.putExtra("url", url.toString())
        intent.putExtra("name", "权利卫士")
        context.startActivity(intent)
    }

    private fun presentCertification() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, RealnameAuthenticationActivity::class.java))
    }

    private fun presentContact() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, ContactusActivity::class.java))
    }

    private fun presentCostHistory() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, RecordsConsumptionActivity::class.java))
    }

    private fun presentEvidenceList() {
        // The evidence list, Me and obtain-evidence routes all open Main2Activity and differ only
        // in the page index passed: 1, 3 and 0.
        deepLinkListener?.launchActivityWithIntent(Main2Activity.buildSwitchPageIntent(context, 1))
    }

    private fun presentInvite() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, CourtesyinvitationActivity::class.java))
    }

    private fun presentJudicialCase() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, JudicialCaseActivity::class.java))
    }

    private fun presentMe() {
       deepLinkListener?.launchActivityWithIntent(Main2Activity.buildSwitchPageIntent(context, 3))
    }

    private fun presentObtainEvidence() {
        deepLinkListener?.launchActivityWithIntent(Main2Activity.buildSwitchPageIntent(context, 0))
    }

    private fun presentPersonInfo() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, AccountinformationActivity::class.java))
    }

    private fun presentProofUploadList() {
        // Unlike the other routes, this one bypasses deepLinkListener and still runs when the
        // listener is null.
        HeadlessFragmentStackActivity.startInstance(context, UploadListFragment::class.java, null)
    }

    private fun presentRecharge() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, InvestMoneyActivity::class.java))
    }

    private fun presentRechargeHistory() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, AccountdetailsActivity::class.java))
    }

    private fun presentSystemManage() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, SettingActivity::class.java))
    }

    private fun presentVerify() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, TimestampVerificationActivity::class.java))
    }

    private fun presentWallet() {
        deepLinkListener?.launchActivityWithIntent(Intent(context, AccountActivity::class.java))
    }

    /**
     * The single public entry point; every other method here is reached only through it.
     */
    fun handleUrl(url: Uri?) {
        if (url == null) {
            return
        }

        // For example, a relative URI such as "path/only" has no scheme and is dropped.
        if (url.scheme == null || url.host == null) {
            return
        }

        // Both comparisons are exact string equality, so a URI with scheme "native" but any other
        // host goes to the web view.
        if (NATIVE_SCHEME == url.scheme && TSA_HOST == url.host) {
            // A logged-out user gets no navigation and no web-view fallback for native links.
            if (TsaUtils.isLogin(context)) {
                handleInternalLink(url)
            }
        } else {
            openTsaWebView(url)
        }
    }

    companion object {
        private const val NATIVE_SCHEME = "native"
        private const val TSA_HOST = "app.example"

        /**
         * Each path must match the URI path as a whole string, leading slash and case included;
         * RECHARGE_HISTORY begins with RECHARGE's value but is still a distinct match.
         */
        private const val APPLY = "/Apply"
        private const val CERTIFICATION = "/Certification"
        private const val CONTACT = "/Contact"
        private const val COST_HISTORY = "/CostHistory"
        private const val INVITE = "/Invite"
        private const val JUDICIAL_CASE = "/JudicialCase"
        private const val ME = "/Me"
        private const val PERSON_INFO = "/PersonInfo"
        private const val PROOF_LIST = "/ProofList"
        /**
         * This value routes to presentProofUploadList.
         */
        private const val PROOF_UPLOAD_LIST = "/UploadDownload"
        private const val RECHARGE = "/Recharg"
        private const val RECHARGE_HISTORY = "/RechargHistory"
        private const val SYSTEM_MANAGE = "/SystemManage"
        private const val VERIFY = "/Verify"
        private const val WALLET = "/Wallet"
    }
}
