package action;

import com.android.inputmethod.latin.utils.ImeVersionUtils;

import app.minovik.PluginCaller;
import appcontext.AppContextHolder;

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
                return AppContextHolder.getAppInfo().getChannel();
            case "minovik_order_get_version":
                return ImeVersionUtils.getVersionName(AppContextHolder.getContext());
            case "minovik_order_get_gaid_immediately":
            default:
                return null;
        }
    }
}
