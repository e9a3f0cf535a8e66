/*
 * Writes a one-image skin and a JSON animation config to app storage, builds an AnimatedDrawable
 * from them, and counts invalidations through a Drawable.Callback. The drawable goes to a tracker
 * that has a placer view, and the tracker is cleared at once. The main looper is then advanced by
 * half a second and no invalidation is expected.
 */
package app.keyboard.spacebar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import androidx.annotation.NonNull;

import animation.AnimatedDrawable;

import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.baidu.simeji.inputview.keyboard.AnimatorParams;
import com.baidu.simeji.theme.ThemeFileFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** A skin animation's drawable handed to the tracker stops animating when the tracker is cleared. */
@RunWith(RobolectricTestRunner.class)
public class PreviewDrawableTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clearingStopsTheTrackedAnimation() throws Exception {
        File dir = new File(context.getFilesDir(), "skin");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "star.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File config = new File(dir, "anim.json");
        // One image, star.png, with one float animator on y from 0 to 100 over 1000 ms and a
        // repeatCount of -1, so an animation that kept running would still be going through the
        // 500 ms advance.
        Files.write(config.toPath(), ("[{\"image\":\"star.png\",\"count\":\"1\",\"animators\":"
                + "[{\"type\":\"float\",\"name\":\"y\",\"from\":\"0\",\"to\":\"100\",\"duration\":\"1000\",\"repeatCount\":\"-1\"}]}]")
                .getBytes(StandardCharsets.UTF_8));
        AnimatedDrawable drawable = AnimatedDrawable.createFromTheme(context, dir.getPath(),
                new ThemeFileFinder(dir.getPath()), AnimatorParams.loadAnimatorsFromFile(config.getPath()), 0, 100);
        AtomicInteger frames = new AtomicInteger();
        drawable.setCallback(new Drawable.Callback() {
            // Each invalidate counts as one frame; schedule and unschedule do nothing.
            @Override public void invalidateDrawable(@NonNull Drawable who) { frames.incrementAndGet(); }
            @Override public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {}
            @Override public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {}
        });
        PreviewDrawableTracker tracker = new PreviewDrawableTracker();
        tracker.setPlacerView(new GLDrawingPreviewPlacerView(context, null));
        tracker.setPreviewDrawable(drawable);

        // Cleared before any looper time passes, so the animation gets no chance to draw first.
        tracker.clearDrawables();
        // 500 ms is half the animator's 1000 ms duration, so a running animator would have
        // produced frames in that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, frames.get());
    }
}
