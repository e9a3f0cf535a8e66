/*
 * A step that may hold back a key event, replace it, or mark it consumed.
 */
package composing;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public interface ComposingStage {

    void reset();

    CharSequence getText();

    @NonNull
    KeyEvent2 apply(ArrayList<KeyEvent2> keyEventStack, KeyEvent2 event);
}
