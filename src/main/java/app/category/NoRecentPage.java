/*
 * Abstract base for tab pages that hold a list of items added by subclasses, plus a frame
 * container and a content view supplied from outside. Subclasses supply how items are added,
 * cleared and checked. createView inflates an empty-state layout whose text and image are tinted
 * from the theme. Both scrollbar methods act on the content view and do nothing when none has been
 * set.
 */
package app.category;

import android.content.Context;
import android.content.res.ColorStateList;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.ui.color.TintedDrawableLite;

public abstract class NoRecentPage<ITEM> extends BaseTabPage implements GLView.OnAttachStateChangeListener {
    protected boolean shown = false;
    private GLFrameLayout container;
    private GLView contentView;

    public abstract void addItem(ITEM item);

    public abstract void clearContent();

    /**
     * ConvenientPage reads this to choose between its empty and non-empty type.
     */
    public abstract boolean hasContent();

    //GLFrame 有关
    public GLFrameLayout getContainer() {
        return this.container;
    }

    public void setContainer(GLFrameLayout container) {
        this.container = container;
    }

    public GLView getContentView() {
        return this.contentView;
    }

    public void setContentView(GLView contentView) {
        this.contentView = contentView;
    }

    public GLView createView(Context context) {
        GLView ret = GLView.inflate(context, R.layout.layout_convenient_no_recent, null);
        GLImageView img = (GLImageView) ret.findViewById(R.id.img);
        GLTextViewExt textView = (GLTextView) ret.findViewById(R.id.text);

        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        // The image is wrapped with the same color list as the text so both follow the same state
        // colors; without a theme both keep their layout defaults.
        if (theme != null) {
            ColorStateList colorStateList = theme.getConfigColorList("convenient", "ranking_text_color");
            textView.setTextColor(colorStateList);
            img.setImageDrawable(new TintedDrawableLite(img.getDrawable(), colorStateList));
        }
        return ret;
    }

    @Override
    public void setScrollbarEnabled(boolean enabled) {
        applyScrollbar(getContentView(),enabled);
    }

    @Override
    public void setVerticalScrollbarEnabled(boolean enabled) {
        GLView contentView = getContentView();
        if (contentView != null){
            // Skips work when the state already matches; otherwise it redraws after the change.
            if (contentView.isVerticalScrollBarEnabled() == enabled){
                return;
            }
            if (enabled){
                contentView.setVerticalScrollBarEnabled(true);
            }else{
                contentView.setVerticalScrollBarEnabled(false);
            }
            contentView.invalidate();
        }
    }
}
