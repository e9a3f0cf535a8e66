package gif.tasks;

import app3.ApiUrls;

/**
 * The trending GIFs the server picks (type 0; params: category) or those after a GIF (type 1;
 * params: category, GIF id), as {"errno":0,"data":"..."}.
 */
public class GifNetworkTask extends GifTask {

    public GifNetworkTask(String[] params, int type, GifRequestCallback callback) {
        super(params, type, callback);
    }

    @Override
    protected String url() {
        return type == 1 ? query(ApiUrls.GIF_TRENDING_URL, "category", param(0), "id", param(1))
                : query(ApiUrls.GIF_TRENDING_URL, "category", param(0));
    }
}
