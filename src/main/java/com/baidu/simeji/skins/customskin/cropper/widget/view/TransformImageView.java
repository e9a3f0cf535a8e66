/*
 * Keeps the image's transform in currentImageMatrix and mirrors every change into ImageView, which
 * uses scale type MATRIX. Subclasses change the matrix through postTranslate, postScale and
 * postRotate, and read it back as scale, angle and drawn bounds. setImageUri checks that the Uri
 * opens, then decodes it on a new thread with a power-of-two sample size and posts the bitmap or
 * the error to the main thread. Placement is left to onImageLaidOut. That runs when a drawable is
 * set on a view that has a size, or at layout while the image is not yet placed.
 */
package com.baidu.simeji.skins.customskin.cropper.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crop screen's image: drawn through one matrix that moves, scales and rotates it. The image
 * is loaded from a Uri off the UI thread, sampled down to the maximum bitmap size, and the
 * listener hears when it is shown (or failed) and each change of scale and angle.
 */
public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    /**
     * The matrix subclasses edit; setImageMatrix keeps it equal to the matrix ImageView draws
     * with.
     */
    protected final Matrix currentImageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TransformImageListener transformImageListener;
    /**
     * False after each new drawable until onImageLaidOut runs, so onLayout can place an image that
     * was set before the view had a size.
     */
    protected boolean bitmapLaidOut;
    private int maxBitmapSize;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX makes ImageView draw through the image matrix instead of fitting the image on its
        // own.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    /** 0 or less: the screen's diagonal, so a full-screen image keeps its detail. */
    public void setMaxBitmapSize(int size) {
        maxBitmapSize = size;
    }

    public int getMaxBitmapSize() {
        if (maxBitmapSize <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Screen diagonal: 1080×1920 gives sqrt(1166400 + 3686400) ≈ 2202. It is computed in
            // double and stored, so later calls return the stored value.
            maxBitmapSize = (int) Math.sqrt((double) dm.widthPixels * dm.widthPixels + (double) dm.heightPixels * dm.heightPixels);
        }
        return maxBitmapSize;
    }

    /**
     * Starts loading the image; the listener hears onLoadComplete once it is shown, or
     * onLoadFailure. An input that can't be opened at all throws here.
     */
    public void setImageUri(@NonNull Uri inputUri, Uri outputUri) throws Exception {
        final Context context = getContext();
        // Opened and closed only to fail early on the calling thread; the decode opens the Uri
        // again.
        InputStream probe = context.getContentResolver().openInputStream(inputUri);
        if (probe == null) {
            throw new FileNotFoundException(String.valueOf(inputUri));
        }
        probe.close();
        final int maxSize = getMaxBitmapSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decodeSampled(context, inputUri, maxSize);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                // A null bitmap with no exception, for data the decoder cannot read, is reported
                // as this IOException.
                final Exception failure = error != null ? error : new IOException("cannot decode " + inputUri);
                // Results go back to the main thread, where the view and the listener are touched.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (transformImageListener != null) {
                                transformImageListener.onLoadFailure(failure);
                            }
                            return;
                        }
                        setImageBitmap(result);
                        if (transformImageListener != null) {
                            transformImageListener.onLoadComplete();
                        }
                    }
                });
            }
        }, "crop-image-load").start();
    }

    private static Bitmap decodeSampled(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        int sample = 1;
        // Doubles the sample until both sides fit: 4000×3000 with a maximum of 2202 gives 2, for
        // 2000×1500. If the bounds pass fails, the sizes are negative and the sample stays 1.
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /** The shown image's bitmap, or null while there is none. */
    public Bitmap getViewBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable must be placed again.
        bitmapLaidOut = false;
        // Without a size yet, placement waits for onLayout.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            onImageLaidOut();
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Copies the values, so later edits to the passed matrix don't reach currentImageMatrix.
        currentImageMatrix.set(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Places the image on a layout change, or when it has not been placed since the drawable
        // was set.
        if (getDrawable() != null && (changed || !bitmapLaidOut)) {
            onImageLaidOut();
        }
    }

    /** Called once the image and the view both have a size; subclasses place the image here. */
    protected void onImageLaidOut() {
        // Subclasses call this through super, so later layouts place the image again only when the
        // layout changes.
        bitmapLaidOut = true;
    }

    /** The image's bounds as drawn, in view coordinates (empty without an image). */
    public RectF getCurrentImageRect() {
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // mapRect gives axis-aligned bounds, so with rotation this is the box around the
            // turned image.
            currentImageMatrix.mapRect(rect);
        }
        return rect;
    }

    public float getCurrentScale() {
        currentImageMatrix.getValues(matrixValues);
        float sx = matrixValues[Matrix.MSCALE_X];
        float skew = matrixValues[Matrix.MSKEW_Y];
        // For rotation θ and uniform scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so the
        // root of their squares is s at any angle.
        return (float) Math.sqrt(sx * sx + skew * skew);
    }

    public float getCurrentAngle() {
        currentImageMatrix.getValues(matrixValues);
        // MSKEW_X is −s·sinθ, so atan2 over s·cosθ yields −θ, and the sign is flipped back; the
        // result is in degrees in −180..180.
        return (float) -(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public void postTranslate(float deltaX, float deltaY) {
        // A zero move is skipped and leaves the matrix untouched.
        if (deltaX != 0 || deltaY != 0) {
            currentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(currentImageMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        // A factor of 0 would collapse the image and is ignored; a factor of 1 is still applied
        // and still notifies the listener.
        if (deltaScale != 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        // A zero angle is skipped, so the listener hears only real turns.
        if (deltaAngle != 0) {
            currentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onRotate(getCurrentAngle());
            }
        }
    }
}
