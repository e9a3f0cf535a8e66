package com.baidu.simeji.common.redpoint;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;

import app.emoji.EmojiKeyProvider;

/**
 * Adds no behaviour beyond the GLImageView constructor.
 */
public class RedPointConvienentView extends GLImageView implements EmojiKeyProvider {

    public RedPointConvienentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
