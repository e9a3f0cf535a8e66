/*
 * A bubble sprite that waits a random number of frames and then rises from just below the bottom
 * edge, growing slightly. Once it passes a random stop height near the top, it fades and shrinks
 * until it is marked dead and its bitmap is released. The caller calls update once per frame and
 * then draw. The source bitmap is scaled into a private copy and then recycled.
 */
package app.particle;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.simeji.App;

import java.util.Random;

public class BubbleParticle extends ParticleBase {
    private final int maxDelay = 120;
    private int delayCounter;
    private int stopY;
    private float alpha;
    private float sizeFactor;
    private float riseSpeed;

    public BubbleParticle(Bitmap originBitmap, int screenWidth, int screenHeight) {
        random = new Random();

        // The base scale falls in [0.7, 0.9) and is enlarged by how far the width exceeds 720 px
        // in portrait or 1280 px in landscape. For example, 0.8 on a 1080 px portrait screen
        // becomes 0.8 × 1.5 = 1.2.
        scale = 0.7f + random.nextFloat() * 0.2f;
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
            if (!originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
        }
        position = new Point();
        position.x = random.nextInt(screenWidth);
        position.y = screenHeight;
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bubble starts two thirds of the bitmap height below the screen. It stops rising
            // at a random y within the top fifth of the screen, plus half the bitmap height. On a
            // 2000 px screen with a 90 px bitmap, the start y is 2060 and stopY lies in [45, 445).
            position.y += ((bitmap.getHeight() / 3) * 2);
            stopY = random.nextInt((int) (screenHeight * 0.2)) + bitmap.getHeight() / 2;
        }

        alpha = 255f;
        sizeFactor = 0.1f;
        // The counter starts below maxDelay, so each bubble waits between 1 and 120 update calls
        // before moving.
        delayCounter = random.nextInt(maxDelay);
        riseSpeed = 17f;
    }

    @Override
    public void update() {
        if (delayCounter < maxDelay) {
            delayCounter++;
            return;
        }
        if (!dead) {
            if (position.y >= stopY) {
                // Subtracts riseSpeed/2 = 8.5 px per frame. While y is positive, truncating to int
                // makes this a 9 px step.
                position.y = (int) (position.y - riseSpeed / 2);
                sizeFactor += 0.001;
            } else {
                // Above the stop line, alpha drops by 7 each frame, so the bubble dies on the 37th
                // such frame (255 - 7 × 37 < 0). It also shrinks by 0.005 per frame.
                alpha -= 7f;
                sizeFactor -= 0.005;
            }

            if ((int) alpha <= 0) {
                dead = true;
                recycle();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The box is centred on position, with a half-size of half the bitmap plus sizeFactor
        // times the bitmap. At sizeFactor 0.1, a 90 px bitmap gets a half-width of 9 + 45 = 54, so
        // the box is 108 px wide.
        int widthOffset = (int) (bitmap.getWidth() * sizeFactor + bitmap.getWidth() / 2);
        int heightOffset = (int) (bitmap.getHeight() * sizeFactor + bitmap.getHeight() / 2);
        Rect rect = new Rect(position.x - widthOffset, position.y - heightOffset, position.x + widthOffset, position.y + heightOffset);

        // A null paint is replaced so the alpha can still be applied.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAlpha((int) alpha);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
