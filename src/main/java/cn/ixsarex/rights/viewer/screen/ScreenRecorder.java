package cn.ixsarex.rights.viewer.screen;

import android.annotation.SuppressLint;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the screen that a VirtualDisplay shows into an MP4 file: the display draws into the video encoder's input
 * surface, the microphone (when an audio config is given) goes through AudioRecord into an AAC encoder, and both are
 * muxed at dstPath. Runs on its own thread from start() until quit(); the callback hears the start, each video
 * sample's time and the stop (null error for a normal stop).
 */
public class ScreenRecorder {

    public interface Callback {
        void onStart();

        void onRecording(long presentationTimeUs);

        void onStop(Throwable error);
    }

    private static final long TIMEOUT_US = 10_000;

    private final VideoEncodeConfig video;
    private final AudioEncodeConfig audio;
    private final VirtualDisplay display;
    private final String dstPath;
    private Callback callback;
    private volatile boolean quit;

    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxing;
    private boolean audioEndQueued;
    /** Samples that came before the muxer could start (it starts once every track's format is known). */
    private final List<Object[]> pending = new ArrayList<>();

    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, VirtualDisplay display, String dstPath) {
        this.video = video;
        this.audio = audio;
        this.display = display;
        this.dstPath = dstPath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(this::record, "ScreenRecorder").start();
    }

    public void quit() {
        quit = true;
    }

    @SuppressLint("MissingPermission")
    private void record() {
        Throwable error = null;
        MediaCodec videoCodec = null;
        MediaCodec audioCodec = null;
        AudioRecord mic = null;
        Surface surface = null;
        try {
            videoCodec = MediaCodec.createByCodecName(video.codecName);
            videoCodec.configure(video.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = videoCodec.createInputSurface();
            videoCodec.start();
            display.setSurface(surface);
            if (audio != null) {
                audioCodec = MediaCodec.createByCodecName(audio.codecName);
                audioCodec.configure(audio.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioCodec.start();
                int channels = audio.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                int size = AudioRecord.getMinBufferSize(audio.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
                mic = new AudioRecord(MediaRecorder.AudioSource.MIC, audio.sampleRate, channels,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048) * 2);
                mic.startRecording();
            }
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (callback != null) {
                callback.onStart();
            }
            boolean videoDone = false;
            boolean audioDone = audioCodec == null;
            boolean endSent = false;
            while (!videoDone || !audioDone) {
                if (quit && !endSent) {
                    videoCodec.signalEndOfInputStream();
                    endSent = true;
                }
                if (audioCodec != null && !audioDone) {
                    if (!audioEndQueued) {
                        feedAudio(audioCodec, mic, endSent);
                    }
                    audioDone = drain(audioCodec, false);
                }
                if (!videoDone) {
                    videoDone = drain(videoCodec, true);
                }
            }
        } catch (Throwable t) {
            error = t;
        } finally {
            display.setSurface(null);
            release(videoCodec);
            if (surface != null) {
                surface.release();
            }
            release(audioCodec);
            if (mic != null) {
                mic.release();
            }
            if (muxer != null) {
                try {
                    if (muxing) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Throwable t) {
                    error = error == null ? t : error;
                }
            }
        }
        if (callback != null) {
            callback.onStop(error);
        }
    }

    private void feedAudio(MediaCodec codec, AudioRecord mic, boolean end) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        int read = mic.read(buffer, buffer.remaining());
        long timeUs = System.nanoTime() / 1000;
        codec.queueInputBuffer(index, 0, Math.max(read, 0), timeUs, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        audioEndQueued = end;
    }

    /** Moves what the encoder has ready into the muxer; true once it gave its end of stream. */
    private boolean drain(MediaCodec codec, boolean isVideo) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            addTrack(codec.getOutputFormat(), isVideo);
            return false;
        }
        if (index < 0) {
            return false;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            info.size = 0;
        }
        if (info.size > 0) {
            ByteBuffer data = codec.getOutputBuffer(index);
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            data.position(info.offset);
            data.limit(info.offset + info.size);
            copy.put(data);
            copy.flip();
            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
            sample.set(0, info.size, info.presentationTimeUs, info.flags);
            write(isVideo, copy, sample);
            if (isVideo && callback != null) {
                callback.onRecording(info.presentationTimeUs);
            }
        }
        codec.releaseOutputBuffer(index, false);
        return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    private void addTrack(MediaFormat format, boolean isVideo) {
        if (isVideo) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        if (videoTrack >= 0 && (audio == null || audioTrack >= 0)) {
            muxer.start();
            muxing = true;
            for (Object[] sample : pending) {
                write((Boolean) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            pending.clear();
        }
    }

    private void write(boolean isVideo, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!muxing) {
            pending.add(new Object[]{isVideo, data, info});
            return;
        }
        muxer.writeSampleData(isVideo ? videoTrack : audioTrack, data, info);
    }

    private static void release(MediaCodec codec) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Throwable ignored) {
                // not started
            }
            codec.release();
        }
    }
}
