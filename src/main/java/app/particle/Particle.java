/*
 * Per-frame contract for a sprite: update advances it, draw paints it, isDead reports its end and
 * recycle frees its bitmap.
 */
package app.particle;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Particle {
    public void update();

    public void draw(Canvas canvas, Paint paint);

    public boolean isDead();

    public void recycle();
}
