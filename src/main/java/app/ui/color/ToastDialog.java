/*
 * Shows an arbitrary view as a toast and hides it after duration seconds, 2 by default, unless it
 * is dismissed first; the showing flag makes repeated show and dismiss calls no-ops. On API 25
 * only, it rewrites the toast's private window parameters through reflection so the view fills the
 * screen, takes no focus and lets outside touches through.
 */
package app.ui.color;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

import app.util2.ViewUtils;
import util.Logger;

public class ToastDialog {
    /**
     * Created with no looper argument, so it binds to the looper of the thread that first
     * initializes this class, and that thread must have one.
     */
    private static final Handler HANDLER = new Handler();
    private Context context;
    private View view;
    private int duration = 2;
    private boolean showing = false;
    private Toast toast;
    private Object toastTn;
    private WindowManager.LayoutParams params;
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ToastDialog(Context context, View preview) {
        this.context = context;
        if (toast == null) {
            toast = new Toast(this.context);
            toast.setDuration(Toast.LENGTH_LONG);
        }

        this.view = preview;
    }

    private boolean isSdk25() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    /**
     * Reached only on API 25. It works through private Toast fields; any failure is logged at
     * debug level and the toast keeps its default window parameters.
     */
    private void hackToastView() {
        try {
            Field mTN = toast.getClass().getDeclaredField("mTN");
            mTN.setAccessible(true);
            toastTn = mTN.get(toast);
            Field paramsField = toastTn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            params = (WindowManager.LayoutParams) paramsField.get(toastTn);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.windowAnimations = -1;
            Field f = toastTn.getClass().getDeclaredField("mNextView");
            f.setAccessible(true);
            // Reads toast.getView(), so this must run after setView in show().
            f.set(toastTn, toast.getView());
        } catch (Exception e) {
            Logger.debugTag("ToastDialog", e.toString());
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Dropping the pending auto-dismiss keeps a later show() from being cut short by the old
        // timer.
        HANDLER.removeCallbacks(dismissTask);
        toast.cancel();
        showing = false;
    }

    public void show() {
        if (showing) {
            return;
        }

        // A view can have only one parent, so it is detached before it is handed to the toast.
        ViewUtils.removeFromParent(view);
        toast.setView(view);

        if (isSdk25()) {
            hackToastView();
        }

        toast.show();

        showing = true;

        if (duration > 0) {
            // A duration of 2 gives a 2000 ms delay; a duration of zero or less posts nothing and
            // leaves hiding to the toast itself.
            HANDLER.postDelayed(dismissTask, duration * 1000);
        }
    }
}
