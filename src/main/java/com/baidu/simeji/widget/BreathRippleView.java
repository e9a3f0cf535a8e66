/*
 * Draws a pulsing white rounded outline behind the children, driven by a repeating 0-to-1 animator
 * whose value is stored in fraction and read back in dispatchDraw. setAnimEnabled creates the
 * animator on first use and starts it, and both disabling and detaching cancel it. The ripple is
 * drawn only while the animator is running.
 */
package com.baidu.simeji.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A guide step button whose outline "breathes": while the animation is enabled a ripple grows
 * out of the view's bounds and fades, again and again.
 */
public class BreathRippleView extends FrameLayout {
    private static final long BREATH_DURATION = 1500L;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator breathAnimator;
    private float fraction;

    public BreathRippleView(Context context) {
        this(context, null);
    }

    public BreathRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setColor(Color.WHITE);
    }

    public void setAnimEnabled(boolean enabled) {
        if (enabled) {
            if (breathAnimator == null) {
                breathAnimator = ValueAnimator.ofFloat(0f, 1f);
                breathAnimator.setDuration(BREATH_DURATION);
                breathAnimator.setRepeatCount(ValueAnimator.INFINITE);
                breathAnimator.addUpdateListener(animation -> {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                });
            }
            // Skips start when the animator is already in progress, so the ripple does not jump
            // back to its first frame.
            if (!breathAnimator.isStarted()) {
                breathAnimator.start();
            }
        } else {
            if (breathAnimator != null) {
                breathAnimator.cancel();
            }
            // Resetting fraction and invalidating clears the last ripple frame, since dispatchDraw
            // stops drawing the ripple once the animator is not running.
            fraction = 0f;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (breathAnimator != null) {
            breathAnimator.cancel();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (breathAnimator != null && breathAnimator.isRunning()) {
            // The inset shrinks from a quarter of the shorter side to zero as fraction runs from 0
            // to 1, so the outline grows out to the view's bounds while alpha falls from 255 to 0.
            // For example, on a 200x80 view at fraction 0.5 the inset is 0.5*80/4 = 10 px and the
            // alpha is 127.
            float inset = (1f - fraction) * Math.min(getWidth(), getHeight()) / 4f;
            float radius = getHeight() / 2f;
            ripplePaint.setAlpha((int) (255 * (1f - fraction)));
            // The stroke is 2 dp, converted to pixels with the screen density.
            ripplePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2f);
            canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset,
                    radius, radius, ripplePaint);
        }
        // Children are drawn after the ripple, so they cover it where they overlap.
        super.dispatchDraw(canvas);
    }
}
