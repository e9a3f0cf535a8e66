/*
 * Shows the dialog unless it is null or already showing, or its context unwraps to an Activity
 * that is finishing or destroyed.
 */
package com.android.inputmethod.latin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/** Shows a dialog only while its activity can still show windows. */
public final class DialogUtils {
    private DialogUtils() {
    }

    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // Peels ContextWrapper layers until an Activity is found; a context that is no Activity
        // skips the check below and is shown.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.show();
    }
}
