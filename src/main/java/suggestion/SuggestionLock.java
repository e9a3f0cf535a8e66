package suggestion;

import java.util.ArrayList;

import pending.PendingAction;

/**
 * Held while suggestions are being computed: actions posted meanwhile wait and run in order when
 * the lock is released; posted while free, they run at once.
 */
public class SuggestionLock {
    private final ArrayList<PendingAction> pending = new ArrayList<>();
    private boolean locked;

    public synchronized void lock() {
        locked = true;
    }

    public void unlock() {
        final ArrayList<PendingAction> actions;
        synchronized (this) {
            locked = false;
            actions = new ArrayList<>(pending);
            pending.clear();
        }
        for (PendingAction action : actions) {
            action.run();
        }
    }

    public void post(PendingAction action) {
        synchronized (this) {
            if (locked) {
                pending.add(action);
                return;
            }
        }
        action.run();
    }

    /** Cancels the waiting actions. */
    public void clear() {
        final ArrayList<PendingAction> actions;
        synchronized (this) {
            actions = new ArrayList<>(pending);
            pending.clear();
        }
        for (PendingAction action : actions) {
            action.cancel();
        }
    }
}
