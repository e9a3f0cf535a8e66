package render.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.LruCache;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import render4.BitmapTexture;

/**
 * Textures of rendered text, kept by text and paint (size, colour, typeface, shadow) so that text
 * drawn again in the next frame is not rendered again.
 */
public final class TextCache {

    /** A line of text rendered into a bitmap; textX, textY are where its origin lies in it. */
    public static class TextTexture extends BitmapTexture {
        public int textX;
        public int textY;
        public boolean hasShadow;

        TextTexture(Bitmap bitmap) {
            super(bitmap);
        }

        public int getWidth() {
            return getWidth2();
        }
    }

    private static final LruCache<String, TextTexture> cache = new LruCache<>(64);

    private TextCache() {
    }

    private static String key(String text, Paint paint) {
        return text + '\u0000' + paint.getTextSize() + '/' + paint.getColor() + '/' + paint.getTypeface()
                + '/' + paint.isFakeBoldText() + '/' + paint.getTextSkewX() + '/' + paint.getShadowLayerRadius()
                + '/' + paint.getShadowLayerColor() + '/' + paint.getShadowLayerDx() + '/' + paint.getShadowLayerDy();
    }

    /** The texture of text drawn with paint, or null for text that takes no room. */
    public static TextTexture getText(String text, Paint paint, GLES20RecordingCanvas canvas) {
        String key = key(text, paint);
        TextTexture texture = cache.get(key);
        if (texture != null) {
            return texture;
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float shadow = paint.getShadowLayerRadius();
        int pad = (int) Math.ceil(shadow + Math.max(Math.abs(paint.getShadowLayerDx()), Math.abs(paint.getShadowLayerDy())));
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * pad;
        int height = fm.bottom - fm.top + 2 * pad;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        bitmap.eraseColor(Color.TRANSPARENT);
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        c.drawText(text, pad, pad - fm.top, paint);
        paint.setTextAlign(align);
        texture = new TextTexture(bitmap);
        texture.textX = pad;
        texture.textY = pad - fm.top;
        texture.hasShadow = shadow > 0;
        cache.put(key, texture);
        return texture;
    }
}
