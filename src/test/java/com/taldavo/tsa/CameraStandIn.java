package com.taldavo.tsa;

import android.content.Context;
import android.net.Uri;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.OutputResults;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;

/**
 * Stand-in for the camera at the device boundary, for the tests only: Robolectric shadows of CameraX (no camera
 * implementation such as camera-camera2 can run here), registered with CameraX's packages in robolectric.properties. The back camera is there and binds; a picture taken is the
 * JPEG the test hands over in {@link #picture}, a video recorded is the MP4 in {@link #video}, written to the file
 * the app asks for (nothing while the test hands over none). Everything after (saving, hashing, applying) is the app's own code.
 */
public final class CameraStandIn {
    /** What the camera sees: the bytes of the next picture and of the next video. */
    static byte[] picture;
    static byte[] video;
    /** Recording time the next video reports when it stops. */
    static long videoNanos = 3_000_000_000L;

    private CameraStandIn() {
    }

    private static void write(java.io.File file, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A camera whose info answers what the capture screens ask (zoom state); everything else is left at rest. */
    private static Camera camera() {
        MutableLiveData<ZoomState> zoom = new MutableLiveData<>();
        CameraInfo info = (CameraInfo) Proxy.newProxyInstance(CameraInfo.class.getClassLoader(), new Class<?>[]{CameraInfo.class},
                (proxy, method, args) -> method.getName().equals("getZoomState") ? zoom : rest(method.getReturnType()));
        return (Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class<?>[]{Camera.class},
                (proxy, method, args) -> method.getName().equals("getCameraInfo") ? info : rest(method.getReturnType()));
    }

    private static Object rest(Class<?> type) {
        return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == float.class ? 0f : null;
    }

    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider$Companion", isInAndroidSdk = false)
    public static class ShadowProviderCompanion {
        @Implementation
        public ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            @SuppressWarnings("unchecked")
            Class<Object> impl = (Class<Object>) ReflectionHelpers.loadClass(ProcessCameraProvider.class.getClassLoader(),
                    "androidx.camera.lifecycle.LifecycleCameraProviderImpl");
            ProcessCameraProvider provider = ReflectionHelpers.callConstructor(ProcessCameraProvider.class, ClassParameter.from(impl, null));
            return Futures.immediateFuture(provider);
        }
    }

    @Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
    public static class ShadowProvider {
        @Implementation
        public boolean hasCamera(CameraSelector selector) {
            return selector.getLensFacing() == null || selector.getLensFacing() == CameraSelector.LENS_FACING_BACK;
        }

        @Implementation
        public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            return camera();
        }

        @Implementation
        public void unbindAll() {
        }
    }

    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class ShadowImageCapture {
        @Implementation
        public void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
            executor.execute(() -> {
                write(options.getFile(), picture);
                callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(options.getFile())));
            });
        }
    }

    @Implements(value = PendingRecording.class, isInAndroidSdk = false)
    public static class ShadowPendingRecording {
        @RealObject
        private PendingRecording real;

        @Implementation
        public Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
            FileOutputOptions options = ReflectionHelpers.callInstanceMethod(real, "getOutputOptions");
            Recording recording = ReflectionHelpers.callConstructor(Recording.class,
                    ClassParameter.from(androidx.camera.video.Recorder.class, null), ClassParameter.from(long.class, 1L),
                    ClassParameter.from(androidx.camera.video.OutputOptions.class, options),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
            ShadowRecording shadow = org.robolectric.shadow.api.Shadow.extract(recording);
            shadow.options = options;
            shadow.executor = executor;
            shadow.listener = listener;
            executor.execute(() -> listener.accept(event("start", options, 0)));
            return recording;
        }
    }

    @Implements(value = Recording.class, isInAndroidSdk = false)
    public static class ShadowRecording {
        FileOutputOptions options;
        Executor executor;
        Consumer<VideoRecordEvent> listener;

        @Implementation
        protected void __constructor__(androidx.camera.video.Recorder recorder, long id, androidx.camera.video.OutputOptions options,
                boolean persistent, boolean audioEnabled) {
        }

        @Implementation
        public void stop() {
            if (listener == null) {
                return;
            }
            Consumer<VideoRecordEvent> done = listener;
            listener = null;
            write(options.getFile(), video);
            executor.execute(() -> {
                done.accept(event("status", options, videoNanos));
                done.accept(event("finalize", options, videoNanos));
            });
        }
    }

    private static VideoRecordEvent event(String kind, FileOutputOptions options, long nanos) {
        Object audio = ReflectionHelpers.callStaticMethod(androidx.camera.video.AudioStats.class, "of",
                ClassParameter.from(int.class, 0), ClassParameter.from(Throwable.class, null),
                ClassParameter.from(double.class, 0.0), ClassParameter.from(long.class, 0L));
        Object stats = ReflectionHelpers.callStaticMethod(androidx.camera.video.RecordingStats.class, "of",
                ClassParameter.from(long.class, nanos), ClassParameter.from(long.class, video == null ? 0L : video.length),
                ClassParameter.from(androidx.camera.video.AudioStats.class, audio));
        ClassParameter<?> out = ClassParameter.from(androidx.camera.video.OutputOptions.class, options);
        ClassParameter<?> recorded = ClassParameter.from(androidx.camera.video.RecordingStats.class, stats);
        if (!kind.equals("finalize")) {
            return ReflectionHelpers.callStaticMethod(VideoRecordEvent.class, kind, out, recorded);
        }
        OutputResults results = ReflectionHelpers.callStaticMethod(OutputResults.class, "of",
                ClassParameter.from(Uri.class, Uri.fromFile(options.getFile())));
        return ReflectionHelpers.callStaticMethod(VideoRecordEvent.class, "finalize", out, recorded,
                ClassParameter.from(OutputResults.class, results));
    }
}
