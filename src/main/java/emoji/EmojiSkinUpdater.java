/*
 * Asks a server for the current emoji skin zip and downloads it when the server's MD5 differs from
 * the hash of the local skin file. checkSkinUpdate makes the request and calls downloadSync on the
 * calling thread. Before downloading, it passes only if the device is online and
 * TrafficRestriction allows the URL. A static start time and attempt counter, shared by every
 * call, feed the elapsed-time and attempt reports.
 */
package emoji;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.network.NetworkUtils;
import app.util2.FileMd5;
import app3.ApiUrls;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import data.loader.DataStringParser;
import data.loader.StringSource;
import prefs.UserPreference;
import util.Logger;
import util.TrafficRestriction;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiSkinUpdater {
    private static final String TAG = "f";

    /**
     * Set only by the first check and never reset here, so the reported time counts from that
     * first check. For example, a check at 1000 and a success at 61000 report "60000".
     */
    private static long startTime = 0;
    /**
     * Incremented once per download attempt that passes the network and traffic checks, and zeroed
     * by reportDownloadRetries.
     */
    private static int retryCount = 0;

    /**
     * Runs only once the emoji zip is downloaded ("key_has_download_emoji_one_zip"). The success
     * listener below records the skin zip ("key_has_download_one_color_zip").
     */
    public static void checkSkinUpdate() {
        if (UserPreference.getBoolean(App.requireInstance(), "key_has_download_emoji_one_zip", false)) {
            markStartTime();

            String url = ApiUrls.SKIN_ZIP_URL + "?app_version=487";
            StringSource source = new StringSource(url);
            DataStringParser parser = new DataStringParser(source);
            String response = parser.get();
            // A missing response ends the check without logging.
            if (response == null) {
                return;
            }

            try {
                JSONObject object = new JSONObject(response);
                String zipUrl = object.optString("zip");
                String newMd5 = object.optString("zip_md5");
                File file = new File(EmojiSkinConfig.getFilePath("emojiSkin"));
                String localMd5 = FileMd5.hashFile(file);
                Logger.debugTag(TAG, "new md5:" + newMd5);
                Logger.debugTag(TAG, "local md5:" + localMd5);
                // Downloads only when the server hash differs from the local file's hash; equal
                // hashes leave the local skin in place.
                if (zipUrl != null && newMd5 != null && !TextUtils.equals(localMd5, newMd5)) {
                    Logger.debugTag(TAG, "start download new emoji skin");
                    downloadSkinZip(zipUrl, newMd5);
                }
            } catch (JSONException e) {
                Logger.errorTag(TAG, "checkUpdate error:" + e.toString());
            }
        }
    }

    /**
     * Returns false without downloading when offline or when TrafficRestriction refuses the URL;
     * otherwise it returns the result of downloadSync. The task checks the file against md5 and
     * targets the same path that checkSkinUpdate hashed.
     */
    private static boolean downloadSkinZip(String url, String md5) {
        if (!NetworkUtils.isNetworkConnected(App.requireInstance())) {
            return false;
        }
        if (!TrafficRestriction.isAllowed(url)) {
            return false;
        }
        countRetry();
        // On success this listener sets the flag, reloads the emoji data with true, and broadcasts
        // UPDATE_EMOJI to this package. It then sends the attempt count, which is reset, and the
        // elapsed time.
        NetworkUtils.DownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {
            @Override
            public void onSuccess(NetworkUtils.DownloadTask task) {
                super.onSuccess(task);

                UserPreference.putBoolean(App.requireInstance(), "key_has_download_one_color_zip", true);
                EmojiConvenient.getInstance().resetAllAndReload(App.requireInstance(), true);
                Context context = App.requireInstance();
                Intent intent = new Intent("com.baidu.simeji.skins.UPDATE_EMOJI");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

                reportAndResetCount();
                onDownloadSuccess();
            }
        };
        NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(null, downloadListener);
        task.checkMd5 = true;
        task.md5 = md5;
        task.path = EmojiSkinConfig.getFilePath("emojiSkin");
        task.url = url;
        task.locale = url;
        task.listener = createDownloadCallback();

        return NetworkUtils.downloadSync(task);
    }

    private static void reportDownloadElapsed() {
        // Sends the elapsed milliseconds as a decimal string.
        StatisticManager2.sendEvent(200424, System.currentTimeMillis() - startTime + "");
    }

    /**
     * Feeds download lifecycle events into TrafficRestriction, keyed by URL. Start records a
     * request, success clears the record, and failure or cancel re-initialises it.
     */
    public static NetworkUtils.EmptyDownloadListener createDownloadCallback() {
        return new NetworkUtils.EmptyDownloadListener() {
            @Override
            public void onSuccess(NetworkUtils.DownloadTask task) {
                TrafficRestriction.clearRecord(task.url);
            }

            @Override
            public void onFailure(NetworkUtils.DownloadTask task) {
                TrafficRestriction.initRecord(task.url);
            }

            @Override
            public void onCanceled(NetworkUtils.DownloadTask task) {
                TrafficRestriction.initRecord(task.url);
            }

            @Override
            public void onStart(NetworkUtils.DownloadTask task) {
                TrafficRestriction.recordRequest(task.url);
            }
        };
    }

    private static void countRetry() {
        ++retryCount;
    }

    private static void markStartTime() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends the count and then zeroes it, so the next report covers only later attempts.
     */
    private static void reportDownloadRetries() {
        StatisticManager2.onEventValue(200423, retryCount);
        retryCount = 0;
    }

    static void onDownloadSuccess() {
        reportDownloadElapsed();
    }

    static void reportAndResetCount() {
        reportDownloadRetries();
    }
}
