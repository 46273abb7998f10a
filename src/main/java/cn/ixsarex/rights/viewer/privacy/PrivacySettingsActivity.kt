/*
 * Shows a privacy settings screen with three tappable rows, then opens the permission settings
 * screen or a web page for the row that was tapped. All three rows share one NoDoubleClickListener
 * built around this activity, and onMultiClick picks the destination from the view id. The two web
 * rows open MyWebViewActivity with a title and an address that RestManager builds from a base host
 * and an agreement path.
 */
package cn.ixsarex.rights.viewer.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener

import com.taldavo.tsa.R

class PrivacySettingsActivity : BaseActivity(), NoDoubleClick {
    /**
     * Stays null until onCreate assigns it, and is then shared by all three rows.
     */
    var doubleClickListener: NoDoubleClickListener? = null

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, PrivacySettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        setTitlename(resources.getString(R.string.privacy_settings))
        setTitleLeftimg(R.mipmap.back)

        // The activity passes itself as the NoDoubleClick target, so clicks on the rows below are
        // handled in onMultiClick.
        doubleClickListener = NoDoubleClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_main_setting).setOnClickListener(doubleClickListener)
        findViewById<RelativeLayout>(R.id.rl_privacy_setting).setOnClickListener(doubleClickListener)
        findViewById<RelativeLayout>(R.id.rl_three_news).setOnClickListener(doubleClickListener)
    }

    override fun onMultiClick(view: View?) {
        // The view is nullable, so a null view or any other id matches no branch and the tap does
        // nothing.
        when (view?.id) {
            R.id.rl_main_setting -> {
                PermissionSettingsActivity.startActivity(this@PrivacySettingsActivity, "Permission")
            }
            R.id.rl_privacy_setting -> {
                // Both web rows use the same two extras: "name" for the page title and "url" for
                // the address.
                val intent = Intent(this@PrivacySettingsActivity, MyWebViewActivity::class.java)
                intent.putExtra("name", "隐私保护协议")
                // Builds the full address from the base host plus the privacy agreement path.
                val url = RestManager.sharedInstance().address("https://usercenter.provider.example", "agreement/privacy")
                intent.putExtra("url", url)
                startActivity(intent)
            }
            R.id.rl_three_news -> {
                val intent = Intent(this@PrivacySettingsActivity, MyWebViewActivity::class.java)
                intent.putExtra("name", resources.getString(R.string.main_privacy_settings_news))
                // Same base host as the privacy row, with a different agreement path.
                val url = RestManager.sharedInstance().address("https://usercenter.provider.example", "agreement/vabSdk")
                intent.putExtra("url", url)
                startActivity(intent)
            }
        }
    }
}
