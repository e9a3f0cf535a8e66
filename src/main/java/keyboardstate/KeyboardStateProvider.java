package keyboardstate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.SimejiIME;
import com.android.inputmethod.latin.utils.InputTypeUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.editor.InputAttributes;
import app.keyboard.action.KeyboardLayoutSet;
import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import prefs.UserPreference;
import settings.InputSettings;

/**
 * Holds what the keyboard knows about the current editor and settings: the InputAttributes read
 * from the editor and the user's preferences, and the InputSettings the composer works with.
 * refreshAttributes() reads them again and tells the listeners; a subtype or mixed-input change
 * found on the way is told first.
 */
public class KeyboardStateProvider {
    /** The separators that end a word when the subtype sets none. */
    private static final String DEFAULT_SEPARATORS = " \n\t.,;:!?()[]{}\"'";

    public interface StateListener {
        void onKeyboardReload();

        void onInputStateChanged(InputAttributes state);

        void onSubtypeChanged(Subtype subtype);

        void onMixedInputChanged(SubtypeGroup group);
    }

    private final ArrayList<StateListener> listeners = new ArrayList<>();
    private SimejiIME ime;
    private InputAttributes attributes = new InputAttributes(null, null, null, null,
            Configuration.ORIENTATION_UNDEFINED, 0, false, false, false, 1f, 1f, 0);
    private InputSettings snapshot;
    private String subtypeTag;
    private String mixedFamily;
    private float lastSensitivity = 1f;

    public void attachIme(SimejiIME ime) {
        this.ime = ime;
    }

    public void detach(SimejiIME ime) {
        if (this.ime == ime) {
            this.ime = null;
        }
    }

    public void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the editor and the settings again. A changed subtype or mixed input is told to the
     * listeners before the new attributes.
     */
    public void refreshAttributes(SimejiIME ime) {
        if (ime == null) {
            return;
        }
        this.ime = ime;
        final Context context = ime;
        final Subtype subtype = SubtypeManager.getCurrentSubtype();
        final Locale locale = subtype != null ? subtype.getLocale() : Locale.getDefault();
        final String tag = subtype != null ? subtype.getLocaleTag() : null;
        final String family = SubtypeManager.getCurrentMixedFamily();
        final boolean subtypeChanged = subtypeTag != null && !TextUtils.equals(subtypeTag, tag);
        final boolean mixedChanged = subtypeTag != null && !TextUtils.equals(mixedFamily, family);
        subtypeTag = tag;
        mixedFamily = family;

        final EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        snapshot = new InputSettings(locale, new InputSettings.Config(
                UserPreference.getBoolean(context, "key_dot_words", true), !InputTypeUtils.isPasswordField(editorInfo)),
                UserPreference.getBoolean(context, "key_gesture_input", true),
                UserPreference.getBoolean(context, "key_gesture_preview_trail", true),
                UserPreference.getBoolean(context, "key_gesture_floating_preview", true),
                DEFAULT_SEPARATORS);
        // The input settings screen's switches (InputSettingsFragment, default preferences).
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        snapshot.enabled = prefs.getBoolean("show_suggestions", true);
        snapshot.autoCap = prefs.getBoolean("auto_cap", true);
        // Auto-correction leaves passwords, e-mail addresses and URLs as typed.
        snapshot.autoCorrect = prefs.getBoolean("auto_correction", true) && snapshot.config.learnable
                && (editorInfo == null || !InputTypeUtils.isEmailOrUriVariation(editorInfo.inputType & InputType.TYPE_MASK_VARIATION));
        snapshot.config.reloadFlag = UserPreference.getBoolean(context, "key_cloud_input", false) && snapshot.config.learnable;
        if (editorInfo != null) {
            snapshot.text = editorInfo.hintText;
            snapshot.source = editorInfo.inputType;
            snapshot.config.flags = editorInfo.imeOptions;
            snapshot.options = editorInfo.privateImeOptions;
        }
        final float sensitivity = UserPreference.getFloat(context, "key_touch_sensitivity", 1f);
        attributes = new InputAttributes(editorInfo, context.getPackageName(), snapshot, tag,
                context.getResources().getConfiguration().orientation,
                editorInfo == null ? 0 : KeyboardLayoutSet.Builder.getKeyboardMode(editorInfo),
                snapshot.enabled,
                prefs.getBoolean("next_word_prediction", true),
                UserPreference.getBoolean(context, "key_cloud_input", false),
                sensitivity, lastSensitivity,
                UserPreference.getInt(context, "key_candidate_limit", 3));
        lastSensitivity = sensitivity;

        for (StateListener listener : new ArrayList<>(listeners)) {
            if (subtypeChanged && subtype != null) {
                listener.onSubtypeChanged(subtype);
            }
            if (mixedChanged) {
                listener.onMixedInputChanged(subtype == null ? null : SubtypeManager.findGroup(subtype));
            }
            listener.onInputStateChanged(attributes);
        }
    }

    /** A pending piano skin: the listeners reload the keyboard for it. */
    public void switchToPiano() {
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onKeyboardReload();
        }
    }

    /** Forgets the editor, subtype and settings read; the next refresh starts fresh. */
    public void reset() {
        subtypeTag = null;
        mixedFamily = null;
        snapshot = null;
        attributes = new InputAttributes(null, null, null, null,
                Configuration.ORIENTATION_UNDEFINED, 0, false, false, false, 1f, 1f, 0);
    }

    public InputAttributes getAttributes() {
        return attributes;
    }

    public InputSettings getStateSnapshot() {
        return snapshot;
    }

    public InputSettings getCurrentState() {
        return snapshot;
    }

    /** Names the current settings: the subtype's tag with the editor's keyboard mode. */
    public String getCurrentStateTag() {
        return subtypeTag + ":" + attributes.inputMode;
    }

    public static boolean isLandscape(Configuration config) {
        return config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Landscape on a phone-sized screen (under 600dp), where the editor gets the extract view. */
    public static boolean isLandscapeFullscreen(Resources resources) {
        final Configuration config = resources.getConfiguration();
        return isLandscape(config) && config.smallestScreenWidthDp < 600;
    }
}
