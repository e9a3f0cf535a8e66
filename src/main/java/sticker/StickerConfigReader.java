/*
 * Pulls one key's value out of plain key=value config text with a regex, returning "" when the
 * text is empty or has no match.
 */
package sticker;

import android.text.TextUtils;

import util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StickerConfigReader {
    /**
     * 读取配置值
     */
    public static String readConfigValue(String config, String key) {
        if (TextUtils.isEmpty(config)) {
            return "";
        }

        // The key is used as raw regex text, and '.' stops at a line break, so the match runs from
        // the key through the end of that line.
        Pattern pattern = Pattern.compile(key + "(.)*=(.)*");
        Matcher matcher = pattern.matcher(config);
        if (matcher.find()) {
            // Example: "sticker_type = png" with key "sticker_type" becomes " png" after removing
            // the key and every '=', then "png" after trim.
            String value = matcher.group().replace(key, "").replace("=", "").trim();
            Logger.debugTag("ZipStickerConfigReader", key + "=" + value);
            return value;
        }
        return "";
    }
}
