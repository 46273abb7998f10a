package cn.ixsarex.rights.viewer.video

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.taldavo.tsa.R

/**
 * 对焦框：startFocus 在点击处显示，对焦成功或失败后换色并在一秒后隐藏。
 */
class FocusImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val hideRunnable = Runnable { visibility = View.GONE }

    init {
        visibility = View.GONE
    }

    fun startFocus(point: Point) {
        val params = layoutParams
        if (params is FrameLayout.LayoutParams) {
            params.leftMargin = point.x - params.width / 2
            params.topMargin = point.y - params.height / 2
            layoutParams = params
        } else {
            x = point.x - width / 2f
            y = point.y - height / 2f
        }
        removeCallbacks(hideRunnable)
        setImageResource(R.drawable.focus_focusing)
        visibility = View.VISIBLE
        postDelayed(hideRunnable, FOCUS_TIMEOUT)
    }

    fun onFocusSuccess() {
        showResult(R.drawable.focus_success)
    }

    fun onFocusFailed() {
        showResult(R.drawable.focus_failed)
    }

    private fun showResult(resId: Int) {
        setImageResource(resId)
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 1000)
    }

    companion object {
        private const val FOCUS_TIMEOUT = 3500L
    }
}
