package keypreview;

/**
 * One row of a keyboard while it is read: its top, height and default key width, and the x at
 * which the next key goes.
 */
public class KeyPosition {
    private final int y;
    private final int rowHeight;
    private final int defaultKeyWidth;
    private float currentX;
    private final int index;

    public KeyPosition(KeyAttributes params, int rowHeight, int defaultKeyWidth, int index) {
        this.y = params.currentY;
        this.rowHeight = rowHeight;
        this.defaultKeyWidth = defaultKeyWidth;
        this.currentX = params.leftPadding;
        this.index = index;
    }

    public int getY() {
        return y;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getDefaultKeyWidth() {
        return defaultKeyWidth;
    }

    /** The row number, 0 at the top. */
    public int getIndex() {
        return index;
    }

    public float getX() {
        return currentX;
    }

    public void setX(float x) {
        currentX = x;
    }

    public void advanceX(float width) {
        currentX += width;
    }
}
