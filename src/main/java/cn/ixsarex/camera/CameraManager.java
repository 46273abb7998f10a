package cn.ixsarex.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The photo screen's camera (android.hardware.Camera): opens the rear or the front camera onto the preview texture,
 * focuses, zooms, sets the flash and takes the picture. Facing: 0 rear, 1 front. Flash: 0 auto, 1 on, 2 off.
 */
public class CameraManager {
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    /** 0 takes photos (continuous picture focus), any other value video (continuous video focus). */
    private int cameraType;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int cameraFlash;

    private CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CameraManager getInstance(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
        return instance;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /** Opens the camera of the current facing and starts its preview; a RuntimeException when it cannot be had. */
    public void openCamera(SurfaceTexture surface, int width, int height, CameraView cameraView) {
        closeCamera();
        camera = Camera.open(cameraId(cameraFacing));
        if (camera == null) {
            throw new RuntimeException("no camera facing " + cameraFacing);
        }
        Camera.Parameters parameters = camera.getParameters();
        String focus = cameraType == 0 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        if (supports(parameters.getSupportedFocusModes(), focus)) {
            parameters.setFocusMode(focus);
        }
        applyFlash(parameters);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation(cameraView));
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void restartPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    /** Focuses on the touched point of the screen. */
    public void onFocus(float x, float y, Camera.AutoFocusCallback callback) {
        onFocuspoint(new Point((int) x, (int) y), callback);
    }

    /** Asks the camera to focus on the point; true when it took the request. */
    public boolean onFocuspoint(Point point, Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                // focus areas run from -1000 to 1000 across the screen
                int x = point.x * 2000 / Math.max(UIUtils.screenWidth, 1) - 1000;
                int y = point.y * 2000 / Math.max(UIUtils.screenHeight, 1) - 1000;
                Rect area = new Rect(clamp(x - 100), clamp(y - 100), clamp(x + 100), clamp(y + 100));
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            if (supports(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            camera.autoFocus(callback);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void handleZoom(boolean zoomIn) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int zoom = parameters.getZoom() + (zoomIn ? 1 : -1);
        if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public boolean isCameraFrontFacing() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Switches between the rear and the front camera, reopening it on the same texture. */
    public void changeCameraFacing(SurfaceTexture surface, int width, int height, CameraView cameraView) {
        cameraFacing = isCameraFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera != null) {
            openCamera(surface, width, height, cameraView);
        }
    }

    public int getCameraFlash() {
        return cameraFlash;
    }

    /**
     * "FrontCamera" steps the flash on to its next mode (auto, on, off, auto...); "PostCamera" sets the mode given.
     */
    public void changeCameraFlash(String cameraName, int mode) {
        cameraFlash = "FrontCamera".equals(cameraName) ? (cameraFlash + 1) % 3 : mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlash(parameters);
            camera.setParameters(parameters);
        }
    }

    private void applyFlash(Camera.Parameters parameters) {
        String mode = cameraFlash == 0 ? Camera.Parameters.FLASH_MODE_AUTO
                : cameraFlash == 1 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        if (supports(parameters.getSupportedFlashModes(), mode)) {
            parameters.setFlashMode(mode);
        }
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    /** The preview's turn for the screen's rotation, as Camera.setDisplayOrientation describes it. */
    private int displayOrientation(CameraView cameraView) {
        Activity activity = cameraView == null ? null : cameraView.getActivity();
        int rotation = activity == null ? Surface.ROTATION_0 : activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId(cameraFacing), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
