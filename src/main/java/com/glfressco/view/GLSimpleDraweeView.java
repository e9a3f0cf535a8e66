/*
 * Shows images loaded by Fresco in a GL image view. It hands the drawee holder's top-level
 * drawable to the superclass, and the holder's controller fills in that drawable's contents.
 * Setting a hierarchy or a controller sends that drawable again, a URI builds a new controller
 * from the old one, and a drawable set directly drops the controller.
 */
package com.glfressco.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;

/**
 * A GL image view whose image Fresco loads: a drawee holder keeps its hierarchy (whose top-level
 * drawable is shown) and its controller, attached while the view is.
 */
public class GLSimpleDraweeView extends GLImageView {

    private DraweeHolder<GenericDraweeHierarchy> holder;
    /**
     * True only while showHierarchy passes the holder's own drawable up, so that setImageDrawable
     * does not clear the controller.
     */
    private boolean settingHierarchyImage;

    public GLSimpleDraweeView(Context context) {
        super(context);
        init(context);
    }

    public GLSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        holder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(context.getResources()).build(), context);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        holder.setHierarchy(hierarchy);
        showHierarchy();
    }

    public GenericDraweeHierarchy getHierarchy() {
        return holder.getHierarchy();
    }

    public void setController(DraweeController controller) {
        holder.setController(controller);
        showHierarchy();
    }

    public DraweeController getController() {
        return holder.getController();
    }

    private void showHierarchy() {
        settingHierarchyImage = true;
        super.setImageDrawable(holder.getTopLevelDrawable());
        settingHierarchyImage = false;
    }

    /** Loads the image at uri through Fresco; without Fresco set up, the view decodes it itself. */
    @Override
    public void setImageURI(Uri uri) {
        if (!Fresco.hasBeenInitialized()) {
            // The controller is dropped so that it does not later replace the image the superclass
            // decodes.
            holder.setController(null);
            super.setImageURI(uri);
            return;
        }
        // Passing the current controller lets the builder reuse it rather than making a new one on
        // each call.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(holder.getController())
                .build();
        setController(controller);
    }

    /** A drawable set directly replaces what the controller would load. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // holder is still null if the superclass constructor calls this method before init runs.
        if (!settingHierarchyImage && holder != null) {
            holder.setController(null);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The holder is attached after the superclass and detached before it, in the reverse
        // order.
        holder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        holder.onDetach();
        super.onDetachedFromWindow();
    }
}
