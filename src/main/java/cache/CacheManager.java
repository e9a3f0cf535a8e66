package cache;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import render5.Texture;

/**
 * Keeps track of the GL objects of the renderer: the holders to reset when the GL context goes,
 * the textures made (and their memory), and the textures whose owners are gone, which are deleted
 * on the main thread, where the renderer's GL calls run.
 */
public final class CacheManager {

    /** What a texture holder keeps of its GL texture. */
    public static class TextureParams {
        public int textureId;
        public boolean mipmap;
    }

    private static final ArrayList<WeakReference<ContextListener>> listeners = new ArrayList<>();
    private static final ArrayList<Entry> textures = new ArrayList<>();
    private static final Map<Integer, Long> trackedBytes = new HashMap<>();
    private static long totalBytes;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class Entry {
        final WeakReference<Texture> owner;
        final TextureParams params;

        Entry(Texture owner, TextureParams params) {
            this.owner = new WeakReference<>(owner);
            this.params = params;
        }
    }

    private CacheManager() {
    }

    public static synchronized void register(ContextListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public static synchronized void addTexture(Texture texture) {
        textures.add(new Entry(texture, texture.getParams()));
    }

    /** Records the memory of a texture made with the given size (4 bytes a pixel). */
    public static synchronized void trackTexture(int textureId, int width, int height) {
        long bytes = 4L * width * height;
        Long old = trackedBytes.put(textureId, bytes);
        totalBytes += bytes - (old == null ? 0 : old);
    }

    public static synchronized void untrackTexture(int textureId, int width, int height) {
        Long old = trackedBytes.remove(textureId);
        if (old != null) {
            totalBytes -= old;
        }
    }

    public static synchronized long getTextureBytes() {
        return totalBytes;
    }

    /** Deletes every tracked texture and resets every holder, as when the GL context is lost. */
    public static void clearAll() {
        int[] ids;
        ArrayList<ContextListener> live = new ArrayList<>();
        synchronized (CacheManager.class) {
            ids = new int[trackedBytes.size()];
            int i = 0;
            for (Integer id : trackedBytes.keySet()) {
                ids[i++] = id;
            }
            trackedBytes.clear();
            totalBytes = 0;
            for (Iterator<WeakReference<ContextListener>> it = listeners.iterator(); it.hasNext(); ) {
                ContextListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    live.add(l);
                }
            }
            for (Entry e : textures) {
                e.params.textureId = 0;
            }
        }
        if (ids.length > 0) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
        }
        for (ContextListener l : live) {
            l.reset();
        }
    }

    /** Deletes, on the main thread, the textures whose holders were collected. */
    public static void flushDeferred() {
        mainHandler.post(CacheManager::deleteCollected);
    }

    private static void deleteCollected() {
        ArrayList<Integer> dead = new ArrayList<>();
        synchronized (CacheManager.class) {
            for (Iterator<Entry> it = textures.iterator(); it.hasNext(); ) {
                Entry e = it.next();
                if (e.owner.get() == null) {
                    it.remove();
                    if (e.params.textureId != 0) {
                        dead.add(e.params.textureId);
                        Long old = trackedBytes.remove(e.params.textureId);
                        if (old != null) {
                            totalBytes -= old;
                        }
                    }
                }
            }
        }
        if (!dead.isEmpty()) {
            int[] ids = new int[dead.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = dead.get(i);
            }
            GLES20.glDeleteTextures(ids.length, ids, 0);
        }
    }
}
