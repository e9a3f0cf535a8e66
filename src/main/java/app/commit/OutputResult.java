/*
 * Base for committed-output log items. Its toString writes the quote-escaped output and the
 * current system time as quoted pairs; each subclass here replaces it.
 */
package app.commit;

import app.sampling.SessionLogHelper;
import input.suggest.LogItem;

public abstract class OutputResult extends LogItem {
    public String output;

    public OutputResult(String output) {
        this.output = output;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\"output\":\"").append(SessionLogHelper.getInstance().escapeQuote(output)).append("\"");
        builder.append(",\"systime\":\"").append(System.currentTimeMillis()).append("\"");
        return builder.toString();
    }
}
