/*
 * Process-wide cache of decoded animation frames plus the single-threaded executor that loads
 * them. loadFrameAsync builds decode options and submits a FrameLoadTask under the frame index;
 * the task reads and fills the cache through getInstance. The size of the first frame cached after
 * a reset is remembered and copied into later decode options. clearAll empties pending tasks and
 * the cache together.
 */
package app.drawable.dynamic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;

import app.ime.AppState;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FrameCache {
    private static FrameCache instance = null;
    public static final Executor executor = Executors.newSingleThreadScheduledExecutor();
    public static final KeyedTaskRunner taskRunner = new KeyedTaskRunner(executor);
    private BitmapCache cache;
    private int width;
    private int height;

    private FrameCache() {
        int cacheMemorySize = CacheUtils.getMemoryCacheSize(AppState.getContext());
        // Caps the memory budget at 8388608 (8 × 1024 × 1024) even when CacheUtils reports more.
        int realCacheSize = cacheMemorySize > 8388608 ? 8388608 : cacheMemorySize;
        cache = new LruBitmapCache(realCacheSize);
    }

    /**
     * Double-checked lazy creation so concurrent first calls build a single instance.
     */
    public static FrameCache getInstance() {
        if (instance == null) {
            synchronized (FrameCache.class) {
                if (instance == null) {
                    instance = new FrameCache();
                }
            }
        }

        return instance;
    }

    public static void resetCache() {
        if (instance != null) {
            instance.getCache().clear();
            instance.height = 0;
            instance.width = 0;
        }
    }

    /**
     * Keeps the first size seen after a reset; later frames of other sizes do not change it.
     */
    private void rememberSize(int w, int h) {
        if (this.width <= 0 || this.height <= 0) {
            this.width = w;
            this.height = h;
        }
    }

    /**
     * Drops queued loads before emptying the cache so no queued task refills it afterwards.
     */
    public void clearAll() {
        taskRunner.pendingTasks.clear();
        resetCache();
    }

    public BitmapCache getCache() {
        return this.cache;
    }

    public void loadFrameAsync(final Context context, int whichFrame, final String path, FrameCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable RGB_565 output lets decoded bitmaps later serve as inBitmap targets for reuse.
        options.inMutable = true;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (this.width > 0 && this.height > 0) {
            options.outWidth = this.width;
            options.outHeight = this.height;
        }

        final FrameLoadTask task = new FrameLoadTask(context, callback, options);
        // Decode and callback run in sequence inside one runnable keyed by frame index, so the
        // callback fires on the runner's thread, not the UI thread.
        this.taskRunner.submit(whichFrame, new KeyedRunnable(whichFrame) {
            @Override
            public void run() {
                task.onPostExecute(task.doInBackground(new String[]{path}));
            }
        });
    }

    public void cacheFrame(String path, CachedFrame frame) {
        rememberSize(frame.bitmap.getWidth(), frame.bitmap.getHeight());
        this.cache.put(CacheUtils.keyFor(path), frame);
    }
}
