package render.cache;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import render4.BitmapTexture;
import render4.RenewableTexture;

/**
 * Textures for lines: a white strip as wide as the stroke, its edges faded over one pixel, which
 * a draw stretches along the line and tints.
 */
public final class StripCache {

    private static final SparseArray<RenewableTexture> cache = new SparseArray<>();

    private StripCache() {
    }

    public static RenewableTexture getStrip(Paint paint) {
        int stroke = Math.max(1, Math.round(paint.getStrokeWidth()));
        RenewableTexture texture = cache.get(stroke);
        if (texture != null) {
            return texture;
        }
        int width = stroke + 2;
        Bitmap bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            int alpha = x == 0 || x == width - 1 ? 0 : 255;
            bitmap.setPixel(x, 0, Color.argb(alpha, 255, 255, 255));
        }
        texture = new BitmapTexture(bitmap);
        cache.put(stroke, texture);
        return texture;
    }
}
