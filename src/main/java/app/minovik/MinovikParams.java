/*
 * Builds order URLs that carry version and channel query values, and looks up the gaid, channel
 * and version by string tag through the PluginCaller held by ServiceLocator. Each lookup passes
 * the plugin's result to getArgument, which wraps the single result in a one-element array and
 * returns it cast to the caller's type. A caller must be set in ServiceLocator before any lookup.
 */
package app.minovik;

import android.content.Context;
import android.text.TextUtils;

public class MinovikParams {
    public static String withOrderParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String version = getVersion();
        String channel = getChannel();
        return appendParams(url, version, channel);
    }

    public static String appendParams(String url, String version, String channel) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        StringBuilder sb = new StringBuilder(url);
        if (version != null) {
            // Both values are appended with "&" and without URL encoding, so "a?x=1" with version
            // "3" and channel "c" gives "a?x=1&sdk_version=3&sdk_channel=c"; a null value is left
            // out.
            sb.append("&sdk_version=").append(version);
        }
        if (channel != null) {
            sb.append("&sdk_channel=").append(channel);
        }

        return sb.toString();
    }

    public static String getGaid(Context c) {
        Object gaid = ServiceLocator.getService().call("minovik_order_get_gaid_immediately", null, c);
        return getArgument(0, gaid);
    }

    public static <P> P getArgument(int index, Object... args) {
        if (args == null || args.length == 0 || index >= args.length) {
            return null;
        }

        Object object = args[index];
        // The cast is unchecked, so a result of another type surfaces as a ClassCastException
        // where the caller assigns it, such as a non-String in getChannel.
        return (P) (object == null ? null : object);
    }

    public static String getChannel() {
        Object channel = ServiceLocator.getService().call("minovik_order_get_channel", null);
        return getArgument(0, channel);
    }

    public static String getVersion() {
        Object version = ServiceLocator.getService().call("minovik_order_get_version", null);
        return getArgument(0, version);
    }
}
