/*
 * A SwipeRefreshLayout that lets go of a gesture once it drifts sideways. It remembers the x of
 * each touch down and, when a move strays horizontally beyond the touch slop, declines to
 * intercept, so horizontally scrolling children keep the events.
 */
package cn.ixsarex.rights.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class TsaSwipeToRefreshLayout(context: Context, attrs: AttributeSet?) :
    SwipeRefreshLayout(context, attrs) {
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * x of the last ACTION_DOWN; each move is measured against it, not against the previous move.
     */
    private var prevX: Float = 0F

    fun destroySwipeRefreshLayout() {
        // Stops the refresh indicator and cancels any running animation on this layout.
        isRefreshing = false
        clearAnimation()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                prevX = MotionEvent.obtain(event).x
            }
            MotionEvent.ACTION_MOVE -> {
                val xDiff = abs(event.x - prevX)

                // 检查滑动距离，如果没超过 touch slop, 让SwipeRefreshLayout捕捉事件;
                // 如果超过，则不让它捕捉事件，并且本layout也不会捕捉，
                // 于是这个事件会交给子 View 处理。
                if (xDiff > touchSlop) {
                    // Example: with a 16 px slop, a move 20 px sideways from the down point
                    // returns false, while 10 px falls through to the normal swipe check.
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
