package app.keyboard.action;

import com.android.inputmethod.keyboard.Key;

/**
 * Finds the key under a touch point of the keyboard view. The view's coordinates are moved by
 * the keyboard's correction (its padding) into keyboard coordinates first.
 */
public class KeyFinder {
    private KeyboardState keyboard;
    private int correctionX;
    private int correctionY;
    private int leftBottomCorner = -1;
    private final int keyHysteresisDistanceSquared;
    private final int keyHysteresisDistanceForSlidingModifierSquared;

    public KeyFinder() {
        this(0, 0);
    }

    /**
     * A pointer on a key moves onto another only once it is farther than the hysteresis
     * distance from its key (the sliding-modifier distance for shift and symbol keys).
     */
    public KeyFinder(float keyHysteresisDistance, float keyHysteresisDistanceForSlidingModifier) {
        keyHysteresisDistanceSquared = (int) (keyHysteresisDistance * keyHysteresisDistance);
        keyHysteresisDistanceForSlidingModifierSquared =
                (int) (keyHysteresisDistanceForSlidingModifier * keyHysteresisDistanceForSlidingModifier);
    }

    /** Whether a pointer on the key that moved to (x, y) (view coordinates) has left it. */
    public boolean hasLeftKey(Key key, int x, int y) {
        final int distance = key.squaredDistanceToEdge(toLocalX(x), toLocalY(y));
        final boolean modifier = key.isShift() || key.getCode() == keypreview.InputLogic.CODE_SWITCH_ALPHA_SYMBOL;
        return distance > (modifier ? keyHysteresisDistanceForSlidingModifierSquared : keyHysteresisDistanceSquared);
    }

    public void setKeyboard(KeyboardState keyboard, float correctionX, float correctionY) {
        if (keyboard == null) {
            throw new NullPointerException();
        }
        this.correctionX = (int) correctionX;
        this.correctionY = (int) correctionY;
        this.keyboard = keyboard;
    }

    /**
     * As above; with leftBottomCorner 0, a touch left of and below the bottom row's leftmost key
     * (in the keyboard's bottom-left corner, outside every key) goes to that key. -1 leaves it
     * keyless.
     */
    public void setKeyboard(KeyboardState keyboard, float correctionX, float correctionY, int leftBottomCorner) {
        setKeyboard(keyboard, correctionX, correctionY);
        this.leftBottomCorner = leftBottomCorner;
    }

    public KeyboardState getKeyboard() {
        return keyboard;
    }

    public int toLocalX(int x) {
        return x + correctionX;
    }

    public int toLocalY(int y) {
        return y + correctionY;
    }

    /** Whether a finger dragged over the keys selects the key under it (more-keys panels do). */
    public boolean isKeyboardDirty() {
        return false;
    }

    /** The key whose hit box holds the point (view coordinates), or null; spacers are skipped. */
    public Key findNearestKey(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        final int touchX = toLocalX(x);
        final int touchY = toLocalY(y);
        for (final Key key : keyboard.getKeys()) {
            if (!key.isSpacer() && key.isOnKey(touchX, touchY)) {
                return key;
            }
        }
        return leftBottomCorner >= 0 ? findCornerKey(touchX, touchY) : null;
    }

    private Key findCornerKey(int touchX, int touchY) {
        Key corner = null;
        for (final Key key : keyboard.getKeys()) {
            if (!key.isSpacer() && (corner == null || key.getY() > corner.getY()
                    || (key.getY() == corner.getY() && key.getX() < corner.getX()))) {
                corner = key;
            }
        }
        return corner != null && touchX < corner.getX() && touchY >= corner.getY() ? corner : null;
    }
}
