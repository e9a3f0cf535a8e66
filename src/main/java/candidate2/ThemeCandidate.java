/*
 * Supplies the skin icon names to ThemeIconCandidateItem, whose icon falls back to getIcon's
 * drawable when the theme has none.
 */
package candidate2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.keyboard.action.CandidateActionListener;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

/**
 * Candidate-bar item for skins: a click opens the quick theme panel (view type 10) in the menu.
 */
public class ThemeCandidate extends ThemeIconCandidateItem {

    public ThemeCandidate() {
        super("candidate_skin", "candidate_icon_skin");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icn_theme);
    }

    @Override
    public void bindView(GLView container, CandidateActionListener listener) {
        super.bindView(container, listener);
        // Runs after the base binding, so the view type switches to 10 each time the item is
        // bound.
        InputViewSwitcher.getInstance().switchViewType(10);
    }
}
