/*
 * A CommandChain whose serialized form also carries a quoted delete id and a suggestion record.
 */
package app.command;

import android.text.TextUtils;

import input.suggest.SuggestionRecord;

public class DeleteCommandChain extends CommandChain{
    private String deleteId;
    private SuggestionRecord payload;

    /**
     * Yields "delete":"<id>", with a trailing comma when the id is non-empty, followed by the
     * payload's own toString. When neither is set it returns "", so the parent appends nothing.
     */
    @Override
    protected String extraFields() {
        String field = "";
        if (!TextUtils.isEmpty(deleteId))
            field += "\"delete\":" + "\"" + deleteId + "\",";
        if (payload != null)
            field += payload.toString();
        return field;
    }

    public void setPayload(SuggestionRecord payload) {
        this.payload = payload;
    }
}
