/*
 * Turns raw touches on a view into two callbacks: pinches report zoom factors and confirmed single
 * taps report click coordinates, both through the optional eventListener.
 */
package cn.ixsarex.rights.ui

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

class ScalableListener(context: Context) : View.OnTouchListener {
    interface EventListener {
        fun click(x: Float, y: Float)
        fun zoom(delta: Float)
    }

    private val scaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is the ratio to the previous scale event; for example, 1.1 means the
            // span grew 10% since the last callback, not since the pinch began.
            eventListener?.zoom(detector.scaleFactor)
            return true
        }
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Double taps produce no callback, and click fires only once the double-tap timeout passes
        // without a second tap.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float,
        ): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {}

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            eventListener?.click(e.x, e.y)
            return true
        }
    }

    private val gestureDetector = GestureDetector(context, gestureListener)
    private val scaleGestureDetector = ScaleGestureDetector(context, scaleGestureListener)

    var eventListener: EventListener? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        // While a pinch is in progress the gesture detector sees no events, so the fingers of a
        // pinch do not also count as taps.
        if (!scaleGestureDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }

        // Returning true claims every touch stream, so the view's own touch handling receives none
        // of these events.
        return true
    }
}
