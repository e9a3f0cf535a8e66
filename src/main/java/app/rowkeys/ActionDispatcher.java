/*
 * Runs row actions registered by name or by id, and only while enabled. Registering an action
 * hands it the dispatcher's RowChangeListener. Each action runs at most once until clearPending
 * empties the record of actions already run.
 */
package app.rowkeys;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionDispatcher {

    public enum ActionType {
        Add, Del
    }

    private RowChangeListener listener;

    private SparseArray<IdRowAction> idActions = new SparseArray<>();
    private List<Action> pendingActions = new ArrayList<>();
    private Map<String, NamedRowAction> nameActions = new HashMap<>();

    /**
     * False by default, so every run call returns false until setEnabled(true).
     */
    private boolean enabled;

    public ActionDispatcher(@NonNull RowChangeListener listener) {
        this.listener = listener;
    }

    /**
     * An unknown key gives null and returns false. An action already recorded also returns false.
     * The action is recorded before execute, so an Add that returns false still cannot run again.
     */
    private boolean runOnce(Action action) {
        if (action == null) return false;
        if (pendingActions.contains(action)) return false;
        this.pendingActions.add(action);
        return action.execute();
    }

    public synchronized void registerNamed(final NamedRowAction row) {
        row.setListener(listener);
        // A second action with the same name or id replaces the earlier one.
        nameActions.put(row.getName(), row);
    }

    public void registerById(final IdRowAction row) {
        row.setListener(listener);
        idActions.put(row.getId(), row);
    }

    public void clearPending() {
        // Clearing is ignored while disabled, so the actions already run are still blocked after
        // it is enabled again.
        if (enabled) pendingActions.clear();
    }

    public boolean runByName(String name) {
        if (!enabled) return false;
        return runOnce(nameActions.get(name));
    }

    public boolean runById(int id) {
        if (!enabled) return false;
        return runOnce(idActions.get(id));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
