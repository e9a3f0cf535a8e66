package app.ui.color;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * A background image that covers its bounds: scaled to fill and centre-cropped, so a preview
 * background keeps its aspect ratio on any keyboard size. A null or recycled bitmap draws nothing.
 */
public class BitmapBackgroundDrawable extends BitmapDrawable {

    private final Rect src = new Rect();

    public BitmapBackgroundDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        Rect bounds = getBounds();
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float scale = Math.max(bounds.width() / (float) bw, bounds.height() / (float) bh);
        int w = Math.round(bounds.width() / scale);
        int h = Math.round(bounds.height() / scale);
        src.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        canvas.drawBitmap(bitmap, src, bounds, getPaint());
    }
}
