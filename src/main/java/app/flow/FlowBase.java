package app.flow;

import java.util.HashMap;
import java.util.Map;

import datasource.DataSourceRegistry;

/**
 * Keeps one shared instance per registered key, created on first use from the class registered
 * for the key (which needs a no-argument constructor), until it is removed.
 */
public abstract class FlowBase {
    private static final DataSourceRegistry registry = new DataSourceRegistry();

    private final Map<String, Object> instances = new HashMap<>();

    public static DataSourceRegistry getRegistry() {
        return registry;
    }

    /** The shared instance for key, or null when no class is registered or it can't be made. */
    public synchronized Object get(String key) {
        Object instance = instances.get(key);
        if (instance == null) {
            Class<?> type = registry.lookup(key);
            if (type == null) {
                return null;
            }
            try {
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create data source for " + key, e);
            }
            instances.put(key, instance);
        }
        return instance;
    }

    public synchronized void remove(String key) {
        instances.remove(key);
    }
}
