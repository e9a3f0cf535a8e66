package compat;

import android.view.inputmethod.EditorInfo;

/** Reads IME option flags of an editor. */
public final class ImeOptionsCompat {
    private ImeOptionsCompat() {
    }

    /** Whether the editor asks for a keyboard that types ASCII (IME_FLAG_FORCE_ASCII). */
    public static boolean isAsciiImeOption(int imeOptions) {
        return (imeOptions & EditorInfo.IME_FLAG_FORCE_ASCII) != 0;
    }
}
