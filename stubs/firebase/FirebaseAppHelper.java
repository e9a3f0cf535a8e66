package firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Stand-in for the crash-reporting SDK's app setup (outside service): there is no backend here,
 * so initializing notes the process in the stand-in's log and, as the service does once set up,
 * records each uncaught crash before handing it on to the handler that was there before.
 */
public class FirebaseAppHelper {
    private static volatile boolean initialized;

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!initialized) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
                FirebaseCrashlytics.getInstance().recordException(crash);
                if (previous != null) {
                    previous.uncaughtException(thread, crash);
                } else {
                    crash.printStackTrace();
                }
            });
        }
        initialized = true;
        FirebaseCrashlytics.getInstance().log("initialized in " + context.getPackageName());
    }
}
