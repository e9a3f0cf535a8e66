package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GL layer over the keyboard that key previews, more-keys panels, toasts and skin drawables
 * are placed on, with the keyboard view's geometry.
 */
public class GLDrawingPreviewPlacerView extends GLFrameLayout {
    private final int[] keyboardViewOrigin = new int[2];
    private int keyboardViewWidth;
    private int keyboardViewHeight;
    private final CopyOnWriteArrayList<Drawable> drawables = new CopyOnWriteArrayList<>();

    public GLDrawingPreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardViewGeometry(int[] originCoords, int width, int height, int left, int top,
                                        boolean lowEndDevice) {
        keyboardViewOrigin[0] = originCoords[0];
        keyboardViewOrigin[1] = originCoords[1];
        keyboardViewWidth = width;
        keyboardViewHeight = height;
        invalidate();
    }

    public void addDrawable(Drawable drawable) {
        if (drawable != null && !drawables.contains(drawable)) {
            drawables.add(drawable);
            invalidate();
        }
    }

    public void removeDrawable(Drawable drawable) {
        if (drawables.remove(drawable)) {
            invalidate();
        }
    }

    /** Takes away the drawables placed here; the panels placed as child views dismiss themselves. */
    public void dismissPreviews() {
        drawables.clear();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (final Drawable drawable : drawables) {
            drawable.draw(canvas);
        }
    }

    /** Where the keyboard view's origin is in this overlay's coordinates. */
    public void getKeyboardViewOrigin(int[] out) {
        final int[] own = new int[2];
        getLocationInWindow(own);
        out[0] = keyboardViewOrigin[0] - own[0];
        out[1] = keyboardViewOrigin[1] - own[1];
    }

    public int getKeyboardViewWidth() {
        return keyboardViewWidth;
    }

    public int getKeyboardViewHeight() {
        return keyboardViewHeight;
    }
}
