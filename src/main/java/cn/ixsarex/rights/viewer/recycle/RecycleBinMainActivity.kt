/*
 * Shows the recycle bin as a two-tab pager with a tab strip, a back button and a search button.
 * The activity records which page is selected in viewpagerPostion and passes that index to the
 * search screen. Selecting a tab writes a log event. scrollToTop forwards the request to the
 * fragment on the current page, but only when that fragment also implements ScrollableToTop.
 */
package cn.ixsarex.rights.viewer.recycle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager.widget.ViewPager

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.utils.TsaLogUtil
import cn.ixsarex.rights.ui.NoSwipeViewPager
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.SwitchTabLayout

import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.activity_recycle_main.*

class RecycleBinMainActivity : BaseActivity(), ScrollableToTop {


    private lateinit var recyclePagerAdapter: RecycleBinPagerAdapter
    // Index of the selected page. It starts at 0, the pager's first page, and only onPageSelected
    // changes it.
    var viewpagerPostion = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle_main)
        recyclePagerAdapter = RecycleBinPagerAdapter(supportFragmentManager)
        view_pager.adapter = recyclePagerAdapter

        // The tabs take their titles from the adapter's getPageTitle.
        recycle_tab_layout.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page 0 logs "recycle" and page 1 logs "no_recycle". Any other position logs nothing.
            override fun onPageSelected(position: Int) {
                "页面$position"
                viewpagerPostion = position
                when (position) {
                    0 -> TsaLogUtil.addLog("recycle")
                    1 -> TsaLogUtil.addLog("no_recycle")
                }
            }
        }
        )

        back_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        search_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Sends the current tab index to the search screen.
                RecoverableEvidenceSearchActivity.startActivity(this@RecycleBinMainActivity, viewpagerPostion)
            }

        })
    }

    // Looks up the fragment the adapter holds for the current page. If that slot is null, or the
    // fragment does not implement ScrollableToTop, the safe cast gives null and nothing happens.
    override fun scrollToTop() {
        (view_pager.let {
            recyclePagerAdapter.getFragmentAtIndex(it.currentItem)
        } as? ScrollableToTop)?.scrollToTop()
    }

    companion object {
        /**
         * Lets Java code call RecycleBinMainActivity.startActivity as a static method.
         */
        @JvmStatic
        fun startActivity(context: Context) {
            val starter = Intent(context, RecycleBinMainActivity::class.java)
            context.startActivity(starter)
        }
    }
}
