/*
 * Draws the secondary part of a LayerManager in a GL view, and passes activate and deactivate on
 * to the manager's secondary group. setEffect stores the manager and asks for a redraw, and onDraw
 * calls drawSecondary. While no manager is set, drawing, activation and deactivation do nothing.
 */
package com.baidu.facemoji.glframework.theme.gleffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import layers.LayerManager;

import render.layer.Activatable;

public class GLGlideView extends GLView implements Activatable {

    private LayerManager effect;

    public GLGlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void activate() {
        if (effect == null) {
            return;
        }
        // Only the secondary group is started here, not the main layer, and a null group is
        // skipped.
        Activatable secondaryGroup = effect.getSecondaryGroup();
        if (secondaryGroup != null) {
            secondaryGroup.activate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (effect != null) {
            effect.drawSecondary(canvas);
        }
    }

    public void setEffect(LayerManager effect) {
        this.effect = effect;
        invalidate();
    }

    @Override
    public void deactivate() {
        if (effect == null){
            return;
        }
        Activatable secondaryGroup = effect.getSecondaryGroup();
        if (secondaryGroup != null){
            secondaryGroup.deactivate();
        }
    }
}
