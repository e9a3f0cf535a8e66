/*
 * Keeps one lazily created, process-wide list of download-progress listeners and forwards each
 * progress report to all of them in registration order.
 */
package app.dictionary2;

import java.util.Vector;

public class ListenerRegistry {

  public interface ProgressListener {

    void onProgress(String dict, int progress, boolean complete);
  }
  /**
   * volatile lets the double-checked locking in getInstance publish only a fully built instance.
   */
  private static volatile ListenerRegistry instance;

  private Vector<ProgressListener> listeners = new Vector<>();

  private ListenerRegistry() {
  }

  public static ListenerRegistry getInstance() {
    if (instance == null) {
      synchronized (ListenerRegistry.class) {
        if (instance == null) {
          instance = new ListenerRegistry();
        }
      }
    }
    return instance;
  }

  public synchronized void addListener(ProgressListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void removeListener(ProgressListener listener) {
    listeners.remove(listener);
  }

  /**
   * Iterates the Vector while holding the registry lock, so a listener must not add or remove
   * listeners synchronously from onProgress; BannerController defers its removal.
   */
  public synchronized void notifyProgress(String dict, int progress, boolean complete) {
    for (ProgressListener listener : listeners) {
      if (listener != null) {
        listener.onProgress(dict, progress, complete);
      }
    }
  }
}
