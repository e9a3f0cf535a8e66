package app.dialog;

import android.app.Dialog;

/**
 * A dialog that DialogManager can queue over the keyboard: lower priority values are shown first.
 */
public interface DialogProvider {

    /** Builds the dialog, or null when it can't be shown now (e.g. no input view). */
    Dialog createDialog();

    int getPriority();

    /** Asked right before the dialog is built; false puts it back in the queue. */
    boolean shouldShow();
}
