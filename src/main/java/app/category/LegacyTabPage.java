/*
 * Same contract as TabPage, except that the page view is a standard Android View rather than a GL
 * view.
 */
package app.category;

import android.content.Context;
import android.view.View;

import app.keyboard.action.CandidateActionListener;

public interface LegacyTabPage {

    public View getView(Context context, CandidateActionListener listener);

    public void setActive(boolean active);

    public void setScrollbarEnabled(boolean enabled);

    public void setVerticalScrollbarEnabled(boolean enabled);

}
