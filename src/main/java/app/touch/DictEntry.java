/*
 * Holds key, value and path strings fixed by the constructor; only key and path have getters.
 */
package app.touch;

public class DictEntry {

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    private String key;
    private String value;
    private String path;

    public DictEntry(String key, String value, String path) {
        this.key = key;
        this.value = value;
        this.path = path;
    }
}
