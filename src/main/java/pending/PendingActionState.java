package pending;

/**
 * Whether pending actions are skipped: when set, an action that would wait on a lock runs at once.
 */
public class PendingActionState {
    private static volatile boolean sSkipped;

    public static void setSkipped(boolean skipped) {
        sSkipped = skipped;
    }

    public static boolean isSkipped() {
        return sSkipped;
    }
}
