/*
 * Holds the global-layout and pre-draw listeners of one GL view tree and calls them in the order
 * they were added when each event is dispatched. An observer used before attachment can have its
 * listeners moved into another by merge, after which it is marked dead.
 */
package com.baidu.facemoji.glframework.viewsystem.view;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners for global events of a GL view tree: layouts and draws.
 */
public final class GLViewTreeObserver {

    public interface OnGlobalLayoutListener {
        void onGlobalLayout();
    }

    public interface OnPreDrawListener {
        boolean onPreDraw();
    }

    /**
     * Copy-on-write lists let a listener add or remove listeners while a dispatch is iterating;
     * the running loop keeps its snapshot.
     */
    private final CopyOnWriteArrayList<OnGlobalLayoutListener> globalLayoutListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnPreDrawListener> preDrawListeners = new CopyOnWriteArrayList<>();
    /**
     * Cleared only by kill, which merge calls on the observer it empties.
     */
    private boolean alive = true;

    public void addOnGlobalLayoutListener(OnGlobalLayoutListener listener) {
        globalLayoutListeners.add(listener);
    }

    public void removeOnGlobalLayoutListener(OnGlobalLayoutListener listener) {
        globalLayoutListeners.remove(listener);
    }

    @Deprecated
    public void removeGlobalOnLayoutListener(OnGlobalLayoutListener listener) {
        removeOnGlobalLayoutListener(listener);
    }

    public void addOnPreDrawListener(OnPreDrawListener listener) {
        preDrawListeners.add(listener);
    }

    public void removeOnPreDrawListener(OnPreDrawListener listener) {
        preDrawListeners.remove(listener);
    }

    public boolean isAlive() {
        return alive;
    }

    void kill() {
        alive = false;
    }

    /** Merges the listeners of a tree observer used before the view was attached. */
    void merge(GLViewTreeObserver observer) {
        globalLayoutListeners.addAll(observer.globalLayoutListeners);
        preDrawListeners.addAll(observer.preDrawListeners);
        observer.globalLayoutListeners.clear();
        observer.preDrawListeners.clear();
        observer.kill();
    }

    public void dispatchOnGlobalLayout() {
        for (OnGlobalLayoutListener listener : globalLayoutListeners) {
            listener.onGlobalLayout();
        }
    }

    /** Returns true when a listener asks to cancel this draw. */
    public boolean dispatchOnPreDraw() {
        boolean cancel = false;
        for (OnPreDrawListener listener : preDrawListeners) {
            // The |= keeps going after a cancel, so every listener runs: answers true, false, true
            // give a cancelled draw with all three called.
            cancel |= !listener.onPreDraw();
        }
        return cancel;
    }
}
