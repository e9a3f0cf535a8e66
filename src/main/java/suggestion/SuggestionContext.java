package suggestion;

/**
 * What a suggestion lookup knows of the editor's settings at the time it is asked for: the text,
 * its source, the settings flags, whether suggestions are enabled, and the editor's options. The
 * request carries it to the dictionary unchanged.
 */
public final class SuggestionContext {
    public final CharSequence text;
    public final int source;
    public final int flags;
    public final boolean enabled;
    public final Object options;

    public SuggestionContext(CharSequence text, int source, int flags, boolean enabled, Object options) {
        this.text = text;
        this.source = source;
        this.flags = flags;
        this.enabled = enabled;
        this.options = options;
    }
}
