/*
 * Recycler view that hides its scrollbars until content scrolls vertically or a caller turns them
 * on. It also caps fling speed and clears running view animations on every descendant when a touch
 * ends. One flag gates awakenScrollBars; the scroll listener registered in the constructor sets
 * it, and so does setScrollbarVisible. Fling velocity on each axis is clamped to four times
 * DisplayUtils.realHeight.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.util2.DisplayUtils;

public class GLScrollbarControlRecyclerView extends GLRecyclerView {

    /**
     * The anonymous listener can use scrollbarVisible even though the field is declared later,
     * because inner classes see all fields of the instance.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(GLRecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(GLRecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only vertical movement turns the bars on, and this listener never turns them off.
            if (!scrollbarVisible && dy != 0) {
                scrollbarVisible = true;
            }
        }
    };

    private boolean scrollbarVisible = false;

    /**
     * Computed once when the class is initialized, so later changes to realHeight do not affect
     * it.
     */
    private static final int maxFlingVelocity = 4 * DisplayUtils.realHeight;

    public GLScrollbarControlRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLScrollbarControlRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(scrollListener);
    }

    /**
     * Pre-order and depth-first: each child is followed by its own descendants. The starting view
     * itself is not included.
     */
    private List<GLView> getAllDescendants(GLView view) {
        List<GLView> list = new ArrayList<>();
        if (view instanceof GLViewGroup) {
            GLViewGroup viewGroup = (GLViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                GLView childAt = viewGroup.getChildAt(i);
                list.add(childAt);
                list.addAll(getAllDescendants(childAt));
            }
        }
        return list;
    }

    private void stopAnimation() {
        List<GLView> children = getAllDescendants(this);
        for (GLView view : children) {
            view.clearAnimation();
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Keeps the sign and clamps the magnitude. With a limit of 8000, -12000 becomes -8000 and
        // 5000 stays 5000.
        velocityX = velocityX < 0 ? Math.max(velocityX, -maxFlingVelocity) : Math.min(velocityX, maxFlingVelocity);
        velocityY = velocityY < 0 ? Math.max(velocityY, -maxFlingVelocity) : Math.min(velocityY, maxFlingVelocity);
        return super.fling(velocityX, velocityY);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        if (scrollbarVisible) {
            return super.awakenScrollBars(startDelay, invalidate);
        } else
            return scrollbarVisible;
    }

    public void setScrollbarVisible(boolean scrollbarVisible) {
        this.scrollbarVisible = scrollbarVisible;
        if (this.scrollbarVisible) {
            // Shows the bars immediately, with fading scheduled to start after 2000 ms.
            super.awakenScrollBars(2000, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits, so only a finger lift that ends the whole gesture
        // matches.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // Walks the whole subtree and clears animations before the parent class handles the
            // lift.
            stopAnimation();
        }
        return super.onTouchEvent(ev);
    }
}
