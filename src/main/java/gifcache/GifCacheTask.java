package gifcache;

import app.network.NetworkUtils;
import app3.ApiUrls;
import gif.tasks.GifRequestCallback;
import gif.tasks.GifTask;

/**
 * The GIF provider's first page of new GIFs (type 1), loaded on the calling thread to refill the
 * cached list of the new-GIF page.
 */
public class GifCacheTask extends GifTask {

    public GifCacheTask(String[] params, int type, GifRequestCallback callback) {
        super(params, type, callback);
    }

    @Override
    protected String url() {
        return query(ApiUrls.GIF_REMOTE_URL, "pos", param(0));
    }

    /** The page's text; null when it can't be had. */
    public String load() {
        String url = url();
        return url == null ? null : NetworkUtils.getString(url);
    }
}
