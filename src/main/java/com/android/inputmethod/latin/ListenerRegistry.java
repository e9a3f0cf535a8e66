package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import app.keyboard.action.KeyboardLayoutSet;
import app.sound.SoundPoolManager;
import com.baidu.simeji.App;
import com.facemoji.lite.indian.R;
import com.baidu.simeji.theme.AbstractZipTheme;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeManager;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import prefs.UserPreference;

/**
 * Key feedback: the click sound (the system's, or the skin's own sound files through
 * SoundPoolManager) and the vibration for key presses, candidate picks and cursor moves.
 * Sound follows the ringer mode: silent and vibrate modes play no sound.
 */
public final class ListenerRegistry {
    /** The key sound switch of the sound panel (set on by the editor's save); built-in themes have their own. */
    private static final String PREF_SOUND = "key_keyboard_music_enable_switch";
    private static final String PREF_DEFAULT_THEME_SOUND = "key_keyboard_default_theme_music_enable_switch";
    /** The sound and vibration panel's vibration switch and strength (default preferences). */
    private static final String PREF_VIBRATE = "vibrate_on";
    private static final String PREF_VIBRATE_DURATION = "pref_vibration_duration_settings";
    /** The code of a candidate pick or cursor move: feedback as a plain key. */
    private static final int CODE_CANDIDATE = -15;

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private Context context;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private boolean vibrateOn;
    private int vibrateDuration = -1;
    private boolean ringerAllowsSound = true;

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        sync();
    }

    /** Re-reads the sound and vibration settings and the ringer mode; a released registry takes the app back. */
    public void sync() {
        if (context == null) {
            context = App.requireInstance();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        vibrateOn = prefs.getBoolean(PREF_VIBRATE, context.getResources().getBoolean(R.bool.config_default_vibration_enabled));
        vibrateDuration = prefs.getInt(PREF_VIBRATE_DURATION, context.getResources().getInteger(R.integer.config_default_vibration));
        onRingerModeChanged();
    }

    /** The settings changed; tag names the new settings state. */
    public void onSettingsChanged(String tag) {
        sync();
    }

    /**
     * The user's key sound switch, read at each press (the sound panel changes it any time), from
     * the app's preferences.
     */
    private boolean isSoundOn() {
        return UserPreference.getBoolean(App.requireInstance(),
                ThemeManager.getInstance().getThemeType() == 1 ? PREF_DEFAULT_THEME_SOUND : PREF_SOUND, false);
    }

    public void onRingerModeChanged() {
        ringerAllowsSound = audioManager == null
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public int getMusicVolume(Context context) {
        return SoundPoolManager.getInstance().getVolume(context);
    }

    /** Sound and vibration for a key code; the view gives the haptic feedback. */
    public void performFeedback(int code, View view) {
        playKeySound(code);
        vibrate(view);
    }

    /** Sound and vibration for a key code on a GL view (suggestion strip). */
    public void performFeedback(int code, GLView view) {
        playKeySound(code);
        vibrate(view);
    }

    /** Feedback for a picked candidate. */
    public void register(int code, View view) {
        performFeedback(code, view);
    }

    /** Feedback for a picked item of a menu (emoji menu). */
    public void register(View view) {
        performFeedback(CODE_CANDIDATE, view);
    }

    /** Feedback for a committed candidate. */
    public void notifyListeners() {
        playKeySound(CODE_CANDIDATE);
    }

    /** Feedback for a cursor key. */
    public void onCursorAction() {
        playKeySound(CODE_CANDIDATE);
    }

    /** The system click for a key: delete, enter and space have their own. */
    public void playKeySound(int code) {
        if (!isSoundOn() || !ringerAllowsSound || audioManager == null) {
            return;
        }
        final int effect;
        switch (code) {
            case -5:
                effect = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case 10:
                effect = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case 32:
                effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default:
                effect = AudioManager.FX_KEYPRESS_STANDARD;
                break;
        }
        // At the user's key sound volume (0..100), as the sound panel's seek bar plays it.
        audioManager.playSoundEffect(effect, getMusicVolume(App.requireInstance()) / 100f);
    }

    /** Plays a skin's sound file at the user's volume, while the user's key sound switch is on. */
    public void playSound(String soundPath) {
        playSound(soundPath, isSoundOn(), getMusicVolume(App.requireInstance()));
    }

    public void playSound(String soundPath, boolean playable, int volume) {
        if (!ringerAllowsSound) {
            return;
        }
        SoundPoolManager.getInstance().schedulePlay(soundPath, playable, volume);
    }

    public void vibrate(View view) {
        sync();
        if (!vibrateOn) {
            return;
        }
        if (vibrateDuration < 0 && view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } else if (vibrator != null) {
            vibrator.vibrate(vibrateDuration < 0 ? 20 : vibrateDuration);
        }
    }

    /** The keyboard's GL views vibrate through the window view that hosts them. */
    public void vibrate(GLView view) {
        vibrate(view == null ? null : view.getHostView());
    }

    /** Lets the user feel a vibration strength being picked on a 0..100 seek bar. */
    public static void notifySeekProgress(int progress) {
        final Vibrator vibrator = INSTANCE.vibrator;
        if (vibrator != null && progress > 0) {
            vibrator.vibrate(progress);
        }
    }

    /**
     * The theme changed: the last skin's loaded sounds are dropped, and the key sounds the new
     * skin's keyboard jsons name (res/raw/keyboard_*.json, "sound") load from its res/raw under
     * their names. The built keyboards are dropped so their keys take the new skin's sounds.
     */
    public void notifyThemeChanged(Object theme) {
        clear();
        KeyboardLayoutSet.clearCache();
        if (theme instanceof SkinTheme) {
            // A skin package's sounds load as the keys are built (KeyboardBuilder): a fresh pool
            // first, which loads asked before it exists wait for.
            SoundPoolManager.getInstance().initSoundPool();
        }
        if (!(theme instanceof AbstractZipTheme)) {
            return;
        }
        final AbstractZipTheme skin = (AbstractZipTheme) theme;
        final Set<String> sounds = new LinkedHashSet<>();
        final String[] files = new File(skin.getThemeDir()).list();
        for (String file : files == null ? new String[0] : files) {
            final JSONArray rows = file.startsWith("keyboard_") && file.endsWith(".json")
                    ? skin.loadJsonArray(file.substring(0, file.length() - 5)) : null;
            for (int i = 0; rows != null && i < rows.length(); i++) {
                final JSONArray row = rows.optJSONArray(i);
                for (int j = 0; row != null && j < row.length(); j++) {
                    final JSONObject key = row.optJSONObject(j);
                    if (key != null && !key.optString("sound").isEmpty()) {
                        sounds.add(key.optString("sound"));
                    }
                }
            }
        }
        if (!sounds.isEmpty()) {
            // A fresh pool first: loads asked before it exists wait for it.
            SoundPoolManager.getInstance().initSoundPool();
            for (String sound : sounds) {
                SoundPoolManager.getInstance().loadSoundFromPath(skin.getThemeDir() + "/", sound);
            }
        }
    }

    /**
     * A theme is released once the next one is applied, and that one's notifyThemeChanged (which
     * comes first) has already replaced the sounds: they stay.
     */
    public void clearCache() {
    }

    /** Drops the skin's loaded sounds. */
    public void clear() {
        SoundPoolManager.getInstance().unloadAll();
    }

    public void release() {
        SoundPoolManager.getInstance().release();
    }

    public void release(Context context) {
        release();
        this.context = null;
    }
}
