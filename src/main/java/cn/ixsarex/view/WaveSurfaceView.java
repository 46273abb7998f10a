package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface the live recording wave is drawn on by WaveCanvasTwo. While nothing records it shows
 * only the centre line. The centre line sits line_off pixels above the middle of the view; the
 * band below the wave is left for the time axis.
 */
public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private int line_off;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveSurfaceView(Context context) {
        this(context, null);
    }

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        centerPaint.setColor(Color.parseColor("#BBBBBB"));
        centerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * @param line_off how many pixels the centre line sits above the middle of the view
     */
    public void setLine_off(int line_off) {
        this.line_off = line_off;
    }

    int getLine_off() {
        return line_off;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawIdle(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawIdle(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Empties the surface and draws the centre line. A recorder drawing at the same time simply
     * replaces this on its next frame.
     */
    void drawIdle(SurfaceHolder holder) {
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float center = canvas.getHeight() / 2f - line_off;
            canvas.drawLine(0, center, canvas.getWidth(), center, centerPaint);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
