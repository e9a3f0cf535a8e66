/*
 * Registers views and shows one chosen view while hiding the rest.
 */
package app.search;

import android.view.View;

public interface SingleSelector {
    public void clear();
    public void register(View view);
    public boolean select(View view);
    public View getSelected();
}
