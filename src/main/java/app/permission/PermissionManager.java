/*
 * Static helpers and a lazily created singleton for permission checks. shouldShowRationale returns
 * true when no warning flag is stored under the given key, or when the system would show a
 * rationale for the first permission. checkPermission reports the first permission's state to a
 * callback, and allGranted tests the result array of a permission request.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import prefs.UserPreference;
import app3.CommonApplication;

public class PermissionManager {

    private static volatile PermissionManager instance;

    public static boolean shouldShowRationale(String[] permissions, String warningKey) {
        if (!UserPreference.getBoolean(CommonApplication.requireApplication(), warningKey, false)) {
            return true;
        }
        // shouldShowRequestPermissionRationale 在该权限被禁止后返回的值为true
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(new ContextActivityWrapper(CommonApplication.requireApplication()), permissions[0]);
        if (shouldShowRequestPermissionRationale) {
            return true;
        }
        return false;
    }

    public static PermissionManager getInstance() {
        // Double-checked locking; volatile makes the published instance visible to other threads.
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public void checkPermission(@NonNull Context context, PermissionCallback callback, @NonNull final String[] permissions) {
        if (context == null || permissions == null) {
            return;
        }
        // Only permissions[0] is checked, and callback is used without a null test.
        boolean hasPermission = new PermissionUtils(context).hasPermission(context, permissions[0]);
        if (hasPermission) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    public static boolean allGranted(@NonNull final int... grantResults) {
        // A null or empty result array counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // A single non-granted entry makes the whole result false, so {GRANTED, DENIED} gives
            // false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
