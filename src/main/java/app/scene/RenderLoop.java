/*
 * Collects listener lists from scene nodes and drives them from update on each frame: frame
 * listeners, sensor values, pending tasks, a fling delta, then touch states read from TouchState.
 * Three flags hold the previous frame's pressed, active and dragging states, so entering and
 * leaving each state can be reported. onResume and onPause reach the state listeners, and clearAll
 * empties every list and task at teardown.
 */
package app.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.script.ScriptValue;
import app.touch.TouchState;
import app.validation.FunctionCall;
import sensor.SensorController;

public class RenderLoop implements FunctionCall {
    private ArrayList<ActiveListener> lifecycles;
    private ArrayList<VisibilityListener> tickers;
    private ArrayList<DragListener> dragHandlers;
    private ArrayList<TouchListener> touchHandlers;
    private ArrayList<FrameListener> frameHandlers;
    private ArrayList<LifecycleListener> stateListeners;
    private Map<Integer, Runnable> pendingTasks;
    /**
     * Shared with GameEngine. registerMatrixListener starts it with a callback, and update asks it
     * to deliver values on each frame.
     */
    private SensorController textureManager;

    /**
     * Holds TouchState.isActive from the last update; scripts read it through isIconDraging.
     */
    private boolean iconDragging = false;
    /**
     * Holds TouchState.isPressed from the last update.
     */
    private boolean panning = false;
    /**
     * Holds TouchState.isDragging from the last update.
     */
    private boolean scaling = false;

    public RenderLoop(SensorController textureManager) {
        this.textureManager = textureManager;
        lifecycles = new ArrayList<>();
        tickers = new ArrayList<>();
        dragHandlers = new ArrayList<>();
        touchHandlers = new ArrayList<>();
        frameHandlers = new ArrayList<>();
        stateListeners = new ArrayList<>();
        pendingTasks = new HashMap<>();
    }

    private void notifyHide() {
        for (int i = 0; i < tickers.size(); i++) {
            tickers.get(i).onHide();
        }
    }

    private void dispatchTouchMove() {
        // The lists are walked by index and the size is read again at each step, so a listener
        // added during dispatch is called in the same pass.
        for (int i = 0; i < touchHandlers.size(); i++) {
            TouchListener handler = touchHandlers.get(i);
            // enabled handlers get view coordinates from TouchState; disabled ones get raw touch
            // coordinates.
            if (handler.enabled) {
                handler.onTouchMove(TouchState.getViewX(), TouchState.getViewY());
            } else {
                handler.onTouchMove(TouchState.getTouchX(), TouchState.getTouchY());
            }
        }
    }

    private void dispatchTouchUp() {
        for (int i = 0; i < touchHandlers.size(); i++) {
            TouchListener handler = touchHandlers.get(i);
            if (handler.enabled) {
                handler.onTouchUp(TouchState.getViewX(), TouchState.getViewY());
            } else {
                handler.onTouchUp(TouchState.getTouchX(), TouchState.getTouchY());
            }
        }
    }

    private void dispatchTouchDown() {
        for (int i = 0; i < touchHandlers.size(); i++) {
            TouchListener handler = touchHandlers.get(i);
            if (handler.enabled) {
                handler.onTouchDown(TouchState.getViewX(), TouchState.getViewY());
            } else {
                handler.onTouchDown(TouchState.getTouchX(), TouchState.getTouchY());
            }
        }
    }

    /**
     * Tasks stay registered and run every frame until removed by id. HashMap order is not defined,
     * so tasks must not rely on running in a given order. The tasks run from a copy of the map, as
     * a task may remove itself while running (a script timer's does once it has run).
     */
    private void runPendingTasks() {
        if (!pendingTasks.isEmpty()) {
            for (Runnable r : new ArrayList<>(pendingTasks.values())) {
                if (r != null) r.run();
            }
        }
    }

    private void dispatchDrag(float dx, float dy) {
        for (int i = 0; i < dragHandlers.size(); i++) {
            dragHandlers.get(i).onDrag(dx, dy);
        }
    }

    private void startTouchMove() {
        dispatchTouchMove();
    }

    private void endTouchMove() {
        dispatchTouchUp();
    }

    private void holdTouchMove() {
        dispatchTouchDown();
    }

    private void startActive() {
        notifyEnter();
    }

    private void stopActive() {
        notifyExit();
    }

    private void startVisible() {
        notifyShow();
    }

    private void stopVisible() {
        notifyHide();
    }

