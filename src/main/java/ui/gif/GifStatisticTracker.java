/*
 * Sends GIF page and load statistics tagged with the network type. Load timing is paired:
 * trackLoadStart records a start time only for URLs with no cache file, and trackLoadEnd sends the
 * elapsed milliseconds for those URLs only.
 */
package ui.gif;

import android.text.TextUtils;

import app.network.NetworkUtils;
import app.util2.GlideCacheUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GifStatisticTracker {

    // Load start times of urls that were not cached yet
    private Map<String, Long> startTimes = new HashMap();


    public void trackPageShown() {
        StatisticManager2.onEventValue(200410,
                NetworkUtils.getNetworkType(App.requireInstance()));
    }

    public void trackRetry() {
        StatisticManager2.onEventValue(200412,
                NetworkUtils.getNetworkType(App.requireInstance()));
    }

    public void trackFailed() {
        StatisticManager2.onEventValue(200411,
                NetworkUtils.getNetworkType(App.requireInstance()));
    }

    /**
     * An empty cache path from GlideCacheUtils counts as not cached.
     */
    public void trackNoCache(String imageUrl) {
        String cacheFilePath = GlideCacheUtils.getCacheFilePath(imageUrl);
        boolean nocache = TextUtils.isEmpty(cacheFilePath);
        if(nocache) {
            util.Logger.debugTag("GifStatisticTracker", "nocache");
            StatisticManager2.onEventValue(200409,
                    NetworkUtils.getNetworkType(App.requireInstance()));
        }
    }

    /**
     * Times are sent only for recorded starts and then removed, so each start is reported once;
     * starting at 1000 ms and ending at 1350 ms sends "350".
     */
    public void trackLoadEnd(String imageUrl) {
        if(!startTimes.containsKey(imageUrl)) return;
        StatisticManager2.sendEvent(200415,
                System.currentTimeMillis() - startTimes.get(imageUrl) +"");
        startTimes.remove(imageUrl);
    }

    /**
     * A second start for the same URL before its end overwrites the first time.
     */
    public void trackLoadStart(String imageUrl) {
        String cacheFilePath = GlideCacheUtils.getCacheFilePath(imageUrl);
        boolean nocache = TextUtils.isEmpty(cacheFilePath);
        if(nocache) {
            startTimes.put(imageUrl, System.currentTimeMillis());
        }
    }
}
