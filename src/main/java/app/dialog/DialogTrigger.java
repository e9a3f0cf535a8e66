package app.dialog;

/**
 * A source of one dialog that may bypass the queue when its condition holds.
 */
public interface DialogTrigger {

    boolean isAvailable();

    DialogProvider getDialogProvider();
}
