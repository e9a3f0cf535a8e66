/*
 * Remembers, per string, the answer GlyphChecker.hasGlyph gives for the shared paint. Lookups take
 * the read lock and inserts take the write lock, so two threads missing the same key both compute
 * and both store. No method here removes entries.
 */
package text.glyph;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import compat.GlyphChecker;

/**
 * Thread-safe cache of whether strings can be drawn with the glyphs of {@link #paint}.
 */
public class GlyphSupportCache {
	/**
	 * Answers cached before this paint is changed stay in the cache.
	 */
	public static Paint paint = new Paint();

	private static final HashMap<String, Boolean> cache = new HashMap<>(2048);
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public static boolean hasGlyphs(String str) {
		Boolean hasGlyphs = getCached(str);
		if (hasGlyphs != null) { // use the cache for performance
			return hasGlyphs;
		}
		hasGlyphs = GlyphChecker.hasGlyph(paint, str);
		putCached(str, hasGlyphs);
		return hasGlyphs;
	}

	private static Boolean getCached(String key) {
		try {
			lock.readLock().lock();
			return cache.containsKey(key) ? cache.get(key) : null;
		} finally {
			lock.readLock().unlock();
		}
	}

	private static void putCached(String key, Boolean value) {
		try {
			lock.writeLock().lock();
			cache.put(key, value);
		} finally {
			lock.writeLock().unlock();
		}
	}
}
