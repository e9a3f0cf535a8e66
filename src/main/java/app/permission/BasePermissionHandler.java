/*
 * Dispatches a permission request to one of three subclass hooks: a skip, a settings dialog, or a
 * direct request. The skip flag is checked first. Otherwise a stored boolean, read under a key
 * derived from the first permission, sends the request to the settings dialog when true and to the
 * direct request when false or unset. requestPermission is the variant that never skips.
 */
package app.permission;

import android.content.Context;
import android.text.TextUtils;

import prefs.UserPreference;

/**
 * @desc: 权限管理器，请求分发
 **/
public abstract class BasePermissionHandler {

    public BasePermissionHandler() {
    }

    public void requestPermission(Context ctx, String[] permissions, int requestCode) {
        handlePermissionRequest(ctx, permissions, requestCode, false);
    }

    /**
     * Anything that is not the first audio or camera permission, including unknown names, gets the
     * storage key; for example, CAMERA gives "no_camera_permission_warning".
     */
    private static String getWarningKey(String permission) {
        String key = "no_storage_permission_warning";
        if (!TextUtils.equals(permission, PermissionUtils.storagePermissions[0])) {
            if (TextUtils.equals(permission, PermissionUtils.audioPermissions[0])) {
                key = "permission_voice_denied";
            } else if (TextUtils.equals(permission, PermissionUtils.cameraPermissions[0])) {
                key = "no_camera_permission_warning";
            }
        }
        return key;
    }

    /**
     * @param requestCode 请求权限的请求码
     * @param skipDialog  是否直接跳过权限弹窗
     */
    public void handlePermissionRequest(Context ctx, String[] permissions, int requestCode,
                                        boolean skipDialog) {
        // Null or empty input calls no hook.
        if (ctx == null || permissions == null || permissions.length <= 0) {
            return;
        }
        // Only permissions[0] chooses the key, so a mixed array follows its first entry.
        boolean warningDenied = UserPreference.getBoolean(ctx, getWarningKey(permissions[0]), false);
        if (skipDialog) {
            onPermissionSkipped(ctx, permissions, requestCode);
        } else if (warningDenied) {
            onShowSettingsDialog(ctx, permissions, requestCode);
        } else {
            onRequestPermission(ctx, permissions, requestCode);
        }
    }

    protected abstract void onRequestPermission(Context context, String[] permissions,
                                                int requestCode);

    protected abstract void onPermissionSkipped(Context context, String[] permissions,
                                                int requestCode);

    protected abstract void onShowSettingsDialog(Context context, String[] permissions,
                                                 int requestCode);


}
