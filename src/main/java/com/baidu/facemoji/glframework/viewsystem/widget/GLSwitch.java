/*
 * Draws a switch as a rounded track at the right edge of the padded area, centred vertically, with
 * a round thumb at the track's right end when checked and at its left end when not. The size is
 * the track plus padding, and the colours come from the current text colour.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An on/off switch: a track with a thumb at its left (off) or right (on) end.
 */
public class GLSwitch extends GLCompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mTrackWidth;
    private final int mTrackHeight;

    public GLSwitch(Context context) {
        this(context, null);
    }

    public GLSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The track is 40 by 20 density-independent pixels; at density 2 that is 80 by 40 px.
        mTrackWidth = (int) (40 * density);
        mTrackHeight = (int) (20 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for at least the track plus padding, then lets resolveSize fit that to the spec.
        int width = resolveSize(Math.max(mTrackWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                widthMeasureSpec);
        int height = resolveSize(Math.max(mTrackHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getWidth() - getPaddingRight() - mTrackWidth;
        float top = (getHeight() - mTrackHeight) / 2f;
        mRect.set(left, top, left + mTrackWidth, top + mTrackHeight);
        // Half the track height rounds the ends fully and makes the thumb fill the track's height.
        float radius = mTrackHeight / 2f;
        int on = getCurrentTextColor();
        // When checked, the track keeps the text colour's RGB and sets its alpha byte to 0x80, a
        // see-through version of the thumb colour; when unchecked, it uses a fixed translucent
        // black.
        mPaint.setColor(isChecked() ? (on & 0x00ffffff) | 0x80000000 : 0x40000000);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(isChecked() ? on : Color.LTGRAY);
        float cx = isChecked() ? mRect.right - radius : mRect.left + radius;
        canvas.drawCircle(cx, mRect.centerY(), radius, mPaint);
    }
}
