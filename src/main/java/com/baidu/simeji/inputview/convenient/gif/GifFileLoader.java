/*
 * Downloads a URL through GlideCacheUtils and reports the resulting file's absolute path to a
 * callback. The context and callback are held only weakly, so run() does nothing if either has
 * been collected, and the callback is not called when the download gives no existing file.
 * GifPageSender submits it to a worker pool.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;

import app.util2.GlideCacheUtils;

public class GifFileLoader implements Runnable {

    private WeakReference<Context> contextRef;
    private String url;
    private WeakReference<GifFileCallback> callbackRef;

    public GifFileLoader(Context context, String url, GifFileCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        File file = GlideCacheUtils.downloadFile(context, url);
        if (file != null && file.exists()) {
            GifFileCallback gifFileCallback = callbackRef.get();
            if (gifFileCallback == null) {
                return;
            }
            gifFileCallback.onFilePath(file.getAbsolutePath());
        }
    }
}
