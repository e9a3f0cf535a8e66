package app.animation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Drives a dynamic skin background by tilt: the sideways tilt of the device picks the frame, the
 * middle frame when the device is held level. While paused, tilt changes are ignored.
 */
public class FeatureAnimator implements SensorEventListener {

    private final SensorManager sensorManager;
    private FrameCallback callback;
    private boolean paused;
    private boolean started;
    private int current = -1;

    public FeatureAnimator(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void seekTo(int index) {
        current = index;
        if (callback != null) {
            callback.onFrame(index);
        }
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (paused || callback == null) {
            return;
        }
        // x runs from -g (tilted right) to +g (tilted left).
        float tilt = Math.max(-1f, Math.min(1f, event.values[0] / SensorManager.GRAVITY_EARTH));
        int index = callback.indexForTilt(tilt);
        if (index != current) {
            seekTo(index);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
