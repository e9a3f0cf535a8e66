package harness;

import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Collections;

/**
 * The system's voice typing, as most phones have it: an input method of the phone's search app,
 * installed and enabled, whose one subtype is of the voice mode (what an app looks for to hand
 * dictation over to it).
 */
final class VoiceTyping {
    private VoiceTyping() {
    }

    static final String PACKAGE = "com.google.android.googlequicksearchbox";

    static InputMethodInfo info() {
        InputMethodSubtype voice = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeMode("voice").setSubtypeLocale("en_US").setIsAuxiliary(true).build();
        InputMethodInfo plain = new InputMethodInfo(PACKAGE, "com.google.android.voicesearch.ime.VoiceInputMethodService",
                "Voice typing", null);
        return new InputMethodInfo(plain, Collections.singletonList(voice));
    }
}
