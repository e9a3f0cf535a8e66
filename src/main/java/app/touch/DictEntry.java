package app.touch;

/**
 * Fields are private and set only in the constructor.
 */
public class DictEntry {

    public String getKey() {
        return key;
    }

    public String getValue() {
        return label;
    }

    private String key;
    private String value;
    private String label;

    public DictEntry(String key, String value, String label) {
        this.key = key;
        this.value = value;
        this.label = label;
    }
}
