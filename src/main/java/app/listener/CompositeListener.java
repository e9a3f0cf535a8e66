/*
 * Fans show and hide events out to every added listener in insertion order, and reports
 * interception when any one of them asks for it.
 */
package app.listener;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CompositeListener implements ActionListener {
    private List<ActionListener> listeners = new ArrayList<>();

    private Callback callback;

    public CompositeListener(@NonNull Callback callback){
        this.callback = callback;
    }

    @Override
    public void onShow(int type) {
        for (ActionListener listener : listeners) {
            listener.onShow(type);
        }
    }

    @Override
    public void onHide(int type) {
        for (ActionListener listener : listeners) {
            listener.onHide(type);
        }
    }

    /**
     * Hands the composite's current callback to the listener; a later setCallback changes only
     * what listeners added after it receive.
     */
    public void addListener(ActionListener listener){
        listener.setCallback(callback);
        listeners.add(listener);
    }

    @Override
    public boolean shouldIntercept(int type) {
        for (ActionListener listener : listeners) {
            // Stops at the first listener that intercepts, so later ones are not asked.
            if (listener.shouldIntercept(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
