/*
 * Checks that RotateGestureDetector reports the turn of the line between two fingers as a small
 * signed delta, feeding it MotionEvents built by two helpers and keeping the last delta in a
 * one-element array that the listener lambda can write. One test moves the second finger across
 * the ±180 degree seam; the other lifts the first finger, puts a new one down with the same id,
 * and checks which pair is measured.
 */
package gesture;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cropper's two-finger turn: a small turn across the 180-degree seam stays a small turn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RotateGestureDetectorTest {

    /**
     * Builds an event with count pointers (1 or 2) whose ids equal their indexes; with count 1 the
     * second pair of coordinates is ignored.
     */
    private static MotionEvent event(int action, float ax, float ay, float bx, float by, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[][] xy = {{ax, ay}, {bx, by}};
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        // The event's time, meta and button state are zero and its precision is 1.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void turnAcrossTheSeamReportsTwentyDegrees() {
        final float[] seen = new float[1];
        RotateGestureDetector detector = new RotateGestureDetector(d -> {
            seen[0] = d.getAngleDelta();
            return true;
        });
        // Both angles are 100 px from the first finger at the origin and 10 degrees either side of
        // the seam, so their raw difference is -340 degrees; the assert expects +20.
        double a1 = Math.toRadians(170);
        double a2 = Math.toRadians(-170);
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0, 0, 0, 1));
        // The shifted bits mark pointer index 1 as the finger going down.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                0, 0, (float) (100 * Math.cos(a1)), (float) (100 * Math.sin(a1)), 2));
        // The first move repeats the 170 degree position; the next moves straight to -170.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, (float) (100 * Math.cos(a1)), (float) (100 * Math.sin(a1)), 2));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, (float) (100 * Math.cos(a2)), (float) (100 * Math.sin(a2)), 2));
        assertEquals(20f, seen[0], 0.01f);
    }

    /**
     * Like the helper above, but each pointer's id comes from ids, in the same order as the xy
     * rows.
     */
    private static MotionEvent event(int action, int[] ids, float[][] xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aNewFingerAfterTheFirstLiftsTurnsWithTheOneStillDown() {
        final float[] seen = new float[1];
        RotateGestureDetector detector = new RotateGestureDetector(d -> {
            seen[0] = d.getAngleDelta();
            return true;
        });
        int[] ids = {0, 1};
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, new int[]{0}, new float[][]{{0, 0}}));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                ids, new float[][]{{0, 0}, {100, 0}}));
        // the first finger lifts; a new one comes down and takes its id, at index 0
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, ids, new float[][]{{0, 0}, {100, 0}}));
        // With no index bits, pointer index 0 is the one going down, at (0, 100).
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN, ids, new float[][]{{0, 100}, {100, 0}}));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, ids, new float[][]{{0, 100}, {100, 0}}));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, ids, new float[][]{{100, 100}, {100, 0}}));
        // from the finger still down to the new one: 135 degrees, then 90
        assertEquals(-45f, seen[0], 0.01f);
    }
}
