/*
 * Tracks two touch pointers and reports, on each move, how many degrees the line from the first to
 * the second has turned since the previous move. onTouchEvent keeps the pointer ids and previous
 * positions. computeAngleDelta and normalizeAngle leave the result in angleDelta, which the
 * listener reads through getAngleDelta inside onRotate. The first move after any pointer goes down
 * reports zero and only records positions.
 */
package gesture;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class RotateGestureDetector {

    public interface OnRotateListener {
        /**
         * Responds to getting a rotate event.
         *
         * @param detector the detector reporting the event - use this to
         *                 retrieve extended info about event state.

         * @return true if the event is handled, false otherwise.
         */
        boolean onRotate(RotateGestureDetector detector);
    }

    /**
     * Handles nothing and returns false for every event.
     */
    public static class EmptyRotateListener implements OnRotateListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    /**
     * Stays between -180 and 180 after normalizeAngle. firstMove is set whenever a pointer goes
     * down.
     */
    private float angleDelta;
    private boolean firstMove;

    private OnRotateListener listener;

    /**
     * Pointer ids from getPointerId, or -1 when unset; each move converts them to indices with
     * findPointerIndex.
     */
    private int pointerAIndex;
    private int pointerBIndex;

    /**
     * Positions from the last handled move, used as the "before" side of the next delta.
     */
    private float prevAX, prevAY;
    private float prevBX, prevBY;


    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
        this.pointerAIndex = -1;
        this.pointerBIndex = -1;
    }

    /**
     * atan2 of B minus A gives the direction of the A-to-B line. For example, with A at (0,0) and
     * B moving from (1,0) to (0,1), the angles are 0 and 90, so the delta is 90.
     */
    private float computeAngleDelta(float bx1, float by1, float ax1, float ay1, float bx2, float by2, float ax2, float ay2) {
        float angle1 = (float) Math.atan2((by1 - ay1), (bx1 - ax1));
        float angle2 = (float) Math.atan2((by2 - ay2), (bx2 - ax2));
        return normalizeAngle((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
    }

    private float normalizeAngle(float angleFrom, float angleTo) {
        // For example, going from 170 to -170 gives -340, which is below -180, so adding 360
        // yields 20, the short way round.
        float delta = angleTo % 360 - angleFrom % 360;

        // Stored as a side effect, because the caller in onTouchEvent ignores the return value.
        angleDelta = delta;

        if (delta < -180) {
            angleDelta += 360;
        }
        else if (delta > 180) {
            angleDelta -= 360;

        }

        return angleDelta;
    }

    /**
     * @return the estimated angle delta between the two contact points, in degrees.
     */
    public float getAngleDelta() {
        return angleDelta;
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int actionIndex = event.getActionIndex();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                prevAX = event.getX();
                prevAY = event.getY();
                pointerAIndex = event.getPointerId(0);
                angleDelta = 0;
                firstMove = true;
                break;

            // Clearing A makes later moves do nothing until a new down.
            case MotionEvent.ACTION_UP:
                pointerAIndex = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // If A lifts, B takes its place, and a new second pointer is needed to resume; if
                // B lifts, A stays.
                if (event.getPointerId(actionIndex) == pointerAIndex) {
                    pointerAIndex = pointerBIndex;
                }
                pointerBIndex = -1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // These coordinates are replaced before use, because firstMove makes the next move
                // only record positions.
                prevBX = event.getX();
                prevBY = event.getY();
                pointerBIndex = event.getPointerId(actionIndex);
                angleDelta = 0;
                firstMove = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Needs both pointers tracked, and both still present in the event.
                // Otherwise the move is ignored and the listener is not called.
                int aIndex = pointerAIndex != -1 ? event.findPointerIndex(pointerAIndex) : -1;
                int bIndex = pointerBIndex != -1 ? event.findPointerIndex(pointerBIndex) : -1;
                if (aIndex != -1 && bIndex != -1) {
                    float ax1 = event.getX(aIndex);
                    float ay1 = event.getY(aIndex);
                    float bx1 = event.getX(bIndex);
                    float by1 = event.getY(bIndex);

                    // Reports 0 to the listener and takes the baseline from this move's real
                    // pointer positions.
                    if (firstMove) {
                        angleDelta = 0;
                        firstMove = false;
                    }
                    else {
                        // Previous positions go first and current ones second; the result lands in
                        // angleDelta.
                        computeAngleDelta(prevBX, prevBY, prevAX, prevAY, bx1, by1, ax1, ay1);
                    }

                    // The listener's return value is ignored.
                    if (listener != null) {
                        listener.onRotate(this);
                    }

                    prevAX = ax1;
                    prevAY = ay1;
                    prevBX = bx1;
                    prevBY = by1;
                }
        }

        // Returns true for every event, whatever the action or the listener's result.
        return true;
    }

}
