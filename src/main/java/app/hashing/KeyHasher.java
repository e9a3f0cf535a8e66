/*
 * Turns a key string into a hex SHA-256 string, keeping up to 1000 results in a static LRU cache
 * shared by all callers. hash checks the cache, builds the digest through updateDigest on a miss,
 * and stores the result. The lock covers only cache reads and writes, so two threads missing the
 * same key may both compute it; the digest input is fixed, so they produce the same value.
 */
package app.hashing;

import com.bumptech.glide.util.LruCache;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.Logger;

import com.bumptech.glide.util.Util;

public class KeyHasher {
    private static final int ACCESS_COUNT_RESET = Integer.MIN_VALUE;
    private static final LruCache<String, String> cache = new LruCache<>(1000);

    /**
     * The digest covers the key's UTF-8 bytes, then an eight-byte block holding ACCESS_COUNT_RESET
     * twice, then a fixed sequence of strings; changing any piece or its order changes every
     * resulting hash.
     */
    private static void updateDigest(String writeKey, MessageDigest digest) throws UnsupportedEncodingException {
        int accessCount = ACCESS_COUNT_RESET;
        byte[] accessCountBytes = ByteBuffer.allocate(8).putInt(accessCount).putInt(accessCount).array();
        digest.update(writeKey.getBytes("UTF-8"));
        digest.update(accessCountBytes);
        digest.update("".getBytes("UTF-8"));
        digest.update("ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap".getBytes("UTF-8"));
        digest.update("".getBytes("UTF-8"));
        digest.update("BitmapEncoder.com.bumptech.glide.load.resource.bitmap".getBytes("UTF-8"));
        digest.update("".getBytes("UTF-8"));
    }

    public static String hash(String writeKey) {
        String hashed;
        synchronized (cache) {
            hashed = cache.get(writeKey);
        }
        if (hashed == null) {
            try {
                // SHA-256 gives 32 bytes, which sha256BytesToHex turns into 64 hex characters.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                updateDigest(writeKey, digest);
                hashed = Util.sha256BytesToHex(digest.digest());
            } catch (UnsupportedEncodingException e) {
                Logger.logStackTrace(e);
            } catch (NoSuchAlgorithmException e) {
                Logger.logStackTrace(e);
            }
            synchronized (cache) {
                cache.put(writeKey, hashed);
            }
        }
        return hashed;
    }
}
