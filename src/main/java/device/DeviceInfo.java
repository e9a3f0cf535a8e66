package device;

import android.app.ActivityManager;
import android.content.Context;

import app.AppContext;

/**
 * Facts about the device. A low-end device is one the system reports as low-RAM.
 */
public class DeviceInfo {
    private static Boolean sLowEnd;

    public static boolean isLowEndDevice() {
        if (sLowEnd == null) {
            final Context context = AppContext.getContext();
            final ActivityManager am = context == null ? null
                    : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            sLowEnd = am != null && am.isLowRamDevice();
        }
        return sLowEnd;
    }
}
