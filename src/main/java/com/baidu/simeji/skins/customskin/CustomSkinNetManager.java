/*
 * Fetches the custom-skin catalog from the server on a worker thread, queues preview-image
 * downloads for items that have no bundled drawable, and caches each non-empty category as JSON in
 * string preferences. fetchSkinData does the work: it skips the run while the volatile fetching
 * flag is set, builds the query URL, parses the reply with Gson into CustomSkinReq, then passes
 * each category list with its style code to downloadResourceList. That method asks
 * CustomSkinResourceMap for a bundled key per item and calls downloadResource only on a miss.
 * checkNetInfo starts a refreshing fetch when any of six cached preferences is empty, and
 * requestSkinData is fetchSkinData without a callback.
 */
package com.baidu.simeji.skins.customskin;

import android.os.Build;
import android.text.TextUtils;

import util.AppUtils;
import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.vo.CustomSkinData;
import com.baidu.simeji.skins.customskin.vo.CustomSkinReq;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import app.network.NetworkUtils;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;

import app.cache.PrefStringUtils;

import app3.ApiUrls;

import data.loader.StringSource;

import flags.SkinUpdateEvent;

import org.greenrobot.eventbus.EventBus;

import com.android.inputmethod.latin.utils.ListUtils;

public class CustomSkinNetManager {
    /**
     * Set while a fetch body runs on the worker pool; volatile, so a write made on one pool thread
     * is seen by a check on another.
     */
    private static volatile boolean fetching;

    static boolean getFetching() {
        return fetching;
    }

    static void setFetching(boolean newFetching) {
        fetching = newFetching;
    }

    /**
     * Takes a raw List and passes it on unchecked, so its elements are read as
     * CustomSkinResourceVo in downloadMissingResources.
     */
    static void downloadResourceList(List list, int style) {
        downloadMissingResources(list, style);
    }

    /**
     * Builds one download task of weight 1 for a preview image, with a target path chosen by style
     * plus a ".png" suffix; for example, style 1 with id "a" and title "b" targets
     * getBtnPreNewPath("a", "b") + ".png".
     */
    private static void downloadResource(String id, String title, String url, int style) {
        AppUtils.checkNotEmpty("id", id);
        AppUtils.checkNotEmpty("title", title);
        AppUtils.checkNotEmpty("url", url);
        NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
        task.url = url;
        task.weight = 1;
        // style: 0 effect, 1 button, 2 music, 3 skin effect, 4 sticker, 5 font, 6 sliding, 7 background effect
        switch (style) {
            case 0:
                task.path = CustomSkinLoader.getEffPreNewPath(id, title) + ".png";
                break;
            case 1:
                task.path = CustomSkinLoader.getBtnPreNewPath(id, title) + ".png";
                break;
            case 2:
                task.path = CustomSkinLoader.getMusicPreNewPath(id, title) + ".png";
                break;
            case 3:
                task.path = CustomSkinLoader.getSkinEffPreNewPath(id, title) + ".png";
                break;
            case 4:
                task.path = CustomSkinLoader.getCropStickerPrePath(id, title) + ".png";
                break;
            case 5:
                task.path = CustomSkinLoader.getCropFontPrePath(id, title) + ".png";
                break;
            case 6:
                task.path = CustomSkinLoader.getSlidingPreNewPath(id, title) + ".png";
                break;
            case 7:
                task.path = CustomSkinLoader.getCropBgEffectPrePath(id, title) + ".png";
                break;
        }
        long start = System.currentTimeMillis();
        // Checked after the switch because the target path depends on the style; a file already on
        // disk means nothing is queued.
        if (FileUtils.isFileExists(task.path)) {
            return;
        }
        // When enqueueing returns false, the task is cancelled and queued once more, and the
        // result of that second enqueue is not checked.
        if (!NetworkUtils.enqueueDownload(task)) {
            NetworkUtils.cancelDownload(task);
            NetworkUtils.enqueueDownload(task);
        }
    }

