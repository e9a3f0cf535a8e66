/*
 * Holds back a dead key and merges it with the next key through Android's
 * KeyCharacterMap.getDeadChar.
 */
package composing;

import android.text.TextUtils;
import android.view.KeyCharacterMap;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class DeadKeyStage implements ComposingStage {

    /**
     * Package-private so Composer.clone can copy a pending dead key into a new stage; it holds at
     * most one code point.
     */
    final StringBuilder buffer = new StringBuilder();

    @Override
    public void reset() {
        buffer.setLength(0);
    }

    @Override
    public CharSequence getText() {
        return buffer;
    }

    @Override
    @NonNull
    public KeyEvent2 apply(ArrayList<KeyEvent2> keyEventStack, KeyEvent2 event) {
        // An empty buffer means no dead key is pending: a dead key is stored and returned
        // consumed, and anything else passes unchanged.
        if (TextUtils.isEmpty(buffer)) {
            if (event.isDeadKey()) {
                buffer.appendCodePoint(event.codePoint);
                return KeyEvent2.asConsumed(event);
            } else {
                return event;
            }
        }

        // The buffer is emptied before combining, so whatever key comes next releases the dead
        // key.
        int deadCodePoint = buffer.codePointAt(0);
        buffer.setLength(0);

        int combined = KeyCharacterMap.getDeadChar(deadCodePoint, event.codePoint);
        if (combined == 0) { // There's no combination; send the dead key with this event as its base
            // When the next key is a space, the bare dead-key character is sent with no base
            // event.
            return KeyEvent2.createKeyPressWithBase(deadCodePoint, event.keyCode, ' ' == event.codePoint ? null : event, false);
        }

        // We have a combined; send that one instead
        return KeyEvent2.createKeyPressWithBase(combined, event.keyCode, null, false);
    }

}
