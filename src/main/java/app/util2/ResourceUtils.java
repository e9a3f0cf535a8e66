/*
 * Looks resource ids up by name and type through Resources.getIdentifier, memoising results in one
 * 1500-entry LruCache shared by both lookup methods. It also reads static int fields by
 * reflection.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

import android.util.LruCache;

public class ResourceUtils {

    /**
     * resource id cache
     */
    private static final LruCache<String, Integer> idCache = new LruCache<>(1500);

    public static int getIdentifier(Context context, String defType, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        String packageName = context.getPackageName();
        // The key is a plain concatenation, e.g. "com.x" + "drawable" + "icon" gives
        // "com.xdrawableicon"; a lookup that finds nothing returns 0, and that 0 is cached as
        // well.
        String key = packageName + defType + name;
        Integer id = idCache.get(key);
        if (id != null) {
            return id;
        }

        id = context.getResources().getIdentifier(name, defType, packageName);
        idCache.put(key, id);
        return id;
    }

    public static int getIdentifierFromResources(Resources resources, String packageName, String defType, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        // Shares the same cache and key form as getIdentifier, so both methods see each other's
        // results.
        String key = packageName + defType + name;
        Integer id = idCache.get(key);
        if (id != null) {
            return id;
        }

        id = resources.getIdentifier(name, defType, packageName);
        idCache.put(key, id);
        return id;
    }

    /**
     * 获取类中的某一个字段的值
     */
    public static int getStaticFieldValue(Class<?> clazz, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            // The value is unboxed to int, so a field of another type, an instance field read with
            // null, or a missing field all end in the catches and return 0.
            return (int) field.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void clearIdCache() {
        // Evicts every entry; the capacity of 1500 stays.
        idCache.trimToSize(0);
    }
}
