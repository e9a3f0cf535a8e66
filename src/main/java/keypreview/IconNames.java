/*
 * Maps a key code to an icon name by resolving it through KeyLabelResolver, then renaming
 * "voice_key" to "voice_icon".
 */
package keypreview;

import android.text.TextUtils;

public class IconNames {
    public static String resolveIconName(String code) {
        code = KeyLabelResolver.resolveName(code);
        if (!TextUtils.isEmpty(code) && code.equals("voice_key")) {
            code = "voice_icon";
        }
        return code;
    }
}
