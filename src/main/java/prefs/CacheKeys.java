package prefs;

/**
 * Preference keys of the app's cache locations.
 */
public class CacheKeys {
    /** Set while the app keeps its files in the shared external "facemoji.keyboard" folder. */
    public static final String USE_NEW_CACHE_DIR_KEY = "key_use_new_cache_dir";
}
