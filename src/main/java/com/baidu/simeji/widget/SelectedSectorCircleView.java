/*
 * Renders a ring, with one optional highlighted quarter, into a bitmap and draws it onto a
 * GL-backed view. Geometry comes from onMeasure, colors and the inner radius come from setters,
 * and onDraw builds the image by layering bitmaps with DST_OUT cut-outs. Finished images are
 * cached per position under weak references, so they can be reclaimed and rebuilt on the next
 * draw. The setters leave the cache alone, so clearCache must be called before color or
 * clip-radius changes show on positions already drawn.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import java.lang.ref.WeakReference;

/**
 *  Draws a ring in the base color. Position 1 shows the whole ring, positions 2 to 5
 *  each replace a quarter sector of the ring with a translucent highlight color.
 *  Position 0 draws nothing.
 */
public class SelectedSectorCircleView extends GLView {
    /**
     * Keyed by sectorPosition; the weak references let the garbage collector drop images, in which
     * case onDraw rebuilds them.
     */
    private SparseArray<WeakReference<Bitmap>> bitmapCache;
    private Paint paint;
    private int baseColor;
    /**
     * Only its RGB channels are used, because onDraw replaces its alpha.
     */
    private int highlightColor;
    private int sectorPosition = 0;
    //sweeping angle percentage of a circle
    private float sectorFraction = 0.25f;
    private int viewWidth;
    private int viewHeight;
    private float centerX;
    private float centerY;
    private int radius;
    /**
     * Radius of the hole cut from the disk; at its default of 0 a full disk remains, and a value
     * at or above radius removes the whole disk.
     */
    private int clipRadius;

    public SelectedSectorCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedSectorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
    }

    private float getStartAngle() {
        float angle = 0;
        // Angles follow Canvas.drawArc, clockwise from the positive x axis with y pointing down,
        // so 5 covers 45..135 (bottom), 4 covers 315..45 (right), 3 covers 225..315 (top) and 2
        // covers 135..225 (left); any other value gives 0.
        switch (sectorPosition) {
            case 5:
                angle = 45;
                break;
            case 4:
                angle = 315;
                break;
            case 3:
                angle = 225;
                break;
            case 2:
                angle = 135;
                break;
            case 1:
                angle = 0;
                break;
        }
        return angle;
    }

    private float getSweepAngle() {
        // Position 1 gets no sector, which onDraw treats as the plain ring.
        return sectorPosition == 1 ? 0f : 360 * sectorFraction;
    }

    private Bitmap createClipBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(centerX, centerY, clipRadius, paint);
        return bitmap;
    }

    private Bitmap createCenterBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(baseColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        return bitmap;
    }

    private void cacheBitmap(Bitmap bitmap) {
        if (bitmapCache == null) {
            bitmapCache = new SparseArray<>();
        }
        bitmapCache.put(sectorPosition, new WeakReference<>(bitmap));
    }

    private Bitmap getCachedBitmap() {
        if (bitmapCache != null) {
            WeakReference<Bitmap> ref = bitmapCache.get(sectorPosition);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }

    public Bitmap createSectorBitmap(int color, float startAngle, float sweepAngle) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The wedge is bounded by the oval inscribed in the measured size, while the disk spans
        // the width, so the two match on a square view.
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawArc(rect, startAngle, sweepAngle, true, paint);
        return bitmap;
    }

    public void setSectorPosition(int sectorPosition) {
        // Setting the same position again does nothing, which avoids a redraw.
        if (this.sectorPosition != sectorPosition) {
            this.sectorPosition = sectorPosition;
            invalidate();
        }
    }

    public void setBaseColor(int color) {
        this.baseColor = color;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public void setClipRadius(int clipRadius) {
        this.clipRadius = clipRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectorPosition != 0) {  //sectorPosition=0 draws nothing
            // A cached image is used as it is, so the colors and clip radius read below take
            // effect only on a rebuild.
            Bitmap cacheBitmap = getCachedBitmap();
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(cacheBitmap);
                Bitmap centerBitmap = createCenterBitmap();
                c.drawBitmap(centerBitmap, 0, 0, paint);

                float startAngle = getStartAngle();
                float sweepAngle = getSweepAngle();
                if (sweepAngle > 0) {
                    // cut the sector out of the circle
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    // DST_OUT uses only the source alpha, so the fill color of this bitmap does
                    // not matter; the wedge is cleared wherever it is opaque.
                    c.drawBitmap(createSectorBitmap(0xffff0000, startAngle, sweepAngle), 0, 0, paint);
                    // draw sector
                    paint.setXfermode(null);
                    int red = Color.red(highlightColor);
                    int green = Color.green(highlightColor);
                    int blue = Color.blue(highlightColor);
                    //the sector is drawn translucent
                    int color = Color.argb(0x21, red, green, blue);
                    // Because the wedge was cleared first, the highlight replaces the base color
                    // there rather than tinting it, at alpha 0x21, which is 33 of 255.
                    c.drawBitmap(createSectorBitmap(color, startAngle, sweepAngle), 0, 0, paint);
                }

                // cut the inner circle out to leave a ring
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                c.drawBitmap(createClipBitmap(), 0, 0, paint);
                // The xfermode is reset because the same paint is used for the final blit and for
                // later rebuilds.
                paint.setXfermode(null);

                cacheBitmap(cacheBitmap);

            }
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Integer division happens before the float conversion, so a width of 101 gives a centerX
        // of 50.0.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The disk radius follows the width alone, whatever the height.
        radius = (int) centerX;
    }

    /**
     *  Drops the cached bitmaps so that they are drawn again.
     */
    public void clearCache(){
        if(bitmapCache != null){
            bitmapCache.clear();
            bitmapCache = null;
        }
    }
}
