/*
 * Runs a short particle animation (rain, bubbles or leaves) over the popup frame, with a
 * background thread pacing redraws on the UI thread. show builds fifteen particles from randomly
 * chosen cached icons and starts the thread. run posts an invalidate and waits on this object's
 * monitor, while dispatchDraw draws and advances each live particle, pads the frame to the minimum
 * interval and notifies the thread. When every particle is dead, or release clears running, the
 * loop ends and posts setShown(false) and tryShow to the main thread.
 */
package app.egg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import util.Logger;
import util.ThreadUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.egg.EggFileCache;
import com.baidu.simeji.egg.EggServerData;
import com.baidu.simeji.egg.EggsDataManager;

import app.particle.BubbleParticle;
import app.particle.LeafParticle;
import app.particle.Particle;
import app.particle.RainParticle;

import java.util.ArrayList;
import java.util.Random;

import app.util2.DisplayUtils;

public class EggParticleView extends EggPopupView implements Runnable {
    /**
     * Written on the UI thread by show, release and drawParticles, and read by the drawing
     * thread's loop condition.
     */
    private boolean running = true;
    /**
     * Set by the drawing thread at the start of each frame and read by drawParticles to measure
     * how long the frame took.
     */
    private long frameStartTime = 0;
    private long frameTime = 0;
    private long frameIntervalMs = 16; // 最小帧间隔（毫秒）
    private Paint paint = new Paint();
    private final int particleCount = 15;
    private ArrayList<Particle> particles = new ArrayList<>();
    private Random random;

    public EggParticleView(Context context, EggServerData data) {
        super(context, data);
        random = new Random();
        // An empty full-size child; the particles are painted by dispatchDraw after the children.
        View view = new View(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawParticles(canvas);
    }

    @Override
    protected void release() {
        running = false;
        // Wakes a thread blocked in wait() so it sees running false, leaves its loop and posts the
        // follow-up.
        synchronized (this) {
            notifyAll();
        }
        if (particles != null) {
            for (Particle particle : particles) {
                particle.recycle();
            }
            particles.clear();
            // Nulling the list makes drawParticles a no-op for any draw that still arrives; show
            // recreates it.
            particles = null;
        }
    }

    @Override
    public void show(int width, int height) {
        super.show(width, height);

        // With no icons, nothing is created and no thread starts; removal is left to the timer
        // from EggPopupView.show.
        if (eggData == null || eggData.icon == null || eggData.icon.size() <= 0)
            return;

        if (particles == null) {
            particles = new ArrayList<>();
        }
        for (Particle particle : particles) {
            particle.recycle();
        }
        particles.clear();

        try {
            if (width <= 0) {
                // A non-positive size falls back to the parent's size. A missing parent throws,
                // the exception is logged, and the original values are kept.
                width = ((View) getParent()).getWidth();
            }
            if (height <= 0) {
                height = ((View) getParent()).getHeight();
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }

        for (int i = 0; i < particleCount; i++) {
            Bitmap bmp = EggFileCache.loadCachedBitmap(eggData.icon.get(random.nextInt(eggData.icon.size())));
            // A missing bitmap ends show early: particles added so far remain in the list, but no
            // drawing thread is started.
            if (bmp == null)
                return;

            Particle particle;
            // Effect 2 gives bubbles, 3 gives leaves, and any other value gives rain.
            switch (eggData.effect) {
                case 2:
                    particle = new BubbleParticle(bmp, width, height);
                    break;
                case 3:
                    particle = new LeafParticle(bmp, width, height);
                    break;
                default:
                    particle = new RainParticle(bmp, width, height);
                    break;
            }
            particles.add(particle);
        }

        running = true;
        new Thread(this).start();
    }

    public void drawParticles(Canvas canvas) {
        if (particles == null) {
            return;
        }
        boolean active = false;
        for (Particle particle : particles) {
            if (particle.isDead()) {
                continue;
            }
            particle.draw(canvas, paint);
            particle.update();
            active = true;
        }
        // running goes false once every particle reports dead, which ends the thread's loop after
        // this frame's notify.
        running = active;

        // 限制帧率并唤醒绘制线程
        synchronized (this) {
            // Example: if this draw starts 5 ms after frameStartTime, the UI thread sleeps 11 ms
            // so the frame spans the 16 ms interval; at 20 ms it does not sleep.
            frameTime = SystemClock.uptimeMillis() - frameStartTime;
            try {
                if (frameTime < frameIntervalMs) {
                    Thread.sleep(frameIntervalMs - frameTime);
                }
            } catch (Exception ex) {
                Logger.logStackTrace(ex);
            }
            notifyAll();
        }
    }

    @Override
    public void run() {
        while (running) {
            frameStartTime = SystemClock.uptimeMillis();
            synchronized (this) {
                try {
                    // The invalidate is posted while this thread holds the monitor, and
                    // drawParticles needs that monitor to notify, so the notify cannot arrive
                    // before wait() releases it.
                    postInvalidate();
                    wait();
                } catch (Exception ex) {
                    Logger.logStackTrace(ex);
                }
            }
        }
        // Runs once per thread, after the loop ends for either reason.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EggsDataManager.getInstance().setShown(false);
                tryShow();
            }
        });
    }
}
