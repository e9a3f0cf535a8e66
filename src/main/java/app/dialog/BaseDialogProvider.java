package app.dialog;

/**
 * Base of the keyboard's dialogs. A dialog is shown whenever the queue reaches it; the manager
 * checks the keyboard's state itself, and createDialog returns null without an input view.
 */
public abstract class BaseDialogProvider implements DialogProvider {

    @Override
    public boolean shouldShow() {
        return true;
    }
}
