/*
 * Theme item naming a drawable resource: '@drawable/foo' maps to 'res/drawable-xhdpi/foo.png', and
 * a null name or one without the prefix gives null.
 */
package app.touch;

public class DrawableItem extends ThemeItem {

    public String resourceName;

    public String getDrawablePath() {
        String path = null;
        String resourcePrefix = "@drawable/";

        if ((resourceName != null) && (resourceName.indexOf(resourcePrefix) != -1)) {
            path = "res/drawable-xhdpi/" + resourceName.substring(resourcePrefix.length())
                    + ".png";
        }

        return path;
    }
}
