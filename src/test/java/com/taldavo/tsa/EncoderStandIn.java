package com.taldavo.tsa;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

/**
 * Stand-in for the hardware video encoder that the newer screen recorder feeds from the screen, for the tests only: a
 * Robolectric shadow at the device boundary. No encoder runs here and nothing draws the screen into its input surface,
 * so the encoder hands out the encoded recording the test provides in {@link #recording}: its format, one sample, and
 * its end once the recorder signals the end of input. Robolectric's MediaMuxer writes the sample to the file.
 */
@Implements(MediaCodec.class)
public class EncoderStandIn {
    static final String NAME = "stand-in.avc.encoder";
    static byte[] recording;

    private int step;
    private boolean ended;
    private final ByteBuffer output = ByteBuffer.allocate(1 << 16);

    /** Lists the encoder among the device's codecs. */
    static void install(byte[] encoded) {
        recording = encoded;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(NAME).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
    }

    @Implementation
    protected static MediaCodec createByCodecName(String name) {
        return ReflectionHelpers.callConstructor(MediaCodec.class, ClassParameter.from(String.class, name),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, true));
    }

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
    }

    @Implementation
    protected void configure(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
    }

    @Implementation
    protected Surface createInputSurface() {
        return null;
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void signalEndOfInputStream() {
        ended = true;
    }

    @Implementation
    protected MediaFormat getOutputFormat() {
        return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
    }

    @Implementation
    protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (step == 0) {
            step++;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        if (step == 1) {
            step++;
            output.clear();
            output.put(recording);
            output.flip();
            info.set(0, recording.length, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            return 0;
        }
        if (ended) {
            info.set(0, 0, 33_000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return 0;
        }
        return MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    @Implementation
    protected ByteBuffer getOutputBuffer(int index) {
        return output;
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
    }

    @Implementation
    protected void stop() {
    }

    @Implementation
    protected void release() {
    }
}
