package ui.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.widget.ActionbarView;

/**
 * Thin wrapper that forwards title, icon, menu and visibility calls to an ActionbarView. Only
 * setIconClickListener checks for a null view, so every other method needs a non-null view from
 * the constructor.
 */
public class ActionBarController {
    private ActionbarView actionbar;

    public ActionBarController(ActionbarView actionbar) {
        this.actionbar = actionbar;
    }

    public TextView getTitleView() {
        return actionbar.getTitleView();
    }

    /**
     * GONE removes the bar from layout, not just from sight.
     */
    public void hide() {
        actionbar.setVisibility(View.GONE);
    }

    public void setIcon(Drawable drawable) {
        actionbar.setIcon(drawable);
    }

    public void setIconClickListener(View.OnClickListener listener) {
        if (actionbar != null) {
            actionbar.setIconClickListener(listener);
        }
    }

    public void setMenuClickListener(View.OnClickListener listener) {
        actionbar.setMenuClickListener(listener);
    }

    public void setMenuEnabled(boolean enabled) {
        actionbar.setMenuEnable(enabled);
    }

    public void setMenuItem(String menuText) {
        actionbar.setMenuItem(menuText);
    }

    public void setTitle(CharSequence title) {
        actionbar.setTitle(title);
    }
}
