/*
 * Limits a FrameLayout's height to a limit read from the maxHeightLimit attribute or set later
 * through setMaxHeight. It measures normally first and only re-measures when the content is too
 * tall.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalbetia.R;

public class MaxHeightView extends FrameLayout {

    private int maxHeight;

    public MaxHeightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        setMaxHeight(typedArray.getDimensionPixelOffset(R.styleable.MaxHeightView_maxHeightLimit, 0));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        // The second, exact pass runs only when the content is taller than a positive limit.
        // Content 500 px tall with a 300 px limit ends at 300 px, and the default limit of 0 never
        // caps.
        if (maxHeight < measuredHeight && maxHeight > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }
}
