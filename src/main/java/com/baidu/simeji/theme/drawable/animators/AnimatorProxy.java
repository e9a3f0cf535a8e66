/*
 * Draws a bitmap through a matrix built from the position, scale and rotation values an animator
 * sets, and asks the Drawable.Callback to redraw after each change. Each of setX, setY, setScale
 * and setRotate rebuilds the matrix through updateMatrix, which also marks the proxy as started.
 * draw paints nothing until that has happened. setAlpha changes only the paint. Every redraw
 * request goes through one shared Runnable that is unscheduled before each reschedule, so rapid
 * changes collapse into one pending redraw.
 */
package com.baidu.simeji.theme.drawable.animators;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.baidu.simeji.annotations.NoProguard;

/**
 * 主要是对外暴露一些工具方法，需要实现动画的draw 和 invalidate
 */
@NoProguard
public class AnimatorProxy {

    @NonNull
    private final Drawable.Callback mCallback;
    /**
     * Half the size of the constructor's bitmap. Rotation pivots on this point, and translation
     * moves this point to (mX, mY) before scaling.
     */
    private final int mCenterX;
    private final int mCenterY;
    private final Paint mPaint;
    private final Matrix mMatrix = new Matrix();
    private int mX = 0;
    private int mY = 0;
    private float mScale = 1;
    private float mRotate = 0;
    private boolean mIsAnimatorStart;
    private boolean mUpdating;
    private Animator mAnimator;
    private long mLastInvalidTime;
    /**
     * The one redraw task. invalidate removes the pending copy before scheduling it again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCallback.invalidateDrawable(null);
        }
    };

    public AnimatorProxy(@NonNull Drawable.Callback callback, @NonNull Bitmap bmp) {
        mCallback = callback;
        mCenterX = bmp.getWidth() / 2;
        mCenterY = bmp.getHeight() / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    private void invalidate() {
        long time = System.currentTimeMillis();
        // Invalidations within 15 ms of the previous one are deferred to the end of that window, so setters fired on every
        // animation frame post at most one immediate redraw per window; the first call always passes because
        // mLastInvalidTime starts at 0.
        if (time - mLastInvalidTime > 15) {
            mLastInvalidTime = time;
            mCallback.unscheduleDrawable(null, mRunnable);
            mCallback.scheduleDrawable(null, mRunnable, 0L);
        } else {
            mCallback.unscheduleDrawable(null, mRunnable);
            // Example: 5 ms after the last immediate redraw, the task is scheduled for uptime plus
            // 11 ms.
            mCallback.scheduleDrawable(null, mRunnable,
                    SystemClock.uptimeMillis() + 16 - (time - mLastInvalidTime));
        }
    }

    private void updateMatrix() {
        // Guards against re-entry while the matrix is being rebuilt and invalidated.
        if (mUpdating) {
            return;
        }
        mIsAnimatorStart = true;
        mUpdating = true;
        // The steps apply in order: rotate about the centre, move the centre to the origin, move
        // it to (mX, mY), then scale about the origin, so the scale also multiplies the position.
        // Example: a 100x60 bitmap with mX=200, mY=100 and scale 2 ends with its centre at (400,
        // 200).
        mMatrix.reset();
        mMatrix.postRotate(mRotate, mCenterX, mCenterY);
        mMatrix.postTranslate(-mCenterX, -mCenterY);
        mMatrix.postTranslate(mX, mY);
        mMatrix.postScale(mScale, mScale);
        invalidate();
        mUpdating = false;
    }

    /**
     * Cancels the stored animator and drops the reference, so a second call does nothing.
     */
    public void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Nothing is drawn until a transform setter has run. The centre comes from the constructor's
     * bitmap, so bmp is expected to have the same size.
     */
    public void draw(@NonNull Canvas canvas, @NonNull Bitmap bmp) {
        if (!mIsAnimatorStart) {
            return;
        }
        canvas.drawBitmap(bmp, mMatrix, mPaint);
    }

    public void setAlpha(int i) {
        mPaint.setAlpha(i);
        invalidate();
    }

    public void setAnimator(Animator animator) {
        mAnimator = animator;
    }

    public void setRotate(float mRotate) {
        this.mRotate = mRotate;
        updateMatrix();
    }

    public void setScale(float mScale) {
        this.mScale = mScale;
        updateMatrix();
    }

    public void setX(int mx) {
        this.mX = mx;
        updateMatrix();
    }

    public void setY(int my) {
        this.mY = my;
        updateMatrix();
    }
}
