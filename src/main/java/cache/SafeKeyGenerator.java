/*
 * Turns a cache key into a hex SHA-256 string and keeps up to 1000 recent results, since each
 * entry counts as size one.
 */
package cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.image.Key2;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.util.LruCache;

class SafeKeyGenerator {
    private final LruCache<Key2, String> safeKeyCache = new LruCache<>(1000);

    public String getSafeKey(Key2 key) {
        String safeKey;
        // The lock is held only around get and put, and hashing runs unlocked. Two threads may
        // therefore hash the same key at once, and the later put overwrites the earlier one.
        synchronized (safeKeyCache) {
            safeKey = safeKeyCache.get(key);
        }
        if (safeKey == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // The key writes its own bytes into the digest, so keys that write equal bytes map
                // to the same string.
                key.updateDiskCacheKey(messageDigest);
                safeKey = Util.sha256BytesToHex(messageDigest.digest());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (safeKeyCache) {
                safeKeyCache.put(key, safeKey);
            }
        }
        return safeKey;
    }
}
