/*
 * Bundles one key event with its settings, timestamp, count and level, plus mutable flags: a
 * maximum index that only grows, and committed, locked and finished markers set by callers.
 */
package composing;

import settings.InputSettings;

public class SessionState {
    public final KeyEvent2 event;
    public final InputSettings dictionary;
    public final long timestamp;
    public final int count;
    public final int level;
    /**
     * Starts at 0 and only rises: updateMaxIndex(5) then updateMaxIndex(2) leaves 5, and a
     * negative index never brings it below 0.
     */
    private int maxIndex = 0;
    private boolean committed = false;
    private boolean finished = false;
    private boolean locked = false;

    public SessionState(final InputSettings dictionary, final KeyEvent2 event, final long timestamp,
                        final int count, final int level) {
        this.dictionary = dictionary;
        this.event = event;
        this.timestamp = timestamp;
        this.count = count;
        this.level = level;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public boolean isCommitted() {
        return committed;
    }

    /**
     * Sets the index to the largest of both the current index and the new one
     *
     * @param index The new index
     */
    public void updateMaxIndex(int index) {
        maxIndex = Math.max(maxIndex, index);
    }

    // Reads the same flag as isCommitted()
    public boolean isAccepted() {
        return committed;
    }

    public void markFinished() {
        finished = true;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The flag can be cleared again, so isCommitted reports the last value set.
     */
    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

}
