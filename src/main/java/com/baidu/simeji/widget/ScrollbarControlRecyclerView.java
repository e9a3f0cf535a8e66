/*
 * A RecyclerView that caps fling speed on each axis and keeps its scroll bars hidden until the
 * content first scrolls vertically or a caller enables them. The scroll listener attached in the
 * constructor sets the shared canAwakenScrollBars flag, and awakenScrollBars checks that flag
 * before handing off to the base view.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DisplayUtils;

/**
 * 用来控制recycler view 的fling速度，和是否awaken scroll bar
 */
public class ScrollbarControlRecyclerView extends RecyclerView {
    /**
     * Scales with screen height: with a realHeight of 2000 the cap is 8000, in the velocity units
     * that fling receives.
     */
    private static final int MAX_FLING_VELOCITY = DisplayUtils.realHeight * 4;
    /**
     * Starts false, so scroll bars stay hidden after layout; the listener or
     * setCanAwakenScrollBars can turn it on, and only setCanAwakenScrollBars turns it off again.
     */
    private boolean canAwakenScrollBars = false;

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any nonzero vertical scroll unlocks the scroll bars for good; horizontal-only
            // movement leaves them locked.
            if(!isAwakenAllowed() && dy!= 0){
                setAwakenAllowed(true);
            }
        }

    };

    public ScrollbarControlRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollbarControlRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(scrollListener);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {

        int velX;

        // Each axis is clamped to the range minus cap to plus cap and keeps its sign; with a cap
        // of 8000, -12000 becomes -8000 and 5000 stays 5000.
        if (velocityX < 0) {
            velX = Math.max(velocityX, -MAX_FLING_VELOCITY);
        } else {
            velX = Math.min(velocityX, MAX_FLING_VELOCITY);
        }

        int velY;
        if (velocityY < 0) {
            velY = Math.max(velocityY, -MAX_FLING_VELOCITY);
        } else {
            velY = Math.min(velocityY, MAX_FLING_VELOCITY);
        }

        return super.fling(velX, velY);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate){
        if(isAwakenAllowed()){
            return super.awakenScrollBars(startDelay, invalidate);
        }
        // Reached only while locked, so it returns false and the base scroll bars are not shown.
        return isAwakenAllowed();
    }

    private boolean isAwakenAllowed(){
        return canAwakenScrollBars;
    }

    private void setAwakenAllowed(boolean flag){
        canAwakenScrollBars = flag;
    }

    public void setCanAwakenScrollBars(boolean canAwakenScrollBars) {
        this.canAwakenScrollBars = canAwakenScrollBars;
        if(canAwakenScrollBars){
            // Shows the scroll bars at once; 2000 is the delay in milliseconds before they start
            // to fade.
            super.awakenScrollBars(2000, true);
        }
    }

}
