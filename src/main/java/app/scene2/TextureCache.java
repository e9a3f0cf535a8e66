/*
 * Shares one GL texture among sprites that ask for the same source and wrap mode, and keeps a
 * global byte count as textures are uploaded, trimmed or collected. obtain finds or creates an
 * entry. Each frame, beginFrame records the frame and subtracts collected textures, and markUsed
 * stamps an entry. loadBitmap and updateSize then upload and count an entry only when it was
 * stamped that same frame. trimCache releases least recently used textures once the count passes a
 * budget that grows when trims come often and shrinks again when they are rare. All shared state
 * is static, and no method is synchronized.
 */
package app.scene2;

import android.graphics.Bitmap;

import app.graphics.DrawUtils;
import app.scene.GameEngine;
import render4.ReferenceHashMap;
import render4.TextureManager;
import render5.Texture;
import widget.WidgetApp;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Caches one GL texture per (theme, resourceName, fromTheme, repeat) and keeps a global byte
 * estimate at 4 bytes per pixel, trimming least recently used textures when it passes maxSize.
 */
public class TextureCache {
	/**
	 * Rounds to two decimals of a megabyte for log text; e.g. 1,000,000 bytes is 0.9537 MB, scaled
	 * to 95.37, rounded to 95, giving 0.95.
	 */
	public static float toMegabytes(int bytes) {
		return Math.round(bytes / 1024f / 1024f * 100f) / 100f;
	}

	private static final String logTag = "w";

	// Logging is disabled
	private static void log(String message) {
	}

	/**
	 * Orders entries by lastUsedFrame ascending, so the oldest come first; a null entry counts as
	 * frame 0.
	 */
	private static class LastUsedComparator implements Comparator<TextureCache> {
		@Override
		public int compare(TextureCache o1, TextureCache o2) {
			return (o1 != null ? o1.lastUsedFrame : 0)
					- (o2 != null ? o2.lastUsedFrame : 0);
		}
	}

	/**
	 * Scratch list reused by obtain to gather cleared weak references so they can be removed in
	 * one pass.
	 */
	private static ArrayList<WeakReference<TextureCache>> staleReferences = new ArrayList<WeakReference<TextureCache>>();

	/**
	 * Scans every registered entry, dropping references whose entry has been collected, and
	 * returns the first live entry whose key matches; otherwise it creates and registers a new
	 * entry. The scan is linear in the number of registered entries.
	 */
	public static TextureCache obtain(GameEngine theme, String resourceName,
			boolean fromTheme, boolean repeat) {
		staleReferences.clear();
		TextureCache entry = null;
		for (int i = 0, n = textureCacheReferences.size(); i < n; i++) {
			WeakReference<TextureCache> ref = textureCacheReferences.get(i);
			entry = ref.get();
			if (entry == null) {
				staleReferences.add(ref);
			} else if (entry.matches(theme, resourceName, fromTheme, repeat)) {
				break;
			}
			// Reached only when the entry was collected or did not match, so a loop that finishes
			// without a break leaves entry null.
			entry = null;
		}
		textureCacheReferences.removeAll(staleReferences);
		staleReferences.clear();
		if (entry == null) {
			entry = new TextureCache(theme, resourceName, fromTheme, repeat);
			textureCacheReferences.add(new WeakReference<TextureCache>(entry));
		}
		return entry;
	}

	/**
	 * Estimated bytes of all counted textures, at width times height times 4 each.
	 */
	private static int cacheSize = 0;
	private static int defaultMaxSize = 24 * 1024 * 1024;
	/**
	 * Once a trim starts, it releases textures until the total drops to or below this value, which
	 * is well under the budget.
	 */
	private static int trimThreshold = 10 * 1024 * 1024;

	/**
	 * Current budget; trimCache moves it up or down in 5 MB steps.
	 */
	private static int maxSize = defaultMaxSize;

