/*
 * Static helpers that parse and format dates, report the device manufacturer, build a filtered
 * system font map, give a main-thread Handler, and read the number-row setting. The manufacturer
 * flags, the font map and the Handler are each computed on first use and reused. Only the Handler
 * creation is locked, so concurrent first calls can compute the other caches more than once.
 */
package util2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.ime.AppState;
import prefs.UserPreference;
import util.Logger;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SystemUtils {
    /**
     * Null means not yet checked; after the first isSamsungDevice call it holds the answer.
     */
    private static Boolean samsungDevice;

    private static Boolean lgeDevice;

    private static volatile Map<String, Typeface> fontMap;

    /**
     * Only system font families whose names appear here are copied into the font map.
     */
    private static final String[] fontFamilyNames = new String[] {"sans-serif-thin", "serif", "monospace", "courier"};

    private static volatile Handler mainHandler;

    /**
     * Expects the yyyy/MM/dd HH:mm pattern in the given locale and returns epoch milliseconds.
     * Empty or unparsable input gives 0.
     */
    public static long parseDate(String value, Locale locale) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", locale).parse(value).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String getCurrentDate() {
        // Eight digits for year, month and day in the device's time zone.
        return (String) DateFormat.format("yyyyMMdd", new Date());
    }

    public static Map<String, Typeface> getFontMap() {
        if (fontMap == null) {
            Map<String, Typeface> built = null;
            try {
                Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                // Reads the Typeface class's private sSystemFontMap field through reflection.
                Field field = Typeface.class.getDeclaredField("sSystemFontMap");
                field.setAccessible(true);
                Map<String, Typeface> map = (Map<String, Typeface>) field.get(typeface);
                List<String> fontNames = Arrays.asList(fontFamilyNames);
                built = new HashMap<>(4);

                Set<Entry<String, Typeface>> entrySet = map.entrySet();
                for (Iterator<Entry<String, Typeface>> iterator = entrySet.iterator(); iterator.hasNext();) {
                    Entry<String, Typeface> entry = iterator.next();

                    // Every system entry is logged, whether or not it is kept.
                    Logger.debugTag("FontMap", entry.getKey() + " ---> " + entry.getValue() + "\n");

                    if (fontNames.contains(entry.getKey())) {
                        built.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when reflection threw before the map was created. A failure after that
            // point leaves whatever entries were already copied.
            if (built == null) {
                built = new HashMap<>(3);
                built.put("monospace", Typeface.MONOSPACE);
                built.put("sans_serif", Typeface.SANS_SERIF);
                built.put("serif", Typeface.SERIF);
            }
            // An empty map, which happens when no names match, is still cached, and the fallback
            // is not used.
            fontMap = built;
        }

        return fontMap;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (SystemUtils.class) {
                // Checked again under the lock so that two threads passing the first check create
                // only one Handler.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mainHandler;
    }

    public static boolean isLgeDevice() {
        if (lgeDevice == null) {
            // A missing or empty manufacturer counts as not matching.
            if (TextUtils.isEmpty(Build.MANUFACTURER)) {
                lgeDevice = false;
            } else {
                // A substring match, so any manufacturer string containing "lge" in any case
                // returns true.
                if (Build.MANUFACTURER.toLowerCase().contains("lge")) {
                    lgeDevice = true;
                } else {
                    lgeDevice = false;
                }
            }
        }

        return lgeDevice.booleanValue();
    }

    public static boolean isNumberRowEnabled(Context context) {
        // While AppState is enabled, the live settings decide. Otherwise the stored preference is
        // used, defaulting to false.
        if (AppState.isEnabled()) {
            return AppState.getSettings().config.getEnabled();
        } else {
            return UserPreference.getBoolean(AppState.getContext().getApplicationContext(), "key_number_row_enabled", false);
        }
    }

    public static boolean isSamsungDevice() {
        if (samsungDevice == null) {
            if (TextUtils.isEmpty(Build.MANUFACTURER)) {
                samsungDevice = false;
            } else {
                if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                    samsungDevice = true;
                } else {
                    samsungDevice = false;
                }
            }
        }

        return samsungDevice.booleanValue();
    }
}
