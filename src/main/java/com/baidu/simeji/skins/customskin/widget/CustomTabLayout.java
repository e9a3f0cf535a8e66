/*
 * Row of four resource tabs (button, effect, font, music) inflated from a layout. Each tab is a
 * clickable container holding an icon and a label. A click on a container calls selectTab with
 * that tab's index, which sets the selected state on that icon and label and clears it on the
 * other three. Drawables and text colors can then follow the selected state. The row starts on tab
 * 0. A red point on the effect tab is shown or hidden once, from a stored preference.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facemoji.lite.indian.R;

import prefs.SkinPreference;

public class CustomTabLayout extends LinearLayout implements View.OnClickListener{

    private ImageView buttonIcon;
    private ImageView effectIcon;
    private ImageView fontIcon;
    private ImageView musicIcon;
    private TextView buttonText;
    private TextView effectText;
    private TextView fontText;
    private TextView musicText;
    private View effectRedPoint;

    public CustomTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_tab, this);
        buttonIcon = (ImageView) findViewById(R.id.iv_res_button);
        effectIcon = (ImageView) findViewById(R.id.iv_res_effect);
        fontIcon = (ImageView) findViewById(R.id.iv_res_font);
        musicIcon = (ImageView) findViewById(R.id.iv_res_music);
        buttonText = (TextView) findViewById(R.id.tv_res_button);
        effectText = (TextView) findViewById(R.id.tv_res_effect);
        fontText = (TextView) findViewById(R.id.tv_res_font);
        musicText = (TextView) findViewById(R.id.tv_res_music);
        effectRedPoint = findViewById(R.id.iv_effect_red_point);
        // Read once at construction with true as the default, so the point shows until the stored
        // value is false; nothing here updates it later.
        boolean redpointShow = SkinPreference.getBoolean(context, "key_effect_redpoint_show", true);
        effectRedPoint.setVisibility(redpointShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.fl_res_button).setOnClickListener(this);
        findViewById(R.id.fl_res_effect).setOnClickListener(this);
        findViewById(R.id.fl_res_font).setOnClickListener(this);
        findViewById(R.id.fl_res_music).setOnClickListener(this);
        selectTab(0);
    }

    // 0 = button, 1 = effect, 2 = font, 3 = music
    public void selectTab(int type) {
        buttonIcon.setSelected(type == 0);
        buttonText.setSelected(type == 0);
        effectIcon.setSelected(type == 1);
        effectText.setSelected(type == 1);
        fontIcon.setSelected(type == 2);
        fontText.setSelected(type == 2);
        musicIcon.setSelected(type == 3);
        musicText.setSelected(type == 3);
    }

    @Override
    public void onClick(View v) {
        // The font case has no break and falls into default, which only breaks, so it ends like
        // the other cases; clicks from any other id do nothing.
        switch (v.getId()) {
            case R.id.fl_res_button:
                selectTab(0);
                break;
            case R.id.fl_res_effect:
                selectTab(1);
                break;
            case R.id.fl_res_font:
                selectTab(2);
            default:
                break;
            case R.id.fl_res_music:
                selectTab(3);
                break;
        }
    }

    public interface OnTabChangedListener {
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {

    }
}
