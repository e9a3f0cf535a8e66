/*
 * Builds a tab page's GL view lazily through createPageView and keeps it only through a weak
 * reference, so a view that has been garbage-collected is rebuilt on the next getView. getView
 * compares the current theme's hash with the one recorded at the last build and forces a rebuild
 * when they differ; markForRefresh forces one too. The listener passed to getView is stored for
 * getPageListener and dropped when the cached view detaches from its window. Detaching and
 * deactivation through setActive(false) both end in the onHidden hook.
 */
package app.category;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.GLScrollbarControlListView;
import com.baidu.simeji.widget.GLScrollbarControlRecyclerView;

import app.keyboard.action.CandidateActionListener;

import java.lang.ref.WeakReference;

public abstract class BaseTabPage implements TabPage, GLView.OnAttachStateChangeListener {
    /**
     * Hash of the theme seen at the last getView; it starts at 0, the same value used when no
     * theme is set.
     */
    private int viewHash;
    private CandidateActionListener pageListener;
    protected boolean active;
    private WeakReference<GLView> viewRef;
    /**
     * Set by markForRefresh and cleared by getView once it has built a fresh view.
     */
    private boolean needsRefresh = false;

    public CandidateActionListener getPageListener() {
        return pageListener;
    }

    public String getTitle() {
        return null;
    }

    public void markForRefresh() {
        this.needsRefresh = true;
    }

    protected void onHidden() {
    }

    @Override
    public void setScrollbarEnabled(boolean enabled) {
        // If the view has already been collected, nothing happens.
        if (viewRef != null && viewRef.get() != null)
            applyScrollbar(viewRef.get(), enabled);
    }

    public abstract GLView createPageView(Context context);

    public void applyScrollbar(GLView view, boolean enabled) {
        if (view == null)
            return;
        // Only these two scrollbar-aware widget types are handled; any other view is left
        // unchanged.
        if (view instanceof GLScrollbarControlListView) {
            ((GLScrollbarControlListView) view).setScrollbarShownByUser(enabled);
        } else if (view instanceof GLScrollbarControlRecyclerView) {
            ((GLScrollbarControlRecyclerView) view).setScrollbarVisible(enabled);
        }
    }

    @Override
    public GLView getView(Context context, CandidateActionListener actionListener) {
        GLView pageView = viewRef != null ? viewRef.get() : null;
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        int configHash = theme != null ? theme.hashCode() : 0;
        // A theme switch changes the hash, so the page is rebuilt even though the weak reference
        // still holds the old view.
        if (viewHash != configHash) {
            viewHash = configHash;
            markForRefresh();
        }
        if (pageView == null || needsRefresh) {
            needsRefresh = false;
            pageView = createPageView(context);
            // Registering this page lets onViewDetachedFromWindow clear the listener for this
            // view.
            pageView.addOnAttachStateChangeListener(this);
            viewRef = new WeakReference<>(pageView);
        }
        // Replaced on every call, including when the cached view is reused.
        pageListener = actionListener;
        return pageView;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Activation leaves the scrollbar alone; only deactivation turns it off and runs onHidden.
        if (!active) {
            setScrollbarEnabled(active);
            onHidden();
        }
    }

    @Override
    public void setVerticalScrollbarEnabled(boolean enabled) {
        GLView view = viewRef != null ? viewRef.get() : null;
        if (view != null) {
            if (view.isVerticalScrollBarEnabled() != enabled) {
                if (enabled) {
                    view.setVerticalScrollBarEnabled(true);
                } else {
                    view.setVerticalScrollBarEnabled(false);
                }
                view.invalidate();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(GLView v) {
    }

    @Override
    public void onViewDetachedFromWindow(GLView v) {
        // Detach events from an earlier view that a rebuild replaced, and which still has this
        // page as its listener, are ignored.
        if (viewRef == null || viewRef.get() != v)
            return;
        pageListener = null;
        onHidden();
    }
}
