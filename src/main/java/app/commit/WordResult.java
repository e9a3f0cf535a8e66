/*
 * Log item whose text is the committed token, kept as both output and word.
 */
package app.commit;

public class WordResult extends OutputResult {
    public String word;

    public WordResult(String token) {
        super(token);
        this.word = token;
    }

    @Override
    public String toString() {
        return word;
    }
}
