package cn.ixsarex.utils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a PCM WAV file (8 or 16 bit, any channel count) into per-frame gains for WaveformView.
 * A frame is SAMPLES_PER_FRAME samples; its gain is the root mean square of the samples, with the
 * channels mixed, on a 0 to 32767 scale. The samples themselves are not kept, so long recordings
 * need little memory.
 */
public class SoundFile {
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int WAVE_FORMAT_PCM = 1;
    private static final int WAVE_FORMAT_EXTENSIBLE = 0xFFFE;

    private int sampleRate;
    private int channels;
    private int numFrames;
    private int[] frameGains;

    /**
     * Told how far reading has got. Returning false stops reading, and create returns null.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private SoundFile() {
    }

    /**
     * @param path     the WAV file
     * @param listener may be null
     * @return the gains, or null when the path is not a PCM WAV file with 8 or 16 bit samples,
     * or when the listener cancelled
     * @throws FileNotFoundException when nothing exists at path
     * @throws IOException           when the file cannot be read
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(file), 64 * 1024);
        try {
            SoundFile soundFile = new SoundFile();
            return soundFile.read(in, file.length(), listener) ? soundFile : null;
        } finally {
            in.close();
        }
    }

    private boolean read(InputStream in, long fileLength, ProgressListener listener) throws IOException {
        byte[] header = new byte[12];
        if (!readFully(in, header, 12) || !"RIFF".equals(new String(header, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
            return false;
        }
        long position = 12;
        int bitsPerSample = 0;
        boolean haveFormat = false;
        byte[] chunkHeader = new byte[8];
        while (readFully(in, chunkHeader, 8)) {
            position += 8;
            String id = new String(chunkHeader, 0, 4, "US-ASCII");
            long size = le32(chunkHeader, 4) & 0xFFFFFFFFL;
            if ("fmt ".equals(id)) {
                if (size < 16 || size > 1024) {
                    return false;
                }
                byte[] fmt = new byte[(int) size];
                if (!readFully(in, fmt, fmt.length)) {
                    return false;
                }
                int format = le16(fmt, 0);
                channels = le16(fmt, 2);
                sampleRate = le32(fmt, 4);
                bitsPerSample = le16(fmt, 14);
                if (format == WAVE_FORMAT_EXTENSIBLE && size >= 26) {
                    // The sub-format GUID starts with the real format code.
                    format = le16(fmt, 24);
                }
                if (format != WAVE_FORMAT_PCM || channels < 1 || sampleRate <= 0
                        || (bitsPerSample != 8 && bitsPerSample != 16)) {
                    return false;
                }
                haveFormat = true;
                position += size;
                if ((size & 1) != 0) {
                    skipFully(in, 1);
                    position++;
                }
            } else if ("data".equals(id)) {
                if (!haveFormat) {
                    return false;
                }
                // A recording that was not closed properly may give 0 or a size past the end;
                // the rest of the file is then taken as the data.
                long available = fileLength - position;
                if (size == 0 || size > available) {
                    size = available;
                }
                return readSamples(in, size, bitsPerSample / 8, listener);
            } else {
                skipFully(in, size + (size & 1));
                position += size + (size & 1);
            }
        }
        return false;
    }

    private boolean readSamples(InputStream in, long dataSize, int bytesPerSample, ProgressListener listener)
            throws IOException {
        int frameBytes = SAMPLES_PER_FRAME * channels * bytesPerSample;
        long totalFrames = (dataSize + frameBytes - 1) / frameBytes;
        frameGains = new int[(int) Math.min(totalFrames, Integer.MAX_VALUE)];
        byte[] buffer = new byte[frameBytes];
        long remaining = dataSize;
        numFrames = 0;
        while (remaining > 0 && numFrames < frameGains.length) {
            int want = (int) Math.min(frameBytes, remaining);
            int got = 0;
            while (got < want) {
                int n = in.read(buffer, got, want - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
            int samples = got / (channels * bytesPerSample);
            if (samples == 0) {
                break;
            }
            double sumSquares = 0;
            for (int s = 0; s < samples; s++) {
                int mixed = 0;
                for (int c = 0; c < channels; c++) {
                    int offset = (s * channels + c) * bytesPerSample;
                    if (bytesPerSample == 2) {
                        mixed += (short) ((buffer[offset] & 0xFF) | (buffer[offset + 1] << 8));
                    } else {
                        // 8-bit WAV samples are unsigned, centred on 128.
                        mixed += ((buffer[offset] & 0xFF) - 128) << 8;
                    }
                }
                double value = (double) mixed / channels;
                sumSquares += value * value;
            }
            frameGains[numFrames++] = (int) Math.sqrt(sumSquares / samples);
            remaining -= got;
            if (got < want) {
                break;
            }
            if (listener != null && !listener.reportProgress(1.0 - (double) remaining / dataSize)) {
                return false;
            }
        }
        return numFrames > 0;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /**
     * One gain per frame, 0 to 32767; only the first getNumFrames() entries are used.
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int got = 0;
        while (got < length) {
            int n = in.read(buffer, got, length - got);
            if (n < 0) {
                return false;
            }
            got += n;
        }
        return true;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static int le16(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }
}
