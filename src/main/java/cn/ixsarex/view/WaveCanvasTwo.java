package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Records from an AudioRecord into a WAV file and draws the live wave on a SurfaceView.
 * <p>
 * Start begins capturing on a background thread. Every chunk read is appended to
 * path + audioName + ".wav" and turned into wave columns, one per 40 ms, drawn with the newest at
 * the right edge and seconds marked on the time axis below. Stop ends the capture, completes the
 * WAV header and releases the AudioRecord; it waits for the file to be complete before it returns.
 * clear stops as well and empties the surface.
 * <p>
 * The callback given to Start is called on the main thread once the capture has ended: what 1
 * with the finished File as obj, or what -1 when capturing or writing failed.
 */
public class WaveCanvasTwo {
    private static final String TAG = "WaveCanvasTwo";
    private static final int MSG_SAVED = 1;
    private static final int MSG_ERROR = -1;
    private static final int WAV_HEADER_SIZE = 44;
    private static final int COLUMNS_PER_SECOND = 25;

    /**
     * Height of the middle of the surface in pixels, set by the caller before Start. The centre
     * line is drawn line_off pixels above it when the surface is a WaveSurfaceView.
     */
    public int baseLine = 0;
    /**
     * True from Start until Stop or clear.
     */
    public volatile boolean isRecording = false;

    private AudioRecord audioRecord;
    private SurfaceView surfaceView;
    private Thread recordThread;
    private Handler callbackHandler;
    private File wavFile;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float columnWidth;
    private float density;
    /**
     * Peak of each column, 0 to 1, as a ring; columnCount columns so far.
     */
    private float[] columns = new float[0];
    private long columnCount;

