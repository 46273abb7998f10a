package com.taldavo.tsa;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for screen capture at the device boundary, for the tests only: Robolectric shadows. Robolectric has no
 * MediaProjection, and its MediaRecorder writes no file. The projection the user grants mirrors the screen into a
 * virtual display (refused, as on a device from Android 14, before a callback is registered); the recorder, when
 * stopped, has written the MP4 the test hands over in {@link #recording} to the file the app gave it (nothing while the test hands over none). Registered in robolectric.properties.
 */
public final class ScreenStandIn {
    static byte[] recording;
    /** The file the recorder last wrote. */
    static String written;

    private ScreenStandIn() {
    }

    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IMediaProjection.class, null));
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        private boolean callbackRegistered;

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
            callbackRegistered = true;
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                VirtualDisplay.Callback callback, Handler handler) {
            if (!callbackRegistered) {
                throw new IllegalStateException("Must register a callback before starting capture");
            }
            return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .createVirtualDisplay(name, width, height, dpi, surface, 0);
        }

        @Implementation
        protected void stop() {
        }
    }

    @Implements(MediaRecorder.class)
    public static class ShadowRecorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            written = getOutputPath();
            if (recording == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(recording);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
