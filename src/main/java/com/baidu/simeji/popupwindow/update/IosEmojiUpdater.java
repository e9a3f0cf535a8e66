package com.baidu.simeji.popupwindow.update;

import android.text.TextUtils;

import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

import abtest.AbTestManager;
import app.emoji.loader.DownloadedEmojiLoader;
import app.network.NetworkUtils;
import app.util2.WorkerThreadPool;
import app3.ApiUrls;
import data.loader.DataStringParser;
import data.loader.StringSource;
import emoji.EmojiConvenient;
import prefs.UserPreference;

/**
 * A singleton that downloads the iOS emoji zip once on builds below version 125. checkUpdate
 * starts a single worker task, which fetches the update JSON, parses it with EmojiUpdateInfo, and
 * downloads the zip synchronously with an MD5 check. The success callback records the package,
 * switches the emoji style, and sets downloaded. The next checkUpdate then resets the emoji data
 * and clears that flag without checking again.
 */
public class IosEmojiUpdater {
    private static IosEmojiUpdater instance = new IosEmojiUpdater();
    /**
     * Set by the success callback and used up by the next checkUpdate.
     */
    private boolean downloaded;
    private EmojiUpdateInfo emojiInfo;
    /**
     * Guards against starting a second worker while one is still running.
     */
    private boolean checking;
    private NetworkUtils.DownloadListener downloadCallback = new NetworkUtils.EmptyDownloadListener() {

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            if (emojiInfo != null) {
                String emojiDownloadApk = UserPreference.getString(App.requireInstance(), "key_emoji_download_apk", "");
                // The package name is appended straight onto the stored string with no separator.
                emojiDownloadApk += emojiInfo.getPackageName();
                UserPreference.putString(App.requireInstance(), "key_emoji_download_apk", emojiDownloadApk);
                // The default is 1 under the old emoji style and 0 under the new one. A stored or
                // default 0 becomes 3, and any other value is kept; for example, the new style
                // with nothing stored gives 0, which becomes 3.
                int defaultValue = !AbTestManager.getInstance().isNewEmojiStyle() ? 1 : 0;
                int style = UserPreference.getInt(App.requireInstance(), "key_setting_emoji_style", defaultValue);
                if (style == 0) {
                    style = 3;
                }
                UserPreference.putInt(App.requireInstance(), "key_setting_emoji_style", style);
                UserPreference.putBoolean(App.requireInstance(), "has_download_ios_emoji", true);
                downloaded = true;
                StatisticManager2.onEvent(200252);
                EmojiConvenient.getInstance().resetAllAndReload(App.requireInstance(), true);
            }
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            ToastHelper.getInstance().showResource(R.string.emoji_download_fail);
        }
    };

    private IosEmojiUpdater() {
    }

    private boolean startDownload(EmojiUpdateInfo info) {
        if (info == null) {
            return false;
        }
        // With no zip path available, nothing is downloaded and the method returns false.
        String path = DownloadedEmojiLoader.getZipPath(app.emoji.filter.EmojiSceneManager.PACKAGE_IOS);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(null, downloadCallback);
        // The download is checked against the MD5 from the parsed entry.
        task.checkMd5 = true;
        task.md5 = info.getEmojiZipMd5();
        task.path = path;
        task.url = info.getEmojiZip();
        task.locale = info.getPackageName();
        // Blocks until the download finishes, which is why it is only called from the worker
        // thread.
        return NetworkUtils.downloadSync(task);
    }

    public static IosEmojiUpdater getInstance() {
        return instance;
    }


    public void checkUpdate() {
        // A completed download only triggers a reset here; no new check starts until the following
        // call.
        if (downloaded) {
            EmojiConvenient.getInstance().resetAll(App.requireInstance());
            downloaded = false;
            return;
        }
        int versionCode = App.requireInstance().getVersionInfo().getVersionCode();
        if (versionCode >= 125) {
            return;
        }
        if (checking) {
            return;
        }
        // Set before the task is queued and cleared by the worker after the download returns.
        checking = true;
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.BASE_URL + "app_version=487";
                String info = new DataStringParser(new StringSource(url)).get();
                // Written on the worker thread; the success callback reads it to get the package
                // name.
                emojiInfo = EmojiUpdateInfo.parse(info);
                startDownload(emojiInfo);
                checking = false;
            }
        });
    }
}
