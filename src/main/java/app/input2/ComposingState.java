/*
 * Mutable record of one composing step: source and transformed text, surrounding text, the chosen
 * emoji, and flags for spacing, whole-word handling, emoji requests, pausing and deprecation, all
 * read and written directly through public fields.
 */
package app.input2;

public class ComposingState {
    public String origin = null;
    public String input = null;
    public CharSequence output = null;
    public String before = null;
    public String after = null;
    public boolean committed = false;
    public boolean needSpaceAfter = false;
    public boolean needSpaceBefore = false;
    public boolean inWholeWord = false;
    public boolean handleWholeWord = false;
    public boolean deprecated = false;
    public boolean requestEmoji = false;
    public String emoji = null;
    public boolean paused = false;

    public ComposingState() {
        super();
    }

    /**
     * Clears every field, but sets deprecated to true instead of its initial false, so a reset
     * instance reads as deprecated.
     */
    public void reset() {
        this.origin = null;
        this.input = null;
        this.output = null;
        this.before = null;
        this.after = null;
        this.emoji = null;
        this.committed = false;
        this.needSpaceAfter = false;
        this.needSpaceBefore = false;
        this.inWholeWord = false;
        this.handleWholeWord = false;
        this.deprecated = true;
        this.requestEmoji = false;
        this.paused = false;
    }

    /**
     * Debug text of every field except committed, split across several lines.
     */
    public String toString() {
        return "origin : " + this.origin + ", input : " + this.input + ", output : " + this.output + "\n , isNeedSpaceBefore : " + this.needSpaceBefore + "\n , isNeedSpaceAfter : " + this.needSpaceAfter + "\n isInWholeWord : " + this.inWholeWord + "\n , isHandleWholeWord : " + this.handleWholeWord + "\n before : " + this.before + "\n after : " + this.after + "\n isDeprecated : " + this.deprecated + "\n isRequestEmoji : " + this.requestEmoji + "\n emoji : " + this.emoji + "\n isPaused : " + this.paused;
    }
}
