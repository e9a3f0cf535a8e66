/*
 * RecyclerView for nesting inside other scrollers. It intercepts a move only once the move passes
 * the touch slop along an axis its layout manager can scroll, and leaves other gestures to its
 * children. Downs record the tracked pointer and start point, and moves are compared against them.
 * setScrollingTouchSlop keeps the local slop in step with RecyclerView's setting.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class NestRecyclerView extends RecyclerView {
    /**
     * Pointer whose movement is measured against downX and downY.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Distance in pixels that a move must exceed before this view intercepts it.
     */
    private int touchSlop;
    private int downX;
    private int downY;

    public NestRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);
        int x;
        int y;

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // The first pointer becomes the tracked one, and its rounded position is the start
                // point.
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                downX = (int) (e.getX() + 0.5f);
                downY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly added pointer replaces the tracked one and resets the start point.
                activePointerId = MotionEventCompat.getPointerId(e, actionIndex);
                downX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                downY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // If the tracked pointer is missing from this event, the move is not intercepted.
                if (index < 0) {
                    return false;
                }

                x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // Before dragging starts, an axis counts only if the layout manager scrolls it,
                // its distance exceeds the slop, and it dominates or the other axis also scrolls.
                // For a horizontal-only list with slop 8, dx 20 and dy 5 can be intercepted, but
                // dx 20 and dy 25 is left to the children.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - downX;
                    final int dy = y - downY;
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();

                    boolean startScroll = false;

                    if (canScrollHorizontally
                            && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically
                            && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    return startScroll && super.onInterceptTouchEvent(e);
                }
            }
        }

        // Reached for all other actions, and for moves once a drag is already under way.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            // Keeps touchSlop equal to the threshold RecyclerView uses. Any other constant leaves
            // touchSlop unchanged.
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;

            default:
                break;
        }
    }
}
