package inputlock;

/**
 * Locks text input: while locked, a long press on delete does nothing.
 */
public class InputLock {
    private static final InputLock INSTANCE = new InputLock();

    private volatile boolean locked;

    public static InputLock getInstance() {
        return INSTANCE;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
