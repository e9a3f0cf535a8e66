package com.baidu.facemoji.glframework.viewsystem.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A canvas a render node records into. Drawing is kept on the plain android Canvas, which stands
 * for the GL renderer when no GL context exists.
 */
public abstract class HardwareCanvas extends Canvas {

    protected HardwareCanvas() {
        super();
    }

    protected HardwareCanvas(Bitmap bitmap) {
        super(bitmap);
    }

    /** Starts a frame; dirty is the region to redraw, or null for all of it. */
    public abstract void onPreDraw(Rect dirty);

    /** Ends a frame. */
    public abstract void onPostDraw();
}
