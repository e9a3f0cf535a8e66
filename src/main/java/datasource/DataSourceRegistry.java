package datasource;

import java.util.HashMap;
import java.util.Map;

/**
 * Which data-source class serves each key; shared data sources are created from it on first use.
 */
public class DataSourceRegistry {
    private final Map<String, Class<?>> classes = new HashMap<>();

    public synchronized void register(String key, Class<?> dataSourceClass) {
        classes.put(key, dataSourceClass);
    }

    public synchronized Class<?> lookup(String key) {
        return classes.get(key);
    }
}
