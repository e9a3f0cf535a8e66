package app.util2;

import android.os.Looper;

import app3.CommonApplication;
import util.ThreadUtils;

/**
 * Thread helpers shared by the app's features, and the switch for features that run only in the
 * main process (where the keyboard and its screens live).
 */
public class FeatureFlags {

    public static boolean isEnabled() {
        return CommonApplication.supported;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        ThreadUtils.runOnMainThreadDelayed(runnable, delay);
    }

    public static void runAsync(Runnable runnable) {
        WorkerThreadPool.getInstance().execute(runnable);
    }

    /** Runs runnable on a worker thread after delay milliseconds. */
    public static void runDelayed(final Runnable runnable, long delay) {
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                runAsync(runnable);
            }
        }, delay);
    }
}
