/*
 * A raindrop that, after a random delay, falls from just above the top edge. It has a fixed
 * sideways drift and a speed that grows each frame. It dies once its top edge passes the bottom of
 * the screen. draw places the bitmap's top-left corner at position.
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

public class RainParticle extends ParticleBase {
    private int screenWidth;
    private int screenHeight;
    private final int maxDelay = 120;
    private int delayCounter;
    private final float accelRate = 0.05f;
    private float accel;
    private float baseSpeed;
    private float drift;

    public RainParticle(Bitmap originBitmap, int screenWidth, int screenHeight) {
        random = new Random();

        dead = false;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Drift is nextInt(6) - 3, a whole number from -3 to 2 px per frame.
        drift = random.nextInt(6) - 6 * 1.0f / 2;
        // Base fall speed scales with screen height: 0.0092 × 2000 = 18.4 px per frame.
        this.baseSpeed = 0.0092f * screenHeight;
        accel = 0;
        delayCounter = random.nextInt(maxDelay);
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
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        if (originBitmap != null) {
            bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
            if (!originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
        }

        position = new Point();
        position.x = random.nextInt(this.screenWidth);
        // The drop starts one bitmap height above the top, fully off screen.
        position.y = this.bitmap != null ? -this.bitmap.getHeight() : 0;
    }

    @Override
    public void update() {
        if (delayCounter < maxDelay) {
            delayCounter += 1;
            return;
        }
        if (!dead) {
            rotation = 0;
            position.x = (int) (position.x + drift);
            // Acceleration grows by 0.05 per frame on top of baseSpeed. After 20 moving frames the
            // step is 18.4 + 1.0 = 19.4 px, truncated along with the new y.
            accel += accelRate;
            position.y = (int) (position.y + (baseSpeed + accel));
            if (position.y > screenHeight) {
                //disappear
                dead = true;
                recycle();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, position.x, position.y, null);
    }
}
