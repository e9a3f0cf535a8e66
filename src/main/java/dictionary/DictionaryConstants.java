package dictionary;

/**
 * Intent actions of the dictionary files.
 */
public class DictionaryConstants {
    /** Sent once the bundled dictionaries are copied into the app's files on first start. */
    public static final String ACTION_DICTS_COPIED = "com.baidu.simeji.inputmethod.dictionary.ACTION_DICTS_COPIED";
}
