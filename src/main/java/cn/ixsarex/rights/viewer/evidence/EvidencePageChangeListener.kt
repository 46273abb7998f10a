/*
 * Registered by EvidenceUploadAndDownActivity on its view pager. It receives scroll state, scroll
 * offset and page selection callbacks and changes no state in any of them.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.viewpager.widget.ViewPager

internal class EvidencePageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
        "state$state"
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        "position$position"

    }

    override fun onPageSelected(position: Int) {

    }

}
