/*
 * Carries an output string but adds no text to the log.
 */
package app.commit;

public class EmptyResult extends OutputResult {

    public EmptyResult(String output) {
        super(output);
    }

    @Override
    public String toString() {
        return "";
    }
}
