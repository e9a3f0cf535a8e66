/*
 * Posts runnables to, and removes them from, one Handler bound to the main looper.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only removes runnables that were posted through this same handler.
     */
    public static void removeCallback(Runnable runnable){
        handler.removeCallbacks(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

}
