/*
 * List view whose scrollbars stay hidden until the list has actually scrolled or a caller turns
 * them on. One flag gates awakenScrollBars. Scroll callbacks set it, hiding the view clears it,
 * and setScrollbarShownByUser sets it directly.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLAbsListView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLListView;

public class GLScrollbarControlListView extends GLListView implements GLAbsListView.OnScrollListener {

    /**
     * Starts false and is reset whenever this view stops being visible.
     */
    private boolean scrollbarShown = false;

    public GLScrollbarControlListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLScrollbarControlListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers itself so that onScroll receives this list's scroll events.
        setOnScrollListener(this);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        if (scrollbarShown) {
            return super.awakenScrollBars(startDelay, invalidate);
        } else
            return scrollbarShown;
    }

    @Override
    public void onScroll(GLAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A first child whose top is above the list's top edge means content has scrolled out of
        // view.
        if (view != null && view.getChildAt(0) != null
            && !scrollbarShown && view.getChildAt(0).getTop() < 0) {
            scrollbarShown = true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only a change in the vertical offset counts; horizontal-only changes leave the flag
        // alone.
        if (!scrollbarShown && oldt != t) {
            scrollbarShown = true;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onScrollStateChanged(GLAbsListView view, int scrollState) {

    }

    @Override
    protected void onVisibilityChanged(GLView changedView, int visibility) {
        // Visibility changes on ancestors are ignored; only this view becoming invisible or gone
        // resets the flag.
        if (changedView == this) {
            if (getVisibility() != VISIBLE) {
                scrollbarShown = false;
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setScrollbarShownByUser(boolean scrollbarShownByUser) {
        scrollbarShown = scrollbarShownByUser;
        if (scrollbarShown)
            super.awakenScrollBars(2000, true);
    }
}
