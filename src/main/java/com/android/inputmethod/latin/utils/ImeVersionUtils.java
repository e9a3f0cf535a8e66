/*
 * Reads version facts through getPackageInfo, which asks the package manager with flags 0 and
 * turns NameNotFoundException into null; the public methods map that null to 0 or "", and the
 * one-argument forms pass the app's own package name.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of this app, or of another installed package, from the package manager; 0 or "" when
 * the package is not installed.
 */
public final class ImeVersionUtils {
    private ImeVersionUtils() {
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static int getVersionCode(Context context, String packageName) {
        final PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        final PackageInfo info = getPackageInfo(context, context.getPackageName());
        // An installed package with no versionName also gives "", so callers can't tell it from a
        // missing package.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
