/*
 * Shows an integer setting as a seek bar whose progress runs 0 to 100 and maps linearly onto
 * minValue..maxValue, snapped to step. Range, step, default and a mode (type) come from styled
 * attributes at construction. The value is loaded when the preference joins the hierarchy and
 * pushed into the views in onBindView. It updates live while the user drags and is written when
 * the drag stops or the default view is tapped. Mode 0 shows the value in ms; mode 1 stores it as
 * a theme-keyed music volume and previews a sound; mode 2 reports raw progress to
 * ListenerRegistry.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.simeji.App;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import prefs.UserPreference;

public class SeekBarPreferenceItem extends Preference
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private final int SOUND_EFFECT = 5;

    AudioManager audioManager;
    private SeekBar.OnSeekBarChangeListener changeListener;
    private TextView defaultView;
    private int defaultValue;
    private Context context;
    private TextView summaryView;
    private SeekBar seekBar;
    private int maxValue;
    private int minValue;
    private int step;
    private int type;
    private int currentValue;
    private String unit = "";

    public SeekBarPreferenceItem(Context context) {
        super(context);
        this.context = context;
        readAttributes(null, 0);
    }

    public SeekBarPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs, 0);
    }

    public SeekBarPreferenceItem(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        readAttributes(attrs, defaultStyle);
    }

    private int progressToValue(int progress) {
        // Scales progress into the value range in step units, rounds, then multiplies back; with
        // min 0, max 500 and step 10, progress 37 gives 37*500/1000 = 18.5, which rounds to 19 and
        // yields 190.
        return Math.round((progress * 1.0f * (maxValue - minValue) / (100 * step)) + (1.0f * minValue / step)) * step;
    }

    private void readAttributes(AttributeSet attrs, int defaultStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                com.zalbetia.R.styleable.SeekBarPreference, defaultStyle, 0);
        // Attributes are read by index: 0 default, 1 max, 2 min, 3 step, 4 type. min and max are
        // read before persistInt below, which range-checks against them.
        minValue = a.getInt(2, 0);
        maxValue = a.getInt(1, 100);
        step = a.getInt(3, 1);
        defaultValue = a.getInt(0, minValue);
        type = a.getInt(4, 0);
        if (type == 0) {
            unit = "ms";
        }
        persistInt(defaultValue);
        a.recycle();
    }

    private void resetToDefault() {
        setCurrentValue(defaultValue, true);
    }

    /**
     * fromReset forces the write and the seek bar update even when the value is unchanged, and
     * onBindView relies on this to position a newly bound seek bar.
     */
    public void setCurrentValue(int value, boolean fromReset) {
        if (currentValue != value || fromReset) {
            currentValue = value;
            persistInt(currentValue);
            if (type == 1) {
                if (ThemeManager.getInstance().getThemeType() == 1) {
                    UserPreference.putInt(context, "key_keyboard_default_theme_music_volume", value);
                } else {
                    UserPreference.putInt(context, "key_keyboard_music_volume", value);
                }
            }
            if (seekBar != null) {
                // The reverse mapping truncates, so it need not return the original progress: with
                // min 0 and max 500, value 190 gives progress 38.
                seekBar.setProgress((currentValue - minValue) * 100 / (maxValue - minValue));
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        // Before the first bind there is no summary view, so the default value is reported instead
        // of the current one.
        return summaryView != null ? summaryView.getText() : defaultValue + unit;
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Mode 1 reads the volume from the theme-specific UserPreference key rather than from the
        // preference's own storage; other modes read the persisted int.
        if (type == 1) {
            if (ThemeManager.getInstance().getThemeType() == 1) {
                currentValue = UserPreference.getInt(context, "key_keyboard_default_theme_music_volume",
                        defaultValue);
            } else {
                currentValue = UserPreference.getInt(context, "key_keyboard_music_volume", defaultValue);
            }
            audioManager = (AudioManager) App.requireInstance().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
        } else {
            currentValue = getPersistedInt(defaultValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = view.findViewById(android.R.id.summary);

        seekBar = view.findViewById(R.id.seek_bar);
        if (seekBar != null) {
            // Progress is fixed to 0..100; progressToValue and setCurrentValue convert between
            // this scale and the value range.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(this);
            setCurrentValue(currentValue, true);
        }
        summaryView.setText(String.valueOf(currentValue) + unit);

        defaultView = view.findViewById(R.id.default_view);
        if (defaultView != null) {
            defaultView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Restores defaultValue and writes it even if it is already the current value.
        resetToDefault();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // onBindView looks up seek_bar, default_view and the android summary id in this layout,
        // and super is not called, so the stock preference layout is not built.
        return mInflater.inflate(R.layout.pref_item_simeji_seekbar, parent, false);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress, fromTouch);
        }
        // Programmatic changes, such as setProgress from setCurrentValue, stop here after being
        // forwarded, so they do not feed back into the value or replay the preview sound.
        if (!fromTouch) {
            return;
        }
        currentValue = progressToValue(progress);
        if (summaryView != null) {
            summaryView.setText(String.valueOf(currentValue) + unit);
        }

        if (type == 1) {
            if (audioManager != null) {
                // The value divided by 100 is the volume passed with the preview sound.
                audioManager.playSoundEffect(SOUND_EFFECT, (float) currentValue / 100);
            }
        } else if (type == 2) {
            // Mode 2 passes the raw 0..100 progress, not the mapped value.
            ListenerRegistry.notifySeekProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }

        // Storage is written once when the drag ends rather than on every progress step.
        persistInt(currentValue);
        if (type == 1) {
            if (ThemeManager.getInstance().getThemeType() == 1) {
                UserPreference.putInt(context, "key_keyboard_default_theme_music_volume", currentValue);
            } else {
                UserPreference.putInt(context, "key_keyboard_music_volume", currentValue);
            }
        }
    }

    @Override
    protected boolean persistInt(int value) {
        // Out-of-range values fall back to minValue rather than to the nearest bound: with a range
        // of 0..100, 150 is stored as 0.
        if (value < minValue || value > maxValue) {
            value = minValue;
        }
        return super.persistInt(value);
    }

}
