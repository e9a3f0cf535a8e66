/*
 * Log item whose text is the raw output, with no escaping.
 */
package app.commit;

public class PlainResult extends OutputResult {

    public PlainResult(String output) {
        super(output);
    }

    @Override
    public String toString() {
        return output;
    }
}
