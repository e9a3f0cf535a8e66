package keypreview;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Resolves the icon names keyboard XML gives keys, written "!icon/name", to the bare name
 * ("voice_key"); names without the prefix pass through. Resolved names are cached until reset.
 */
public final class KeyLabelResolver {
    private static final String PREFIX_ICON = "!icon/";
    private static final HashMap<String, String> CACHE = new HashMap<>();

    private KeyLabelResolver() {
    }

    public static String resolveName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        synchronized (CACHE) {
            String resolved = CACHE.get(name);
            if (resolved == null) {
                resolved = name.startsWith(PREFIX_ICON) ? name.substring(PREFIX_ICON.length()) : name;
                CACHE.put(name, resolved);
            }
            return resolved;
        }
    }

    public static void reset() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
