package pending;

import session.InputSession;

/**
 * An action for a session that waits on a lock: it is started, then completed or cancelled.
 */
public class PendingAction {
    public static final int DEFAULT_TYPE = 0;

    public interface Listener {
        void onStart();

        void onCancel();

        void onComplete();
    }

    public final InputSession session;
    public final int type;
    private final Listener listener;
    private boolean finished;

    public PendingAction(InputSession session, Listener listener, int type) {
        this.session = session;
        this.listener = listener;
        this.type = type;
    }

    /** Runs the action: start then complete. Does nothing once finished. */
    public void run() {
        if (finished) {
            return;
        }
        finished = true;
        listener.onStart();
        listener.onComplete();
    }

    public void cancel() {
        if (finished) {
            return;
        }
        finished = true;
        listener.onCancel();
    }
}
