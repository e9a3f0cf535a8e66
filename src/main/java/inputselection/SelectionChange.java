/*
 * Mutable record of one cursor or selection move: old and new selection bounds plus whether the
 * move came from the user. update overwrites all five fields, so one object can be reused for each
 * event.
 */
package inputselection;

public class SelectionChange {

    private int oldSelStart;

    private int oldSelEnd;

    private int newSelStart;

    private int newSelEnd;

    private boolean fromUser;

    public SelectionChange(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, boolean fromUser) {
        this.oldSelStart = oldSelStart;
        this.oldSelEnd = oldSelEnd;
        this.newSelStart = newSelStart;
        this.newSelEnd = newSelEnd;
        this.fromUser = fromUser;
    }

    public int getNewSelStart() {
        return newSelStart;
    }

    public int getOldSelStart() {
        return oldSelStart;
    }

    /**
     * True only for a real range: new bounds (3,3) are a plain cursor and give false, while (3,7)
     * give true.
     */
    public boolean hasSelection() {
        return newSelStart != newSelEnd;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public void update(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, boolean fromUser) {
        this.oldSelStart = oldSelStart;
        this.oldSelEnd = oldSelEnd;
        this.newSelStart = newSelStart;
        this.newSelEnd = newSelEnd;
        this.fromUser = fromUser;
    }

    @Override
    public String toString() {
        return "oldSelStart:" + oldSelStart +
                ",oldSelEnd:" + oldSelEnd +
                ",newSelStart:" + newSelStart +
                ",newSelEnd:" + newSelEnd +
                ",fromUser:" + fromUser;
    }
}
