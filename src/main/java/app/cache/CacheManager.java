package app.cache;

import android.content.Context;

import app3.CommonApplication;

/**
 * Holds the shared string cache and its configuration.
 */
public class CacheManager {    
    
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10MiB
    
    private static StringCache stringCache;
    private static StringCache2.CacheConfig cacheParams;
    
    public static Cache2<String> getCache() {
        // Once built, the cache keeps its first config, so calling init later has no effect on
        // it.
        if(stringCache == null) {
            if(cacheParams == null) {
                // Falls back to the application context when init was never called.
                setupCache(CommonApplication.requireApplication());
            }
            stringCache = StringCache.getInstance(cacheParams);            
        }
        return stringCache;
    }
    
    public static void init(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("context is null in CachManager init()!!!");
        }
        setupCache(context);
    }
    
    private static void setupCache(Context context) {
        cacheParams = new StringCache2.CacheConfig(StringCache2.stringCacheDir(context));
        cacheParams.setMemCacheSizePercent(context, 0.05f);
        // The memory cache is sized at 0.05 of what the context allows, and the disk cache at 10
        // MiB.
        cacheParams.diskCacheSize = DISK_CACHE_SIZE;
        cacheParams.initDiskOnCreate = true;
    }
}
