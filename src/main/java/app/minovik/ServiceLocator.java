package app.minovik;

/**
 * Holds one static PluginCaller; MinovikParams calls it without a null check, so set it before any
 * lookup.
 */
public class ServiceLocator {
    private static PluginCaller service;

    public static PluginCaller getService() {
        return service;
    }

    public static void setService(PluginCaller service) {
        ServiceLocator.service = service;
    }
}
