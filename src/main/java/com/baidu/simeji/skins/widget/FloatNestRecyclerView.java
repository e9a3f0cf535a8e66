/*
 * RecyclerView that draws a chosen ImageView as a floating overlay while the tracked scroll
 * position lies strictly inside a range. onScrolled keeps currentScrollY up to date. dispatchDraw
 * compares it with floatTop and floatBottom, then sets floatShown. Both touch methods read
 * floatShown, so an overlay tap is only claimed after a draw has shown the overlay. Other moves
 * are intercepted by the same touch-slop test used in NestRecyclerView.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class FloatNestRecyclerView extends RecyclerView {
    /**
     * Pointer whose movement is measured against downX and downY.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Distance in pixels that a move must exceed before this view intercepts it.
     */
    private int touchSlop;

    // recyclerView的哪段区域的view浮悬，-1时表示不浮悬
    private int floatTop = -1;
    // 浮悬view需要浮悬的动画效果结束的scroll距离
    private int floatBottom = -1;
    // 是否需要浮悬显示
    private boolean needFloat = false;
    // 浮悬是否正在显示，和floatTop, floatBottom, currentScrollY三者联动
    private boolean floatShown = false;
    // 浮悬的view实例
    private ImageView floatView = null;
    // 浮悬被点击的回调
    private OnFloatClickListener callBack = null;
    // recyclerView当前的垂直滚动位置
    int currentScrollY = 0;
    /**
     * Rounded start point of the latest down from the tracked pointer.
     */
    private int downX;
    private int downY;

    public FloatNestRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatNestRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
    }

    // 判断是否touch到浮悬的view
    private boolean isTouchInView(MotionEvent ev, View v) {
        // Edges count as inside, and the result is false whenever no float view is set, whatever v
        // is.
        if (floatView == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        return x >= v.getLeft() && x <= v.getRight() && y >= v.getTop() && y <= v.getBottom();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Tracks scroll by adding up deltas. The value is reset to 0 when it goes negative, or
        // when computeVerticalScrollOffset reports the top, so accumulated drift clears at the
        // top.
        currentScrollY += dy;
        if (currentScrollY >= 0) {
            int scrollOffset = computeVerticalScrollOffset();
            if (scrollOffset <= 0) {
                currentScrollY = 0;
            }
        } else {
            currentScrollY = 0;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no float needed or no view set, the overlay is not drawn and the view's visibility
        // is left as it is.
        if (!needFloat || floatView == null) {
            floatShown = false;
            return;
        }
        // Both bounds are exclusive. With floatTop 100 and floatBottom 400, positions 101 to 399
        // show the overlay, while 100 and 400 do not.
        if (needFloat
                && currentScrollY > floatTop
                && currentScrollY < floatBottom
                && floatView != null ) {
            // The real view is hidden so it is not drawn twice. It is then drawn by hand at its
            // own left and top, clipped to its size, on top of the list content.
            floatView.setVisibility(View.GONE);
            canvas.save();
            canvas.translate(floatView.getLeft(), floatView.getTop());
            canvas.clipRect(0, 0, floatView.getWidth(), floatView.getHeight());
            floatView.draw(canvas);
            canvas.restore();
            floatShown = true;
        } else {
            // Outside the range, the real view is made visible again and draws normally.
            floatView.setVisibility(View.VISIBLE);
            floatShown = false;
        }
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);
        int x;
        int y;

        // 浮悬的view touch事件拦截，其余的事件处理当做没有拦截一样，子view即文字等可点击逻辑;相当于给到的touch滚动，返回false,Item被直接点击，返回true
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Intercepting a down on the shown overlay routes the rest of the gesture,
                // including the UP, to onTouchEvent.
                if (floatShown && isTouchInView(e, floatView)) {
                    return true;
                }
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                downX = (int) (e.getX() + 0.5f);
                downY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly added pointer becomes the tracked one and resets the start point.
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
                // For a vertical-only list with slop 8, dy 12 and dx 30 gives no interception, so
                // the move stays with the children.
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
                    // Even when the slop test passes, RecyclerView's own logic still decides.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                // Once a drag is under way, interception is left to RecyclerView.
                return super.onInterceptTouchEvent(e);
            }
        }

        return super.onInterceptTouchEvent(e);
    }

    /**
     * An UP on the shown overlay is always consumed. With a callback, it also calls smoothScrollToPosition(0) and
     * resets the tracked scroll to 0.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (floatShown && isTouchInView(e, floatView)) {
                if (callBack != null) {
                    callBack.onFloatClicked();
                    smoothScrollToPosition(0);
                    // The tracked scroll is reset at once rather than through later onScrolled
                    // deltas, so the next draw compares 0 against the range.
                    currentScrollY = 0;
                }
                return true;
            }
        }
        return super.onTouchEvent(e);
    }

    public void setCallBack(OnFloatClickListener callBack) {
        this.callBack = callBack;
    }

    public void setCurrentScrollY(int currentScrollY) {
        // Lets the owner resynchronise the tracked position, for example after changing the
        // adapter.
        this.currentScrollY = currentScrollY;
    }

    public void setNeedFloat(boolean needFloat) {
        // Setting this to false stops the overlay drawing, but leaves floatView with whatever
        // visibility it last had.
        this.needFloat = needFloat;
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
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

    // 设置需要浮悬的view，
    // param top : 浮悬view的悬浮区的top范围
    // param bottom ：浮悬view的悬浮区的底部（不悬浮区的top相同）
    public void setFloatView(ImageView view, int top, int bottom) {
        floatView = view;
        floatTop = top;
        floatBottom = bottom;
        // floatBottom is stored as bottom minus the view's current top, replacing the plain value;
        // top is stored as given. With top 0, bottom 600 and a view top of 200, the overlay shows
        // for scroll positions 1 to 399.
        floatBottom = bottom - view.getTop();
    }

    /**
     * Called on an UP over the shown overlay, just before the list scrolls back to the first item.
     */
    public interface OnFloatClickListener {
        void onFloatClicked();
    }
}
