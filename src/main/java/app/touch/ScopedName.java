/*
 * Theme item whose getPath joins prefix and suffix with '/', and returns null when suffix is null.
 */
package app.touch;

public class ScopedName extends ThemeItem {
    public String prefix;
    public String suffix;

    public ScopedName(String prefix, String names, String suffix) {
        this.prefix = prefix;
        this.name = names;
        this.suffix = suffix;
    }

    public String getPath() {
        return suffix != null ? (prefix + "/" + suffix) : null;
    }
}
