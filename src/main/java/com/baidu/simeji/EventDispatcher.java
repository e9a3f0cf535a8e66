/*
 * Routes IME events to the listeners registered for each event type, through a lazily created
 * process-wide singleton. Listeners are kept in one vector per event inside a concurrent map.
 * Adding, removing and dispatching are all synchronized on the singleton, so these calls never
 * interleave. Dispatch calls each listener for that event on the caller's thread, in the order the
 * listeners were added.
 */
package com.baidu.simeji;

import com.baidu.simeji.ImeEventListener.ImeEvent;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EventDispatcher {

    public static EventDispatcher instance;

    /**
     * Creates the instance and its map together under the class lock, so every caller of
     * getInstance sees a map that is already initialised.
     */
    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
            instance.initListeners();
        }
        return instance;
    }

    private ConcurrentHashMap<ImeEvent, Vector<ImeEventListener>> listenersByType;

    private EventDispatcher() {
    }

    private void initListeners() {
        this.listenersByType = new ConcurrentHashMap<ImeEvent, Vector<ImeEventListener>>();
    }

    /**
     * A listener already in the event's vector is ignored, so registering it twice gives one
     * callback per dispatch. The same listener may still be registered under several different
     * events. The put call is needed only for a new vector; for an existing vector it stores the
     * same object again.
     */
    public synchronized void addListener(ImeEventListener listener, ImeEvent event) {
        Vector<ImeEventListener> listeners = listenersByType.get(event);
        if (listeners == null) {
            listeners = new Vector<ImeEventListener>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenersByType.put(event, listeners);
        }
    }

    public synchronized void dispatchEvent(ImeEvent event) {
        Vector<ImeEventListener> listeners = listenersByType.get(event);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        // Iterates over a snapshot, so a listener that adds or removes listeners from inside
        // onEvent does not disturb this loop. This works because the lock is reentrant. Such
        // changes take effect from the next dispatch.
        Vector<ImeEventListener> copied = new Vector<ImeEventListener>(listeners);
        for (ImeEventListener listener : copied) {
            if (listener != null) {
                listener.onEvent(event);
            }
        }
    }

    public synchronized void removeListener(ImeEventListener listener, ImeEvent event) {
        Vector<ImeEventListener> listeners = listenersByType.get(event);
        if (listeners != null) {
            // Removes the event's entry once its last listener is gone. After that, dispatchEvent
            // returns early for the event and addListener starts a fresh vector.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                listenersByType.remove(event);
            }
        }
    }
}
