/*
 * Draws a filled triangle across the whole view, with its apex at the top centre and its base
 * along the bottom edge, in the colour given to setColor. The path is rebuilt from the current
 * size on each draw, so it follows any resize.
 */
package com.baidu.simeji.skins.customskin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small triangle under a selected custom-skin item that points at its open option panel.
 */
public class CustomSkinTabStripView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CustomSkinTabStripView(Context context) {
        this(context, null);
    }

    public CustomSkinTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        // Apex at the top centre: a 40×20 view gives the points (20,0), (40,20) and (0,20).
        path.moveTo(w / 2f, 0);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
