package app.permission;

/**
 * Result of a permission check (see PermissionManager.checkPermission).
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
