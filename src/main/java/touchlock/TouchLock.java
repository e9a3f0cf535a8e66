package touchlock;

/**
 * A global lock on keyboard touches: while held (for example while a full-screen panel animates
 * over the keyboard), the keyboard view leaves touch events unconsumed.
 */
public class TouchLock {
    private static volatile int sHolds;

    public static void lock() {
        sHolds++;
    }

    public static void unlock() {
        if (sHolds > 0) {
            sHolds--;
        }
    }

    public static boolean isLocked() {
        return sHolds > 0;
    }
}
