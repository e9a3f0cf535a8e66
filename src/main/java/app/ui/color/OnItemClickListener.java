package app.ui.color;

import android.view.View;

/**
 * Callback for item clicks.
 */
public interface OnItemClickListener {
    /**
     * Item click callback
     */
    void onItemClick(View view, int position);
}
