/*
 * Holds one drawable and draws it into the padded content area, fitted by the chosen scale type.
 * Every image setter ends in updateDrawable, which swaps the drawable callback, applies the
 * current state and colour filter, and requests layout when the drawable is cleared or its
 * intrinsic size changes. onMeasure sizes the view from the drawable's intrinsic size, optionally
 * keeping its aspect ratio. onDraw rebuilds the bounds and draw matrix through configureBounds
 * before each draw, so scale type, matrix and size changes take effect on the next frame.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import java.io.InputStream;

/**
 * Shows a drawable, scaled into its bounds by a scale type, as android.widget.ImageView does.
 */
public class GLImageView extends GLView {

    /** How the drawable is fitted into the view. */
    public enum ScaleType {
        MATRIX, FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    /**
     * Ordered as the XML scaleType values, so the attribute's integer picks the entry directly.
     */
    private static final ScaleType[] SCALE_TYPES = {ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
            ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};
    private static final int[] IMAGE_ATTRS = sorted(android.R.attr.src, android.R.attr.scaleType,
            android.R.attr.adjustViewBounds, android.R.attr.tint);

    private Drawable mDrawable;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private ColorFilter mColorFilter;
    private boolean mAdjustViewBounds;
    /**
     * Rebuilt from scratch in configureBounds on each draw; mMatrix is only the caller's matrix
     * used by the MATRIX scale type.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private Matrix mMatrix = new Matrix();
    /**
     * Resource id of the current image, or 0 when the image came from somewhere else.
     */
    private int mResource;

    public GLImageView(Context context) {
        super(context);
    }

    public GLImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, IMAGE_ATTRS, defStyleAttr, 0);
        try {
            Drawable d = a.getDrawable(index(IMAGE_ATTRS, android.R.attr.src));
            if (d != null) {
                setImageDrawable(d);
            }
            int scale = a.getInt(index(IMAGE_ATTRS, android.R.attr.scaleType), -1);
            // Missing or out-of-range values keep FIT_CENTER.
            if (scale >= 0 && scale < SCALE_TYPES.length) {
                mScaleType = SCALE_TYPES[scale];
            }
            mAdjustViewBounds = a.getBoolean(index(IMAGE_ATTRS, android.R.attr.adjustViewBounds), false);
            int tintIndex = index(IMAGE_ATTRS, android.R.attr.tint);
            // The tint becomes a SRC_ATOP colour filter and is set only when the attribute is
            // present; src is applied first, so the filter reaches it.
            if (a.hasValue(tintIndex)) {
                setColorFilter(a.getColor(tintIndex, 0));
            }
        } finally {
            a.recycle();
        }
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setImageDrawable(Drawable drawable) {
        mResource = 0;
        updateDrawable(drawable);
    }

    public void setImageResource(int resId) {
        // An id of 0 clears the image.
        updateDrawable(resId == 0 ? null : getContext().getDrawable(resId));
        mResource = resId;
    }

    public void setImageBitmap(Bitmap bm) {
        setImageDrawable(bm == null ? null : new BitmapDrawable(getContext().getResources(), bm));
    }

