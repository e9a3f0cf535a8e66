/*
 * FrameLayout that measures itself and its children against a fixed square size computed from the
 * screen width, whatever size its parent offers.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.baidu.simeji.App;

import app.util2.DisplayUtils;

public class FourPartFrame extends FrameLayout {
    /**
     * Computed once, when the class loads, as (screen width − 10dp) × 2 / 11, truncated. With a
     * 1080px screen and 10dp equal to 30px, that is 1050 × 2 / 11 = 190.
     */
    private static int partSize;

    static {
        partSize = (int)((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(App.requireInstance(), 10.0f)) * 2.0f / 11.0f);
    }

    public FourPartFrame(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childHeightSpec = MeasureSpec.makeMeasureSpec(partSize, MeasureSpec.EXACTLY);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(partSize, MeasureSpec.EXACTLY);
        // FrameLayout sets its own measured size from these EXACTLY specs, so the frame ends up
        // partSize by partSize. Match_parent children get that size, and wrap_content children are
        // capped at it.
        super.onMeasure(childWidthSpec, childHeightSpec);
    }
}
