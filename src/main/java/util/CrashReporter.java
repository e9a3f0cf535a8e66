/*
 * Starts crash reporting in the background and attaches custom keys to crash reports. init passes
 * the work to a worker thread. That thread initializes the Firebase app, marks the class
 * initialized if this succeeds, and then sets the process name, user id and fixed keys while
 * holding a shared lock. setCrashKey writes further keys only once that flag is set.
 */
package util;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util2.ProcessUtils;
import app.util2.WorkerThreadPool;
import firebase.FirebaseAppHelper;
import prefs.UserPreference;

public class CrashReporter {
    /**
     * Volatile so that the worker thread's write is seen by setCrashKey callers on other threads.
     * It stays false if initialization throws.
     */
    private static volatile boolean initialized = false;
    private static final byte[] lock = new byte[0];

    static byte[] getLock() {
        return lock;
    }

    static void setInitialized(boolean initialized) {
        CrashReporter.initialized = initialized;
    }

    public static void init(Application application) {
        initCrashlytics(application);
    }

    private static void initCrashlytics(Context context) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseAppHelper.initialize(context);
                    setInitialized(true);
                } catch (Exception e) {
                    Logger.errorThrowable("FirebaseApp.initializeApp error", e);
                }
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                // Serializes these key writes with any other code in the package that synchronizes
                // on getLock(). Errors while setting keys are caught and only logged.
                synchronized (getLock()) {
                    try {
                        firebaseCrashlytics.setCustomKey("Process:", ProcessUtils.getCurrentProcessName(context));
                        firebaseCrashlytics.setUserId(UserPreference.getOrCreateUserId(context));
                        firebaseCrashlytics.setCustomKey("UserName:", "root");
                        firebaseCrashlytics.setCustomKey("BuildRev", "c6e529c");
                        firebaseCrashlytics.setCustomKey("osName","Linux");
                    } catch (Throwable t) {
                        if (Logger.enabled) {
                            Logger.logStackTrace(t);
                        }
                    }
                }
            }
        });
    }

    public static void setCrashKey(String key, String value) {
        // Calls made before the background initialization succeeds are dropped, not queued.
        if (initialized) {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.setCustomKey(key, value);
        }
    }
}
