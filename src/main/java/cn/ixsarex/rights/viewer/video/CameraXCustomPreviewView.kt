package cn.ixsarex.rights.viewer.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView

/**
 * 相机预览（内含 CameraX 的 PreviewView）：双指缩放回调 zoom(缩放比例)，单击 click(x, y) 用于对焦，
 * 双击 doubleClick，长按 longClick。
 */
class CameraXCustomPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val previewView = PreviewView(context)
    private var customTouchListener: CustomTouchListener? = null

    val surfaceProvider: Preview.SurfaceProvider
        get() = previewView.surfaceProvider

    val meteringPointFactory: MeteringPointFactory
        get() = previewView.meteringPointFactory

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            customTouchListener?.zoom(detector.scaleFactor)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            customTouchListener?.click(e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            customTouchListener?.doubleClick(e.x, e.y)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            customTouchListener?.longClick(e.x, e.y)
        }
    })

    init {
        addView(previewView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setCustomTouchListener(listener: CustomTouchListener) {
        customTouchListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }
        return true
    }

    interface CustomTouchListener {
        fun zoom(param: Float)
        fun click(x: Float, y: Float)
        fun doubleClick(x: Float, y: Float)
        fun longClick(x: Float, y: Float)
    }
}
