/*
 * Shows one toggle icon for key press preview. Each tap on the icon flips a stored flag and swaps
 * between the on and off drawables. Once a CustomSkinActivity has been attached, each tap also
 * passes the new state to that activity's setInteractive.
 */
package com.baidu.simeji.skins.customskin.cropper.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.facemoji.lite.indian.R;

public class KeyPressPanel extends FrameLayout implements View.OnClickListener {

    private ImageView previewIcon;
    /**
     * Mirrors the icon. Only onClick flips it; a direct call to setIsKeyPreview updates the icon
     * and the activity but leaves this field, so the next click toggles from the field's own
     * value.
     */
    private boolean keyPreviewOn = true;

    private CustomSkinActivity customSkinActivity;

    public KeyPressPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.custom_skin_panel_keypress, this);
        previewIcon = (ImageView) findViewById(R.id.image_effect);
        previewIcon.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag starts on and keeps its value across detach and reattach, so it stays in step
        // with the icon.
    }

    @Override
    public void onClick(View v) {
        // Flip, then apply. For example, on becomes off, which shows the off icon and calls
        // setInteractive(false).
        keyPreviewOn = !keyPreviewOn;
        setIsKeyPreview(keyPreviewOn);
    }

    public void setCustomSkinActivity(CustomSkinActivity customSkinActivity) {
        // Only the first attachment resets the icon and flag to on. Later calls just replace the
        // activity reference and keep the current state, and the activity is not told about the
        // reset.
        if (this.customSkinActivity == null) {
            previewIcon.setImageResource(R.drawable.custom_skin_effect_on);
            keyPreviewOn = true;
        }
        this.customSkinActivity = customSkinActivity;
    }

    public void setIsKeyPreview(boolean isKeyPreview) {
        previewIcon.setImageResource(isKeyPreview ? R.drawable.custom_skin_effect_on : R.drawable.custom_skin_effect_off);
        if (this.customSkinActivity != null) {
            this.customSkinActivity.setInteractive(isKeyPreview);
        }
    }
}
