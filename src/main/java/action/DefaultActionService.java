package action;

import com.baidu.simeji.App;

import app.minovik.PluginCaller;

/**
 * The app's answers to the plugin calls of the web-search module (see MinovikParams): its
 * channel, its version, and the advertising id, which this build does not have.
 */
public class DefaultActionService implements PluginCaller {

    @Override
    public Object call(String tag, Callback callback, Object... args) {
        if (tag == null) {
            return null;
        }
        switch (tag) {
            case "minovik_order_get_channel":
                return App.requireInstance().getChannel();
            case "minovik_order_get_version":
                return App.requireInstance().getVersionInfo().getVersionName();
            case "minovik_order_get_gaid_immediately":
            default:
                return null;
        }
    }
}
