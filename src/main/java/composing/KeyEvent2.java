package composing;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.utils.StringUtils;

/**
 * Class holding a keystroke plus various methods to create variations
 * of the instance for easy modification.
 */
public class KeyEvent2 {

    private int type;
    /**
     * Text of the event, returned as output by the text-carrying event types
     */
    public final CharSequence text;
    /**
     * The label for the key
     */
    public final CharSequence label;
    /**
     * Unicode codepoint of the key
     */
    public final int codePoint;
    /**
     * Key code of the key
     */
    public final int keyCode;
    /**
     * x coordinate of the key
     */
    public final int x;
    /**
     * y coordinate of the key
     */
    public final int y;
    /**
     * SuggestedWordInfo of the word, only non-null for suggestion-picked events (type 5)
     */
    public final SuggestedWords.SuggestedWordInfo suggestedWordInfo;
    /**
     * Various flags associated with the event
     */
    private final int flags;
    /**
     * The event this one was derived from
     */
    public final KeyEvent2 sourceEvent;

    private KeyEvent2(
            final int type,
            final CharSequence text,
            final int codePoint,
            final int keyCode,
            final int x,
            final int y,
            final SuggestedWords.SuggestedWordInfo suggestedWordInfo,
            final int flags,
            KeyEvent2 sourceEvent, CharSequence label) {
        this.type = type;
        this.text = text;
        this.label = label;
        this.codePoint = codePoint;
        this.keyCode = keyCode;
        this.x = x;
        this.y = y;
        this.suggestedWordInfo = suggestedWordInfo;
        this.flags = flags;
        this.sourceEvent = sourceEvent;
        if (5 == type) {
            if (suggestedWordInfo == null) {
                throw new RuntimeException("Wrong event: SUGGESTION_PICKED event must have a non-null SuggestedWordInfo");
            }
        } else {
            if (suggestedWordInfo != null) {
                throw new RuntimeException("Wrong event: only SUGGESTION_PICKED events may have a non-null SuggestedWordInfo");
            }
        }
    }

    /**
     * Returns an event exactly like this one but marked as "consumed"
     *
     * @param soruce The source event
     * @return The consumed event
     */
    public static KeyEvent2 asConsumed(final KeyEvent2 soruce) {
        return new KeyEvent2(soruce.type, soruce.text, soruce.codePoint, soruce.keyCode,
                soruce.x, soruce.y, soruce.suggestedWordInfo,
                4 | soruce.flags, soruce.sourceEvent, null);
    }

    /**
     * Returns a key event of type NOT_A_KEY
     *
     * @return The non-key
     */
    public static KeyEvent2 createEmpty(int x) {
        return new KeyEvent2(7, null, -1,
                0, x, -1, null, 0, null, null);
    }

    /**
     * Returns a key event holding the given codepoint and the given x, y coordinates
     *
     * @param codePoint The key's code point
     * @param x         The x coordinate on the keyboard
     * @param y         The y coordinate on the keyboard
     * @return The event
     */
    public static KeyEvent2 createCodePointEvent(final int codePoint, int x, int y) {
        return new KeyEvent2(8, null, codePoint, 0,
                x, y, null, 0, null, null);
    }

    /**
     * Returns a "key press" event of the single code point given
     *
     * @param codePoint The unicode code point of the key
     * @return The event
     */
    public static KeyEvent2 createKeyPress(final int codePoint) {
        return new KeyEvent2(1, null, codePoint, 0, -1,
                -1, null, 0, null, null);
    }

    /**
     * Returns a key press event derived from another key press event.
     *
     * @param codePoint The code point of the current key
     * @param keyCode   The key code of the current key
     * @param base      The original KeyEvent
     * @param isDead    Sets the flag checked by {@link #isDerived()}
     * @return The event.
     */
    public static KeyEvent2 createKeyPressWithBase(int codePoint, int keyCode,
                                                   KeyEvent2 base, boolean isDead) {
        return new KeyEvent2(1, null, codePoint, keyCode,
                -4, -4, null, isDead ? 2 : 0, base, null);
    }

    /**
     * Returns a key press event of the single code point and X/Y coordinate given
     *
     * @param codePoint The unicode code point of the key
     * @param keyCode   The keyCode of the key itself
     * @param x         The x coordinate of the key in the keyboard layout
     * @param y         The y coordinate of the key in the keyboard layout
     * @return The event
     */
    public static KeyEvent2 createKeyPressAt(final int codePoint, final int keyCode,
                                             final int x, final int y, boolean isDead) {
        return new KeyEvent2(1, null, codePoint, keyCode, x, y, null, isDead ? 2 : 0, null, null);
    }

    public static KeyEvent2 createText(final CharSequence text, final int keyCode) {
        return new KeyEvent2(6, text, -1, keyCode,
                -1, -1, null, 0, null, null);
    }

    /**
     * This creates a {@link KeyEvent2} for picking a word suggestion.
     *
     * @param word The SuggestedWord it comes from
     * @return An event corresponding to the user picking a suggested word
     */
    public static KeyEvent2 createSuggestionPicked(final SuggestedWords.SuggestedWordInfo word) {
        return new KeyEvent2(5, word.word, -1,
                0, -2, -2, word, 0, null, null);
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the desired output text of this key event. For "consumed" events this will be
     * the empty string; otherwise, this will represent either a single unicode code point as a
     * string or a longer CharSequence.
     *
     * @return An output String
     */
    public CharSequence getOutputText() {
        if (isConsumed()) {
            return "";
        }
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 9:
                return text;
            case 1:
            case 8:
                return StringUtils.newSingleCodePointString(codePoint);
            case 0:
            case 2:
            case 3:
            case 7:
                return "";
            default:
                throw new RuntimeException("Unknown event type: " + type);
        }
    }

    /**
     * Consumed is a flag that the event has already been used for composing and mustn't be
     * committed
     *
     * @return whether the event has been consumed
     */
    public boolean isConsumed() {
        return (flags & 4) != 0;
    }

    /**
     * Dead is an event that does not make sense to accept in the input (ex. accents)
     *
     * @return whether the event is dead
     */
    public boolean isDeadKey() {
        return (flags & 1) != 0;
    }

    /**
     * This returns whether the key event has no code point; this typically means that it needs
     * to be handled differently.
     *
     * @return Whether the key has no code point
     */
    public boolean hasNoCodePoint() {
        return -1 == codePoint;
    }

    public boolean isTextType() {
        return 4 == type;
    }

    public boolean isDerived() {
        return (flags & 2) != 0;
    }

    public boolean isComposeEvent() {
        return 9 == type;
    }

    public boolean isSuggestionPicked() {
        return 5 == type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
