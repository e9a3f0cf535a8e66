/*
 * Maps integer key codes to key-name strings using a SparseArray that the static initializer fills
 * once, from two parallel arrays.
 */
package app.emoji;

import android.util.SparseArray;

public class EmojiKeys {
    public static final int CODE_EMOJI_KEY = -11;
    public static final String KEY_EMOJI = "key_emoji";
    private static final SparseArray<String> keyMap = new SparseArray();
    private static final int[] keyCodes = new int[]{CODE_EMOJI_KEY};
    private static final String[] keyNames = new String[]{KEY_EMOJI};

    static {
        // keyCodes and keyNames must stay the same length and order, because index i of each forms
        // one entry; here -11 maps to key_emoji.
        for (int i = 0; i < keyCodes.length; i++) {
            keyMap.put(keyCodes[i], keyNames[i]);
        }
    }

    /**
     * SparseArray.get returns null for any code that is not in the table.
     */
    public static String getKeyName(int code) {
        return keyMap.get(code);
    }
}
