/*
 * Shows the selected registered view and hides every other registered view with GONE, remembering
 * the one shown. The view list is created on the first register and thrown away by clear.
 */
package app.search;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectorImpl implements SingleSelector {
    private List<View> views;
    private View selected;

    /**
     * Calls setVisibility only when the value actually changes.
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void clear() {
        // Drops all registrations, but selected still points at the last shown view.
        if (views != null) {
            views.clear();
            views = null;
        }
    }

    @Override
    public void register(View view) {
        if (views == null) {
            views = new ArrayList<View>();
        }
        // A view registered twice is kept once.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    @Override
    public boolean select(View view) {
        // If view was never registered, every registered view is hidden, the result is false and
        // selected keeps its earlier value.
        boolean result = false;
        if (views != null) {
            for (View v : views) {
                if (v != view) {
                    setVisibilityIfChanged(v, View.GONE);
                } else {
                    setVisibilityIfChanged(v, View.VISIBLE);
                    selected = v;
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public View getSelected() {
        return selected;
    }
}
