/*
 * Loads one frame bitmap for a path, first from FrameCache and otherwise by decoding.
 * doInBackground checks the cache, offers a reusable bitmap as inBitmap, decodes from assets or a
 * file, and caches the result; onPostExecute reports success or failure to the FrameCallback.
 * FrameCache calls both methods in sequence inside its own runnable rather than through execute.
 */
package app.drawable.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.util2.BitmapUtils;

public class FrameLoadTask extends AsyncTask<String, Integer, CachedFrame> {

    private FrameCallback callback;
    private Context context;
    private BitmapFactory.Options options;

    FrameLoadTask(Context context, FrameCallback callback, BitmapFactory.Options options) {
        this.context = context;
        this.callback = callback;
        this.options = options;
    }

    @Override
    protected void onPostExecute(CachedFrame result) {
        if (this.callback != null) {
            if (result != null) {
                this.callback.onFrameLoaded(result);
            } else {
                this.callback.onFrameError("FrameTask load bitmap with error!");
            }
        }
    }

    /**
     * Returns a frame with index -1; the caller assigns the real index. Any failure yields null
     * rather than an exception.
     */
    private CachedFrame decodeBitmap(String localPath) {
        if (localPath.startsWith("assets://")) {
            InputStream is = null;

            try {
                String path = localPath.substring(9);
                is = this.context.getAssets().open(path);
                if (is != null) {
                    Bitmap bitmap = BitmapUtils.decodeStreamWithOptions(is, null, this.options);
                    return new CachedFrame(-1, bitmap);
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The asset stream is closed on every path, including after a decode exception.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            try {
                File file = new File(localPath);
                // A missing path or a directory gives null without trying to decode.
                if (file.exists() && !file.isDirectory()) {
                    Bitmap bitmap = BitmapUtils.decodeFile(localPath, this.options);
                    return new CachedFrame(-1, bitmap);
                } else {
                    return null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    protected CachedFrame doInBackground(String... params) {
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            // A cache hit returns the cached object itself, so later changes to its fields affect
            // the cached entry.
            CachedFrame frame = FrameCache.getInstance().getCache().get(CacheUtils.keyFor(params[0]));
            if (frame != null) {
                return frame;
            } else {
                CachedFrame reusable = FrameCache.getInstance().getCache().findReusable(this.options);
                if (reusable != null) {
                    // Setting inBitmap asks the decoder to write into the reusable frame's bitmap
                    // instead of allocating a new one.
                    this.options.inBitmap = reusable.bitmap;
                }

                CachedFrame result = this.decodeBitmap(params[0]);
                if (result != null) {
                    // Only successful decodes are cached; the first one after a reset also fixes
                    // the size FrameCache remembers.
                    FrameCache.getInstance().cacheFrame(params[0], result);
                }

                return result;
            }
        } else {
            throw new IllegalArgumentException("FrameTask execute without path param!");
        }
    }
}
