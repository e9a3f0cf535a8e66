/*
 * Loading spinner that draws six dots on a circle and shrinks them in turn. While attached, a
 * ValueAnimator counts 0 to 5 every 600 ms without end, stores the value in frame and invalidates;
 * onDraw turns frame into each dot's size. Color and ring radius come from the lv_color and
 * lv_radius attributes, defaulting to black and 15 dp, and onMeasure fixes the center.
 */
package com.baidu.simeji.inputview.convenient.gif.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.keyboard.R;

public class GLLoadingView extends GLView {

    private Paint paint;
    private int color;

    private int radius;
    private int measuredWidth, measuredHeight;

    private float centerX, centerY;

    private int dotRadius;

    private float offsetX, offsetY;

    private int drawIndex;
    private int frame;
    private final long duration = 600;

    private ValueAnimator animator;

    private RectF rect;

    public GLLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.LoadingView,
                defStyleAttr, 0);

        color = ta.getColor(R.styleable.LoadingView_lv_color, Color.BLACK);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        radius = ta.getDimensionPixelSize(R.styleable.LoadingView_lv_radius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm));

        // A fifth of the ring radius, truncated; a 45 px radius gives 9 px dots.
        dotRadius = (int) (radius / 5.0f);

        ta.recycle();

        setPaintColor(color);

        rect = new RectF();

        // Offsets for dots 60 degrees apart: sin 60° is about 0.866 and cos 60° is 0.5, so with
        // radius 45 the side dots sit about 39 px left or right and 22.5 px up or down.
        offsetX = radius * (float) Math.sin(Math.PI / 3);
        offsetY = radius * (float) Math.cos(Math.PI / 3);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling first keeps a second attach without a detach from leaving two animators
        // running.
        stopAnimation();

        // ofInt(0, 5) yields frames 0 through 5, matching the mod 6 arithmetic in onDraw.
        animator = ValueAnimator.ofInt(0, 5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                frame = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots go clockwise from the top with alpha falling from 180 to 80; dot k has radius
        // dotRadius minus (frame + k) mod 6, so at frame 0 the top dot is full size and the
        // top-right one is 1 px smaller, and at frame 1 the full-size dot moves to the top left,
        // stepping counterclockwise each frame.
        paint.setAlpha(180);

        drawIndex = frame - 0;
        canvas.drawCircle(centerX, centerY - radius, this.dotRadius - drawIndex, paint);

        paint.setAlpha(160);
        drawIndex = (frame + 1) % 6;
        canvas.drawCircle(centerX + offsetX, centerY - offsetY, this.dotRadius - drawIndex, paint);


        paint.setAlpha(140);
        drawIndex = (frame + 2) % 6;
        canvas.drawCircle(centerX + offsetX, centerY + offsetY, this.dotRadius - drawIndex, paint);

        paint.setAlpha(120);
        drawIndex = (frame + 3) % 6;
        canvas.drawCircle(centerX, centerY + radius, this.dotRadius - drawIndex, paint);

        paint.setAlpha(100);
        drawIndex = (frame + 4) % 6;
        canvas.drawCircle(centerX - offsetX, centerY + offsetY, this.dotRadius - drawIndex, paint);

        paint.setAlpha(80);
        drawIndex = (frame + 5) % 6;
        canvas.drawCircle(centerX - offsetX, centerY - offsetY, this.dotRadius - drawIndex, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 1073741824: EXACTLY
        if (specMode != MeasureSpec.EXACTLY) {
            // Without an exact size the view takes the ring's diameter plus a dot, (radius + dotRadius) * 2.
            measuredWidth = (radius + dotRadius) * 2;
        }

        specMode = MeasureSpec.getMode(heightMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            measuredHeight = (radius + dotRadius) * 2;
        }
        // The center is the middle of the measured box, so the dots stay centered whatever size
        // the parent imposes.
        centerX = measuredWidth / 2f;
        centerY = measuredHeight / 2f;

        rect.set(0, 0, radius, radius);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Creates the antialiased fill paint on first call; initAttributes calls this, so paint exists
     * before any draw.
     */
    public void setPaintColor(int color) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
        if (this.color != color) {
            this.color = color;
        }
        paint.setColor(this.color);
    }
}
