/*
 * Adds checked state, local badge visibility and a context-based title to the candidate holder's
 * RedPointItem.
 */
package ui.redpoint;

import android.content.Context;

public interface RedPointItem extends candidate.holder.RedPointItem {

    boolean isChecked();
    boolean isRedPointVisible();
    String getTitle(Context context);
}
