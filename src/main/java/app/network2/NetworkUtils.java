/*
 * Reports whether the device has usable internet, choosing the platform API by Android level.
 * Below Android 10 (Q), isNetworkOnline reads the active NetworkInfo; from Q on, it reads the
 * active network's NetworkCapabilities. Both helpers first require ACCESS_NETWORK_STATE and return
 * null without it or on any Throwable, so a missing permission reads as offline.
 */
package app.network2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import compat.SdkVersion;

public abstract class NetworkUtils {

    public static NetworkInfo getNetworkInfo(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            // The ConnectivityManager queries need this permission; checking first returns null
            // instead of reaching a SecurityException.
            if (appContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            ConnectivityManager conMan = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null)
                return conMan.getActiveNetworkInfo();
        } catch (Throwable th) {

        }
        return null;
    }

    public static NetworkCapabilities getNetworkCapabilities(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            if (appContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) return null;
            ConnectivityManager conMan = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null)
                return conMan.getNetworkCapabilities(conMan.getActiveNetwork());
        } catch (Throwable th) {

        }
        return null;
    }

    public static boolean isNetworkOnline(Context context) {
        try {
            // Q is API level 29; NetworkInfo is deprecated from that level on, so newer devices
            // are checked through capabilities.
            boolean superLess29 = SdkVersion.SDK_INT < Build.VERSION_CODES.Q;
            if (superLess29) {
                NetworkInfo networkInfo = getNetworkInfo(context);
                // The network must be both connected and available; either one alone counts as
                // offline.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                NetworkCapabilities capabilities = getNetworkCapabilities(context);
                // VALIDATED means the system has confirmed that internet access actually works, so
                // a captive portal or a Wi-Fi network with no upstream counts as offline even
                // though it has INTERNET.
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ignored) {

        }
        // Any exception on either path also ends here as offline.
        return false;
    }
}
