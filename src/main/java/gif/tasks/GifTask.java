package gif.tasks;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.network.NetworkUtils;

/**
 * A GIF request run on a worker thread: it fetches its URL and hands the text to the callback, on
 * the main thread, with its type, or reports an error. Subclasses give the URL from their
 * parameters and type.
 */
public abstract class GifTask implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String[] params;
    protected final int type;
    protected final GifRequestCallback callback;
    private volatile boolean canceled;

    protected GifTask(String[] params, int type, GifRequestCallback callback) {
        this.params = params;
        this.type = type;
        this.callback = callback;
    }

    /** The URL of this request; null when the parameters give none. */
    protected abstract String url();

    protected String param(int index) {
        return params != null && index < params.length && params[index] != null ? params[index] : "";
    }

    protected static String query(String base, String... pairs) {
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            builder.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        return builder.build().toString();
    }

    public void cancel() {
        canceled = true;
    }

    /** The URL the request fetches, for a caller that fetches it itself (a StringSource). */
    public String fetch() {
        return url();
    }

    @Override
    public void run() {
        final String url = url();
        final String data = url == null ? null : NetworkUtils.getString(url);
        if (callback == null) {
            return;
        }
        // The callbacks update the pages' views, so they run on the main thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestStarted(url);
                if (canceled) {
                    callback.onRequestCanceled(url);
                } else if (TextUtils.isEmpty(data)) {
                    callback.onLoadError(type, "no response from " + url);
                } else {
                    callback.onDataReceived(type, data);
                }
            }
        });
    }
}
