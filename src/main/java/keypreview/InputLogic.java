package keypreview;

import android.os.SystemClock;

/**
 * The shift and symbols state of the keyboard. Shift (-1) shifts the letters for one letter;
 * a second shift within the double-tap time locks caps, and shift on caps lock unshifts. The
 * alphabet/symbols key (-2) switches to the symbols and back; shift on the symbols (-1, or -13)
 * shows the shifted symbols. A letter typed while shift is held down unshifts on release.
 * The listener is asked to show the keyboard of each new state.
 */
public class InputLogic {

    /** Asked to show the keyboard of a state. */
    public interface Listener {
        void onAlphaKeyboardShown();

        void onShiftKeyboardShown();

        void onCapsKeyboardShown();

        void onSymbolKeyboardShown();

        void onSymbolShiftShown();

        void onSymbolKeyboardHidden();

        void onNumberKeyboardHidden();

        void onEmojiKeyboardHidden();

        void cancelTouchInput();

        void dismissKeyPreview();

        boolean isTouching();
    }

    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -2;
    public static final int CODE_SYMBOL_SHIFT = -13;
    public static final int CODE_SPACE = 32;
    public static final int CODE_ENTER = 10;

    /** Shift modes. */
    public static final int MODE_UNSHIFTED = 0;
    public static final int MODE_SHIFTED = 1;
    public static final int MODE_AUTO_SHIFTED = 2;
    public static final int MODE_CAPS_LOCKED = 3;

    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private final Listener listener;
    /** Whether the letters are shown shifted (one-shot, automatic or caps lock). */
    public boolean showing;
    /** The shift mode (MODE_*). */
    public int mode = MODE_UNSHIFTED;
    /** Whether the symbols are shown instead of the letters. */
    public boolean pending;
    private boolean symbolsShifted;
    private boolean shiftDown;
    private boolean typedWhileShiftDown;
    private long lastShiftTime = -DOUBLE_TAP_TIMEOUT;
    private int pressedKeys;

    public InputLogic(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the letters for a new editor: shifted when capsMode asks for a capital (a non-zero
     * TextUtils.CAP_MODE_* value), caps locked when state is MODE_CAPS_LOCKED.
     */
    public void setKeyboardMode(int capsMode, int state) {
        pending = false;
        symbolsShifted = false;
        if (state == MODE_CAPS_LOCKED) {
            setShiftMode(MODE_CAPS_LOCKED);
        } else {
            setShiftMode(capsMode != 0 ? MODE_AUTO_SHIFTED : MODE_UNSHIFTED);
        }
    }

    public void onStartInput() {
        shiftDown = false;
        pressedKeys = 0;
    }

    public void onFinishInput() {
        listener.dismissKeyPreview();
        listener.cancelTouchInput();
        shiftDown = false;
        pressedKeys = 0;
    }

    /** Shows again the keyboard of the current state. */
    public void onUpdateKeyboard() {
        if (pending) {
            showSymbols(symbolsShifted);
        } else {
            setShiftMode(mode);
        }
    }

    /** A key goes down. */
    public void onPointerDown(int pointerId, int code, boolean ready) {
        if (!ready) {
            return;
        }
        if (code == CODE_SHIFT || code == CODE_SYMBOL_SHIFT) {
            if (pending) {
                showSymbols(!symbolsShifted);
                return;
            }
            shiftDown = true;
            typedWhileShiftDown = false;
            final long now = SystemClock.uptimeMillis();
            final boolean doubleTap = now - lastShiftTime < DOUBLE_TAP_TIMEOUT;
            lastShiftTime = now;
            if (mode == MODE_CAPS_LOCKED) {
                setShiftMode(MODE_UNSHIFTED);
            } else if (mode == MODE_SHIFTED && doubleTap) {
                setShiftMode(MODE_CAPS_LOCKED);
            } else if (mode == MODE_SHIFTED || mode == MODE_AUTO_SHIFTED) {
                setShiftMode(MODE_UNSHIFTED);
            } else {
                setShiftMode(MODE_SHIFTED);
            }
        } else if (code == CODE_SWITCH_ALPHA_SYMBOL) {
            if (pending) {
                pending = false;
                // Caps lock holds over a visit to the symbols.
                setShiftMode(mode == MODE_CAPS_LOCKED ? MODE_CAPS_LOCKED : MODE_UNSHIFTED);
            } else {
                showSymbols(false);
            }
        } else if (shiftDown) {
            typedWhileShiftDown = true;
        }
    }

    public void onPointerMove(int pointerId, int toCode, int fromCode) {
        if (shiftDown && toCode != CODE_SHIFT) {
            typedWhileShiftDown = true;
        }
    }

    /**
     * A key goes up: a letter (or a script's vowel sign) ends a one-shot or automatic shift, and a letter typed while shift
     * was held ends the shift when shift comes up.
     */
    public void onPointerUp(int pointerId, int code) {
        if (code == CODE_SHIFT || code == CODE_SYMBOL_SHIFT) {
            if (shiftDown && typedWhileShiftDown && !pending) {
                setShiftMode(MODE_UNSHIFTED);
            }
            shiftDown = false;
            return;
        }
        if (pending || code == CODE_SWITCH_ALPHA_SYMBOL || code < 0) {
            return;
        }
        if (!shiftDown && (mode == MODE_SHIFTED || mode == MODE_AUTO_SHIFTED)
                && (Character.isLetter(code) || Character.getType(code) == Character.NON_SPACING_MARK
                || Character.getType(code) == Character.COMBINING_SPACING_MARK)) {
            setShiftMode(MODE_UNSHIFTED);
        }
    }

    /**
     * After a key's text went in: the unshifted letters shift where the editor asks for a capital
     * (a sentence's start), and an automatic shift ends where it no longer does (deleted back).
     */
    public void onAutoCaps(int capsMode) {
        if (!pending && !shiftDown && mode == MODE_UNSHIFTED && capsMode != 0) {
            setShiftMode(MODE_AUTO_SHIFTED);
        } else if (!pending && !shiftDown && mode == MODE_AUTO_SHIFTED && capsMode == 0) {
            setShiftMode(MODE_UNSHIFTED);
        }
    }

    public void onKeyPressed(int pointerId, boolean fromTouchEvent, int x, int y) {
        pressedKeys++;
    }

    public void onKeyReleased(int pointerId, boolean fromTouchEvent, int x, int y) {
        if (pressedKeys > 0) {
            pressedKeys--;
        }
    }

    /** Whether a key is down. */
    public boolean isKeyPressed() {
        return pressedKeys > 0;
    }

    /** A gesture word was typed: it takes a one-shot shift. */
    public void onGestureEnd(int pointerId, int distance) {
        if (!pending && (mode == MODE_SHIFTED || mode == MODE_AUTO_SHIFTED)) {
            setShiftMode(MODE_UNSHIFTED);
        }
    }

    public void onDestroy() {
        shiftDown = false;
        pressedKeys = 0;
    }

    private void setShiftMode(int newMode) {
        mode = newMode;
        showing = newMode != MODE_UNSHIFTED;
        switch (newMode) {
            case MODE_CAPS_LOCKED:
                listener.onCapsKeyboardShown();
                break;
            case MODE_SHIFTED:
            case MODE_AUTO_SHIFTED:
                listener.onShiftKeyboardShown();
                break;
            default:
                listener.onAlphaKeyboardShown();
                break;
        }
    }

    private void showSymbols(boolean shifted) {
        pending = true;
        symbolsShifted = shifted;
        if (shifted) {
            listener.onSymbolShiftShown();
        } else {
            listener.onSymbolKeyboardShown();
        }
    }
}
