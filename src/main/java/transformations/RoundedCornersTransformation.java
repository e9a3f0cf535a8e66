/*
 * A Glide transformation that draws the image through a bitmap shader into a rounded rectangle of
 * the same size, with the corner radius converted from dp to pixels once, at construction.
 */
package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.util2.DisplayUtils;

/**
 * Rounds an image's corners by a radius given in dp, for the skin boxes.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private final int radiusPx;
    /**
     * The dp value names the transformation in getId, and radiusPx is what is drawn.
     */
    private final int radiusDp;

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context);
        this.radiusDp = radiusDp;
        this.radiusPx = DisplayUtils.dpToPx(context, radiusDp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Reuses a pooled bitmap of the source's size when there is one; outWidth and outHeight
        // are not used, so the result keeps the source's size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader maps each pixel of the rounded rectangle to the same source pixel.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radiusPx, radiusPx, paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radiusDp + ")";
    }
}
