/*
 * A ViewPager that never reacts to touch, so pages change only from code, and both setCurrentItem
 * overloads ignore smoothScroll and switch pages without animation.
 */
package cn.ixsarex.rights.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent?) = false

    override fun onTouchEvent(event: MotionEvent?) = false

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }
}
