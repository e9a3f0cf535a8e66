/*
 * Clips child drawing to a rounded rectangle the size of this layout, with the radius read from
 * the cornerFrameRadius attribute (default 0). The clip path is rebuilt after each measure pass
 * and applied only around child drawing in dispatchDraw.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.zalbetia.R;

public class CornerFrameLayout extends FrameLayout {
    private Path clipPath;
    private int cornerRadius;

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CornerFrameLayout, defStyle, 0);
        // A radius of 0 means no path is ever created, so children draw unclipped.
        cornerRadius = ta.getDimensionPixelOffset(R.styleable.CornerFrameLayout_cornerFrameRadius, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateClipPath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save and restore pair keeps the clip from affecting anything drawn after the
        // children; if clipPath throws UnsupportedOperationException, the error is logged and the
        // children are drawn without clipping.
        canvas.save();
        if (clipPath != null) {
            try {
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException e) {
                Log.e("CornerFrameLayout", "Clip path failed.", e);
            }
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Reuses one Path, resetting it each time; for example, a 200 by 100 measure with radius 16
     * gives a round rect from (0,0) to (200,100) with 16 px corners.
     */
    private void updateClipPath() {
        if (cornerRadius > 0) {
            if (clipPath == null) {
                clipPath = new Path();
            }
            clipPath.reset();
            RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }
}