    public void setImageURI(Uri uri) {
        Drawable d = null;
        if (uri != null) {
            // The stream is closed automatically, and any failure to open or decode leaves no
            // image.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                d = Drawable.createFromStream(in, uri.toString());
            } catch (Exception e) {
                d = null;
            }
        }
        setImageDrawable(d);
    }

    private void updateDrawable(Drawable d) {
        // Setting the same instance again does nothing, not even a redraw.
        if (mDrawable == d) {
            return;
        }
        // -1 marks that there was no previous drawable, for the size comparison below.
        int oldWidth = mDrawable == null ? -1 : mDrawable.getIntrinsicWidth();
        int oldHeight = mDrawable == null ? -1 : mDrawable.getIntrinsicHeight();
        if (mDrawable != null) {
            // Detaching the old drawable's callback stops it from invalidating this view.
            mDrawable.setCallback(null);
        }
        mDrawable = d;
        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            if (mColorFilter != null) {
                // mutate keeps the filter from spreading to other drawables that share this one's
                // constant state.
                d.mutate().setColorFilter(mColorFilter);
            }
        }
        // Layout is requested when the image is cleared or its intrinsic size differs; a same-size
        // swap only redraws.
        if (d == null || d.getIntrinsicWidth() != oldWidth || d.getIntrinsicHeight() != oldHeight) {
            requestLayout();
        }
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            requestLayout();
            invalidate();
        }
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setImageMatrix(Matrix matrix) {
        // The matrix is copied, so later changes to the caller's object have no effect, and null
        // resets to identity.
        mMatrix = matrix == null ? new Matrix() : new Matrix(matrix);
        invalidate();
    }

    public Matrix getImageMatrix() {
        return mMatrix;
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mAdjustViewBounds = adjustViewBounds;
        requestLayout();
    }

    public final void setColorFilter(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public final void setColorFilter(int color, PorterDuff.Mode mode) {
        setColorFilter(new PorterDuffColorFilter(color, mode));
    }

    public void setColorFilter(ColorFilter cf) {
        // Filters are compared by reference, so a new filter object is applied again even when it
        // is equal to the old one.
        if (mColorFilter != cf) {
            mColorFilter = cf;
            if (mDrawable != null) {
                mDrawable.mutate().setColorFilter(cf);
            }
            invalidate();
        }
    }

    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    public final void clearColorFilter() {
        setColorFilter(null);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts the current drawable so its invalidation and scheduling callbacks reach this
        // view.
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mDrawable != null && mDrawable.isStateful()) {
            mDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (mDrawable != null) {
            // Intrinsic sizes are clamped to at least 1, so drawables that report -1 still count
            // as one pixel.
            w = Math.max(1, mDrawable.getIntrinsicWidth());
            h = Math.max(1, mDrawable.getIntrinsicHeight());
        }
        int pw = getPaddingLeft() + getPaddingRight();
        int ph = getPaddingTop() + getPaddingBottom();
        int width = resolveSizeAndState(Math.max(w + pw, getSuggestedMinimumWidth()), widthMeasureSpec, 0);
        int height = resolveSizeAndState(Math.max(h + ph, getSuggestedMinimumHeight()), heightMeasureSpec, 0);
        // Only the dimension that is not fixed exactly follows the drawable's ratio; for example a
        // 200x100 drawable with no padding, height exactly 60 and width AT_MOST gives width 60 * 2
        // = 120, still limited by the spec.
        if (mAdjustViewBounds && mDrawable != null && w > 0 && h > 0) {
            boolean resizeWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
            boolean resizeHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
            float ratio = (float) w / h;
            if (resizeWidth && !resizeHeight) {
                width = resolveSize((int) ((height - ph) * ratio) + pw, widthMeasureSpec);
            } else if (resizeHeight && !resizeWidth) {
                height = resolveSize((int) ((width - pw) / ratio) + ph, heightMeasureSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    /** Sets the drawable's bounds and the matrix that fits it into the content area. */
    private void configureBounds() {
        Drawable d = mDrawable;
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mDrawMatrix.reset();
        // Drawables without an intrinsic size, and the FIT_XY type, are stretched over the content
        // area with an identity matrix.
        if (dw <= 0 || dh <= 0 || mScaleType == ScaleType.FIT_XY) {
            d.setBounds(0, 0, vw, vh);
            return;
        }
        d.setBounds(0, 0, dw, dh);
        switch (mScaleType) {
            case MATRIX:
                mDrawMatrix.set(mMatrix);
                break;
            case CENTER:
                // No scaling, only centring; for example content width 100 and drawable width 60
                // shift x by 20, and a wider drawable gets a negative shift.
                mDrawMatrix.setTranslate(Math.round((vw - dw) * 0.5f), Math.round((vh - dh) * 0.5f));
                break;
            case CENTER_CROP: {
                // The larger ratio fills both sides and crops the overflow; for example content
                // 100x100 and drawable 200x50 give scale 2, size 400x100 and an x shift of
                // round(-300/2) = -150.
                float scale = Math.max((float) vw / dw, (float) vh / dh);
                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(Math.round((vw - dw * scale) * 0.5f), Math.round((vh - dh * scale) * 0.5f));
                break;
            }
            case CENTER_INSIDE: {
                // Fits the drawable inside like FIT_CENTER but is capped at 1, so small drawables
                // are never enlarged.
                float scale = Math.min(1f, Math.min((float) vw / dw, (float) vh / dh));
                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(Math.round((vw - dw * scale) * 0.5f), Math.round((vh - dh * scale) * 0.5f));
                break;
            }
            default: {
                // Only FIT_START, FIT_CENTER and FIT_END reach here, each mapped to the matching
                // Matrix.ScaleToFit.
                Matrix.ScaleToFit fit = mScaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : mScaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                mDrawMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a drawable or before the view has a positive size.
        if (mDrawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        configureBounds();
        int save = canvas.save();
        // The clip is the padded content area, offset by the scroll position.
        canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY() + getPaddingTop(),
                getScrollX() + getWidth() - getPaddingRight(), getScrollY() + getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Drawing runs in content coordinates: the padding offset comes first, then the fit
        // matrix.
        canvas.concat(mDrawMatrix);
        mDrawable.draw(canvas);
        // Restoring to the saved count removes the clip, translation and matrix before anything is
        // drawn afterwards.
        canvas.restoreToCount(save);
    }
}
