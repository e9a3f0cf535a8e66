/*
 * Hands out one Handler bound to the main looper, created lazily, so code posted to it runs on the
 * UI thread.
 */
package net.rentarex;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler handler;

    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

}
