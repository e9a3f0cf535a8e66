/*
 * Holds the permission arrays used by the dialogs and handlers, choosing the storage and
 * notification sets by the running Android version, and wraps checking and requesting.
 * requestPermissions asks the system only when at least one permission in the array is currently
 * denied, and it records a "requested_" flag per permission first. hasPermission picks its check
 * from the app's target SDK and returns true before Android 6.0.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import prefs.UserPreference;

public class PermissionUtils {

    /**
     * A single permission that equals storagePermissions[0] on each version.
     */
    public static final String storagePermission;
    public static final String[] storagePermissions;
    public static final String readStoragePermission;
    public static final String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] accountPermissions = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS};
    public static final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static final String[] notificationPermissions;

    static {
        // From Android 13 (TIRAMISU), storage access is split into media permissions, so two are
        // requested; earlier versions use write access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storagePermissions = new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            storagePermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // On Android 13 and later this is the same permission as storagePermission.
        readStoragePermission = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissions = new String[] {Manifest.permission.POST_NOTIFICATIONS};
        } else {
            // Before Android 13 the set is empty, because posting notifications needs no runtime
            // grant there; requesting it then does nothing, since nothing is denied.
            notificationPermissions = new String[] {};
        }
    }
    private final Context appContext;

    public PermissionUtils(Context context) {
        // Keeps the application context, so the instance does not hold on to an activity that was
        // passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * 判断权限是否已被禁止
     *
     * @param permission 权限名称
     * @return true 代表权限被禁止
     */
    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * @param permissions 权限名称数组
     */
    private void markPermissionsRequested(Context context, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            // One key per permission, for example "requested_android.permission.CAMERA"; it is
            // only ever set to true here.
            UserPreference.putBoolean(context, "requested_" + permission, true);
        }
    }

    /**
     * 存在未授予的权限时请求权限
     */
    public void requestPermissions(@NonNull Activity activity,
                                          @NonNull final String[] permissions, final int requestCode) {
        if (activity != null && permissions != null) {
            // If every permission is already granted, nothing is recorded and no system request is
            // made, so no result callback follows.
            if (hasDeniedPermission(permissions)) {
                markPermissionsRequested(activity.getApplicationContext(), permissions);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
    }

    /**
     * 根据应用的targetSdkVersion选择权限检查方式
     */
    public boolean hasPermission(Context context, @NonNull final String permission) {
        int appTargetSdkVersion = -1;
        try {
            // Reading the package info fails only for an unknown package name, and that case
            // reports not granted.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion; //获得应用所设置的的targetSdkVersion
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果是6.0以上
            // Apps targeting below 6.0 keep install-time grants, and PermissionChecker also
            // accounts for app-op revocation, which checkSelfPermission alone would miss.
            if (appTargetSdkVersion >= Build.VERSION_CODES.M) {//如果application的targetSdkVersion大于22；
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                //检验单个权限是否认证
                return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        // Before Android 6.0, any permission name counts as granted.
        return true;
    }

    /**
     * 判断是否被禁止
     */
    public boolean hasDeniedPermission(final String... permissions) {
        // Null or empty input means nothing is denied, so requestPermissions does no work.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            // Stops at the first denied entry.
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

}
