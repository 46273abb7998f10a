/*
 * Hosts the two verification tabs: a ViewPager fed by VerificationPagerAdapter and linked to
 * tab_layout, plus a back button. Page selections and the back tap send Zhuge tracking events, and
 * permission results are passed on to PermissionsUtils. scrollToTop forwards to whichever tab
 * fragment is current. The adapter is created in onCreate, so scrollToTop must not be called
 * before that.
 */
package cn.ixsarex.rights.viewer.verification

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.utils.PermissionsUtils

import com.githang.statusbar.StatusBarCompat
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

import kotlinx.android.synthetic.main.activity_verification_center.*

class VerificationCenterActivity : BaseActivity(), ScrollableToTop {

    private lateinit var pagerAdapter: VerificationPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_center)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true)
        initData()
    }

    private fun initData(){
        pagerAdapter = VerificationPagerAdapter(supportFragmentManager)
        view_pager.adapter = pagerAdapter

        // Linking after the adapter is set lets the tabs take their titles from getPageTitle.
        tab_layout.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only positions 0 and 1 exist, matching the adapter's two tabs, and each sends
                // its own event name.
                when(position){
                    0 -> {
                        ZhugeSDK.getInstance().track(this@VerificationCenterActivity,resources.getString(R.string.zhuge_app_verification))
                    }
                    1 -> {
                        ZhugeSDK.getInstance().track(this@VerificationCenterActivity,resources.getString(R.string.tong_yan))
                    }
                }
            }

        })
        back_image.setOnClickListener {
            ZhugeSDK.getInstance().track(this,resources.getString(R.string.zhu_ge_verification_cancel))
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VerificationCenterActivity::class.java))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun scrollToTop() {
        val fragment = pagerAdapter.getFragmentAtIndex(view_pager.currentItem)
        // The cached fragment can be null when that page is not instantiated, and the is check
        // then skips the call.
        if (fragment is ScrollableToTop) {
            fragment.scrollToTop()
        }
    }
}
