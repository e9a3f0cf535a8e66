package firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Stand-in for the crash-reporting SDK's app setup (outside service): there is no backend here,
 * so initializing only notes the process in the stand-in's log.
 */
public class FirebaseAppHelper {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
        FirebaseCrashlytics.getInstance().log("initialized in " + context.getPackageName());
    }
}
