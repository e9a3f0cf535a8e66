/*
 * Decides once per process whether the new keyboard switch applies, based on an A/B test flag, the
 * device maker and screen density, and keeps the answer in cachedSwitch. getDensityDpi reads the
 * default display's metrics and returns 0 on failure, which fails the 420 dpi test.
 */
package app.util2;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import abtest.AbTestManager;
import prefs.UserPreference;
import util.Logger;

public class PhoneBrandUtils {
    /**
     * -1: 未初始化; 1: 开启; 0: 关闭
     */
    private static int cachedSwitch = -1;

    public static int getDensityDpi(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        int densityDpi = 0;
        try {
            display.getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.errorTagThrowable("PhoneBrandUtils", "Failed to getMetrics!", e);
            }
        }

        return densityDpi;
    }

    private static String getManufacturer() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // Null becomes "" and other values are trimmed, so isSamsung matches e.g. " SAMSUNG "
        // regardless of case.
        if (manufacturer == null) {
            manufacturer = "";
        } else {
            manufacturer = manufacturer.trim();
        }
        return manufacturer;
    }

    private static boolean isSamsung() {
        return getManufacturer().toLowerCase().contains("samsung");
    }

    /**
     * 三星设备、dpi 不小于420 且实验开启时，若用户关闭了 key_new_keyboard_switch 则返回 true；结果会被缓存
     */
    public static boolean isNewKeyboardSwitchEnabled(Context context) {
        // Computed on the first call only; nothing here resets cachedSwitch, so later preference
        // changes are not seen within the same process.
        if (cachedSwitch == -1) {
            if (AbTestManager.getInstance().isSamsungStyle() && isSamsung() && getDensityDpi(context) >= 420) {
                // The preference defaults to true, so an unset preference gives 0; only a stored
                // false gives 1.
                cachedSwitch = !UserPreference.getBoolean(context, "key_new_keyboard_switch", true) ? 1 : 0;
            } else {
                cachedSwitch = 0;
            }
        }

        return cachedSwitch == 1;
    }
}
