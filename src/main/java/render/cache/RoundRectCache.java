package render.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.LruCache;

import render4.BitmapTexture;

/**
 * Textures of rounded rectangles just big enough for their corners, drawn white in the paint's
 * style and stroke so a draw can stretch their middle and tint them.
 */
public final class RoundRectCache {

    /** A rounded rectangle of given radii and stroke, its middle one texel wide. */
    public static class RoundRectTexture extends BitmapTexture {
        private final float strokeWidth;

        RoundRectTexture(Bitmap bitmap, float strokeWidth) {
            super(bitmap);
            this.strokeWidth = strokeWidth;
        }

        public int getWidth() {
            return getWidth2();
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }
    }

    private static final LruCache<String, RoundRectTexture> cache = new LruCache<>(32);

    private RoundRectCache() {
    }

    public static RoundRectTexture getRoundRect(float rx, float ry, Paint paint) {
        float stroke = paint.getStyle() == Paint.Style.FILL ? 0f : paint.getStrokeWidth();
        String key = rx + "/" + ry + "/" + paint.getStyle() + "/" + stroke;
        RoundRectTexture texture = cache.get(key);
        if (texture != null) {
            return texture;
        }
        int width = (int) Math.ceil(2 * rx + stroke) + 3;
        int height = (int) Math.ceil(2 * ry + stroke) + 3;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(Color.WHITE);
        white.setStyle(paint.getStyle());
        white.setStrokeWidth(stroke);
        float inset = stroke / 2f + 0.5f;
        new Canvas(bitmap).drawRoundRect(new RectF(inset, inset, width - inset, height - inset), rx, ry, white);
        texture = new RoundRectTexture(bitmap, stroke);
        cache.put(key, texture);
        return texture;
    }
}