    /**
     * @param context     for the screen density
     * @param audioRecord an initialised AudioRecord; released when the capture ends
     * @param recBufSize  bytes read per chunk, normally AudioRecord.getMinBufferSize
     * @param sfv         where the wave is drawn
     * @param audioName   file name without extension
     * @param path        folder, ending with a separator
     * @param callback    told on the main thread when the file is complete, see the class comment
     */
    public void Start(Context context, AudioRecord audioRecord, int recBufSize, SurfaceView sfv,
                      String audioName, String path, Handler.Callback callback) {
        this.audioRecord = audioRecord;
        this.surfaceView = sfv;
        this.callbackHandler = new Handler(Looper.getMainLooper(), callback);
        this.wavFile = new File(path + audioName + ".wav");
        density = context.getResources().getDisplayMetrics().density;
        columnWidth = 2 * density;
        wavePaint.setColor(Color.parseColor("#3988FE"));
        wavePaint.setStrokeWidth(density);
        centerPaint.setColor(Color.parseColor("#BBBBBB"));
        centerPaint.setStrokeWidth(density);
        axisPaint.setColor(Color.parseColor("#999999"));
        axisPaint.setStrokeWidth(density);
        axisPaint.setTextSize(10 * density);

        final int bufferSize = recBufSize > 0 ? recBufSize : 4096;
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "AudioRecord could not start", e);
            release();
            callbackHandler.sendEmptyMessage(MSG_ERROR);
            return;
        }
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(bufferSize);
            }
        }, "WaveCanvasTwo");
        recordThread.start();
    }

    /**
     * Ends the capture and waits until the WAV file is complete.
     */
    public void Stop() {
        isRecording = false;
        Thread thread = recordThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                // One chunk takes tens of milliseconds; the wait is bounded in case read blocks.
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        recordThread = null;
    }

    /**
     * Stops a running capture and empties the surface. The file written so far stays.
     */
    public void clear() {
        Stop();
        columns = new float[0];
        columnCount = 0;
        if (surfaceView instanceof WaveSurfaceView) {
            ((WaveSurfaceView) surfaceView).drawIdle(surfaceView.getHolder());
        } else if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            if (holder.getSurface().isValid()) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void record(int bufferSize) {
        int sampleRate = audioRecord.getSampleRate();
        int channels = audioRecord.getChannelCount();
        boolean eightBit = audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT;
        int bytesPerSample = eightBit ? 1 : 2;
        int samplesPerColumn = Math.max(1, sampleRate * channels / COLUMNS_PER_SECOND);

        RandomAccessFile out = null;
        boolean ok = true;
        long dataSize = 0;
        try {
            File parent = wavFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new RandomAccessFile(wavFile, "rw");
            out.setLength(0);
            // Placeholder header; the sizes are filled in once the capture ends.
            out.write(wavHeader(sampleRate, channels, bytesPerSample * 8, 0));

            byte[] bytes = new byte[bufferSize];
            short[] shorts = new short[bufferSize / 2];
            float columnPeak = 0;
            int columnSamples = 0;
            while (isRecording) {
                int samples;
                if (eightBit) {
                    samples = audioRecord.read(bytes, 0, bytes.length);
                } else {
                    samples = audioRecord.read(shorts, 0, shorts.length);
                    for (int i = 0; i < Math.max(samples, 0); i++) {
                        bytes[2 * i] = (byte) shorts[i];
                        bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
                    }
                }
                if (samples < 0) {
                    Log.e(TAG, "AudioRecord.read failed: " + samples);
                    ok = false;
                    break;
                }
                out.write(bytes, 0, samples * bytesPerSample);
                dataSize += (long) samples * bytesPerSample;

                boolean newColumn = false;
                for (int i = 0; i < samples; i++) {
                    int value = eightBit ? ((bytes[i] & 0xFF) - 128) << 8 : shorts[i];
                    float level = Math.abs(value) / 32768f;
                    if (level > columnPeak) {
                        columnPeak = level;
                    }
                    if (++columnSamples == samplesPerColumn) {
                        addColumn(columnPeak);
                        columnPeak = 0;
                        columnSamples = 0;
                        newColumn = true;
                    }
                }
                if (newColumn) {
                    draw();
                }
            }
            out.seek(0);
            out.write(wavHeader(sampleRate, channels, bytesPerSample * 8, dataSize));
        } catch (IOException e) {
            Log.e(TAG, "writing " + wavFile, e);
            ok = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ok = false;
                }
            }
            isRecording = false;
            release();
        }
        Message message = callbackHandler.obtainMessage(ok ? MSG_SAVED : MSG_ERROR, wavFile);
        callbackHandler.sendMessage(message);
    }

    private void release() {
        AudioRecord record = audioRecord;
        if (record == null) {
            return;
        }
        try {
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "AudioRecord.stop", e);
        }
        record.release();
        audioRecord = null;
    }

    private void addColumn(float peak) {
        int width = surfaceView.getWidth();
        int capacity = Math.max(1, (int) (width / columnWidth) + 1);
        if (columns.length != capacity) {
            // The view width changed: keep the newest columns that still fit.
            float[] resized = new float[capacity];
            int keep = (int) Math.min(columnCount, Math.min(capacity, columns.length));
            for (int i = 0; i < keep; i++) {
                long index = columnCount - keep + i;
                resized[(int) (index % capacity)] = columns[(int) (index % columns.length)];
            }
            columns = resized;
        }
        columns[(int) (columnCount % columns.length)] = peak;
        columnCount++;
    }

    private void draw() {
        SurfaceHolder holder = surfaceView.getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            int lineOff = surfaceView instanceof WaveSurfaceView ? ((WaveSurfaceView) surfaceView).getLine_off() : 0;
            float center = (baseLine > 0 ? baseLine : height / 2f) - lineOff;
            float maxAmplitude = Math.max(1, center - 2 * density);
            canvas.drawLine(0, center, width, center, centerPaint);

            int visible = (int) Math.min(columnCount, columns.length);
            for (int i = 0; i < visible; i++) {
                // i = 0 is the newest column, at the right edge.
                long index = columnCount - 1 - i;
                float x = width - i * columnWidth - columnWidth / 2;
                float amplitude = Math.max(density / 2, columns[(int) (index % columns.length)] * maxAmplitude);
                canvas.drawLine(x, center - amplitude, x, center + amplitude, wavePaint);
            }

            // Time axis under the wave: a tick each second, labelled every 5 seconds.
            float axisY = Math.min(height - 1, center + maxAmplitude + 2 * density);
            canvas.drawLine(0, axisY, width, axisY, axisPaint);
            long firstSecond = Math.max(0, (columnCount - visible) / COLUMNS_PER_SECOND);
            long lastSecond = columnCount / COLUMNS_PER_SECOND;
            for (long second = firstSecond; second <= lastSecond; second++) {
                float x = width - (columnCount - second * COLUMNS_PER_SECOND) * columnWidth;
                if (x < 0) {
                    continue;
                }
                boolean labelled = second % 5 == 0;
                canvas.drawLine(x, axisY, x, axisY + (labelled ? 6 : 3) * density, axisPaint);
                if (labelled) {
                    String label = String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
                    canvas.drawText(label, x + 2 * density, axisY + axisPaint.getTextSize() + 2 * density, axisPaint);
                }
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private static byte[] wavHeader(int sampleRate, int channels, int bitsPerSample, long dataSize) {
        long riffSize = dataSize + WAV_HEADER_SIZE - 8;
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        int blockAlign = channels * bitsPerSample / 8;
        byte[] h = new byte[WAV_HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putLe32(h, 4, riffSize);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putLe32(h, 16, 16);
        putLe16(h, 20, 1);
        putLe16(h, 22, channels);
        putLe32(h, 24, sampleRate);
        putLe32(h, 28, byteRate);
        putLe16(h, 32, blockAlign);
        putLe16(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putLe32(h, 40, dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putLe16(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    private static void putLe32(byte[] b, int offset, long value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }
}
