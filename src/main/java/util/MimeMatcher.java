/*
 * Decides whether a file name or a MIME type is an image by matching its extension or type text,
 * ignoring case. A flag also lets WebP and GIF count. Each negative answer sends a statistics
 * event with the rejected value.
 */
package util;

import android.text.TextUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;

public class MimeMatcher {

    public static boolean isImageFileName(String displayName, boolean isIncludeWebp) {
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }
        // The text after the last dot is used, and a name with no dot is compared whole. For
        // example, "photo.JPG" gives "JPG", which matches jpg.
        String suffix = displayName.substring(displayName.lastIndexOf(".") + 1);
        boolean ret = suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("jpe") ||
                suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("bmp");
        if (!ret && isIncludeWebp) {
            // When the flag is set, GIF is accepted as well as WebP.
            ret = suffix.equalsIgnoreCase("webp") || suffix.equalsIgnoreCase("gif");
        }
        if (!ret) {
            StatisticManager2.sendEvent(200593, "displayName is " + displayName);
        }
        return ret;
    }

    public static boolean isImageMimeType(String mimeType, boolean isIncludeWebp) {
        // The constants are on the left, so a null mimeType matches nothing and returns false
        // without throwing.
        boolean ret = "image/jpeg".equalsIgnoreCase(mimeType) || "image/png".equalsIgnoreCase(mimeType) ||
                "image/jpg".equalsIgnoreCase(mimeType) || "image/x-ms-bmp".equalsIgnoreCase(mimeType);
        if (!ret && isIncludeWebp) {
            ret = "image/webp".equalsIgnoreCase(mimeType) || "image/gif".equalsIgnoreCase(mimeType);
        }
        if (!ret) {
            StatisticManager2.sendEvent(200593, "mineType is " + mimeType);
        }
        return ret;
    }
}
