/*
 * Draws an on/off switch whose thumb slides and whose track colour fades, both driven by a
 * position that runs from 0 (unchecked) to 1 (checked). setChecked animates that position toward
 * the new end, and onDraw turns it into a colour and a thumb x. The caller's listener sits in a
 * field behind a wrapper registered on the superclass, so the quiet flag can hide changes.
 */
package com.baidu.simeji.widget.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb that slides to the checked side.
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int trackWidth;
    private final int trackHeight;
    private long animationDuration = 250;
    private float position;
    private ValueAnimator animator;
    private boolean quiet;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackWidth = (int) (44 * density);
        trackHeight = (int) (24 * density);
        setClickable(true);
        // Starts at the end that matches the state the superclass constructor set, without
        // animating.
        position = isChecked() ? 1f : 0f;
        // Registered once here, while the public setter below only swaps the field, so this
        // wrapper stays the one the superclass calls.
        super.setOnCheckedChangeListener((button, checked) -> {
            if (!quiet && listener != null) {
                listener.onCheckedChanged(button, checked);
            }
        });
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before the superclass updates the state, so setting the current value again starts
        // no animation.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            animateTo(checked ? 1f : 0f);
        }
    }

    /** Sets the state at once, without animation and without telling the listener. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // The superclass calls its listener from inside setChecked, so the flag only has to be set
        // around that call.
        quiet = true;
        super.setChecked(checked);
        quiet = false;
        if (animator != null) {
            animator.cancel();
        }
        position = checked ? 1f : 0f;
        invalidate();
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // With a zero duration, or while the view is detached, the switch jumps straight to the
        // target.
        if (animationDuration <= 0 || !isAttachedToWindow()) {
            position = target;
            invalidate();
            return;
        }
        // Runs from the current position, not from the far end. For example, reversing at 0.4 goes
        // from 0.4 back to 0 over the full duration.
        animator = ValueAnimator.ofFloat(position, target).setDuration(animationDuration);
        animator.addUpdateListener(a -> {
            position = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(trackWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(trackHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = (getHeight() - trackHeight) / 2f;
        rect.set(left, top, left + trackWidth, top + trackHeight);
        float radius = trackHeight / 2f;
        int on = 0xff4caf50;
        int off = 0xffbdbdbd;
        paint.setColor(blend(off, on, position));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre travels the track width less its height. At density 2 that is 88 minus
        // 48, so x runs from left+24 to left+64. The thumb radius is 2 px less than the track's
        // half height.
        float cx = rect.left + radius + (trackWidth - trackHeight) * position;
        canvas.drawCircle(cx, rect.centerY(), radius - 2, paint);
    }

    /**
     * Interpolates each ARGB channel linearly and truncates. For example, halfway through, red
     * goes from 0xbd (189) to 0x4c (76) as 189 - 56.5, which gives 132.
     */
    private static int blend(int from, int to, float t) {
        return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
