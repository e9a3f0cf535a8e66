package cc.admaster.android.proxy.api;

import android.content.Context;

/**
 * Stand-in for the ad-measurement SDK (outside service). init() has nothing to connect to here,
 * so it reports a failure to the listener; no ads are measured.
 */
public class AdMasterConfig {

    public interface InitListener {
        void success();

        void fail(int code, String message);
    }

    public static final int ERROR_NO_SERVICE = -1;

    private final Context context;
    private final String appId;
    private final InitListener listener;

    AdMasterConfig(Context context, String appId, InitListener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
    }

    public void init() {
        if (listener != null) {
            listener.fail(ERROR_NO_SERVICE, "ad SDK not available (appId " + appId + ")");
        }
    }

    public static class Builder {
        private InitListener listener;

        public Builder setAdMasterInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public AdMasterConfig build(Context context, String appId) {
            return new AdMasterConfig(context, appId, listener);
        }
    }
}
