package app.util2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import util.Logger;

/**
 * Hands caught errors and error notes to crash reporting, and logs them when logging is on.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        if (Logger.enabled) {
            Logger.errorThrowable(TAG, throwable);
        }
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /** A note without an exception is recorded as one, so it shows in the reports. */
    public static void report(String message) {
        if (Logger.enabled) {
            Logger.errorTag(TAG, message);
        }
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(message));
    }

    public static void reportError(Throwable throwable) {
        report(throwable);
    }

    public static void reportError(String message) {
        report(message);
    }

    public static void reportException(Throwable throwable) {
        report(throwable);
    }

    public static void logException(Throwable throwable) {
        report(throwable);
    }
}
