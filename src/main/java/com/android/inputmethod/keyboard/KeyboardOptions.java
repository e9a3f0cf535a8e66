package com.android.inputmethod.keyboard;

/**
 * Process-wide keyboard options. The flag is set once a preview keyboard (the skin screens' copy
 * of the keyboard, not the IME's) has been set up in this process.
 */
public class KeyboardOptions {
    private static volatile boolean sFlag;

    public static void setFlag(boolean flag) {
        sFlag = flag;
    }

    public static boolean isFlagSet() {
        return sFlag;
    }
}