	// texture list
	private static ArrayList<TextureCache> sortList = new ArrayList<TextureCache>();
	/**
	 * Entries are added in the constructor and iterated by trimCache; beginFrame drains the
	 * textures this map reports as cleared.
	 */
	private static ReferenceHashMap<TextureCache, Texture> textureCache = new ReferenceHashMap<TextureCache, Texture>();
	/**
	 * Frame recorded by beginFrame; trimCache never releases a texture stamped with this frame.
	 */
	private static int frameMark = 0;
	private static LastUsedComparator usageComparator = new LastUsedComparator();
	private static ArrayList<WeakReference<TextureCache>> textureCacheReferences = new ArrayList<WeakReference<TextureCache>>();
	private static int lastTrimFrame = 0;
	/**
	 * Identity set of textures whose size trimCache has already subtracted, so beginFrame does not
	 * subtract them again when their entry is collected.
	 */
	private static final Set<Texture> releasedTextures =
			Collections.newSetFromMap(new IdentityHashMap<Texture, Boolean>());

	/**
	 * Example: with cacheSize 26 MB, maxSize 24 MB and the last trim 100 frames ago, the budget
	 * check fails and the budget rises to 29 MB. Textures are still released until cacheSize is at
	 * most 10 MB.
	 */
	public static void trimCache() {
		if (WidgetApp.getFrameCount() - lastTrimFrame > 300) {
			if (maxSize != defaultMaxSize) {// gradually return towards default
				maxSize -= 5 * 1024 * 1024;
			}
		}
		// This check also keeps trimming to at most once per frame.
		if (cacheSize < maxSize || lastTrimFrame == WidgetApp.getFrameCount()) {
			return;
		}

		if (WidgetApp.getFrameCount() - lastTrimFrame < 300) {// too frequent allocation: increase size growth
			maxSize += 5 * 1024 * 1024;
		}

		lastTrimFrame = WidgetApp.getFrameCount();
		int deleteCount = 0;
		int oldSize = cacheSize;

		log("=======" + logTag + "===== Start GC - currentSize:" + toMegabytes(cacheSize) + "   maxSize:"
				+ maxSize);
		int validCount = 0;
		for (Map.Entry<TextureCache, Texture> cacheEntry : textureCache.entrySet()) {
			TextureCache entry = cacheEntry.getKey();
			if (entry.getTexture().isCreated()) {
				// validCount only feeds the log message.
				validCount++;
			}
			sortList.add(entry);
		}
		// least recently used entries come first
		Collections.sort(sortList, usageComparator);
		log(logTag + "sortList size:" + sortList.size() + "  validCount:" + validCount);

		for (int i = 0; i < sortList.size() && cacheSize > trimThreshold; i++) {
			TextureCache entry = sortList.get(i);
			if (entry != null) {
				Texture texture = entry.getTexture();
				// Skips textures with id 0, which loadBitmap treats as not yet uploaded, and
				// textures used in the current frame.
				if (texture.getTextureId() != 0
						&& entry.lastUsedFrame != frameMark) {
					deleteCount++;
					cacheSize -= entry.lastSize;
					// Zeroing lastSize makes updateSize add the full size again after a reload.
					entry.lastSize = 0;
					releasedTextures.add(texture);
					TextureManager.releaseTexture(texture);
				}
			}
		}

		// sortList is shared scratch space and must be empty before the next trim.
		sortList.clear();
		log("=====" + logTag + "======= End GC - currentSize:" + toMegabytes(cacheSize) + "   deleteCount:"
				+ deleteCount + "   releaseSize:" + toMegabytes(oldSize - cacheSize));
	}

	public static void beginFrame() {
		// trimCache compares this value with each entry's lastUsedFrame to protect textures used
		// in the current frame.
		frameMark = WidgetApp.getFrameCount();
		List<Texture> clearedTextures = textureCache.drainClearedValues();

		for (int i = 0; i < clearedTextures.size(); i++) {
			Texture clearedTexture = clearedTextures.get(i);
			// Same 4-bytes-per-pixel estimate as updateSize, e.g. 256x256 -> 262144 bytes, for
			// each texture trimCache has not already released.
			if (!releasedTextures.remove(clearedTexture)) {
				cacheSize -= clearedTexture.getWidth() * clearedTexture.getHeight()
						* 4;
			}
		}

		clearedTextures.clear();
	}

	/***************************** Instance *****************************/
	private final WeakReference<GameEngine> themeRef;
	private final String resourceName;
	private final boolean fromTheme;
	private final boolean repeatWrap;

