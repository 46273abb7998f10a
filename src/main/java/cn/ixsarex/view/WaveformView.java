package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ixsarex.utils.SoundFile;

import java.util.Locale;

/**
 * Static waveform of a finished recording, fitted to the view width, with a time axis below it.
 * Set the file with setSoundFile, then call recomputeHeights with the screen density to scale the
 * frame gains and redraw. The centre line sits line_offset pixels above the middle of the view,
 * as on WaveSurfaceView, so the live and the saved wave line up.
 */
public class WaveformView extends View {
    /**
     * Tick spacings in seconds; the first one leaving at least MIN_TICK_DP between labels is used.
     */
    private static final int[] TICK_SECONDS = {1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800, 3600};
    private static final int MIN_TICK_DP = 60;

    private SoundFile soundFile;
    /**
     * Per frame, 0 to 1, from recomputeHeights.
     */
    private float[] heights;
    private float density = 1;
    private int line_offset;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#3988FE"));
        centerPaint.setColor(Color.parseColor("#BBBBBB"));
        axisPaint.setColor(Color.parseColor("#999999"));
        applyDensity(getResources().getDisplayMetrics().density);
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        heights = null;
        invalidate();
    }

    /**
     * @param line_offset how many pixels the centre line sits above the middle of the view
     */
    public void setLine_offset(int line_offset) {
        this.line_offset = line_offset;
        invalidate();
    }

    /**
     * Scales the gains of the sound file to heights from 0 to 1 and redraws. Each frame is
     * averaged with its neighbours to smooth the outline, and the loudest 1% is clipped so a
     * single peak does not flatten the rest.
     *
     * @param density screen density, for line widths and text size
     */
    public void recomputeHeights(float density) {
        applyDensity(density);
        if (soundFile == null || soundFile.getNumFrames() == 0) {
            heights = null;
            invalidate();
            return;
        }
        int numFrames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        float[] smoothed = new float[numFrames];
        for (int i = 0; i < numFrames; i++) {
            int from = Math.max(0, i - 1);
            int to = Math.min(numFrames - 1, i + 1);
            float sum = 0;
            for (int j = from; j <= to; j++) {
                sum += gains[j];
            }
            smoothed[i] = sum / (to - from + 1);
        }

        // Histogram of the smoothed gains (0 to 32767) in 256 buckets, to find the 99th percentile.
        int[] histogram = new int[256];
        for (float value : smoothed) {
            histogram[Math.min(255, (int) (value / 128))]++;
        }
        int clipBucket = 255;
        int above = 0;
        while (clipBucket > 0 && above + histogram[clipBucket] <= numFrames / 100) {
            above += histogram[clipBucket];
            clipBucket--;
        }
        float max = (clipBucket + 1) * 128f;

        heights = new float[numFrames];
        for (int i = 0; i < numFrames; i++) {
            heights[i] = Math.min(1f, smoothed[i] / max);
        }
        invalidate();
    }

    private void applyDensity(float density) {
        this.density = density > 0 ? density : 1;
        wavePaint.setStrokeWidth(this.density);
        centerPaint.setStrokeWidth(this.density);
        axisPaint.setStrokeWidth(this.density);
        axisPaint.setTextSize(10 * this.density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float center = height / 2f - line_offset;
        float maxAmplitude = Math.max(1, center - 2 * density);
        canvas.drawLine(0, center, width, center, centerPaint);
        if (heights == null || soundFile == null) {
            return;
        }

        int numFrames = heights.length;
        for (int x = 0; x < width; x++) {
            // Frames covered by this pixel column; with fewer frames than pixels a frame spans
            // several columns.
            int from = (int) ((long) x * numFrames / width);
            int to = Math.max(from + 1, (int) ((long) (x + 1) * numFrames / width));
            float peak = 0;
            for (int i = from; i < to && i < numFrames; i++) {
                peak = Math.max(peak, heights[i]);
            }
            float amplitude = Math.max(density / 2, peak * maxAmplitude);
            canvas.drawLine(x + 0.5f, center - amplitude, x + 0.5f, center + amplitude, wavePaint);
        }

        // Time axis under the wave.
        double seconds = (double) numFrames * soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
        if (seconds <= 0) {
            return;
        }
        float axisY = Math.min(height - 1, center + maxAmplitude + 2 * density);
        canvas.drawLine(0, axisY, width, axisY, axisPaint);
        double pixelsPerSecond = width / seconds;
        int tick = TICK_SECONDS[TICK_SECONDS.length - 1];
        for (int candidate : TICK_SECONDS) {
            if (candidate * pixelsPerSecond >= MIN_TICK_DP * density) {
                tick = candidate;
                break;
            }
        }
        for (int second = 0; second <= seconds; second += tick) {
            float x = (float) (second * pixelsPerSecond);
            canvas.drawLine(x, axisY, x, axisY + 6 * density, axisPaint);
            String label = String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
            canvas.drawText(label, x + 2 * density, axisY + axisPaint.getTextSize() + 2 * density, axisPaint);
        }
    }
}