    private void runFrameListeners() {
        for (int i = 0; i < frameHandlers.size(); i++) {
            frameHandlers.get(i).onFrame();
        }
    }

    private void notifyEnter() {
        for (int i = 0; i < lifecycles.size(); i++) {
            lifecycles.get(i).onEnter();
        }
    }

    private void notifyExit() {
        for (int i = 0; i < lifecycles.size(); i++) {
            lifecycles.get(i).onExit();
        }
    }

    private void notifyShow() {
        for (int i = 0; i < tickers.size(); i++) {
            tickers.get(i).onShow();
        }
    }

    @Override
    public ScriptValue call(String method, ScriptValue... arg) {
        if ("isIconDraging".equals(method)) {
            return new ScriptValue(isIconDragging());
        }
        return null;
    }

    /**
     * Tasks run after the sensor controller delivers its values and before the fling and touch
     * states are handled.
     */
    public void update() {
        runFrameListeners();
        textureManager.deliverValues();
        runPendingTasks();
        // A pending fling is stopped and its velocity vector goes to the drag listeners once, as
        // dx then dy.
        if (TouchState.isAnimating()) {
            TouchState.stopAnimation();
            float[] vel = TouchState.getFlingVector();
            dispatchDrag(vel[0], vel[1]);
        }

        // Each state change is reported once on entering and once on leaving it.
        if (TouchState.isPressed()) {
            // Unlike the active and dragging states, a held press fires on every frame. The first
            // pressed frame calls onTouchMove, each later pressed frame calls onTouchDown, and the
            // first released frame calls onTouchUp.
            if (panning) {
                holdTouchMove();
            } else {
                panning = true;
                startTouchMove();
            }
        } else if (panning) {
            panning = false;
            endTouchMove();
        }

        // Active maps to ActiveListener onEnter and onExit; dragging maps to VisibilityListener
        // onShow and onHide.
        if (TouchState.isActive()) {
            if (!iconDragging) {
                iconDragging = true;
                startActive();
            }
        } else if (iconDragging) {
            iconDragging = false;
            stopActive();
        }

        if (TouchState.isDragging()) {
            if (!scaling) {
                scaling = true;
                startVisible();
            }
        } else if (scaling) {
            scaling = false;
            stopVisible();
        }
    }

    public void removeTask(int id) {
        // Removing an unknown id does nothing, and addTask with an existing id replaces its task.
        pendingTasks.remove(id);
    }

    public void addTask(int id, Runnable r) {
        pendingTasks.put(id, r);
    }

    public void addStateListener(LifecycleListener lifecycle) {
        stateListeners.add(lifecycle);
    }

    public void addDragListener(DragListener drag) {
        dragHandlers.add(drag);
    }

    public void addTickable(VisibilityListener tick) {
        tickers.add(tick);
    }

    public void addLifecycle(ActiveListener visible) {
        lifecycles.add(visible);
    }

    public void registerMatrixListener(MatrixListener callback, int hash) {
        // The hash is stored in the callback's slot before the sensor controller is started with
        // it.
        callback.slot = hash;
        textureManager.start(callback);
    }

    public void addTouchListener(TouchListener l) {
        touchHandlers.add(l);
    }

    public void onResume() {
        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).onResume();
        }
    }

    public void onPause() {
        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).onPause();
        }
    }

    public boolean isIconDragging() {
        return iconDragging;
    }

    /**
     * Clears only the lists and tasks here; the three state flags keep their values.
     */
    public void clearAll() {
        lifecycles.clear();
        tickers.clear();
        dragHandlers.clear();
        touchHandlers.clear();
        frameHandlers.clear();
        stateListeners.clear();
        pendingTasks.clear();
    }

    public static abstract class LifecycleListener {
        public abstract void onResume();

        public abstract void onPause();
    }

    public static abstract class VisibilityListener {
        public abstract void onShow();

        public abstract void onHide();
    }

    public static abstract class ActiveListener {
        public abstract void onEnter();

        public abstract void onExit();
    }

    public static abstract class DragListener {
        public abstract void onDrag(float dx, float dy);
    }

    public static abstract class TouchListener {
        /**
         * Defaults to true, so a new touch listener receives view coordinates.
         */
        public boolean enabled = true;

        public abstract void onTouchMove(float x, float y);

        public abstract void onTouchDown(float x, float y);

        public abstract void onTouchUp(float x, float y);
    }

    public static abstract class FrameListener {
        public abstract void onFrame();
    }

    public static abstract class MatrixListener {
        public int slot;

        public abstract void onMatrixChanged(float[] matrix);
    }
}
