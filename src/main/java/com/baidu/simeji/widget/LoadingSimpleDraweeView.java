/*
 * Plays a looping loading GIF from a raw resource through Glide as soon as the view is inflated.
 * Loading is skipped when ContextChecker reports the context invalid.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import util.ContextChecker;

import com.facemoji.lite.indian.R;

import com.bumptech.glide.Glide;

public class LoadingSimpleDraweeView extends ImageView {

    public LoadingSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (ContextChecker.isContextInvalid(getContext())) {
            return;
        }
        // Any failure while starting the load is printed and swallowed, so inflation carries on
        // with an empty image.
        try {
            Glide.with(this.getContext())
                    .load(R.raw.loading)
                    .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
