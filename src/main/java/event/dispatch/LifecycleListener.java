/*
 * Callback that ImeLifecycleManager invokes for each event the listener registered for.
 */
package event.dispatch;

public interface LifecycleListener {

    void onLifecycleEvent(ImeLifecycleManager.LifecycleEvent event);
}
