/*
 * Contract for one pager page: getView supplies its GL view, and the setters switch its activity
 * and scrollbars.
 */
package app.category;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import app.keyboard.action.CandidateActionListener;

public interface TabPage {

    public GLView getView(Context context, CandidateActionListener listener);

    public void setActive(boolean active);

    public void setScrollbarEnabled(boolean enabled);

    public void setVerticalScrollbarEnabled(boolean enabled);

}
