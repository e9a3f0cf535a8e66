/*
 * Fetches a description of the main emoji zip and downloads the zip to <filesDir>/emojipng.
 * fetchAndDownloadEmojiZip returns at once if the zip is recorded as downloaded or a fetch is
 * already under way. Otherwise it sets the busy flag and hands the work to a worker thread. There
 * it queries the server, takes the URL and MD5 from the first element of the returned array, and
 * starts a download that verifies the MD5. An empty response, a parse error, an empty array, or a
 * missing URL or MD5 each call onFailure(null).
 */
package emoji;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.network.NetworkUtils;
import app.util2.WorkerThreadPool;
import app3.ApiUrls;
import com.baidu.simeji.App;
import data.loader.DataStringParser;
import data.loader.StringSource;
import prefs.UserPreference;
import util.Logger;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiZipDownloader {
    /**
     * volatile so that the flag cleared by the worker's finally block is seen by the next caller
     * on another thread.
     */
    private static volatile boolean downloading = false;

    static void setDownloading(boolean status) {
        downloading = status;
    }
    static boolean downloadEmojiZip(String url, String md5, NetworkUtils.DownloadListener listener) {
        return startZipDownload(url, md5, listener);
    }

    /**
     * Returns false without calling the listener when offline. Otherwise the listener is handed to
     * the task and downloadSync's result is returned.
     */
    private static boolean startZipDownload(String url, String md5, NetworkUtils.DownloadListener listener) {
        if (!NetworkUtils.isNetworkConnected(App.requireInstance())) {
            return false;
        }

        NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(null, listener);
        task.checkMd5 = true;
        task.md5 = md5;
        task.path = EmojiSkinConfig.getFilePath("emojipng");
        task.url = url;
        task.locale = url;

        return NetworkUtils.downloadSync(task);
    }

    public static void fetchAndDownloadEmojiZip(final NetworkUtils.DownloadListener listener) {
        Context context = App.requireInstance();
        if (UserPreference.getBoolean(context, "key_has_download_emoji_one_zip", false)) {
            return;
        }

        if (downloading) {
            return;
        }

        downloading = true;

        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Produces a URL of the form
                    // ...?device=android&app_version=487&system_version=<SDK_INT>&country=<default
                    // locale country>.
                    String url = ApiUrls.ONE_ZIP_URL + "?device=android" + "&app_version=" + 487 + "&system_version=" + Build.VERSION.SDK_INT + "&country=" + Locale.getDefault().getCountry();
                    StringSource source = new StringSource(url);
                    DataStringParser parser = new DataStringParser(source);
                    String result = parser.get();
                    if (!TextUtils.isEmpty(result)) {
                        String downloadUrl = null;
                        String file_md5 = null;
                        try {
                            JSONArray array = new JSONArray(result);
                            // Only the first object is read. optString turns a missing "zip" or
                            // "zip_md5" into an empty string, which then fails the check below.
                            if (array.length() > 0) {
                                JSONObject object = array.getJSONObject(0);
                                downloadUrl = object.optString("zip");
                                file_md5 = object.optString("zip_md5");

                            } else {
                                listener.onFailure(null);
                                return;
                            }
                        } catch (JSONException e) {
                            Logger.debugTag("EmojiResourceDownloadManager", e.toString());
                            listener.onFailure(null);
                            return;
                        }
                        if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(file_md5)) {
                            EmojiZipDownloader.downloadEmojiZip(downloadUrl, file_md5, listener);
                        } else {
                            listener.onFailure(null);
                        }
                    } else {
                        if (Logger.enabled) {
                            Logger.errorTag("EmojiResourceDownloadManager", "request emojiOnezip error !");
                        }
                        listener.onFailure(null);
                    }
                } finally {
                    // Runs even after the early returns above, so a failed fetch never leaves the
                    // flag set.
                    setDownloading(false);
                }
            }
        });
    }
}
