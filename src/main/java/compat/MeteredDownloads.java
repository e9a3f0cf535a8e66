/*
 * Looks up DownloadManager.Request's setAllowedOverMetered reflectively once, when the class
 * loads, then offers a check on whether that lookup result is non-null and a helper that calls the
 * method on a given request.
 */
package compat;

import android.app.DownloadManager;

import java.lang.reflect.Method;

/**
 * Reflective access to DownloadManager.Request#setAllowedOverMetered.
 */
public final class MeteredDownloads {
    private static final Method setMeteredMethod;

    static {
        setMeteredMethod = EmojiReplacer.findMethod(DownloadManager.Request.class, "setAllowedOverMetered",
                Boolean.TYPE);
    }

    public static final boolean isSupported() {
        // True only when the lookup gave a non-null Method.
        return (null != setMeteredMethod);
    }

    public static DownloadManager.Request applyMeteredFlag(DownloadManager.Request request, boolean flag) {
        return (DownloadManager.Request) EmojiReplacer.invoke(request, request, setMeteredMethod,
                flag);
    }
}
