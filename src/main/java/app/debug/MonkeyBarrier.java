/*
 * Gives checked access to a stored barrier level. It returns 0 whenever debugging is off or the
 * stored number is not one of VALUES, so callers and the NAMES lookup only ever see 0, 1 or 2.
 */
package app.debug;

import app3.CommonApplication;

public class MonkeyBarrier {
    public static final boolean ENABLED = DebugFlags.enabled;

    public static final String NAMES[] = {"None", "Keyboard", "Container"};
    public static final int VALUES[] = {0, 1, 2};

    public static int getBarrier() {
        if (!ENABLED) {
            return 0;
        }
        int barrier = DebugPrefs.getInstance(CommonApplication.requireApplication()).getMonkeyBarrier(0);
        // This check keeps NAMES[getBarrier()] in range, because VALUES are exactly the indices of
        // NAMES.
        return isValidBarrier(barrier) ? barrier : 0;
    }

    public static String getBarrierName() {
        return NAMES[getBarrier()];
    }

    public static boolean isContainer() {
        return getBarrier() == 2;
    }

    public static boolean isKeyboard() {
        return getBarrier() == 1;
    }

    private static boolean isValidBarrier(int barrier) {
        for (int v : VALUES) {
            if (barrier == v) {
                return true;
            }
        }
        return false;
    }

    public static void setBarrier(int barrier) {
        if (!ENABLED) {
            return;
        }
        // Values outside VALUES are dropped silently, and the stored level stays as it was.
        if (isValidBarrier(barrier)) {
            DebugPrefs.getInstance(CommonApplication.requireApplication()).setMonkeyBarrier(barrier);
        }
    }
}
