/*
 * Process-wide registry that maps each lifecycle event to listeners and calls them when dispatch
 * is called. register, unregister, dispatch and clearAll are all synchronized on the single
 * instance, so none of them interleave with one another. ON_IME_CREATE sets imeCreated to true and
 * ON_COOL_START_FINISHED sets it to false; other events leave it unchanged.
 */
package event.dispatch;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import util.Logger;

public class ImeLifecycleManager {

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile ImeLifecycleManager instance;

    /**
     * Each Vector keeps its listeners in registration order. An entry is created on the first
     * register call for its event.
     */
    private ConcurrentHashMap<LifecycleEvent, Vector<LifecycleListener>> listeners = new ConcurrentHashMap<>();
    private boolean imeCreated;

    public enum LifecycleEvent {
        ON_IME_CREATE,
        ON_START_INPUT,
        ON_START_INPUT_VIEW,
        ON_WINDOW_SHOWN,
        ON_FINISH_INPUT,
        ON_FINISH_INPUT_VIEW,
        ON_WINDOW_HIDDEN,
        ON_COOL_START_FINISHED
    }

    private ImeLifecycleManager() {
    }

    public static ImeLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (ImeLifecycleManager.class) {
                if (instance == null) {
                    instance = new ImeLifecycleManager();
                }
            }
        }
        return instance;
    }

    public synchronized void register(LifecycleListener listener,
                                      LifecycleEvent event) {
        // The list is stored only when a listener is actually added. Duplicates are ignored, so
        // each listener is called at most once per event.
        Vector<LifecycleListener> lis = listeners.get(event);
        if (lis == null) {
            lis = new Vector<>();
        }
        if (!lis.contains(listener)) {
            lis.add(listener);
            listeners.put(event, lis);
        }
    }

    public boolean isImeCreated() {
        return imeCreated;
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order, while this
     * object's lock is held. A null event is ignored.
     */
    public synchronized void dispatch(LifecycleEvent event) {
        if (event == null) {
            return;
        }
        // The flag is updated before any listener runs, so ON_IME_CREATE listeners already see
        // isImeCreated return true.
        if (event == LifecycleEvent.ON_IME_CREATE) {
            imeCreated = true;
        } else if (event == LifecycleEvent.ON_COOL_START_FINISHED) {
            imeCreated = false;
        }
        Vector<LifecycleListener> lis = listeners.get(event);
        if (lis != null && !lis.isEmpty()) {
            for (LifecycleListener listener : lis) {
                if (listener != null) {
                    listener.onLifecycleEvent(event);
                }
            }
        }
        Logger.debugTag("ImeLifecycleManager", event.name().toLowerCase());
    }

    public synchronized void clearAll() {
        if (!listeners.isEmpty()) {
            // The inner vectors are emptied as well as the map, so a vector still referenced
            // elsewhere is cleared too.
            for (Vector<LifecycleListener> v : listeners.values()) {
                if (v != null && !v.isEmpty()) {
                    v.clear();
                }
            }
            listeners.clear();
        }
    }

    public synchronized void unregister(LifecycleListener listener, LifecycleEvent event) {
        Vector<LifecycleListener> lis = listeners.get(event);
        // An event's entry is dropped once its last listener is removed, and the next register
        // creates a new vector.
        if (lis != null && lis.remove(listener) && lis.isEmpty()) {
            listeners.remove(event);
        }
    }
}
