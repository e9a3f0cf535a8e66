package app.keyboard.fix;

import app.keyboard.action.ViewState;

/**
 * The keyboards on which typed digits are counted: the letter keyboards (with their number row)
 * and the number and phone pads. Symbol, emoji and hidden keyboards are left out.
 */
public final class KeyboardKindFilter {
    private KeyboardKindFilter() {
    }

    public static boolean accepts(int kind) {
        switch (kind) {
            case ViewState.ELEMENT_ALPHABET:
            case ViewState.ELEMENT_ALPHABET_SHIFT_LOCKED:
            case ViewState.ELEMENT_ALPHABET_SHIFTED:
            case ViewState.ELEMENT_NUMBER:
            case ViewState.ELEMENT_PHONE:
            case ViewState.ELEMENT_PHONE_SYMBOLS:
                return true;
            default:
                return false;
        }
    }
}
