package app.drawable.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

import app.util2.AssetFileCache;

import util.Logger;

public class DynamicDrawable extends AnimatedDrawable {
    protected final Paint paint;
    /**
     * Frame drawn while running; setRunning marks it not available and releaseCurrentFrame marks
     * it available again.
     */
    private CachedFrame currentFrame;
    /**
     * Most recent frame delivered through showFrame; drawn while not running.
     */
    private CachedFrame nextFrame;
    private Rect bounds;
    private Matrix matrix;
    private HandlerThread frameThread;
    private FrameHandler frameHandler;
    private DrawableListener frameListener;
    public String path;
    public Context context;
    public int currentIndex;
    public boolean useJpg;
    /**
     * Stays -1 until loadFrames lists the folder; then it is the number of non-hidden entries.
     */
    public int frameCount;
    public String[] frameNames;

    public DynamicDrawable(Context context, String path) {
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        this.bounds = new Rect();
        this.matrix = new Matrix();
        this.useJpg = true;
        this.frameCount = -1;
        this.frameNames = null;
        this.context = context;
        this.path = path;
        this.loadFrames();
    }

    /**
     * Only clears the slot when the bitmap is not recycled; if it is recycled, currentFrame keeps
     * pointing at it.
     */
    private void releaseCurrentFrame() {
        if (this.currentFrame != null && !this.currentFrame.bitmap.isRecycled()) {
            this.currentFrame.available = true;
            this.currentFrame = null;
        }
    }

    @Override
    public void showFrame(int which, CachedFrame frame) {
        if (!running) {
            currentIndex = which;
            nextFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public void requestFrame(final int which) {
        if (!running) {
            if (which == -1 && this.frameCount <= 0) {
                throw new IndexOutOfBoundsException("Position of Frame is out of bounds!");
            } else {
                int index = which == -1 ? this.frameCount / 2 : which;
                if (this.frameHandler != null) {
                    String fileName = new StringBuilder().append(this.path).append(File.separator).append(index)
                            .append(this.useJpg ? ".jpg" : ".png").toString();
                    Message msg = Message.obtain(this.frameHandler, 100, index, -1, fileName);
                    this.frameHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void setRunning(boolean isRunning) {
        boolean preRunning = this.running;
        super.setRunning(isRunning);
        if (!preRunning && isRunning) {
            if (this.nextFrame == null) {
                return;
            }

            this.releaseCurrentFrame();
            this.currentFrame = this.nextFrame;
            this.currentFrame.available = false;
        } else if (preRunning && !isRunning) {
            this.releaseCurrentFrame();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        if (this.frameHandler != null) {
            this.frameHandler.sendEmptyMessage(101);
        }
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.currentFrame == null && this.nextFrame == null) {
            this.requestDefaultFrame();
        } else {
            CachedFrame frame = running ? currentFrame : nextFrame;
            Bitmap bmp = frame != null ? frame.bitmap : null;
            if (bmp != null) {
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();
                int targetWidth = this.bounds.width();
                int targetHeight = this.bounds.height();
                float scale;
                float offsetY = 0.0F;
                float offsetX;
                // Scales to cover the bounds and centres along the overflowing axis. Example: a
                // 100x200 bitmap in 300x300 bounds gives 100*300 < 300*200, so scale = 3 and
                // offsetY = (300 - 600) / 2 = -150, cropping 150 px top and bottom.
                if (bmpWidth * targetHeight > targetWidth * bmpHeight) {
                    scale = (float) targetHeight / bmpHeight;
                    offsetX = ((float) targetWidth - scale * bmpWidth) * 0.5F;
                } else {
                    scale = (float) targetWidth / bmpWidth;
                    offsetX = 0.0F;
                    offsetY = ((float) targetHeight - scale * bmpHeight) * 0.5F;
                }

                this.matrix.setScale(scale, scale);
                // Offsets are rounded to whole pixels before translating; the scale is applied
                // first so the offset is in target coordinates.
                this.matrix.postTranslate((float) Math.round(offsetX), (float) Math.round(offsetY));
                canvas.drawBitmap(bmp, this.matrix, this.paint);
            }
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);
    }

    /**
     * Runs its listing and thread setup only once; after initialized is set, it returns true at
     * once. It returns false on an empty path, a path that is not a directory, or a failed
     * listing, and then no worker thread is started.
     */
    public boolean loadFrames() {
        if (initialized) {
            return true;
        } else {
            if (TextUtils.isEmpty(this.path)) {
                Logger.error("Dynamic Skin path can not be null!");
                return false;
            } else {
                if (!this.path.startsWith("assets://")) {
                    File file = new File(this.path);
                    if (!file.isDirectory()) {
                        Logger.error("Dynamic file is null or is not a directory");
                        return false;
                    } else {
                        if (this.frameNames == null) {
                            this.frameNames = file.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File f, String name) {
                                    return name != null && !name.startsWith(".");
                                }
                            });
                            if (this.frameNames == null) {
                                return false;
                            }

                            if (this.frameNames.length > 0) {
                                // The extension of the first listed name decides the extension for
                                // every frame request.
                                this.useJpg = this.frameNames[0].endsWith(".jpg");
                            }

                            this.frameCount = this.frameNames.length;
                        }
                    }
                } else {
                    String path = this.path.substring(9);
                    if (!AssetFileCache.isDirectory(this.context, path)) {
                        Logger.error("Dynamic file is null or is not a directory");
                        return false;
                    } else {
                        if (this.frameNames == null) {
                            this.frameNames = AssetFileCache.listFiltered(this.context, path, new FilenameFilter() {
                                @Override
                                public boolean accept(File f, String name) {
                                    return name != null && !name.startsWith(".");
                                }
                            });
                            if (this.frameNames == null) {
                                return false;
                            }

                            if (this.frameNames.length > 0) {
                                this.useJpg = this.frameNames[0].endsWith(".jpg");
                            }

                            this.frameCount = this.frameNames.length;
                        }
                    }
                }

                // The handler thread does the queueing and pacing of frame loads, and loaded
                // frames are posted to frameListener.
                this.frameListener = new DrawableListener(this);
                this.frameThread = new HandlerThread("DynamicDrawable Thread");
                this.frameThread.start();
                this.frameHandler = new FrameHandler(this.context, this.frameThread.getLooper());
                this.frameHandler.callback = this.frameListener;
                this.initialized = true;
                return true;
            }
        }
    }

    /**
     * Clears the process-wide FrameCache singleton as well, not only frames of this drawable.
     */
    public void release() {
        if (this.frameThread != null) {
            this.frameThread.quit();
            this.frameThread = null;
        }

        FrameCache.getInstance().clearAll();
    }

    public void requestDefaultFrame() {
        this.requestFrame(-1);
    }
}
