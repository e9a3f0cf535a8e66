package blocker;

import android.view.View;

/**
 * Holds back repeated long-press deletes: once shown, it blocks until dismissed, and a long press
 * of delete then waits on the session's suggestion lock instead of running at once.
 */
public class GestureBlocker {
    private static final GestureBlocker INSTANCE = new GestureBlocker();

    private boolean available = true;
    private boolean blocking;
    private boolean singleDelete;
    private int count;

    public static GestureBlocker getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
        if (!available) {
            dismiss();
        }
    }

    /** Starts blocking after a long-press delete; singleDelete tells whether it removed one character. */
    public void show(View anchor, boolean singleDelete, int count) {
        this.blocking = true;
        this.singleDelete = singleDelete;
        this.count = count;
    }

    public void dismiss() {
        blocking = false;
        count = 0;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isSingleDelete() {
        return singleDelete;
    }
}
