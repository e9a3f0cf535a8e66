/*
 * Keeps one Handler bound to the main Looper, for posting, delaying and cancelling Runnables on
 * the UI thread.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void cancelCallback(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void postDelayed(Runnable r, long delayed) {
        // Earlier pending posts of the same Runnable are removed first, so repeated calls keep
        // only the latest delay.
        mainHandler.removeCallbacks(r);
        mainHandler.postDelayed(r, delayed);
    }
}
