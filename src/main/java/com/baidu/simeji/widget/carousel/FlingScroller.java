package com.baidu.simeji.widget.carousel;

import android.view.animation.AnimationUtils;

/**
 * Turns the carousel: an angle offset that moves from a start to an end over a duration
 * (startScroll) or slows down from a starting speed (fling), read frame by frame with
 * computeScrollOffset and getCurrentOffset.
 */
class FlingScroller {
    /** Degrees per second squared the carousel loses in a fling. */
    private static final float DECELERATION = 240.0f;

    private int mode;
    private float startOffset;
    private float currentOffset;
    private float deltaOffset;
    private float velocity;
    private long startTime;
    private int duration;
    private boolean finished = true;

    boolean isFinished() {
        return finished;
    }

    void forceFinished(boolean finished) {
        this.finished = finished;
    }

    float getCurrentOffset() {
        return currentOffset;
    }

    /** Moves from start by delta degrees over duration milliseconds, easing out. */
    void startScroll(float start, float delta, int duration) {
        mode = 0;
        finished = false;
        this.duration = Math.max(1, duration);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startOffset = start;
        currentOffset = start;
        deltaOffset = delta;
    }

    /** Starts at velocity degrees per second and slows to a stop. */
    void fling(float velocity) {
        mode = 1;
        finished = false;
        this.velocity = velocity;
        duration = (int) (1000 * Math.abs(velocity) / DECELERATION);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startOffset = 0.0f;
        currentOffset = 0.0f;
    }

    /** Advances to now; false once the move has ended. */
    boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        long passed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (passed >= duration) {
            if (mode == 0) {
                currentOffset = startOffset + deltaOffset;
            } else {
                float t = duration / 1000.0f;
                currentOffset = Math.signum(velocity) * (Math.abs(velocity) * t - DECELERATION * t * t / 2.0f);
            }
            finished = true;
            return true;
        }
        if (mode == 0) {
            float x = (float) passed / duration;
            float eased = 1.0f - (1.0f - x) * (1.0f - x);
            currentOffset = startOffset + deltaOffset * eased;
        } else {
            float t = passed / 1000.0f;
            currentOffset = Math.signum(velocity) * (Math.abs(velocity) * t - DECELERATION * t * t / 2.0f);
        }
        return true;
    }
}
