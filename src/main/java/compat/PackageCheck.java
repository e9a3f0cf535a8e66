/*
 * Package approval check; isAllowed returns false for every PackageInfo given.
 */
package compat;

import android.content.pm.PackageInfo;

public class PackageCheck {

    public static boolean isAllowed(PackageInfo pi) {
        return false;
    }
}
