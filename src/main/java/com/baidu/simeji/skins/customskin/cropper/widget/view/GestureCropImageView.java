/*
 * Turns touch gestures on the crop image into matrix changes. A scroll translates the image, a
 * pinch scales it about the midpoint of the two fingers, and a rotation (only when enabled) turns
 * it about that same midpoint. Zooming in is capped at minScale times the multiplier. When the
 * last finger lifts, setImageToWrapCropBounds grows and shifts the image until it covers the crop
 * rectangle, eased by a ValueAnimator. setCropRect supplies the rectangle, and minScale, the scale
 * at which the image just covers it, is recomputed there and at first layout. getRelativeCropRect
 * maps the rectangle back through the inverted matrix into fractions of the image.
 */
package com.baidu.simeji.skins.customskin.cropper.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import gesture.RotateGestureDetector;
import imageload.ProgressCallback;

/**
 * The crop screen's image under the user's fingers: one finger moves it, two scale it (and turn
 * it when rotation is on). When the fingers lift, the image is eased back so that it covers the
 * crop rectangle again. The crop rectangle comes from the overlay; the image's aspect ratio goes
 * to the crop-bounds listener as the overlay's target ratio.
 */
public class GestureCropImageView extends TransformImageView {

    /**
     * Empty until setCropRect is called; while it is empty, cropBounds uses the whole view.
     */
    private final RectF cropRect = new RectF();
    private float targetAspectRatio;
    /**
     * Zoom-in limit relative to minScale: 10 with a minScale of 0.5 caps the scale at 5.
     */
    private float maxScaleMultiplier = 10.0f;
    /**
     * The scale at which the image just covers the crop rectangle. It is 0 until first computed,
     * and while it is 0 the zoom cap is off.
     */
    private float minScale;
    private long wrapAnimDuration = 500;
    private boolean rotateEnabled;
    private boolean backgroundRecover;
    private ProgressCallback cropBoundsChangeListener;
    private ValueAnimator wrapAnimator;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final RotateGestureDetector rotateDetector;
    /**
     * Midpoint of the first two pointers. It is refreshed on every multi-touch event and used as
     * the pivot for both scaling and rotation.
     */
    private float midX;
    private float midY;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getCurrentScale();
                float maxScale = minScale * maxScaleMultiplier;
                // Only zooming in past the cap is clamped: at scale 4 with a cap of 5, a factor of
                // 1.5 becomes 1.25. Zooming out below the cover scale is undone by the ease-back
                // when the fingers lift.
                if (minScale > 0 && scale * factor > maxScale) {
                    factor = maxScale / scale;
                }
                postScale(factor, midX, midY);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to make the image follow the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(new RotateGestureDetector.OnRotateListener() {
            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                postRotate(detector.getAngleDelta(), midX, midY);
                return true;
            }
        });
    }

    public void setCropBoundsChangeListener(ProgressCallback listener) {
        cropBoundsChangeListener = listener;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setMaxScaleMultiplier(float multiplier) {
        maxScaleMultiplier = multiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        wrapAnimDuration = duration;
    }

    /**
     * Set when the window loses focus: a running ease-back stops and gestures are ignored, so the
     * image stays as it was for the screen's capture.
     */
    public void setBackgroundRecover(boolean recover) {
        backgroundRecover = recover;
        if (recover && wrapAnimator != null) {
            wrapAnimator.cancel();
        }
    }

    /** 0 takes the image's own ratio once it is shown. The ratio goes to the listener. */
    public void setTargetAspectRatio(float ratio) {
        Drawable drawable = getDrawable();
        // A ratio of 0 takes the image's width over height, so a 1200×800 image gives 1.5. Without
        // an image, or when the image has no height, the ratio stays 0 and the listener is not
        // told.
        if (ratio == 0) {
            if (drawable == null || drawable.getIntrinsicHeight() <= 0) {
                targetAspectRatio = 0;
                return;
            }
            ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        targetAspectRatio = ratio;
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onProgress(targetAspectRatio);
        }
    }

    /** The crop rectangle in view coordinates; the image is placed to cover it. */
    public void setCropRect(RectF rect) {
        if (rect == null || rect.isEmpty()) {
            return;
        }
        cropRect.set(rect);
        // A ratio already set is replaced by the new rectangle's own ratio. A ratio of 0 stays 0,
        // so onImageLaidOut still derives it from the image.
        if (targetAspectRatio != 0) {
            targetAspectRatio = rect.width() / rect.height();
        }
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Cover scale is the larger of the two fits: a 1000×500 image in a 400×300 rectangle
            // gives max(0.4, 0.6) = 0.6. It is applied without animation, so the image jumps to
            // cover the new rectangle.
            minScale = Math.max(rect.width() / drawable.getIntrinsicWidth(), rect.height() / drawable.getIntrinsicHeight());
            setImageToWrapCropBounds(false);
        }
    }

    /** The crop rectangle as fractions of the image (0..1 each way), or null without an image. */
    public RectF getRelativeCropRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Matrix inverse = new Matrix();
        // A matrix with zero scale has no inverse, and then no relative rectangle can be formed.
        if (!currentImageMatrix.invert(inverse)) {
            return null;
        }
        RectF rect = new RectF(cropBounds());
        inverse.mapRect(rect);
        // View coordinates are now image pixels, and dividing by the intrinsic size gives
        // fractions: pixels 100..600 of a 1000-wide image become 0.1..0.6.
        rect.left /= drawable.getIntrinsicWidth();
        rect.right /= drawable.getIntrinsicWidth();
        rect.top /= drawable.getIntrinsicHeight();
        rect.bottom /= drawable.getIntrinsicHeight();
        return rect;
    }

    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        Drawable drawable = getDrawable();
        // The ratio is derived from the image first, so the listener learns it before the image is
        // placed.
        if (targetAspectRatio == 0) {
            setTargetAspectRatio(0);
        }
        // First placement: the image scaled to cover the crop rectangle, centred on it.
        RectF bounds = cropBounds();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // Example: bounds of 1080×1920 and a 2000×1000 image give max(0.54, 1.92) = 1.92. The
        // 3840-wide result is shifted by 540 − 1920 = −1380, so it overhangs 1380 on each side.
        float scale = Math.max(bounds.width() / w, bounds.height() / h);
        currentImageMatrix.reset();
        currentImageMatrix.postScale(scale, scale);
        currentImageMatrix.postTranslate(bounds.centerX() - w * scale / 2, bounds.centerY() - h * scale / 2);
        setImageMatrix(currentImageMatrix);
        // Resets minScale, so the zoom cap counts from this placement.
        minScale = scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, or while background recovery is on, touches go to ImageView's default
        // handling and no gesture moves the image.
        if (backgroundRecover || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // A new touch stops any ease-back in progress, leaving the matrix at its current frame so
        // the finger takes over from there.
        if ((event.getActionMasked() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && wrapAnimator != null) {
            wrapAnimator.cancel();
        }
        // The pivot is updated before the detectors run, so scaling and rotation use this event's
        // midpoint.
        if (event.getPointerCount() > 1) {
            midX = (event.getX(0) + event.getX(1)) / 2;
            midY = (event.getY(0) + event.getY(1)) / 2;
        }
        // Every event is fed to each detector so each can track pointer state; rotation is fed
        // only when enabled.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        if (rotateEnabled) {
            rotateDetector.onTouchEvent(event);
        }
        // ACTION_UP arrives only when the last pointer lifts, so the ease-back runs once per
        // gesture and not when one of two fingers lifts.
        if ((event.getActionMasked() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            setImageToWrapCropBounds(true);
        }
        return true;
    }

    private RectF cropBounds() {
        if (!cropRect.isEmpty()) {
            return cropRect;
        }
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /** How much the image must still grow to cover the crop rectangle (1 when it does). */
    private float coverScale() {
        RectF image = getCurrentImageRect();
        RectF bounds = cropBounds();
        if (image.isEmpty()) {
            return 1;
        }
        // Ratio of the bounds to the current drawn size, never below 1, so the image is never
        // shrunk: an image 300 wide over a rectangle 400 wide gives about 1.33.
        return Math.max(1, Math.max(bounds.width() / image.width(), bounds.height() / image.height()));
    }

    /** Scales and moves the image so that it covers the crop rectangle, eased when animate. */
    private void setImageToWrapCropBounds(boolean animate) {
        final RectF bounds = cropBounds();
        final float scale = coverScale();
        Matrix target = new Matrix(currentImageMatrix);
        // The target is the current matrix scaled about the crop centre. The drawable's bounds are
        // then mapped through it to find any gap that is left.
        target.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        target.mapRect(image);
        float dx = 0;
        float dy = 0;
        // A gap on one side is closed by shifting by its size: an image left edge at 30 with a
        // bounds left of 10 gives dx = −20. After the cover scale, the image is at least as wide
        // as the bounds, so only one side can have a gap.
        if (image.left > bounds.left) {
            dx = bounds.left - image.left;
        } else if (image.right < bounds.right) {
            dx = bounds.right - image.right;
        }
        if (image.top > bounds.top) {
            dy = bounds.top - image.top;
        } else if (image.bottom < bounds.bottom) {
            dy = bounds.bottom - image.bottom;
        }
        // The image already covers the rectangle, so nothing changes and no animator is created.
        if (scale == 1 && dx == 0 && dy == 0) {
            return;
        }
        // The immediate path, also taken when the duration is 0 or less. postScale here notifies
        // the listener of the new scale.
        if (!animate || wrapAnimDuration <= 0) {
            postScale(scale, bounds.centerX(), bounds.centerY());
            postTranslate(dx, dy);
            return;
        }
        // Each frame rebuilds the matrix from this snapshot, with the scale rising from 1 to scale
        // and the shift from 0 to dx, dy. At t = 1 this equals the immediate result. The frames go
        // straight to setImageMatrix, so onScale is not called.
        final Matrix start = new Matrix(currentImageMatrix);
        final float finalDx = dx;
        final float finalDy = dy;
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float s = 1 + (scale - 1) * t;
                currentImageMatrix.set(start);
                currentImageMatrix.postScale(s, s, bounds.centerX(), bounds.centerY());
                currentImageMatrix.postTranslate(finalDx * t, finalDy * t);
                setImageMatrix(currentImageMatrix);
            }
        });
        wrapAnimator.start();
    }
}
