/*
 * Draws a fixed-size on/off switch on the GL canvas: a rounded track, with a round thumb at the
 * right end when checked and at the left end otherwise, and no animation between the two. Each
 * setter stores its value and calls invalidate, and onDraw reads every value again on the next
 * frame.
 */
package com.baidu.simeji.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLCompoundButton;

/**
 * The GL on/off switch: a rounded track in the back colour with a thumb in the thumb colour at the
 * checked side, the thumb inset by its padding.
 */
public class GLSwitchButton extends GLCompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clip = new Path();
    /**
     * Track size in pixels, fixed at construction as 44 by 24 dp, so at density 2 it is 88 by 48;
     * an exact measure spec cannot stretch it.
     */
    private final int trackWidth;
    private final int trackHeight;
    private int backColor = 0xffbdbdbd;
    private int thumbColor = 0xffffffff;
    private final RectF thumbPadding = new RectF(2, 2, 2, 2);
    private boolean clipPath;

    public GLSwitchButton(Context context) {
        this(context, null);
    }

    public GLSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackWidth = (int) (44 * density);
        trackHeight = (int) (24 * density);
    }

    public void setBackColor(int color) {
        backColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    public void setThumbPaddingIfDrawColor(float left, float top, float right, float bottom) {
        thumbPadding.set(left, top, right, bottom);
        invalidate();
    }

    /** Clips the drawing to the rounded track. */
    public void setIsClipPath(boolean clipPath) {
        this.clipPath = clipPath;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(trackWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(trackHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        // The track is centred in the view's height, and the top and bottom padding play no part
        // here.
        float top = (getHeight() - trackHeight) / 2f;
        rect.set(left, top, left + trackWidth, top + trackHeight);
        float radius = trackHeight / 2f;
        // The saved count is restored at the end, so the optional rounded clip does not stay on
        // the canvas for later drawing.
        int save = canvas.save();
        if (clipPath) {
            clip.reset();
            clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        // Unchecked, the track keeps the back colour's RGB, but its alpha is replaced by 0x60 (96
        // of 255), so it is drawn faded.
        paint.setColor(isChecked() ? backColor : (backColor & 0x00ffffff) | 0x60000000);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb diameter is the track height less the vertical padding, which is in pixels,
        // not dp. For example, a 48 px track with padding 2 on every side gives 44: with no left
        // padding the checked thumb spans x 42 to 86 of an 88 px track, and the unchecked thumb
        // spans 2 to 46.
        float size = trackHeight - thumbPadding.top - thumbPadding.bottom;
        float thumbLeft = isChecked() ? rect.right - thumbPadding.right - size : rect.left + thumbPadding.left;
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbLeft + size / 2f, rect.top + thumbPadding.top + size / 2f, size / 2f, paint);
        canvas.restoreToCount(save);
    }
}
