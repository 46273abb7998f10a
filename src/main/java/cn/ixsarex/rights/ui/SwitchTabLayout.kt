/*
 * A two-tab switcher whose tab_one and tab_two text views drive a ViewPager with exactly two
 * pages. setupWithViewPager links the pager and takes the tab titles from its adapter; until it is
 * called, tab clicks only change which tab looks selected. Highlighting changes only through these
 * clicks and setSelectTab, since no listener is registered on the pager, so swiping the pager does
 * not move it.
 */
package cn.ixsarex.rights.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.taldavo.tsa.R

/**
 * 自定义，两 Tab 切换器。
 */
class SwitchTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private var viewPager: ViewPager? = null

    init {
        inflate(context, R.layout.switch_tab_layout, this)

        gravity = Gravity.CENTER
        orientation = HORIZONTAL

        // Tab one starts selected, and selectedTabOne keeps exactly one of the two tabs selected
        // at any time.
        selectedTabOne(true)

        findViewById<TextView>(R.id.tab_one).setOnClickListener(OnClickListener {
            viewPager?.currentItem = 0
            selectedTabOne(true)
        })

        findViewById<TextView>(R.id.tab_two).setOnClickListener(OnClickListener {
            viewPager?.currentItem = 1
            selectedTabOne(false)
        })
    }

    private fun selectedTabOne(flag: Boolean) {
        findViewById<TextView>(R.id.tab_one).apply {
            isSelected = flag
        }

        findViewById<TextView>(R.id.tab_two).apply {
            isSelected = !flag
        }
    }

    /** Shows tab [index] (0 or 1) and its page. */
    fun setSelectTab(index: Int) {
        viewPager?.currentItem = index
        // Any index other than 0 highlights tab two.
        selectedTabOne(index == 0)
    }

    /**
     * 设置 ViewPager 来联动 [SwitchTabLayout] 切换。
     *
     * 注意：
     *   1. [viewPager] 的 [PagerAdapter.getCount] 必须为 2；
     *   2. 两个 [View] 的文案会从 [PagerAdapter.getPageTitle] 获取。
     */
    fun setupWithViewPager(viewPager: ViewPager) {
        // A missing adapter yields null here, which also fails the check and throws.
        if (viewPager.adapter?.count != 2) {
            throw IllegalArgumentException("PageAdapter count is not 2")
        }
        this@SwitchTabLayout.viewPager = viewPager

        findViewById<TextView>(R.id.tab_one).apply {
            text = viewPager.adapter?.getPageTitle(0)
        }

        findViewById<TextView>(R.id.tab_two).apply {
            text = viewPager.adapter?.getPageTitle(1)
        }
    }
}