    /**
     * Builds a "<style>_<title>" key for each item, so style 2 with title "piano" gives "2_piano",
     * which is bundled and skipped, while "2_harp" is not mapped and its preview_img URL is
     * downloaded; a null or empty list does nothing.
     */
    private static void downloadMissingResources(List<CustomSkinResourceVo> list, int style) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            CustomSkinResourceVo vo = list.get(i);
            String id = vo.getId();
            String title = vo.getTitle();
            String thumb = vo.getPreview_img();
            String key = CustomSkinResourceMap.buildKey(style, vo);
            if (!CustomSkinResourceMap.hasResource(key)) {
                downloadResource(id, title, thumb, style);
            }
        }
    }

    public static void checkNetInfo() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each read falls back to "" when the key is absent, so a missing cache entry
                // counts as empty below.
                String buttonSkin = PrefStringUtils.getString("key_custom_skin_button_net_info", "");
                String musicSkin = PrefStringUtils.getString("key_custom_skin_music_net_info", "");
                String stickerSkin = PrefStringUtils.getString("key_custom_skin_sticker_net_info", "");
                String fontSkin = PrefStringUtils.getString("key_custom_skin_font_net_info", "");
                String slideInputSkin = PrefStringUtils.getString("key_custom_skin_sliding_net_info", "");
                String bgEffectSkin = PrefStringUtils.getString("key_custom_skin_back_ground_effect", "");

                // Any one empty category is enough to trigger a full refreshing fetch.
                if (TextUtils.isEmpty(buttonSkin) || TextUtils.isEmpty(musicSkin)
                        || TextUtils.isEmpty(stickerSkin) || TextUtils.isEmpty(fontSkin)
                        || TextUtils.isEmpty(slideInputSkin) || TextUtils.isEmpty(bgEffectSkin)) {
                    requestSkinData(true);
                }
            }
        });
    }

    public static void requestSkinData(boolean refresh) {
        fetchSkinData(refresh, null);
    }

    /**
     * Runs the fetch on the worker pool and calls the callback there, not on the main thread, both
     * when the network is down and after a finished request, even when the reply was empty;
     * exceptions leave the callback uncalled.
     */
    public static void fetchSkinData(final boolean refresh, final FetchCallback callback) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A call made while another fetch is flagged returns here and never invokes
                    // its callback.
                    if (getFetching()) {
                        return;
                    }
                    setFetching(true);
                    if (NetworkUtils.isNetworkConnected(App.requireInstance())) {
                        StatisticManager2.onEvent(100591);
                        // Produces a URL such as
                        // CUSTOM_SKIN_URL?app_version=487&system_version=30&device=android&channel=<channel>
                        // on an SDK 30 device.
                        StringBuffer buffer = new StringBuffer(ApiUrls.CUSTOM_SKIN_URL);
                        buffer.append("?app_version=").append(487)
                                .append("&system_version=").append(Build.VERSION.SDK_INT)
                                .append("&device=android")
                                .append("&channel=").append(App.requireInstance().getChannel());
                        StringSource source = new StringSource(buffer.toString());
                        String result = source.get();
                        Logger.debugTag("CustomSkinNetManager", "result: " + result);
                        // An empty reply skips parsing and caching but still reaches the callback
                        // below.
                        if (!TextUtils.isEmpty(result)) {
                            StatisticManager2.onEvent(100592);
                            // Malformed JSON throws JsonSyntaxException, and a reply with no data
                            // object makes the getters below throw; both end in the catch blocks,
                            // which clear the flag.
                            CustomSkinReq bean = new Gson().fromJson(result, CustomSkinReq.class);
                            CustomSkinData data = bean.getData();
                            ArrayList<CustomSkinResourceVo> button = data.getButton();
                            ArrayList<CustomSkinResourceVo> effect = data.getEffect();
                            ArrayList<CustomSkinResourceVo> music = data.getMusic();
                            ArrayList<CustomSkinResourceVo> background = data.getBackground();
                            ArrayList<CustomSkinResourceVo> sticker = data.getSticker();
                            ArrayList<CustomSkinResourceVo> font = data.getFont();
                            ArrayList<CustomSkinResourceVo> slideInput = data.getSlideInput();
                            ArrayList<CustomSkinResourceVo> bgEffect = data.getBackgroundEffect();
                            // Downloads are queued before the cache is written, each list with the
                            // style code that picks its preview path; the background list is not
                            // passed on.
                            downloadResourceList(button, 1);
                            downloadResourceList(effect, 0);
                            downloadResourceList(font, 5);
                            downloadResourceList(music, 2);
                            downloadResourceList(sticker, 4);
                            downloadResourceList(slideInput, 6);
                            downloadResourceList(bgEffect, 7);
                            // Each category is written only when non-empty, so a missing or empty
                            // list in a reply keeps the previously cached JSON for that category.
                            if (!ListUtils.isEmpty(button)) {
                                PrefStringUtils.putString("key_custom_skin_button_net_info", new Gson().toJson(button));
                            }
                            if (!ListUtils.isEmpty(effect)) {
                                PrefStringUtils.putString("key_custom_skin_effect_net_info", new Gson().toJson(effect));
                            }
                            if (!ListUtils.isEmpty(music)) {
                                PrefStringUtils.putString("key_custom_skin_music_net_info", new Gson().toJson(music));
                            }
                            ListUtils.isEmpty(background);
                            if (!ListUtils.isEmpty(sticker)) {
                                PrefStringUtils.putString("key_custom_skin_sticker_net_info", new Gson().toJson(sticker));
                            }
                            if (!ListUtils.isEmpty(font)) {
                                PrefStringUtils.putString("key_custom_skin_font_net_info", new Gson().toJson(font));
                            }
                            if (!ListUtils.isEmpty(slideInput)) {
                                PrefStringUtils.putString("key_custom_skin_sliding_net_info", new Gson().toJson(slideInput));
                            }
                            if (!ListUtils.isEmpty(bgEffect)) {
                                PrefStringUtils.putString("key_custom_skin_back_ground_effect", new Gson().toJson(bgEffect));
                            }
                            // Only refresh requests post SkinUpdateEvent, from the worker thread;
                            // sticky, so an editor tab stopped under the picker refreshes as it starts.
                            if (refresh) {
                                EventBus.getDefault().postSticky(new SkinUpdateEvent());
                            }
                        }
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                    // Cleared on both branches and in each catch, so a failed fetch does not block
                    // later ones.
                    setFetching(false);
                } catch (JsonSyntaxException e) {
                    Logger.logStackTrace(e);
                    setFetching(false);
                } catch (RuntimeException e) {
                    Logger.logStackTrace(e);
                    setFetching(false);
                }
            }
        });
    }

    /**
     * Invoked on a worker-pool thread, so implementations must switch threads before touching
     * views.
     */
    public interface FetchCallback {
        void onComplete();
    }
}
