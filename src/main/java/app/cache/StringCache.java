/*
 * Provides one process-wide string cache. getInstance builds a single StringCache from the config
 * it gets on its first call, using a null check, then a second check under a private lock. get and
 * put forward directly to the StringCache2 built from that config.
 */
package app.cache;

/**
 * Singleton string cache that delegates to a StringCache2.
 */
public class StringCache implements Cache2<String>{
    
    private StringCache2 delegate;
    private static StringCache instance;
    private static Object lock = new Object();
    
    /**
     * A null config throws here, so a first getInstance call with null fails and leaves no
     * instance.
     */
    private StringCache(StringCache2.CacheConfig params) {
        if(params == null) {
            throw new IllegalArgumentException("StringCacheParams is null!!!");
        }
        delegate = new StringCache2(params);
        
    }
    
    /**
     * Once an instance exists, the params argument is ignored, so later calls with a different
     * config still get the first cache.
     */
    public static StringCache getInstance(StringCache2.CacheConfig params) {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new StringCache(params);
                }
            }
        }
        return instance;
    }

    @Override
    public String get(String key) {
        return delegate.get(key);                
    }

    @Override
    public void put(String key, String value) {
        delegate.put(key, value);        
    }    
}
