package gif.tasks;

import app3.ApiUrls;

/**
 * GIFs from the app's own server: type 0 a category's list (params: category or page offset),
 * type 1 the list after a GIF (params: category, GIF id), type 2 a search's hash tags (params: word).
 */
public class GifLocalTask extends GifTask {

    public GifLocalTask(String[] params, int type, GifRequestCallback callback) {
        super(params, type, callback);
    }

    @Override
    protected String url() {
        switch (type) {
            case 0:
                return query(ApiUrls.GIF_LIST_URL, "category", param(0));
            case 1:
                return query(ApiUrls.GIF_LIST_URL, "category", param(0), "id", param(1));
            case 2:
                return query(ApiUrls.GIF_SEARCH_URL, "q", param(0));
            default:
                return null;
        }
    }
}
