/*
 * Draws the main layer of a LayerManager as the background of a GL view, and passes activate and
 * deactivate on to that main layer. setEffect stores the manager and asks for a redraw, and onDraw
 * then calls drawMain. setBackgroundBitmap prepares the GL environment and gives the bitmap to the
 * main layer's first layer when that layer is a GravityLayer. Methods that use the manager do
 * nothing while it is null.
 */
package com.baidu.facemoji.glframework.theme.gleffect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;

import layers.LayerManager;

import render.layer.Activatable;

import env.GLEnvironment;

import layers2.GravityLayer;

import java.util.List;

public class GLBackgroundView extends GLView implements Activatable {

    private LayerManager effect;

    public GLBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GLBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void activate() {
        // With no manager set there is nothing to start, and a manager without a main layer is
        // also skipped.
        if (effect == null) {
            return;
        }
        Activatable mainLayer = effect.getMainLayer();
        if (mainLayer != null) {
            mainLayer.activate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the default measurement, any layout params replace it where they give an exact
        // width or height.
        GLViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // A non-negative param wins over the spec. For example, a width of 300 gives 300
            // whatever the spec allowed, while a negative width keeps the default measured width.
            int width = layoutParams.width >= 0 ? layoutParams.width : getMeasuredWidth();
            int height = layoutParams.height >= 0 ? layoutParams.height : getMeasuredHeight();
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effect != null) {
            effect.drawMain(canvas);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // The environment is prepared before the layer list is read, even when no manager is set.
        GLEnvironment.prepare();
        if (effect != null && effect.getMainLayer() != null) {
            List layers = effect.getMainLayer().getLayers();
            // Only a GravityLayer in the first slot gets the bitmap. An empty list, or a different
            // layer type in that slot, leaves the bitmap unused.
            if (layers != null && layers.size() > 0 && layers.get(0) instanceof GravityLayer) {
                ((GravityLayer) layers.get(0)).setBitmap(bitmap);
            }
        }
    }

    public void setEffect(LayerManager effect) {
        this.effect = effect;
        // Redraws so that onDraw uses the new manager.
        invalidate();
    }

    @Override
    public void deactivate() {
        if (effect == null) {
            return;
        }
        Activatable mainLayer = effect.getMainLayer();
        if (mainLayer != null) {
            mainLayer.deactivate();
        }
    }
}
