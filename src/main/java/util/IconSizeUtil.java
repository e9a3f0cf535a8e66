/*
 * Maps three messaging app package names to a fixed icon size in pixels, converted from dp on each
 * call.
 */
package util;

import app3.CommonApplication;

import app.util2.DisplayUtils;

public class IconSizeUtil {
    /**
     * Returns 0 for any other package; packageName must not be null, since switching on a null
     * String throws NullPointerException.
     */
    public static int getIconSizeForPackage(String packageName) {
        int iconSize = 0;
        switch (packageName) {
            case "com.facebook.orca":
                iconSize = DisplayUtils.dpToPx(CommonApplication.requireApplication(), 168);
                break;
            case "com.whatsapp":
                iconSize = DisplayUtils.dpToPx(CommonApplication.requireApplication(), 164);
                break;
            case "com.snapchat.android":
                iconSize = DisplayUtils.dpToPx(CommonApplication.requireApplication(), 181);
                break;
            default:
                break;
        }

        return iconSize;
    }
}
