/*
 * Fills its bounds with one colour as a rounded rectangle drawn with a single anti-aliased paint;
 * the radius, alpha and colour-filter setters each change that paint or the radius and then
 * invalidate, so the next draw uses the new value.
 */
package graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A solid colour with rounded corners, the placeholder shown behind skin tiles while their image
 * loads.
 */
public class BaseDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;

    public BaseDrawable(int color) {
        paint.setColor(color);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Copies the integer bounds into the reused float rect, which drawRoundRect needs, so
        // nothing is allocated per draw.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
