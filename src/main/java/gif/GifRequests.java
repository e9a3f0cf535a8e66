/*
 * Starts GIF loading and reporting work on WorkerThreadPool, choosing task classes by the
 * gif_tenor preference. When it is off, requests go to GifLocalTask. Otherwise GifRemoteTask
 * always runs, preceded by GifNetworkTask when the key is empty. Report methods send a remote task
 * with no callback.
 */
package gif;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.simeji.App;

import app.util2.WorkerThreadPool;

import prefs.UserPreference;

import gif.remote.GifRemoteTask;
import gif.tasks.GifLocalTask;
import gif.tasks.GifNetworkTask;
import gif.tasks.GifRequestCallback;

public class GifRequests {
    public static boolean isTenorEnabled() {
        // KITKAT is API 19, so the default is on from API 20 and off below; a stored gif_tenor
        // value replaces it.
        boolean enabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
        return UserPreference.getBoolean(App.requireInstance(), "gif_tenor", enabled);
    }

    public static void requestSearch(final String word, GifRequestCallback callback) {
        GifLocalTask search = new GifLocalTask(new String[]{word}, 2, callback);
        WorkerThreadPool.getInstance().execute(search);
    }

    public static void requestGifs(final String category, GifRequestCallback callback) {
        if (!isTenorEnabled()) {
            GifLocalTask recent = new GifLocalTask(new String[]{category}, 0, callback);
            WorkerThreadPool.getInstance().execute(recent);
            return;
        }
        // There is no return here, so an empty category starts two tasks, the network one and the
        // remote one, each with the same callback; a null category throws a NullPointerException.
        if (category.equals("")) {
            GifNetworkTask recent = new GifNetworkTask(new String[]{category}, 0, callback);
            WorkerThreadPool.getInstance().execute(recent);
        }
        GifRemoteTask remote = new GifRemoteTask(new String[]{category}, 1, callback);
        WorkerThreadPool.getInstance().execute(remote);
    }

    public static void requestGifPair(String category, String gifId, GifRequestCallback callback) {
        if (!isTenorEnabled()) {
            GifLocalTask loader = new GifLocalTask(new String[]{category, gifId}, 1, callback);
            WorkerThreadPool.getInstance().execute(loader);
            return;
        }
        // As in requestGifs, an empty gifId starts both a network task and a remote task.
        if (gifId.equals("")) {
            GifNetworkTask recent = new GifNetworkTask(new String[]{category, gifId}, 1, callback);
            WorkerThreadPool.getInstance().execute(recent);
        }
        GifRemoteTask remote = new GifRemoteTask(new String[]{category, gifId}, 2, callback);
        WorkerThreadPool.getInstance().execute(remote);
    }

    public static void reportShare(String gifId) {
        // Null or empty ids are dropped before any task is created; the report methods differ only
        // in the int passed to GifRemoteTask.
        if (TextUtils.isEmpty(gifId)) {
            return;
        }
        GifRemoteTask reporter = new GifRemoteTask(new String[]{gifId}, 6, null);
        WorkerThreadPool.getInstance().execute(reporter);
    }

    public static void reportPreview(String gifId) {
        if (TextUtils.isEmpty(gifId)) {
            return;
        }
        GifRemoteTask reporter = new GifRemoteTask(new String[]{gifId}, 5, null);
        WorkerThreadPool.getInstance().execute(reporter);
    }

    public static void reportSearch(String gifId) {
        if (TextUtils.isEmpty(gifId)) {
            return;
        }
        GifRemoteTask reporter = new GifRemoteTask(new String[]{gifId}, 3, null);
        WorkerThreadPool.getInstance().execute(reporter);
    }

    public static void reportSend(String gifId) {
        if (TextUtils.isEmpty(gifId)) {
            return;
        }
        GifRemoteTask reporter = new GifRemoteTask(new String[]{gifId}, 4, null);
        WorkerThreadPool.getInstance().execute(reporter);
    }
}
