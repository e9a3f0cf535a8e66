/*
 * Wraps a PackageInfo, fixes its compatibility verdict from PackageCheck once at construction, and
 * formats the application name, package name and target SDK version for display.
 */
package compat;

import android.content.pm.PackageInfo;

public class TargetAppInfo {
    private final boolean compatible;
    private final PackageInfo packageInfo;

    public TargetAppInfo(PackageInfo pi) {
        packageInfo = pi;
        compatible = PackageCheck.isAllowed(packageInfo);
    }

    public boolean isCompatible() {
        return compatible;
    }

    @Override
    public String toString() {
        // Returns an empty string rather than failing when either the info or its applicationInfo
        // is null.
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return "";
        }
        return "Target application : " + packageInfo.applicationInfo.name
                + "\nPackage : " + packageInfo.applicationInfo.packageName
                + "\nTarget app sdk version : " + packageInfo.applicationInfo.targetSdkVersion
                ;
    }
}
