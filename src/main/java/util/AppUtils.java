/*
 * Holds small app-wide helpers: an emptiness check that only logs, a compact date stamp,
 * float-to-int rectangle conversion, and two lazily built shared objects. getSystemFontMap reads
 * the platform's system font table by reflection and caches a filtered copy. If reflection throws,
 * it falls back to the three built-in typefaces. getMainHandler lazily creates one Handler bound
 * to the main looper. Both caches sit in volatile static fields, so once a value is written every
 * thread sees it.
 */
package util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {
    private static final String TAG = "h";
    private static volatile Handler mainHandler;
    private static volatile Map<String, Typeface> fontMap;

    /**
     * Only logs under TAG when the value is null or a zero-length String. It never throws, so
     * callers carry on with the empty value.
     */
    public static void checkNotEmpty(String name, Object val) {
        if (val == null || (val instanceof String && ((String) val).length() == 0)) {
            Logger.debugTag(TAG, name + " is empty");
        }
    }

    public static String getDateString() {
        // Produces eight digits, year then month then day, from the current device time.
        return (String) android.text.format.DateFormat.format("yyyyMMdd", new Date());
    }

    public static Rect toRect(RectF rect) {
        Rect to = new Rect();
        // Each cast truncates toward zero, so 1.7 becomes 1 and -1.7 becomes -1; the rectangle is
        // not rounded outward.
        to.left = (int) rect.left;
        to.right = (int) rect.right;
        to.top = (int) rect.top;
        to.bottom = (int) rect.bottom;
        return to;
    }

    private static final String[] fontNames = {
            "sans-serif-thin",
            "serif",
            "monospace",
            "courier"
    };

    public static Map<String, Typeface> getSystemFontMap() {
        if (fontMap == null) {
            Map<String, Typeface> built = null;
            try {
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                Class<?> cls = Typeface.class;
                Field field = cls.getDeclaredField("sSystemFontMap");
                // The field is private, so access must be forced. If it is missing or blocked, the
                // catch leaves the map null and the fallback fills it.
                field.setAccessible(true);
                Map<String, Typeface> map = (Map<String, Typeface>) field.get(defaultTypeface);
                // Only entries named in fontNames are kept. If none match, the result is an empty
                // map rather than null, so the fallback below is skipped.
                List<String> needSysFonts = Arrays.asList(fontNames);
                built = new HashMap<>(4);
                for (Map.Entry entry : map.entrySet()) {
                    Logger.debugTag("FontMap", (String) entry.getKey() + " ---> " + entry.getValue() + "\n");
                    if (needSysFonts.contains(entry.getKey())) {
                        built.put((String) entry.getKey(), (Typeface) entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // built is still null here only when the reflective read threw before built was
            // assigned.
            if (built == null) {
                built = new HashMap<>(3);
                built.put("monospace", Typeface.MONOSPACE);
                built.put("sans_serif", Typeface.SANS_SERIF);
                built.put("serif", Typeface.SERIF);
            }
            fontMap = built;
        }
        return fontMap;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            // Double-checked locking: the volatile read skips the lock once the handler exists,
            // and the second check stops two threads that both saw null from each creating a
            // handler.
            synchronized (AppUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

}
