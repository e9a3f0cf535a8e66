package inputlogic;

/**
 * Remembers how many characters the last long-press delete removed.
 */
public class DeleteTracker {
    private int lastDeleted;

    void onDeleted(int count) {
        lastDeleted = count;
    }

    /** Whether the last long-press delete removed at most one character. */
    public boolean isSingleDelete() {
        return lastDeleted <= 1;
    }
}
