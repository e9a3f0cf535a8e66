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

public class PartFrame extends FrameLayout {
    /**
     * Computed once, when the class loads, as (screen width − 20dp) × 0.2, truncated. With a
     * 1080px screen and 20dp equal to 60px, that is 1020 × 0.2 = 204.
     */
    private static int partSize;

    static {
        partSize = (int)((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(App.requireInstance(), 20.0f)) * 0.2f);
    }

    public PartFrame(Context context, @Nullable AttributeSet attrs) {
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
