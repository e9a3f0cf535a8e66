/*
 * Frame layout that caps its own height: it measures normally, and when the result exceeds a
 * positive limit it measures again at exactly that limit.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.zalbetia.R;

public class GLMaxHeightView extends GLFrameLayout {

    /**
     * Zero or less means no cap; the XML default is 0.
     */
    private int maxHeight;

    public GLMaxHeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLMaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        setMaxHeight(array.getDimensionPixelOffset(R.styleable.MaxHeightView_maxHeightLimit, 0));
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Example: a limit of 300 with content measuring 500 gives a second pass at exactly 300,
        // while content of 200 keeps its own height.
        if (maxHeight < height && maxHeight > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new limit triggers a fresh measure pass.
        requestLayout();
    }
}
