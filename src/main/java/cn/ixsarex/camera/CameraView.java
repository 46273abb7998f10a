package cn.ixsarex.camera;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The touch layer over the camera preview: a tap asks to focus there, two fingers spreading or closing ask to zoom
 * in or out.
 */
public class CameraView extends FrameLayout {

    public interface OnViewTouchListener {
        void handleFocus(float x, float y);

        void handleZoom(boolean zoom);
    }

    private OnViewTouchListener listener;
    private Activity activity;
    private float lastSpacing;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTouchListener(OnViewTouchListener listener) {
        this.listener = listener;
    }

    /** No focus or zoom until a listener is set again. */
    public void removeOnZoomListener() {
        listener = null;
    }

    /** The screen the preview is shown on, whose rotation the camera follows. */
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

    /** Distance between the first two pointers. */
    public float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.handleFocus(event.getX(), event.getY());
        } else if (event.getPointerCount() >= 2) {
            float spacing = getFingerSpacing(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && spacing != lastSpacing) {
                listener.handleZoom(spacing > lastSpacing);
            }
            lastSpacing = spacing;
        }
        return true;
    }
}
