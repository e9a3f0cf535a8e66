/*
 * Draws a color swatch as a circle centered in the view. Unchecked, it uses normalRadius; checked,
 * it grows to checkedRadius and gains a center dot. A color of -1 is drawn over a shadowColor disk
 * so the swatch keeps an outline. Callers set the color and radius, then call setCheck, which
 * alone triggers a redraw.
 */
package com.baidu.simeji.skins.customskin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util2.DisplayUtils;

public class CircleColorView extends View {
    private Paint paint;
    private int centerX;
    private int centerY;
    private int color;
    private int normalRadius;
    private int checkedRadius;
    private int innerRadius;
    private int strokeWidth;
    private int centerColor;
    private int shadowColor;
    private boolean checked;

    public CircleColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sizes are given in dp. For example, at 2 px per dp the unchecked swatch has a 22 px radius,
     * the checked one 28 px and the dot 14 px.
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        checked = false;

        normalRadius = DisplayUtils.dpToPx(context, 11.0F);
        checkedRadius = DisplayUtils.dpToPx(context, 14.0F);
        innerRadius = DisplayUtils.dpToPx(context, 7.0F);
        strokeWidth = DisplayUtils.dpToPx(context, 1.0F);
        centerColor = -1;
        shadowColor = 687865856;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When color is -1, the same value as centerColor, a plain center dot would not show. This
        // branch therefore paints a shadow disk and then the color disk strokeWidth smaller,
        // leaving a ring; the checked state adds a dot in shadowColor.
        if (color == -1) {
            if (!checked) {
                paint.setColor(shadowColor);
                canvas.drawCircle(centerX, centerY, normalRadius, paint);
                paint.setColor(color);
                canvas.drawCircle(centerX, centerY, normalRadius - strokeWidth, paint);
            } else {
                paint.setColor(shadowColor);
                canvas.drawCircle(centerX, centerY, checkedRadius, paint);
                paint.setColor(color);
                canvas.drawCircle(centerX, centerY, checkedRadius - strokeWidth, paint);
                paint.setColor(shadowColor);
                canvas.drawCircle(centerX, centerY, innerRadius, paint);
            }
            return;
        }
        if (!checked) {
            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, normalRadius, paint);
        } else {
            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, checkedRadius, paint);
            paint.setColor(centerColor);
            canvas.drawCircle(centerX, centerY, innerRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The center comes from the measure-spec sizes, not from the final measured width and
        // height.
        centerX = MeasureSpec.getSize(widthMeasureSpec) / 2;
        centerY = MeasureSpec.getSize(heightMeasureSpec) / 2;
    }

    public void setCheck(boolean check) {
        this.checked = check;
        invalidate();
    }
    /**
     * Neither this setter nor setRadius calls invalidate, so the new value appears only on the
     * next draw, for example after setCheck.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(int radius) {
        this.normalRadius = radius;
    }
}
