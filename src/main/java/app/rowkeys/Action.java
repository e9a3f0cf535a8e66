package app.rowkeys;

/**
 * A change to the rows of a keyboard being built, run through ActionDispatcher.
 */
public interface Action {
    /** Runs the change; true when it removed rows, false when it added them. */
    boolean execute();
}