	/**
	 * Starts with id 0 and is handed to every sprite that obtains this entry; loadBitmap fills it
	 * in place.
	 */
	private Texture texture = new Texture(0, true);
	/**
	 * The soft reference keeps the decoded bitmap for re-upload until memory runs short.
	 */
	private SoftReference<Bitmap> bitmapRef;

	/**
	 * Frame of the last markUsed call; loadBitmap and updateSize do nothing in any other frame.
	 */
	private int lastUsedFrame;
	private int lastSize = 0;
	private boolean needsReload = false;

	public TextureCache(GameEngine theme, String resourceName,
			boolean fromTheme, boolean repeat) {
		themeRef = new WeakReference<GameEngine>(theme);
		this.resourceName = resourceName;
		this.fromTheme = fromTheme;
		this.repeatWrap = repeat;

		// Registers the texture so trimCache can find it and beginFrame can account for it once
		// the entry is cleared.
		textureCache.put(this, texture);
	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * Compares the theme by identity and the name with equals, so a null resourceName argument
	 * never matches.
	 */
	public boolean matches(GameEngine theme, String resourceName,
			boolean fromTheme, boolean repeat) {
		return this.themeRef.get() == theme
				&& this.resourceName.equals(resourceName)
				&& this.fromTheme == fromTheme
				&& this.repeatWrap == repeat;
	}

	public void markUsed() {
		lastUsedFrame = WidgetApp.getFrameCount();
	}

	/**
	 * Uploads when the texture has no id or needsReload is set. It reuses the softly held bitmap
	 * if that is still alive and not recycled, and otherwise decodes again. With fromTheme it
	 * decodes through the theme's resource loader by name. Without it, resourceName is parsed as
	 * an integer app resource id, which throws NumberFormatException if the name is not numeric.
	 */
	public void loadBitmap() {
		if (lastUsedFrame != WidgetApp.getFrameCount()) {
			return;
		}

		// Upload the bitmap if the texture has no id yet or must be reloaded
		GameEngine theme = themeRef.get();
		if ((texture.getTextureId() == 0 || needsReload) && theme != null) {
			Bitmap b = null;
			if (needsReload) {
				// A reload discards the held bitmap so the source is decoded afresh.
				needsReload = false;
				if (bitmapRef != null) {
					bitmapRef.clear();
				}
			} else if (bitmapRef != null) {
				b = bitmapRef.get();
			}
			if (b == null || b.isRecycled()) {
				if (fromTheme) {
					b = theme.getResourceLoader().loadBitmap(resourceName);
					bitmapRef = new SoftReference<Bitmap>(b);
				} else {
					b = DrawUtils.loadBitmap(WidgetApp.getAppContext(), Integer.parseInt(resourceName));
					bitmapRef = new SoftReference<Bitmap>(b);
				}
			}
			if (b == null) {
				throw new RuntimeException("theme engine error: NULLBITMAP"
						+ " - packageName:" + theme.getThemeName()
						+ "   resourceName:" + resourceName);
			}

			// Wrap mode is set before the upload: repeat gives GL_REPEAT on both axes, otherwise
			// GL_CLAMP_TO_EDGE.
			texture.setWrapS(repeatWrap ? GL10.GL_REPEAT
					: GL10.GL_CLAMP_TO_EDGE);
			texture.setWrapT(repeatWrap ? GL10.GL_REPEAT
					: GL10.GL_CLAMP_TO_EDGE);
			TextureManager.loadBitmapInto(texture, b, false);
		}
	}

	/** Updates the size of the texture cache. Called upon drawing */
	public void updateSize() {
		if (lastUsedFrame != WidgetApp.getFrameCount()) {
			return;
		}
		// Example: a 512x256 texture counts 524288 bytes. After a trim set lastSize to 0, the full
		// 524288 is added back, and the texture leaves releasedTextures so a later collection
		// subtracts it.
		int currentSize = texture.getWidth() * texture.getHeight() * 4;
		if (lastSize != currentSize) {
			cacheSize += currentSize - lastSize;
			lastSize = currentSize;
			releasedTextures.remove(texture);
		}
	}
}
