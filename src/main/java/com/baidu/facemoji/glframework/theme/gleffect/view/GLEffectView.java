/*
 * Draws the primary part of a LayerManager in a GL view. setEffect stores the manager and asks for
 * a redraw, and onDraw draws nothing until a manager is set.
 */
package com.baidu.facemoji.glframework.theme.gleffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import layers.LayerManager;

public class GLEffectView extends GLView {

    private LayerManager effect;

    public GLEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (effect != null) {
            effect.drawPrimary(canvas);
        }
    }

    public void setEffect(LayerManager effect) {
        this.effect = effect;
        invalidate();
    }
}
