package keyboardfactory;

import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.Key;

import keypreview.KeyAttributes;
import keypreview.KeyPosition;
import keypreview.StyleReader;

/**
 * Interface creating a keyboard.
 */
public interface KeyboardFactory {

    /**
     * Builds a Key from one row's typed attributes together with the given style, attributes and
     * position.
     */
    Key createKeyboard(
            String fileName, TypedArray row, StyleReader style, KeyAttributes keyAttributes,
            KeyPosition keyPosition);
}
