package app.editor;

import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.EditorFlags;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.utils.InputTypeUtils;

import settings.InputSettings;

/**
 * What the keyboard does in the current editor, read from its EditorInfo and the user's
 * settings when input starts: whether suggestions show, the candidate bar, the keyboard mode,
 * the dictionaries to load, and flags the editor passes in its private IME options.
 */
public class InputAttributes {

    /** Whether suggestions are on (user setting) and whether this field blocks them. */
    public static final class Config {
        public final boolean enabled;
        public final boolean blocked;

        Config(boolean enabled, boolean blocked) {
            this.enabled = enabled;
            this.blocked = blocked;
        }
    }

    /** What a new session in this editor does with what the last one left. */
    public static final class SessionFlags {
        /** Start clean: no leftover suggestion is kept. */
        public final boolean clearOnStart;
        /** The clipboard is not offered as a suggestion (password fields). */
        public final boolean clipboardDisabled;

        SessionFlags(boolean clearOnStart, boolean clipboardDisabled) {
            this.clearOnStart = clearOnStart;
            this.clipboardDisabled = clipboardDisabled;
        }
    }

    /** Dictionary options from the settings. */
    public static final class DictionarySettings {
        public final boolean useCloud;

        DictionarySettings(boolean useCloud) {
            this.useCloud = useCloud;
        }
    }

    /** Whether the editor held text before the cursor when input started. */
    public static final class TextState {
        public final boolean empty;

        TextState(boolean empty) {
            this.empty = empty;
        }
    }

    private final EditorInfo editorInfo;
    public final TextState state;
    public final CharSequence label;
    public final int orientation;
    /** Landscape when read; a change asks for a reload. */
    public final boolean needsReload;
    public final String languageKey;
    public final InputSettings snapshot;
    public final Config config;
    public final SessionFlags sessionFlags;
    public final DictionarySettings settings;
    /** The editor takes no text at all (TYPE_NULL). */
    public final boolean suppressed;
    /** The keyboard mode (KeyboardLayoutSet.Builder.getKeyboardMode). */
    public final int inputMode;
    /** The editor's action (IME_ACTION_*) and its IME option flags. */
    public final int keyboardFlag;
    public final int keyboardExtra;
    public final boolean showCandidateBar;
    public final int candidateMode;
    public final int candidateLimit;
    /** Load the user (learned) dictionary and the main dictionary. */
    public final boolean dictPathA;
    public final boolean dictPathB;
    public final boolean sensitivityChanged;
    public final float sensitivity;
    public final boolean appendWordEnabled;
    public final boolean supportsPrediction;
    public final boolean noSettingsKey;
    /** Set while a suggestion request for this editor is out. */
    public boolean pending;
    /** A suggestion waiting to be shown when the candidate bar comes up. */
    public SuggestedWords pendingSuggestion;
    private boolean batchActive;
    private boolean changed;

    public InputAttributes(EditorInfo editorInfo, String packageName, InputSettings snapshot, String languageKey,
                           int orientation, int inputMode, boolean suggestionsOn, boolean predictionOn,
                           boolean useCloud, float sensitivity, float lastSensitivity, int candidateLimit) {
        this.editorInfo = editorInfo;
        final int inputType = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
        final boolean password = InputTypeUtils.isPasswordField(editorInfo);
        final boolean noSuggestions = InputTypeUtils.isNoSuggestionsField(editorInfo);
        this.state = new TextState(editorInfo == null || editorInfo.initialSelStart <= 0);
        this.label = editorInfo == null || editorInfo.label == null ? "" : editorInfo.label;
        this.orientation = orientation;
        this.needsReload = orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.languageKey = languageKey;
        this.snapshot = snapshot;
        this.suppressed = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL;
        this.config = new Config(suggestionsOn, password || noSuggestions || suppressed);
        this.sessionFlags = new SessionFlags(password, password);
        this.settings = new DictionarySettings(useCloud && !password);
        this.inputMode = inputMode;
        this.keyboardFlag = editorInfo == null ? EditorInfo.IME_ACTION_UNSPECIFIED
                : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        this.keyboardExtra = editorInfo == null ? 0 : editorInfo.imeOptions & ~EditorInfo.IME_MASK_ACTION;
        this.showCandidateBar = !suppressed;
        this.candidateMode = password ? 0 : 1;
        this.candidateLimit = candidateLimit;
        this.dictPathA = !password;
        this.dictPathB = !suppressed;
        this.sensitivity = sensitivity;
        this.sensitivityChanged = sensitivity != lastSensitivity;
        this.appendWordEnabled = suggestionsOn && !password;
        this.supportsPrediction = predictionOn && !password && !noSuggestions && isEditing();
        this.noSettingsKey = EditorFlags.getFlag(packageName, "noSettingsKey", editorInfo);
    }

    /** Whether the editor is the one these attributes were read for (same field of same app). */
    public boolean isSameEditor(EditorInfo other) {
        if (editorInfo == null || other == null) {
            return editorInfo == other;
        }
        return editorInfo.inputType == other.inputType && editorInfo.fieldId == other.fieldId
                && TextUtils.equals(editorInfo.packageName, other.packageName)
                && editorInfo.imeOptions == other.imeOptions;
    }

    /** A text field, where words are composed and suggested. */
    public boolean isEditing() {
        return editorInfo != null && (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
    }

    /** Suggestions are shown in this editor. */
    public boolean isSuggestionsRequested() {
        return config.enabled && !config.blocked && isEditing();
    }

    /** A password field: nothing typed is learned or suggested. */
    public boolean isPasswordField() {
        return InputTypeUtils.isPasswordField(editorInfo);
    }

    /** The editor had a selection when input started. */
    public boolean hasSelection() {
        return editorInfo != null && editorInfo.initialSelStart != editorInfo.initialSelEnd;
    }

    public boolean isBatchActive() {
        return batchActive;
    }

    public void setBatchActive(boolean batchActive) {
        this.batchActive = batchActive;
    }

    /** Text was typed since input started. */
    public boolean hasChanges() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
