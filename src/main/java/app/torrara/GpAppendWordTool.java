/*
 * Records in user preferences whether appending words is enabled for the current editor. Only the
 * one fixed package name is considered. For a null editor or any other package, the separate
 * append-word flag is cleared instead.
 */
package app.torrara;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import util.Logger;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.App;

import prefs.UserPreference;

import app.editor.InputAttributes;

public class GpAppendWordTool {

    public static void updateAppendEnabled(EditorInfo attribute, InputAttributes mInputAttributes) {
        if (attribute != null && TextUtils.equals(attribute.packageName, "com.android.vending")) {
            // Enabled only when isNoSuggestionsField rejects the editor and the input attributes exist with
            // appendWordEnabled set.
            boolean enable = !InputTypeUtils.isNoSuggestionsField(attribute) && mInputAttributes != null && mInputAttributes.appendWordEnabled;
            // Written under its own key, separate from the key setGpAppendWord writes.
            UserPreference.putBoolean(App.requireInstance(), "key_current_input_append_enbale", enable);
        } else {
            setGpAppendWord(false);
        }
    }

    /**
     * Logs the value, then stores it under the append-word key.
     */
    public static void setGpAppendWord(boolean value) {
        Logger.debugTag("TorraRaAppendWordTool", "setGpAppendWord() [" + value + "]");
        UserPreference.putBoolean(App.requireInstance(), "key_gp_append_word", value);
    }
}
