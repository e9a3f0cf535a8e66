/*
 * A candidate-bar panel where the user turns key sound and vibration on or off and sets the sound
 * volume and vibration duration with seek bars. After inflation, child views are looked up and
 * wired to this view as their listener, then the stored settings are read into fields and pushed
 * into the switches and bars. A switch change is saved at once and recolors its icon and bar.
 * Seek-bar movement only updates a field and plays a preview, and the value is saved when the
 * touch ends. Theme colors are filled in by onThemeChanged2, and the styling helpers read those
 * color fields.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLCompoundButton;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.GLSimpleSeekBar;
import com.baidu.simeji.widget.switchbutton.GLSwitchButton;
import com.facemoji.lite.indian.R;

import app.util2.ColorUtils;
import app.util2.DisplayUtils;

import prefs.UserPreference;

public class CandidateMushroomSoundVibrationView extends GLLinearLayout implements ThemeManager.ThemeChangeListener,
        GLView.OnClickListener, GLCompoundButton.OnCheckedChangeListener, GLSimpleSeekBar.OnProgressChangeListener {

    /**
     * Thumb padding in pixels, computed once when the class loads, from 10dp on the application
     * instance's display metrics.
     */
    private static final int thumbPadding =
            DisplayUtils.dpToPx(App.requireInstance(), 10.0F);

    private Context context;
    private GLTextView vibrationText;
    private GLTextView soundText;
    private GLSwitchButton vibrationSwitch;
    private GLSwitchButton soundSwitch;
    private GLImageView vibrationIcon;
    private GLImageView soundIcon;
    private GLSimpleSeekBar soundSeekBar;
    private GLSimpleSeekBar vibrationSeekBar;
    private int iconColor;
    private int iconTextColor;
    private int iconBackgroundColor;
    private int tabBackgroundColor;
    private int dividerColor;
    private int highlightColor;
    private int iconInactiveColor;
    /**
     * Alpha fields hold 0–255 channel values split off theme colors; they are divided by 255 to
     * give a view alpha, so 102 becomes 0.4.
     */
    private int iconInactiveAlpha;
    private int iconActiveColor;
    private int iconActiveAlpha;
    /**
     * Mirrors the sound bar's progress and is written to preferences only in onStopTrackingTouch.
     */
    private int soundVolume;
    private int vibrationDuration;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private int defaultVibration;
    private boolean defaultVibrationEnabled;
    private AudioManager audioManager;
    private SharedPreferences prefs;

    public CandidateMushroomSoundVibrationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomSoundVibrationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Null-tolerant, so callers can pass a bar that was not found; sets all three colors and the
     * whole view's alpha together.
     */
    private void applySeekBarStyle(GLSimpleSeekBar seekBar, int thumbColor, int trackColor, int progressColor, float alpha) {
        if (seekBar != null) {
            seekBar.setThumbColor(thumbColor);
            seekBar.setTrackColor(trackColor);
            seekBar.setProgressColor(progressColor);
            seekBar.setAlpha(alpha);
        }
    }

    /**
     * Open bars use the highlight color for thumb and progress over a divider-colored track at
     * full opacity. Closed bars are drawn flat in the opaque inactive color, faded by the
     * divider's own alpha; a divider alpha of 51 gives 0.2.
     */
    private void updateSeekBarState(GLSimpleSeekBar seekBar, boolean isOpen) {
        if (isOpen) {
            applySeekBarStyle(seekBar, highlightColor, dividerColor, highlightColor, 1f);
        } else {
            applySeekBarStyle(seekBar, iconInactiveColor, iconInactiveColor, iconInactiveColor, (float) iconInactiveAlpha / 255);
        }
    }

    /**
     * Track color is the highlight at alpha 61 composited onto the tab background. The thumb is
     * the highlight composited onto the theme-adjusted icon background.
     */
    private void styleSwitchButton(GLSwitchButton switchButton) {
        int backColor = ColorUtils.setAlpha(highlightColor,61);
        switchButton.setBackColor(ColorUtils.compositeColors(backColor, tabBackgroundColor));
        int thumbColor = adjustColorForTheme(iconBackgroundColor);
        switchButton.setThumbColor(ColorUtils.compositeColors(highlightColor, thumbColor));
        switchButton.setThumbPaddingIfDrawColor(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
    }

    /**
     * For theme types 5 and 6 the alpha is raised to at least 200, so alpha 120 becomes 200 and
     * 230 stays 230, with RGB kept. Otherwise the theme id "black" replaces the color with opaque
     * gray (53, 53, 53) whatever the input. All other themes get the color back unchanged.
     */
    private int adjustColorForTheme(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        int themeType = ThemeManager.getInstance().getThemeType();
        if (themeType == 5 || themeType == 6) {
            return Color.argb(a < 200 ? 200 : a, r, g, b);
        } else {
            String themeId = ThemeManager.getInstance().getThemeId2();
            if ("black".equals(themeId)) {
                return Color.argb(255, 53, 53, 53);
            }
        }
        return color;
    }

    /**
     * Dereferences the switches and bars, so it must run after initViews. Theme type 1 reads its
     * own volume and enable keys, and the save paths branch on theme type the same way. Defaults
     * are volume 10 and sound off.
     */
    private void loadSettings() {
        if (ThemeManager.getInstance().getThemeType() == 1) {
            soundVolume = UserPreference.getInt(context,
                    "key_keyboard_default_theme_music_volume", 10);
            soundEnabled = UserPreference.getBoolean(context,
                    "key_keyboard_default_theme_music_enable_switch", false);
        } else {
            soundVolume = UserPreference.getInt(context,
                    "key_keyboard_music_volume", 10);
            soundEnabled = UserPreference.getBoolean(context,
                    "key_keyboard_music_enable_switch", false);
        }
        // Vibration defaults come from resources and apply only when the default shared
        // preferences lack the keys.
        defaultVibrationEnabled = getResources().getBoolean(R.bool.config_default_vibration_enabled);
        defaultVibration = getResources().getInteger(R.integer.config_default_vibration);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        vibrationEnabled = prefs.getBoolean("vibrate_on", defaultVibrationEnabled);
        vibrationDuration = prefs.getInt("pref_vibration_duration_settings", defaultVibration);
        soundSwitch.setChecked(soundEnabled);
        soundSwitch.setIsClipPath(true);
        // Each bar's enabled state follows its switch, so a disabled feature cannot be adjusted.
        soundSeekBar.setProgress(soundVolume);
        soundSeekBar.setEnabled(soundEnabled);
        vibrationSwitch.setChecked(vibrationEnabled);
        vibrationSwitch.setIsClipPath(true);
        vibrationSeekBar.setProgress(vibrationDuration);
        vibrationSeekBar.setEnabled(vibrationEnabled);
        // Fetched last; onProgressChanged checks it for null before playing a preview.
        audioManager = (AudioManager) App.requireInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Every switch and bar reports to this view, and each callback dispatches on the view id, so
     * the ids here must match the cases there.
     */
    private void initViews() {
        soundText = (GLTextView) findViewById(R.id.tv_sound);
        soundSwitch = (GLSwitchButton) findViewById(R.id.sw_sound);
        soundIcon = (GLImageView) findViewById(R.id.iv_sound);
        soundSeekBar = (GLSimpleSeekBar) findViewById(R.id.sb_sound);
        vibrationText = (GLTextView) findViewById(R.id.tv_vibration);
        vibrationSwitch = (GLSwitchButton) findViewById(R.id.sw_vibration);
        vibrationIcon = (GLImageView) findViewById(R.id.iv_vibration);
        vibrationSeekBar = (GLSimpleSeekBar) findViewById(R.id.sb_vibration);

        soundSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnClickListener(this);
        // The default background is removed; the switch's look comes from the colors set in
        // styleSwitchButton.
        soundSwitch.setBackgroundDrawable(null);
        soundSeekBar.setOnProgressChangeListener(this);
        vibrationSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch.setOnClickListener(this);
        vibrationSwitch.setBackgroundDrawable(null);
        vibrationSeekBar.setOnProgressChangeListener(this);
    }

    /**
     * Theme colors are stored opaque, and their alpha is applied through the view alpha instead of
     * the color filter.
     */
    private void updateIconState(GLImageView imageView, boolean isOpen) {
        if (isOpen) {
            imageView.setColorFilter(iconActiveColor);
            imageView.setAlpha((float) iconActiveAlpha / 255);
        } else {
            imageView.setColorFilter(iconInactiveColor);
            imageView.setAlpha((float) iconInactiveAlpha / 255);
        }
    }

    /**
     * Only records usage statistics; the state change itself happens in onCheckedChanged. The
     * sound event id depends on whether theme type is 1.
     */
    @Override
    public void onClick(GLView view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.sw_sound:
                if (ThemeManager.getInstance().getThemeType() == 1) {
                    StatisticManager2.onEvent(102022);
                } else {
                    StatisticManager2.onEvent(102027);
                }
                break;
            case R.id.sw_vibration:
                StatisticManager2.onEvent(100923);
                break;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so theme callbacks reach this view
        // only while it is attached.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must come first because loadSettings uses the views it finds.
        initViews();
        loadSettings();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Returns true for every event, so touches on the panel's empty areas are consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Updates the field, enables or disables the bar, restyles the bar and icon, then saves the
     * new state.
     */
    @Override
    public void onCheckedChanged(final GLCompoundButton buttonView, final boolean isChecked) {
        if (buttonView == null) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.sw_sound:
                soundEnabled = isChecked;
                soundSeekBar.setEnabled(isChecked);
                updateSeekBarState(soundSeekBar, isChecked);
                updateIconState(soundIcon, isChecked);
                if (ThemeManager.getInstance().getThemeType() == 1) {
                    // Same theme-type split as loadSettings, so the value is read back from the
                    // key it was written to.
                    UserPreference.putBoolean(context, "key_keyboard_default_theme_music_enable_switch", isChecked);
                } else {
                    UserPreference.putBoolean(context, "key_keyboard_music_enable_switch", isChecked);
                }
                break;
            case R.id.sw_vibration:
                vibrationEnabled = isChecked;
                vibrationSeekBar.setEnabled(isChecked);
                updateSeekBarState(vibrationSeekBar, isChecked);
                updateIconState(vibrationIcon, isChecked);
                // prefs is set in loadSettings; if it is absent, the UI has already changed but
                // nothing is saved.
                if (prefs == null) {
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vibrate_on", isChecked);
                editor.apply();
                break;
        }
    }

    /**
     * Runs for both drags and programmatic changes; the field is always updated, but previews
     * happen only when fromUser is true.
     */
    @Override
    public void onProgressChanged(final GLSimpleSeekBar seekBar, int progress, final boolean fromUser) {
        if (seekBar == null) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.sb_sound:
                soundVolume = progress;
                if (audioManager == null || !fromUser) {
                    return;
                }
                // Preview volume is progress over 100, so progress 10 plays at 0.1.
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, (float) progress / 100);
                break;
            case R.id.sb_vibration:
                vibrationDuration = progress;
                if (fromUser) {
                    // Passes the raw duration on for a vibration preview during the drag.
                    ListenerRegistry.notifySeekProgress(progress);
                }
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(final GLSimpleSeekBar seekBar) {

    }

    /**
     * Saves once per drag, when the finger lifts, using the value last kept by onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(final GLSimpleSeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.sb_sound:
                if (ThemeManager.getInstance().getThemeType() == 1) {
                    UserPreference.putInt(context, "key_keyboard_default_theme_music_volume", soundVolume);
                    StatisticManager2.onEvent(102023);
                } else {
                    UserPreference.putInt(context, "key_keyboard_music_volume", soundVolume);
                    StatisticManager2.onEvent(102028);
                }
                break;
            case R.id.sb_vibration:
                // The statistic is recorded before the prefs check, so it is logged even when the
                // save is skipped.
                StatisticManager2.onEvent(100924);
                if (prefs == null) {
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("pref_vibration_duration_settings", vibrationDuration);
                editor.apply();
                break;
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig themeConfig) {
        // A null config keeps the previous colors.
        if (themeConfig == null) {
            return;
        }
        highlightColor = themeConfig.getColor("candidate", "highlight_color");
        iconColor = themeConfig.getColor("convenient", "setting_icon_color");
        iconTextColor = themeConfig.getColor("convenient", "setting_icon_text_color");
        iconBackgroundColor = themeConfig.getColor("convenient", "setting_icon_background_color");
        tabBackgroundColor = themeConfig.getColor("convenient", "tab_background");
        dividerColor = themeConfig.getColor("convenient", "divider_color");


        // The inactive color is the divider color split into opaque RGB and a separate alpha;
        // 0x66FFFFFF gives opaque white with alpha 102.
        iconInactiveColor = dividerColor;
        iconInactiveAlpha = Color.alpha(iconInactiveColor);
        iconInactiveColor = ColorUtils.setAlpha(iconInactiveColor,255);

        // The active color is the icon color split the same way.
        iconActiveAlpha = Color.alpha(iconColor);
        iconActiveColor = ColorUtils.setAlpha(iconColor,255);

        // Restyles with the current enabled flags so a theme change keeps each icon and bar in its
        // on or off look.
        updateIconState(soundIcon, soundEnabled);
        updateIconState(vibrationIcon, vibrationEnabled);
        updateSeekBarState(soundSeekBar, soundEnabled);
        updateSeekBarState(vibrationSeekBar, vibrationEnabled);
        styleSwitchButton(soundSwitch);
        styleSwitchButton(vibrationSwitch);

        soundText.setTextColor(iconTextColor);
        vibrationText.setTextColor(iconTextColor);
    }
}
