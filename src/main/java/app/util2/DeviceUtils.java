/*
 * Reads device facts for the app: API level, available and total memory, the maximum CPU
 * frequency, screen size class and a couple of model checks. The CPU frequency and total RAM are
 * computed once and then served from UserPreference string entries, so later calls skip the system
 * query. Memory values come from ActivityManager.MemoryInfo. The CPU value comes from running cat
 * on a sysfs file. A null context gives an empty string instead of a value.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import prefs.UserPreference;
import util.Logger;

import java.io.InputStream;

public class DeviceUtils {
    /**
     * True below API 23.
     */
    public static boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * 获取可用内存大小
     */
    public static String getAvailableMemory(Context context) {
        if (context == null) {
            return "";
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(outInfo);
        // Integer division truncates to whole mebibytes, so 3,221,225,472 bytes gives "3072".
        return String.valueOf(outInfo.availMem / 1024 / 1024);
    }

    /**
     * 获取CPU最大频率
     */
    public static String getCpuMaxFreq(Context context) {
        if (context == null) {
            return "";
        }
        String result = "";
        // A non-empty cached value returns at once, so the shell command runs at most once per
        // successful read.
        String cachedResult = UserPreference.getString(context, "max_cpu_frcu", "");
        if (!TextUtils.isEmpty(cachedResult)) {
            return cachedResult;
        }
        InputStream is = null;
        try {
            String[] cmd = new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder process = new ProcessBuilder(cmd);
            Process runningProcess = process.start();
            is = runningProcess.getInputStream();
            byte[] buffer = new byte[24];
            while (is.read(buffer) != -1) {
                result = result + new String(buffer);
            }
            // The sysfs value is in kHz, so dividing by one million gives GHz: 2400000 becomes
            // "2.4".
            String cpu_max_freq = String.valueOf(Float.parseFloat(result.trim()) / (1000.0f * 1000.0f));
            UserPreference.putString(context, "max_cpu_frcu", cpu_max_freq);
            return cpu_max_freq;
        } catch (Exception e) {
            Logger.errorThrowable("DeviceUtils", e);
            // On any failure nothing is cached, so the next call tries the read again.
            result = "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Logger.errorThrowable("DeviceUtils", e);
                }
            }
        }
        return result;
    }

    /**
     * 获取总内存大小
     */
    public static String getTotalRam(Context context) {
        if (context == null) {
            return "";
        }
        String ramSize = UserPreference.getString(context, "total_ram", "");
        if (TextUtils.isEmpty(ramSize)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return "";
            }
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            // The value is in gibibytes as a float string: 4,294,967,296 bytes gives "4.0". It is
            // cached after the first read.
            ramSize = String.valueOf(outInfo.totalMem / (1024.0f * 1024.0f * 1024.0f));
            UserPreference.putString(context, "total_ram", ramSize);
        }
        return ramSize;
    }

    public static boolean isHsT96Device() {
        String model = android.os.Build.MODEL;
        if (!TextUtils.isEmpty(model) && model.contains("HS-T96")) {
        }
        return false;
    }

    /**
     * 是否是大屏
     *
     * @param context {@link Context}
     * @return true is large screen, false is sma/normal/unspeciled.
     */
    public static boolean isLargeScreen(Context context) {
        // The size bits are compared as ordered values, so both large and xlarge layouts count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSm9650Device() {
        // Substring match on the model, so variants with a suffix also match.
        if (Build.MODEL.contains("SM-G9650")) {
            return true;
        }
        return false;
    }
}
