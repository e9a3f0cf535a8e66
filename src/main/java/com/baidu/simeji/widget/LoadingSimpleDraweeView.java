package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cache.CacheStrategy;

import util.ContextChecker;

import com.facemoji.lite.indian.R;

import image.ImageLoader;

/**
 * ImageView that starts the bundled loading GIF as soon as it is inflated.
 */
public class LoadingSimpleDraweeView extends ImageView {

    public LoadingSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Loading is skipped when ContextChecker reports the context invalid.
        if (ContextChecker.isContextInvalid(getContext())) {
            return;
        }
        // Load failures are logged and swallowed, so inflation never fails because of the GIF.
        try {
            ImageLoader.with(this.getContext())
                    .load(R.raw.loading)
                    .asGif().cacheStrategy(CacheStrategy.SOURCE)
                    .into(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
