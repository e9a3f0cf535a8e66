package gif.remote;

import app3.ApiUrls;
import gif.tasks.GifRequestCallback;
import gif.tasks.GifTask;

/**
 * The GIF provider's API: type 1 a category's page (params: category or page offset), type 2 the
 * page after a GIF (params: category, GIF id); types 3 to 6 report a search pick, a send, a
 * preview and a share of a GIF (params: its id) and pass no result on.
 */
public class GifRemoteTask extends GifTask {
    private static final String[] REPORTS = {"search", "send", "preview", "share"};

    public GifRemoteTask(String[] params, int type, GifRequestCallback callback) {
        super(params, type, callback);
    }

    @Override
    protected String url() {
        switch (type) {
            case 1:
                return query(ApiUrls.GIF_REMOTE_URL, "pos", param(0));
            case 2:
                return query(ApiUrls.GIF_REMOTE_URL, "q", param(0), "pos", param(1));
            case 3:
            case 4:
            case 5:
            case 6:
                return query(ApiUrls.GIF_REPORT_URL, "event", REPORTS[type - 3], "id", param(0));
            default:
                return null;
        }
    }
}
