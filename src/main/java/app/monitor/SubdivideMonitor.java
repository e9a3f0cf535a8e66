/*
 * Sends per-app usage statistics. updatePackageName remembers the package of the current editor.
 * The count reporters send that package with the count as package|count under fixed event ids from
 * 202029 to 202034, and they skip silently until a package is known. The other reporters put the
 * network type first instead and send whether or not a package is known.
 */
package app.monitor;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import app.network.NetworkUtils;
import app3.CommonApplication;

import com.baidu.simeji.common.statistic.StatisticManager2;

import util.Logger;

public class SubdivideMonitor {

    /**
     * Only replaced by a non-empty package name and never cleared, so counts go to the last app
     * seen.
     */
    private static String currentPackage;

    public static void reportOpenCount(int count) {
        if (TextUtils.isEmpty(currentPackage)) {
            return;
        }
        StatisticManager2.sendEvent(202029, currentPackage + "|" + count);
    }

    public static void reportCloseCount(int count) {
        if (TextUtils.isEmpty(currentPackage)) {
            return;
        }
        StatisticManager2.sendEvent(202031, currentPackage + "|" + count);
    }

    /**
     * Sends networkType|info under the caller's event id; currentPackage is not used here.
     * reportInfoA and reportInfoB send the same format.
     */
    public static void reportWithPackage(int eventId, String info) {
        StatisticManager2.sendEvent(eventId, NetworkUtils.getNetworkType(CommonApplication.requireApplication()) + "|" + info);
    }

    public static void reportPackageEvent(String packageName) {
        // Fixed event 202035, with the network type before the package name.
        StatisticManager2.sendEvent(202035, NetworkUtils.getNetworkType(CommonApplication.requireApplication()) + "|" + packageName);
    }

    public static void reportChangeCount(int count) {
        if (TextUtils.isEmpty(currentPackage)) {
            return;
        }
        StatisticManager2.sendEvent(202030, currentPackage + "|" + count);
    }

    public static void reportInfoA(int eventId, String info) {
        StatisticManager2.sendEvent(eventId, NetworkUtils.getNetworkType(CommonApplication.requireApplication()) + "|" + info);
    }

    public static void reportInfoB(int eventId, String info) {
        StatisticManager2.sendEvent(eventId, NetworkUtils.getNetworkType(CommonApplication.requireApplication()) + "|" + info);
    }

    public static void reportSkinCount(int count) {
        if (TextUtils.isEmpty(currentPackage)) {
            return;
        }
        StatisticManager2.sendEvent(202033, currentPackage + "|" + count);
    }

    public static void reportInputCount(int count) {
        if (TextUtils.isEmpty(currentPackage)) {
            return;
        }
        StatisticManager2.sendEvent(202034, currentPackage + "|" + count);
    }

    public static void reportStateCount(int count) {
        if (TextUtils.isEmpty(currentPackage)) {
            return;
        }
        StatisticManager2.sendEvent(202032, currentPackage + "|" + count);
    }

    public static void updatePackageName(EditorInfo attribute) {
        // A null attribute or an empty package name leaves the previous package in place.
        if (attribute == null) {
            return;
        }
        String pkgName = attribute.packageName;
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        currentPackage = pkgName;
        if (Logger.enabled) {
            Logger.debugTag("SubdivideMonitor", "更新场景包名:" + currentPackage);
        }
    }
}
