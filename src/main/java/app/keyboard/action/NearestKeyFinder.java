/*
 * Returns the key closest to a point, scanning every key of the current keyboard and accepting
 * only keys strictly inside a squared radius limit.
 */
package app.keyboard.action;

import com.android.inputmethod.keyboard.Key;

public final class NearestKeyFinder extends KeyFinder {
    private final int squaredRadius;
    private final int squaredRadiusRelaxed;

    /**
     * Example: radius 10 gives squaredRadius 100 and a relaxed limit of 200; the float product is
     * truncated.
     */
    public NearestKeyFinder(float radius) {
        squaredRadius = (int) (radius * radius);
        squaredRadiusRelaxed = squaredRadius * 2;
    }

    @Override
    public boolean isKeyboardDirty() {
        return true;
    }

    @Override
    public Key findNearestKey(int code, int radius) {
        final KeyboardState keyboardState = this.getKeyboard();
        if (keyboardState == null) {
            return null;
        }

        final int x1 = this.toLocalX(code);
        final int y1 = this.toLocalY(radius);
        Key key = null;
        // A negative second argument selects the relaxed limit. The limit shrinks to each closer
        // distance found, and null is returned when no key is inside it.
        int distance = radius < 0 ? squaredRadiusRelaxed : squaredRadius;

        for (final Key current : keyboardState.getKeys()) {
            final int currentDistance = current.squaredDistanceTo(x1, y1);
            if (currentDistance < distance) {
                distance = currentDistance;
                key = current;
            }
        }
        return key;
    }
}
