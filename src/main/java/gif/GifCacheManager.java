/*
 * Groups GIF data sources under string tags, registering the category cache at construction, and
 * offers static helpers for the GIF storage folders and for handing new local GIF entries to the
 * GifViewProvider singleton. Observers attach through addSourceObserver, which may also start the
 * source's load.
 */
package gif;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.inputview.convenient.gif.GifViewProvider;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;

import app.data.CompositeDataSource;
import app.data.DataSource;
import app.flow.Consumer;

public class GifCacheManager extends CompositeDataSource {

    public GifCacheManager() {
        putSource(GifCategoryCache.TAG, new GifCategoryCache());
    }

    public static String getGifDir() {
        return ExternalStrageUtil.getSubDirectory(App.requireInstance(), "gif").getAbsolutePath();
    }

    public static String getGifSendDir() {
        return ExternalStrageUtil.getSubDirectory(App.requireInstance(), "gif_send").getAbsolutePath();
    }

    public static void addLocalEntry(GifLocalEntry entry) {
        GifViewProvider.getInstance().submit(entry);
    }

    public static void addGifEntry(String category, String imgPath, String gifPath) {
        GifLocalEntry entry = new GifLocalEntry(category, imgPath, gifPath);
        addLocalEntry(entry);
    }

    @Override
    public void addSourceObserver(String tag, Consumer obs) {
        // isRunning is read before the observer is registered; an unknown tag yields null, so the
        // observer is still registered but no load starts.
        DataSource lr = getSource(tag);
        // start loading once an observer is attached to a source that is not loaded yet
        boolean load = (lr != null) && lr.isRunning();
        super.addSourceObserver(tag, obs);
        if (lr != null && load) {
            lr.load();
        }
    }
}
