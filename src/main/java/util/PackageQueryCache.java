/*
 * Caches two costly system queries, installed input methods and installed packages, for 500 ms
 * behind weak references, and reads a meta-data string from the app's own manifest. Both cached
 * getters are synchronized on the class and return a still-live cached list younger than 500 ms as
 * is.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.util2.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PackageQueryCache {
    /**
     * Held weakly, so the garbage collector may drop the list even inside the 500 ms window,
     * forcing a fresh query.
     */
    private static WeakReference<List<PackageInfo>> packageCache = null;
    private static long packageCacheTime = 0;

    private static WeakReference<List<InputMethodInfo>> inputMethodCache = null;
    private static long inputMethodCacheTime = 0;

    /**
     * Returns null if the app has no meta-data bundle, the key is absent, or the package lookup
     * fails.
     */
    public static String getMetaDataString(Context con, String key) {
        try {
            PackageManager pm = con.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(con.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                return bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized static List<InputMethodInfo> getInputMethodList(InputMethodManager imm) {
        // Math.abs makes a timestamp up to 500 ms in the future, as after a clock change, also
        // count as fresh. Callers within the window share the same list object.
        if (Math.abs(System.currentTimeMillis() - inputMethodCacheTime) < 500 &&
                inputMethodCache != null) {
            List<InputMethodInfo> result = inputMethodCache.get();
            if (result != null) {
                return result;
            }
        }

        // The time is stamped before the query, so after a failure, a previous list still held by
        // the weak reference may be served for the next 500 ms; the failure itself returns a new
        // empty list.
        inputMethodCacheTime = System.currentTimeMillis();
        try {
            List<InputMethodInfo> result = imm.getInputMethodList();
            inputMethodCache = new WeakReference<>(result);
            return result;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new ArrayList<>();
        }
    }

    public synchronized static List<PackageInfo> getInstalledPackages(PackageManager pm) {
        if (Math.abs(System.currentTimeMillis() - packageCacheTime) < 500 &&
                packageCache != null) {
            List<PackageInfo> result = packageCache.get();
            if (result != null) {
                return result;
            }
        }

        packageCacheTime = System.currentTimeMillis();
        try {
            final List<PackageInfo> result = pm.getInstalledPackages(0);
            packageCache = new WeakReference<>(result);
            return result;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new ArrayList<>();
        }
    }
}
