/*
 * Forces a frame layout to a fixed width-to-height ratio read from XML attributes. It measures
 * normally, derives one side from the other according to the ratio mode, then measures again with
 * both sides exact.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.zalbetia.R;

public class GLConstrainLayout extends GLFrameLayout {

    /**
     * Ratio parts; both default to 1, which gives a square.
     */
    private int ratioWidth;

    private int ratioHeight;

    /**
     * 1 derives height from width and 2 derives width from height; any other value keeps both
     * measured sides.
     */
    private int ratioMode;

    public GLConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ConstrainLayout, defStyle, 0);
        ratioWidth = typedArray.getInt(R.styleable.ConstrainLayout_ratioWidth, 1);
        ratioHeight = typedArray.getInt(R.styleable.ConstrainLayout_ratioHeight, 1);
        ratioMode = typedArray.getInt(R.styleable.ConstrainLayout_ratioMode, 1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (ratioMode == 1) {
            // For a 16:9 ratio and a measured width of 320, height becomes 320 * 9 / 16 = 180;
            // integer division rounds down.
            height = width * ratioHeight / ratioWidth;
        } else if (ratioMode == 2) {
            width = height * ratioWidth / ratioHeight;
        }
        // The second pass lays children out against the final exact size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
