package com.taldavo.tsa;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in at the device boundary of the Camera1 photo screen: Robolectric's camera hands an empty picture to
 * takePicture's callback. This one hands over the JPEG the run provides, as the camera's sensor would.
 */
@Implements(Camera.class)
public class ShotCamera extends ShadowCamera {
    /** The picture the run has the camera take. */
    static byte[] jpeg;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (picture != null) {
            picture.onPictureTaken(jpeg.clone(), camera);
        }
    }
}
