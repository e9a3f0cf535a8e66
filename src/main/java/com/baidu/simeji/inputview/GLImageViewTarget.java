package com.baidu.simeji.inputview;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;

public class GLImageViewTarget extends c2.a_2<GLView, lc.b_2> {
    public GLImageViewTarget(GLView view) {
        super(view);
    }

    @Override
    public void j(lc.b_2 resource, uc.c_2<? super lc.b_2> transition) {
        // The resource is set only when the target view is a GLImageView. An nc.b_2 resource is
        // started after being set.
        if (f instanceof GLImageView) {
            ((GLImageView) f).setImageDrawable(resource);
            if (resource instanceof nc.b_2) {
                ((nc.b_2) resource).start();
            }
        }
    }
}
