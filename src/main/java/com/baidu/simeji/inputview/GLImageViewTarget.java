package com.baidu.simeji.inputview;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

public class GLImageViewTarget extends GLViewTarget<GLView, GlideDrawable> {
    public GLImageViewTarget(GLView view) {
        super(view);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
        // The resource is set only when the target view is a GLImageView. A GifDrawable resource is
        // started after being set.
        if (view instanceof GLImageView) {
            ((GLImageView) view).setImageDrawable(resource);
            if (resource instanceof GifDrawable) {
                ((GifDrawable) resource).start();
            }
        }
    }
}
