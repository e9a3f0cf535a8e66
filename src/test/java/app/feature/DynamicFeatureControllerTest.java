/*
 * Builds a five-frame dynamic background from PNG files written to app storage and hands it to the
 * controller through an anonymous host, with Robolectric's shadow sensor manager supplying the
 * accelerometer. Frame choice does not happen synchronously with the calls made here, so every
 * check goes through waitFor, which polls while it advances the main looper. The test first
 * expects the middle frame after KEY_START. It then checks that, after a pause and a resume, a
 * sensor event still moves the frame.
 */
package app.feature;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import app.drawable.dynamic.DynamicDrawable;
import app.ime.AppState;

import com.baidu.simeji.ImeEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A dynamic skin background follows the phone's tilt while the keyboard shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicFeatureControllerTest {

    /** Waits for the frame thread and the main looper, the clock moving a frame's 20 ms a step. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, which is about 5 s of real sleep and 10 s of looper time (500 × 20
        // ms) before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks again after the loop, so a timeout fails here instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void afterAPauseAndAResumeTheTiltPicksTheFrameAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppState.setContext(context);
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // The shadow manager reports only the sensors added to it; this gives it an accelerometer
        // to hand to listeners.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Five frames, 0.png to 4.png.
        File folder = new File(context.getFilesDir(), "kbd_dyna_bg");
        folder.mkdirs();
        for (int i = 0; i < 5; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        DynamicDrawable drawable = new DynamicDrawable(context, folder.getPath());
        // A stub host: it returns the drawable, reports itself active, and returns null from
        // getController.
        DynamicFeatureController controller = new DynamicFeatureController(new DynamicFeatureHost() {
            public Drawable getDrawable2() { return drawable; }
            public FeatureLifecycle getController() { return null; }
            public boolean isActive() { return true; }
        });

        // The keyboard shows: held upright, the middle frame.
        controller.onEvent(ImeEventListener.ImeEvent.KEY_START);
        // Of indices 0 to 4, 2 is the middle one, and no sensor event has been sent yet.
        waitFor(() -> drawable.currentIndex == 2);

        // The pause and the resume come back to back, so the event below can only change the frame
        // if listening resumes.
        controller.pause();
        controller.resume();
        // Tilted all the way left: the last frame.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {SensorManager.GRAVITY_EARTH, 0f, 0f})
                .setTimestamp(1L)
                .build());
        waitFor(() -> drawable.currentIndex == 4);
    }
}
