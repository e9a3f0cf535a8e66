/*
 * Holds the state the particles share: scaled bitmap, position, scale, rotation and dead flag.
 * Subclass constructors fill these in.
 */
package app.particle;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Random;

public abstract class ParticleBase implements Particle {
    protected Random random;

    protected Bitmap bitmap;
    protected boolean dead = false;
    protected Point position;
    protected float scale = 1f;
    protected float rotation = 0;

    @Override
    public void recycle() {
        // Skips a null or already recycled bitmap, so repeated calls do nothing further.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean isDead() {
        return dead;
    }
}
