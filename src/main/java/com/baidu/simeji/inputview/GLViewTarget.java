package com.baidu.simeji.inputview;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A Glide target that shows its resource in a GL view (GL views are no Android views, so Glide's
 * ViewTarget can't hold them). The resource is loaded at its original size.
 */
public abstract class GLViewTarget<T extends GLView, Z> extends SimpleTarget<Z> {
    protected final T view;

    public GLViewTarget(T view) {
        this.view = view;
    }
}
