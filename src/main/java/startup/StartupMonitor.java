package startup;

import app.monitor.ColdStartMonitor;
import event.dispatch.ImeLifecycleManager;

/**
 * Watches the process's start: it runs until the keyboard's first draw ends the cool start, and
 * then reports the time since the app was created to the cold-start monitor.
 */
public class StartupMonitor {
    public enum Event {
        ON_COOL_START_FINISHED
    }

    private static final StartupMonitor INSTANCE = new StartupMonitor();

    private volatile boolean running = true;

    public static StartupMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void notifyEvent(Event event) {
        if (event == Event.ON_COOL_START_FINISHED && running) {
            running = false;
            ImeLifecycleManager.getInstance().dispatch(ImeLifecycleManager.LifecycleEvent.ON_COOL_START_FINISHED);
            final long created = ColdStartMonitor.getInstance().appCreateTime;
            if (created > 0) {
                ColdStartMonitor.getInstance().reportColdStart(System.currentTimeMillis() - created);
            }
        }
    }
}
