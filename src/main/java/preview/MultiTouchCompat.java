/*
 * Feeds PointerTracker 0 a single-pointer stream built from a multi-pointer MotionEvent. Each
 * forwarded action becomes a fresh one-pointer event with the same time, at the chosen position.
 * mFollowedPointerId, set on every down, decides which pointer's moves pass through.
 */
package preview;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.utils.CoordinateUtils;

import app.keyboard.action.KeyFinder;

/**
 * For touch screens that do not tell pointers apart: only one pointer is followed. A second
 * finger going down releases the first one's key and presses the new one; the last finger up
 * releases it.
 */
public class MultiTouchCompat {
    /**
     * Id of the pointer whose moves are forwarded; it only has a meaning after a down has set it.
     */
    private int mFollowedPointerId;

    public void processMotionEvent(MotionEvent event, KeyFinder keyDetector) {
        final PointerTracker tracker = PointerTracker.getPointerTracker(0);
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        final long time = event.getEventTime();
        // These coordinates belong to the action index, which for a move is not necessarily the
        // followed pointer, so the move case looks its own coordinates up again.
        final float x = event.getX(index);
        final float y = event.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mFollowedPointerId = event.getPointerId(index);
                send(tracker, MotionEvent.ACTION_DOWN, time, x, y, keyDetector);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The first finger is released where it last was.
                final int[] last = CoordinateUtils.createLocationArray();
                tracker.getLastCoordinates(last);
                send(tracker, MotionEvent.ACTION_UP, time, CoordinateUtils.getX(last), CoordinateUtils.getY(last), keyDetector);
                // Moves of the first, released finger are ignored from here on.
                mFollowedPointerId = event.getPointerId(index);
                send(tracker, MotionEvent.ACTION_DOWN, time, x, y, keyDetector);
                break;
            case MotionEvent.ACTION_MOVE:
                final int followedIndex = event.findPointerIndex(mFollowedPointerId);
                // Negative when the followed pointer is no longer in the event; the move is then
                // dropped.
                if (followedIndex >= 0) {
                    send(tracker, MotionEvent.ACTION_MOVE, time, event.getX(followedIndex), event.getY(followedIndex), keyDetector);
                }
                break;
            // ACTION_POINTER_UP falls to the default case, so lifting a finger while others stay
            // down sends nothing.
            case MotionEvent.ACTION_UP:
                send(tracker, MotionEvent.ACTION_UP, time, x, y, keyDetector);
                break;
            case MotionEvent.ACTION_CANCEL:
                send(tracker, MotionEvent.ACTION_CANCEL, time, x, y, keyDetector);
                break;
            default:
                break;
        }
    }

    private static void send(PointerTracker tracker, int action, long time, float x, float y, KeyFinder keyDetector) {
        // The synthesized event uses the event time as its down time and has metastate 0.
        final MotionEvent single = MotionEvent.obtain(time, time, action, x, y, 0);
        tracker.processMotionEvent(single, keyDetector, null, null);
        // Recycled as soon as processMotionEvent returns, so the tracker cannot hold onto the
        // event afterwards.
        single.recycle();
    }
}
