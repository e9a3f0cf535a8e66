package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;

/**
 * The over-scroll glow of GL scrolling views; it pulls, absorbs, releases and draws as the
 * platform edge effect does.
 */
public class EdgeEffect extends android.widget.EdgeEffect {

    public EdgeEffect(Context context) {
        super(context);
    }
}
