package cn.ixsarex.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.taldavo.tsa.MyApplication;

/**
 * Refocuses the camera after the phone moved: the accelerometer shows a move, and once the phone is steady again the
 * listener is asked to focus, unless a focus is still running (locked).
 */
public class SensorController implements SensorEventListener {

    public interface CameraFocusListener {
        void onFocus();
    }

    private static SensorController instance;
    /** A change of this much acceleration (m/s²) on any axis counts as a move. */
    private static final float MOVE = 1.4f;

    private final SensorManager sensorManager;
    private CameraFocusListener listener;
    private boolean focusLocked;
    private boolean moved;
    private float lastX;
    private float lastY;
    private float lastZ;
    private boolean started;

    private SensorController() {
        sensorManager = (SensorManager) MyApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorController getInstance() {
        if (instance == null) {
            instance = new SensorController();
        }
        return instance;
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            started = false;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onStop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    public void lockFocus() {
        focusLocked = true;
    }

    public void unlockFocus() {
        focusLocked = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (started) {
            boolean moving = Math.abs(x - lastX) > MOVE || Math.abs(y - lastY) > MOVE || Math.abs(z - lastZ) > MOVE;
            if (moving) {
                moved = true;
            } else if (moved && !focusLocked && listener != null) {
                moved = false;
                listener.onFocus();
            }
        }
        started = true;
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
