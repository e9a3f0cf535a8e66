/*
 * Temporarily switches the keyboard to the en_US subtype while typing into email or URI fields,
 * and lets callers undo that. onStartInput asks shouldSwitch, records the current subtype name in
 * savedInputMethod and pushes the temporary subtype. restore clears the flag and passes the saved
 * name to SubtypeManager.clearTempSubtype. The active flag is shared by both paths and keeps a
 * second switch from stacking on the first.
 */
package app.input;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;

import app.locale.Subtype;
import app.locale.SubtypeManager;

public class EnglishSwitcher {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static EnglishSwitcher instance;
    private boolean active;
    private String savedInputMethod;

    public static EnglishSwitcher getInstance() {
        if (instance == null) {
            instance = new EnglishSwitcher();
        }
        return instance;
    }

    // Switch only for matching input types, when the current subtype is not latin and no switch is active
    private boolean shouldSwitch(final EditorInfo editorInfo) {
        // Example: an email field under a non-latin subtype switches, while a URI field marked as
        // no-suggestions does not.
        if (!InputTypeUtils.isEmailVariation(editorInfo.inputType) &&
                !InputTypeUtils.isUriVariation(editorInfo.inputType)) {
            return false;
        }
        if (InputTypeUtils.isUriVariation(editorInfo.inputType)) {
            if (InputTypeUtils.isNoSuggestionsField(editorInfo)) {
                return false;
            }
        }
        Subtype subtype = SubtypeManager.getSubtype(SubtypeManager.getCurrentSubtypeName());
        if (subtype != null && TextUtils.equals(subtype.getMode(), "latin")) {
            return false;
        }
        return !active;
    }

    public void restore() {
        active = false;
        SubtypeManager.clearTempSubtype(savedInputMethod);
    }

    public boolean isActive() {
        return active;
    }

    public void onStartInput(final EditorInfo editorInfo) {
        if (shouldSwitch(editorInfo)) {
            active = true;
            // Read before the push so it records the subtype name from before the switch, for
            // restore to hand back.
            savedInputMethod = SubtypeManager.getCurrentSubtypeName();
            SubtypeManager.pushTempSubtype("en_US");
        }
    }
}
