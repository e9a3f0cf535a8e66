package com.baidu.simeji.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Checkbox preference row of the settings screens (declared in the preference XML).
 */
public class CheckBoxPreferenceItem extends CheckBoxPreference {
    public CheckBoxPreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreferenceItem(Context context) {
        super(context);
    }
}
