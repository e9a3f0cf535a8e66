/*
 * Feeds fake sensor events through Robolectric's sensor manager into SensorController and
 * RenderLoop, and checks when listeners receive values. Events are held until delivery:
 * RenderLoop.update, or deliverValues on a controller used alone, hands the waiting values to
 * listeners. A delivery with no new event calls no one. Only an accelerometer is added to the
 * device, so a gravity request falls back to it. Pause, resume and stop on the controller decide
 * what later deliveries reach.
 */
package sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.scene.RenderLoop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensorDispatcherTest {
    /**
     * Shadow of the system sensor manager, used to add sensors and push events to its registered
     * listeners.
     */
    private ShadowSensorManager sensors;
    private RenderLoop loop;

    /** Records the last matrix a sensor channel handed to an effect. */
    private static class Follower extends RenderLoop.MatrixListener {
        /**
         * A copy of the last matrix, so later changes by the sender cannot alter what was seen.
         */
        float[] seen;
        /**
         * Counts deliveries, so the tests can show that a frame without an event sends nothing.
         */
        int calls;

        @Override
        public void onMatrixChanged(float[] matrix) {
            seen = matrix.clone();
            calls++;
        }
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = Shadows.shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The loop gets its own controller, and tests that need a bare controller build a separate
        // one.
        loop = new RenderLoop(new SensorController(context));
    }

    /**
     * Pushes one three-value event to every listener on the manager; the sensor type on the event
     * picks the channel.
     */
    private void tilt(int type, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type))
                .setValues(new float[] {x, y, z})
                .setTimestamp(1L)
                .build());
    }

    @Test
    public void sensorEventReachesTheFollowingEffectOnTheNextFrame() {
        Follower follower = new Follower();
        loop.registerMatrixListener(follower, Sensor.TYPE_ACCELEROMETER);

        tilt(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 9.8f);
        // Nothing arrives at event time; the values wait for the next frame.
        assertNull(follower.seen);
        loop.update();
        // The three axis values arrive padded with a trailing 0 to four entries.
        assertArrayEquals(new float[] {1f, 2f, 9.8f, 0f}, follower.seen, 0f);

        // No new event: the next frame hands nothing on.
        loop.update();
        assertEquals(1, follower.calls);
    }

    @Test
    public void gravityFallsBackToAccelerometerWithoutAGravitySensor() {
        Follower follower = new Follower();
        loop.registerMatrixListener(follower, Sensor.TYPE_GRAVITY);
        // Registration records the channel actually used, and with no gravity sensor added that
        // channel is the accelerometer.
        assertEquals(Sensor.TYPE_ACCELEROMETER, follower.slot);

        tilt(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
        loop.update();
        // The y value 9.8 of an accelerometer event reaches the listener that asked for gravity.
        assertEquals(9.8f, follower.seen[1], 0f);
    }

    @Test
    public void pausedControllerHoldsEventsBack() {
        SensorController controller = new SensorController(RuntimeEnvironment.getApplication());
        Follower follower = new Follower();
        // slot is set by hand because start receives the listener directly, not through the loop.
        follower.slot = Sensor.TYPE_ACCELEROMETER;
        controller.start(follower);
        tilt(Sensor.TYPE_ACCELEROMETER, 3f, 0f, 0f);

        controller.pause();
        // While paused, delivery sends nothing even though an event is waiting.
        controller.deliverValues();
        assertEquals(0, follower.calls);

        controller.resume();
        // After resume, the event that came during the pause is delivered.
        controller.deliverValues();
        assertEquals(3f, follower.seen[0], 0f);
    }

    /** Stopped while paused, as a host going to the background and then away: a later start notifies only the new listener. */
    @Test
    public void stopAfterPauseDropsTheOldListeners() {
        SensorController controller = new SensorController(RuntimeEnvironment.getApplication());
        Follower old = new Follower();
        old.slot = Sensor.TYPE_ACCELEROMETER;
        controller.start(old);
        controller.pause();
        // Stop while paused must still drop the old listener.
        controller.stop();

        Follower next = new Follower();
        next.slot = Sensor.TYPE_ACCELEROMETER;
        controller.start(next);
        tilt(Sensor.TYPE_ACCELEROMETER, 3f, 0f, 0f);
        controller.deliverValues();
        assertEquals(3f, next.seen[0], 0f);
        // The old listener got nothing once it was stopped.
        assertEquals(0, old.calls);
    }
}
