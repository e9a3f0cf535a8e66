/*
 * Switchable wrapper around android.util.Log: every method does nothing until setEnabled(true),
 * and each one skips a null message. The single-argument debug and error forms, and
 * errorThrowable, log their first argument as the message under one fixed tag. The other forms
 * take a separate tag and message.
 */
package util;

import android.util.Log;

public class Logger {
    /**
     * Public, and read directly by other classes so they can skip building log text while logging
     * is off.
     */
    public static boolean enabled = false;

    public static void setEnabled(boolean state) {
        enabled = state;
    }

    public static void debug(String tag) {
        if (!enabled) return;
        if (tag == null) return;
        Log.d("Facemoji", tag);
    }

    public static void debugTag(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        Log.d(tag, msg);
    }

    public static void debugTagThrowable(String tag, String msg, Throwable e) {
        if (!enabled) return;
        if (msg == null) return;
        Log.d(tag, msg, e);
    }

    @Deprecated
    public static void error(String tag) {
        if (!enabled) return;
        if (tag == null) return;
        Log.e("Facemoji", tag);
    }

    public static void errorTag(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        Log.e(tag, msg);
    }

    public static void errorTagThrowable(String tag, String msg, Throwable e) {
        if (!enabled) return;
        if (msg == null) return;
        Log.e(tag, msg, e);
    }

    public static void errorThrowable(String tag, Throwable e) {
        if (!enabled) return;
        if (tag == null) return;
        Log.e("Facemoji", tag, e);
    }

    public static void logStackTrace(Throwable aThrowable) {
        if (!enabled) return;
        if (aThrowable == null) return;
        // Prints to standard error instead of going through Log, so no tag is attached.
        aThrowable.printStackTrace();
    }

    public static void verboseTag(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        Log.v(tag, msg);
    }
}
