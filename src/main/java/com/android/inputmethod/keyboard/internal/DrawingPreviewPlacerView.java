package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layer over the keyboard that previews draw on: the skin's frame (drawFrame) and its
 * animation (setAnimatedDrawable), placed with the keyboard view's geometry.
 */
public class DrawingPreviewPlacerView extends RelativeLayout {
    private final int[] keyboardViewOrigin = new int[2];
    private int keyboardViewWidth;
    private int keyboardViewHeight;
    private Drawable frame;
    private Drawable animated;

    public DrawingPreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Where the keyboard view is (in the window) and its size; previews are drawn relative to it. */
    public void setKeyboardViewGeometry(int[] originCoords, int width, int height, int left, int top,
                                        boolean lowEndDevice) {
        keyboardViewOrigin[0] = originCoords[0];
        keyboardViewOrigin[1] = originCoords[1];
        keyboardViewWidth = width;
        keyboardViewHeight = height;
        if (lowEndDevice) {
            animated = null;
        }
        invalidate();
    }

    /** Draws the drawable over the whole layer until another frame or clearPreviews. */
    public void drawFrame(Drawable drawable) {
        frame = drawable;
        invalidate();
    }

    /** An animation drawn over the layer; it asks for redraws through its callback. */
    public void setAnimatedDrawable(Drawable drawable) {
        if (animated != null) {
            animated.setCallback(null);
        }
        animated = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    public void clearPreviews() {
        frame = null;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == animated || who == frame || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            frame.setBounds(0, 0, getWidth(), getHeight());
            frame.draw(canvas);
        }
        if (animated != null) {
            animated.draw(canvas);
        }
    }

    public int getKeyboardViewWidth() {
        return keyboardViewWidth;
    }

    public int getKeyboardViewHeight() {
        return keyboardViewHeight;
    }
}
