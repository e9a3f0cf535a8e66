/*
 * Frame layout that inflates custom_skin_res_panel into itself when constructed; a subclass may
 * override inflateLayout to inflate a different layout.
 */
package com.baidu.simeji.skins.customskin.cropper.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facemoji.lite.indian.R;

public class BasePanel extends FrameLayout {

    public BasePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }


    /**
     * Runs from the constructor before any subclass fields are initialized, so an override must
     * not depend on them.
     */
    protected void inflateLayout(Context context) {
        View.inflate(context, R.layout.custom_skin_res_panel, this);
    }
}
