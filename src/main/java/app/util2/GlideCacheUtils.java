/*
 * Helpers around Glide that clear its memory cache, fetch a URL to a file synchronously and look
 * up the disk-cache file expected for a URL under the GIF directory.
 */
package app.util2;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.simeji.App;

import app.hashing.KeyHasher;
import gif.GifCacheManager;
import com.bumptech.glide.Glide;
import util.Logger;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlideCacheUtils {
    /**
     * Read when the class loads; getCacheFilePath reads the GIF directory again while this value
     * is empty.
     */
    private static String cacheDir = GifCacheManager.getGifDir();

    public static void clearMemory() {
        try {
            // Memory is only cleared on the main thread, and the call does nothing on other
            // threads. Any failure is logged rather than thrown.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.with(App.requireInstance()).onDestroy();
                Glide.get(App.requireInstance()).clearMemory();
            }
        } catch (Throwable t) {
            Logger.logStackTrace(t);
        }
    }

    /**
     * Blocks until Glide finishes, so it must not run on the main thread. Integer.MIN_VALUE for
     * both sizes is Glide's original-size value. Returns null if interrupted or if the load fails.
     */
    public static File downloadFile(Context context,String url){
        Future future = Glide.with(context)
                .load(url)
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        File file = null;
        try {
            file = (File) future.get();
        } catch (InterruptedException e) {
            Logger.logStackTrace(e);
        } catch (ExecutionException e) {
            Logger.logStackTrace(e);
        }
        return file;
    }

    public static String getCacheFilePath(String url) {
        if (url == null) {
            return null;
        } else {
            if (!url.startsWith("http")) {
                url = "file://" + url;
            }

            Logger.debugTag("GlideUtils", "getGlideCacheFilePath() called with: url = [" + url + "]");

            String key = KeyHasher.hash(url);
            if (TextUtils.isEmpty(key)) {
                return null;
            } else {
                if (TextUtils.isEmpty(cacheDir)) {
                    cacheDir = GifCacheManager.getGifDir();
                }

                // Returns the absolute path only when a file already exists at <gif
                // dir>/glide/<key>.0, and null otherwise.
                String path = cacheDir + "/glide/" + key + ".0";
                if (TextUtils.isEmpty(path)) {
                    return null;
                } else {
                    File file = new File(path);
                    return file.exists() ? file.getAbsolutePath() : null;
                }
            }
        }
    }
}
