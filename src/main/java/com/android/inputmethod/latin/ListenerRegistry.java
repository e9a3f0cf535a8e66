package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.theme.ThemeConfig;
import com.facemoji.lite.indian.R;

import app.sound.SoundPoolManager;

/**
 * The keyboard's touch feedback: the key click sound and the vibration, as the user set them
 * ("vibrate_on" and "pref_vibration_duration_settings"; the system sound-effects volume for the
 * click). The input-method service starts it (init), re-reads the settings (sync) and ends it
 * (release). Theme key music is SoundPoolManager's.
 */
public final class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private Context context;
    private AudioManager audioManager;
    private boolean vibrateOn;
    private int vibrationDuration;

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        sync();
    }

    public void release(Context context) {
        release();
    }

    public void release() {
        audioManager = null;
        this.context = null;
    }

    /** Re-reads the vibration settings. */
    public void sync() {
        Context c = context != null ? context : App.requireInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        vibrateOn = prefs.getBoolean("vibrate_on", c.getResources().getBoolean(R.bool.config_default_vibration_enabled));
        vibrationDuration = prefs.getInt("pref_vibration_duration_settings", c.getResources().getInteger(R.integer.config_default_vibration));
    }

    /** Click sound and vibration for a touched view; code -5 (delete) clicks with the delete sound. */
    public void performFeedback(int code, View view) {
        playClick(code);
        vibrate(view);
    }

    public void performFeedback(int code, GLView view) {
        playClick(code);
        vibrate(view);
    }

    public void register(int code, View view) {
        performFeedback(code, view);
    }

    public void register(int code, GLView view) {
        performFeedback(code, view);
    }

    public void register(GLView view) {
        performFeedback(0, view);
    }

    /** The cursor moved by a swipe on the candidate bar. */
    public void onCursorAction() {
        playClick(0);
        vibrate((View) null);
    }

    /** A suggestion was picked. */
    public void notifyListeners() {
        playClick(0);
        vibrate((View) null);
    }

    public void vibrate(View view) {
        if (!vibrateOn) {
            return;
        }
        if (vibrationDuration < 0 && view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            return;
        }
        vibrate(vibrationDuration);
    }

    public void vibrate(GLView view) {
        if (vibrateOn) {
            vibrate(vibrationDuration);
        }
    }

    /** Vibrates for the given milliseconds, e.g. to let the user feel a chosen duration. */
    public static void vibrate(int durationMillis) {
        if (durationMillis <= 0) {
            return;
        }
        Vibrator vibrator = (Vibrator) App.requireInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(durationMillis);
        }
    }

    /** The vibration seek bar moved: the new duration is felt at once. */
    public static void notifySeekProgress(int progress) {
        vibrate(progress);
    }

    /** The theme's key music volume (0..100). */
    public int getMusicVolume(Context context) {
        return SoundPoolManager.getInstance().getVolume(context);
    }

    /** A new theme may switch between the default-theme and custom-theme sound settings. */
    public void notifyThemeChanged(ThemeConfig theme) {
        sync();
    }

    /** The theme's resources were released: its loaded sounds go too. */
    public void clearCache() {
        SoundPoolManager.getInstance().unloadAll();
    }

    /** A new skin is being previewed: the old one's sounds go. */
    public void clear() {
        clearCache();
    }

    private void playClick(int code) {
        AudioManager am = audioManager;
        if (am == null) {
            return;
        }
        int effect = code == -5 ? AudioManager.FX_KEYPRESS_DELETE
                : code == 32 ? AudioManager.FX_KEYPRESS_SPACEBAR
                : code == 10 ? AudioManager.FX_KEYPRESS_RETURN
                : AudioManager.FX_KEYPRESS_STANDARD;
        // -1 plays at the system's sound-effects volume.
        am.playSoundEffect(effect, -1f);
    }
}
