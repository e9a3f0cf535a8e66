/*
 * A leaf sprite that, after a random delay, is thrown upward from the bottom edge with a random
 * sideways speed and spin. Constant gravity slows it, and it falls back until it drops below the
 * screen. There it is marked dead and its bitmap is released. It scales a private copy of the
 * source bitmap and recycles the source, like the bubble and rain particles.
 */
package app.particle;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.simeji.App;

import java.util.Random;

public class LeafParticle extends ParticleBase {
    private final int maxDelay = 120;
    private int delayCounter;
    private float gravity;
    private float velocity;
    private int stopY;
    private float drift;
    private float spin;

    public LeafParticle(Bitmap originBitmap, int screenWidth, int screenHeight) {
        random = new Random();

        // The base scale falls in [0.7, 1.1) and then gets the same screen-width enlargement as
        // the bubble.
        scale = 0.7f + random.nextFloat() * 0.4f;
        Configuration configuration = App.requireInstance().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenWidth > 720) {
                scale *= (screenWidth / 720.0f);
            }
        } else {
            if (screenWidth > 1280) {
                scale *= (screenWidth / 1280.0f);
            }
        }
        Matrix matix = new Matrix();
        matix.postScale(scale, scale);
        if (originBitmap != null) {
            bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matix, true);
            if (originBitmap != null && !originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
        }
        delayCounter = random.nextInt(maxDelay);
        position = new Point();
        position.x = random.nextInt(screenWidth);
        position.y = screenHeight;
        gravity = 0.45f;
        // Horizontal speed is one of -3.5, -3, ..., 3 px per frame (nextInt(14) - 7 gives -7 to 6,
        // then halved).
        velocity = (random.nextInt(14) - 7) / 2.0f;
        // nextInt(10) - 40 gives -40 to -31, which divided by 1.5 makes an upward step of about
        // -26.7 to -20.7 px per frame.
        drift = (random.nextInt(10) - 40) / 1.5f;
        stopY = screenHeight - 0;
        // Spin is in [-1, 1) degrees per frame, and the starting rotation is between -10 and 9
        // degrees.
        spin = random.nextFloat() - 0.5f;
        spin *= 2.0f;
        rotation = random.nextInt(20) - 10;
    }

    @Override
    public void update() {
        if (delayCounter < maxDelay) {
            delayCounter++;
            return;
        }
        if (!dead) {
            position.x = (int) (position.x + velocity);
            position.y = (int) (position.y + drift);

            // Gravity adds 0.45 per frame, so a drift of -24 turns downward after 54 frames. The
            // death test needs a downward drift as well as y past stopY.
            drift += gravity;
            rotation += spin;
            if (drift > 0 && position.y > stopY) {
                // disappear
                dead = true;
                recycle();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        Matrix matrix = new Matrix();
        // Rotates about the bitmap's centre, then translates so the bitmap's top-left corner sits
        // at position.
        float px = (float) (bitmap.getWidth() / 2);
        float py = (float) (bitmap.getHeight() / 2);
        matrix.postRotate(rotation, px, py);
        matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
