/*
 * Converts between dp, sp and px, measures the screen, and detects navigation bars and gesture
 * navigation. Some density conversions use fixed override tables keyed by model name or by
 * resolution. Several methods read the display through the application from CommonApplication
 * instead of a passed context. Hidden platform calls such as SystemProperties.get and
 * Display.getRawWidth are reached through reflection, and their failures fall back to public
 * values.
 */
package app.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app3.CommonApplication;
import util.Logger;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DisplayUtils {

    static final Random random = new Random();

    /**
     * Computed once when the class is loaded. They keep their first values, so they do not follow
     * later rotation. Loading the class also needs the application from CommonApplication to be
     * available.
     */
    public static final int realWidth = getRealWidth();
    public static final int realHeight = getRealHeight();

    /**
     * Exact Build.MODEL names mapped to a density that replaces the system value in dpToPxScaled.
     */
    private static final Map<String, Float> modelDensities = new TreeMap<String, Float>();
    /**
     * Keys are "width*height" in pixels. Both orientations of 480x800 are listed, so the lookup
     * matches either way round.
     */
    private static final Map<String, Float> resolutionDensities;

    static {
        modelDensities.put("Nexus 5X", 2.93F);
        modelDensities.put("Nexus 6P", 3.87F);
        modelDensities.put("C2105", 1.3F);
    }

    static {
        resolutionDensities = new TreeMap<String, Float>();
        resolutionDensities.put("480*800", 1.3F);
        resolutionDensities.put("800*480", 1.3F);
    }

    public static int spToPx(Context context, float sp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.6
        // becomes 11.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static boolean isSoftKeyDevice(Context context) {
        boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Soft keys are assumed only when the device reports neither a permanent menu key nor a
        // hardware back key.
        if (!menu && !back) {
            return true;
        }
        return false;
    }

    public static float getScreenInches(Context context) {
        double inches = 0;
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            // The real size includes the navigation and status bars, so the diagonal covers the
            // whole panel.
            wManager.getDefaultDisplay().getRealSize(realSize);
            float screenWidth = realSize.x / dm.xdpi;
            float screenHeight = realSize.y / dm.ydpi;
            // Pixels divided by dpi gives inches per axis, and the diagonal follows Pythagoras.
            // For 1080x1920 at 440 dpi that is 2.45 and 4.36 inches, about 5.0 inches diagonal.
            inches = Math.sqrt((screenWidth * screenWidth) + (screenHeight * screenHeight));
        } else {
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            inches = Math.sqrt((screenWidth * screenWidth) + (screenHeight * screenHeight));
        }
        return (float) inches;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPxScaled(Context context, float dp) {
        Float deviceDensity = lookupDeviceDensity(context);
        if (deviceDensity != null) {
            float scale = deviceDensity;
            // With an override density, rounding goes half away from zero. At a scale of 1.3,
            // -2.5dp gives -3.25 - 0.5 = -3.75, which truncates to -3. Adding +0.5 instead would
            // give -2.
            return (int) (dp * scale + (dp >= 0 ? 0.5f : -0.5f));
        } else {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Without an override, only +0.5 is added, so negative inputs round toward zero after
            // the shift.
            return (int) (dp * scale + 0.5f);
        }
    }

    public static float pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return px / scale;
    }

    public static float pxToSp(Context context, float px) {
        // Uses scaledDensity, so the user's font-size setting is part of the result.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scale;
    }

    public static float getDensity(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        }
        // Returns 0 when no WindowManager is available, so callers dividing by this value must
        // check for 0.
        return 0;
    }

    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) CommonApplication.requireApplication().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (windowManager != null) {
            // getSize gives the area apps can use and may leave out system bars. With no
            // WindowManager the Point stays at 0,0.
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }


    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) CommonApplication.requireApplication().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }


    /**
     * Returns the qemu.hw.mainkeys system property, or null below KitKat or when reflection fails.
     */
    private static String readQemuMainKeys() {
        String keys = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                keys = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return keys;
    }

    public static int getNavigationBarHeight(Context context) {
        // Returns 0 both when no bar is detected and when the framework dimen is missing.
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealMetrics reports the full panel width, including any system bars.
            display.getRealMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
        } else {
            try {
                // Before API 17, the hidden getRawWidth is tried through reflection. If it fails,
                // the usable width from getMetrics is used.
                screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } catch (Exception e) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                screenWidth = metrics.widthPixels;
            }
        }
        return screenWidth;
    }


    /**
     * 计算屏幕缩放系数
     *
     * @param context {@link Context}
     * @return 屏幕缩放系数，宽度为360dp的系数为1
     */
    public static float getScaleFactor(Context context) {
        if (context == null) {
            return 1.0f;
        }
        // In landscape the real height is used, so the factor always comes from the portrait
        // width. A 1080px width at density 3 is 360dp, which gives 1.0. A 1440px width at density
        // 3.5 is about 411dp, which gives about 1.14.
        float measureScreenWidth = (isLandscape(context) ? pxToDp(context, getRealHeight()) : pxToDp(context, getRealWidth()));
        return measureScreenWidth / 360.0f;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getRealHeight() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        WindowManager windowManager = (WindowManager) CommonApplication.requireApplication().
                getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Before API 17, getRealSize is not available, so the usable size is used instead.
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        return realSize.y;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getRealWidth() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        WindowManager windowManager = (WindowManager) CommonApplication.requireApplication().
                getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        return realSize.x;
    }

    /**
     * The model table is checked before the resolution table, so a listed model wins. For example,
     * an unlisted device whose metrics are 480 by 800 finds "480*800" and gets 1.3. It returns
     * null when neither table matches, which sends callers to the system density.
     */
    private static Float lookupDeviceDensity(Context context) {
        try {
            Float deviceDensity = modelDensities.get(Build.MODEL);
            if (deviceDensity != null) {
                return deviceDensity;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            deviceDensity = DisplayUtils.resolutionDensities.get(metrics.widthPixels + "*" + metrics.heightPixels);
            if (deviceDensity != null) {
                return deviceDensity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav;
        // The framework resource decides first. The qemu.hw.mainkeys override is read only when
        // the resource exists: "1" hides the bar, "0" shows it, and any other value keeps the
        // resource value.
        if (id != 0) {
            hasNav = resources.getBoolean(id);
            String sNavBarOverride = readQemuMainKeys();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
        } else {
            // Without the resource, a device with no permanent menu key is taken to have a
            // navigation bar.
            hasNav = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return hasNav;
    }

    /**
     * Unlike hasNavigationBar, the property override is always read. A missing resource starts
     * from false, not from the menu-key check.
     */
    public static boolean hasNavigationBarByProperty(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNav;
    }

    public static boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The checks run in order: the property check must pass first. Then vivo devices use the
     * secure gesture setting. API 17 and above compare the real height with the usable height.
     * Older devices fall back to isSoftKeyDevice.
     */
    public static boolean hasVisibleNavigationBar(Context context) {
        boolean hasVisibleBar = hasNavigationBarByProperty(context);
        if (!hasVisibleBar) {
            return hasVisibleBar;
        }

        if (Build.BRAND.equals("vivo")) {
            return !isGestureEnabledSetting(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);

            return realSize.y != size.y;
        }
        return isSoftKeyDevice(context);
    }

    /**
     * 判断是否开启了手势导航
     *
     * @param context {@link Context}
     * @return true 表示开启了手势导航
     */
    public static boolean isGestureNavigation(Context context) {
        boolean gestureNavigation = false;

        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_navBarInteractionMode", "integer", "android");
        if (resourceId > 0) {
            try {
                // Only the value 2 counts as gesture navigation. A missing resource or a read
                // error gives false.
                gestureNavigation = res.getInteger(resourceId) == 2;
            } catch (Exception e) {
                if (Logger.enabled) {
                    Logger.logStackTrace(e);
                }
            }
        }
        return gestureNavigation;
    }

    public static boolean isTablet() {
        // Same size-class test as DeviceUtils.isLargeScreen, but it reads the application's
        // configuration.
        return (CommonApplication.requireApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return true 若设备分辨率可以使用屏幕分辨率适配
     */
    public static boolean isDeviceDensityKnown() {
        return lookupDeviceDensity(CommonApplication.requireApplication()) != null;
    }

    public static boolean isGestureEnabledSetting(Context context) {
        boolean gestureEnabled = false;
        try {
            // A missing setting defaults to 0, which reads as gesture navigation off.
            gestureEnabled = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) != 0;
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        //0是虚拟按键， 1是手势
        return gestureEnabled;
    }

    /**
     * Any parse failure returns 0, including null or an empty string.
     */
    public static float parseFloatSafe(String value) {
        try {
            return Float.valueOf(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A value like "50%" is taken as a share of widthOrHeight: 50 and 200 give 100. A value like
     * "25%p" is taken as a share of the parent size: 25 and 400 give 100. Other strings return
     * null, and an unparsable number before the sign gives 0.
     */
    public static Integer parsePercent(@NonNull String value, int widthOrHeight, int pWidthOrHeight) {
        if (value.endsWith("%")) {
            String percentValue = value.substring(0, value.length() - 1);
            float floatValue = parseFloatSafe(percentValue);
            return Math.round(floatValue * widthOrHeight / 100f);
        } else if (value.endsWith("%p")) {
            String percentValue = value.substring(0, value.length() - 2);
            float floatValue = parseFloatSafe(percentValue);
            return Math.round(floatValue * pWidthOrHeight / 100f);
        }
        return null;
    }

}
