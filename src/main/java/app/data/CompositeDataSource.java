/*
 * Groups child DataSource objects under string keys and passes the lifecycle calls on to them.
 * start resets this source and then starts every child, while stop and load reach only children
 * whose isRunning reports true. Observers are registered on a named child through
 * addSourceObserver or removeSourceObserver, because registering on the composite itself throws.
 * Subclasses fill the map with putSource; a child added after start is not started by it.
 */
package app.data;

import java.util.HashMap;
import java.util.Map;

import app.flow.Consumer;
import app.flow.Controllable;

/**
 * Composite Data Source for Custom Composite Source
 */
public abstract class CompositeDataSource extends DataSource {

    /**
     * A plain HashMap, so putting a duplicate key replaces the earlier child, and iteration order
     * over the children is unspecified.
     */
    private final Map<String, DataSource> sources = new HashMap<>();

    @Override
    public void start() {
        super.start();
        // Children are started and stay registered, so stop, load and the observers still reach
        // them.
        for (DataSource dataSource : sources.values()) {
            dataSource.start();
        }
    }

    @Override
    public synchronized void stop() {
        for (Controllable source : sources.values()) {
            // In DataSource, isRunning is true only while a child holds no value, so children that
            // already delivered a value are skipped here and in load.
            if (source.isRunning()) {
                source.stop();
            }
        }
    }

    @Override
    public void load() {
        for (DataSource source : sources.values()) {
            if (source.isRunning()) {
                source.load();
            }
        }
    }

    @Override
    public void addObserver(Consumer consumer) {
        throw new UnsupportedOperationException("Cannot register observer in " + getClass().getName());
    }

    @Override
    public void removeObserver(Consumer consumer) {
        throw new UnsupportedOperationException("Cannot register observer in " + getClass().getName());
    }

    public DataSource getSource(String key) {
        return sources.get(key);
    }

    protected void putSource(String key, DataSource source) {
        sources.put(key, source);
    }

    public void addSourceObserver(String source, Consumer consumer) {
        DataSource sourceBridge = getSource(source);
        // An unknown key is ignored, so the consumer simply stays unregistered and no error is
        // raised.
        if (sourceBridge == null) {
            return;
        }
        sourceBridge.addObserver(consumer);
    }

    public void removeSourceObserver(String source, Consumer consumer) {
        DataSource sourceBridge = getSource(source);
        if (sourceBridge == null) {
            return;
        }
        sourceBridge.removeObserver(consumer);
    }
}
