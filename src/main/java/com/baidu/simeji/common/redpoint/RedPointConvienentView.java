package com.baidu.simeji.common.redpoint;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;

import app.emoji.EmojiKeyProvider;

/**
 * A GL image that, like GLRedPointCandidateView, answers whether its red-point key should show.
 */
public class RedPointConvienentView extends GLImageView implements EmojiKeyProvider {

    private String key;

    public RedPointConvienentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isAvailable(Context context) {
        return key != null && RedPointManager.getInstance().shouldShowRedPoint(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * While the key is null, isAvailable stays false.
     */
    public void setKey(String key) {
        this.key = key;
    }
}
