/*
 * Serializes groups of command chains into a JSON-like array of arrays for a session log, and
 * thins out the chains when the batch is sampled. The first chain of the first group adds a
 * leading header array. That header holds the chain's tag as "packageName" and, when the chain is
 * closed, an "isSearchType" flag. Each group then becomes one inner array of its non-empty chain
 * strings. A group that writes nothing leaves no brackets behind, and a batch in which no group
 * writes anything yields an empty string.
 */
package input.suggest;

import android.text.TextUtils;

import java.util.List;

import appstate.AppStateUtils;

import app.command.CommandChain;

import prefs.UserPreference;

import appcontext.AppContextHolder;

public class LogBatch {

    private boolean sampled = true;

    private String sessionId;

    private String traceId;

    public List<List<CommandChain>> groups;

    public LogBatch(List<List<CommandChain>> groups) {
        this.groups = groups;
    }

    /**
     * Reads a percentage from preferences, defaulting to 1 when the low sample rate applies and to
     * 5 otherwise, and compares it with the current time in milliseconds modulo 100. With a ratio
     * of 5, a call at a time ending in 03 passes and one ending in 07 does not.
     */
    private boolean shouldSample() {
        int ratio = UserPreference.getInt(AppContextHolder.getContext(), "session_log_pickup_key_rate",
                AppStateUtils.useLowSampleRate() ? 1 : 5);
        return System.currentTimeMillis() % 100 < ratio;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSampled() {
        return sampled;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSampled(boolean sampled) {
        this.sampled = sampled;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // An unsampled batch is always verbose. A sampled one is verbose only when the time check
        // in shouldSample passes.
        final boolean verbose = !sampled || shouldSample();
        boolean isEmpty = true;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int len = groups.size();
        if (len > 0) {
            List<CommandChain> firstChain = groups.get(0);
            if (firstChain.size() > 0) {
                sb.append("[");
                sb.append("{");
                sb.append("\"packageName\":").append("\"").append(firstChain.get(0).getTag()).append("\"");
                if (firstChain.get(0).isClosed()) {
                    sb.append(",");
                    sb.append("\"isSearchType\":").append("\"").append(firstChain.get(0).isClosed()).append("\"");
                }
                sb.append("}");
                sb.append("]").append(",");
            }
        }
        for (int i = 0; i < len; i++) { // packages
            sb.append("[");
            List<CommandChain> chains = groups.get(i);
            boolean added = false;
            // convert commands into string
            int lastIndex = chains.size() - 1;
            for (int j = 0; j < chains.size(); j++) {
                CommandChain cmdChain = chains.get(j);
                // The last chain of each group is always kept. Earlier chains are kept only when
                // the batch is verbose or when their head is not plain.
                if (j >= lastIndex || verbose || !cmdChain.hasPlainHead()) {
                    String chainText = cmdChain.toString();
                    if (!TextUtils.isEmpty(chainText)) {
                        if (added) {
                            sb.append(",");
                        }
                        sb.append(chainText);
                        added = true;
                    }
                }
            }
            if (added) {
                sb.append("]").append(",");
                isEmpty = false;
            } else {
                // Removes the "[" opened for this group, so a group with no output adds nothing to
                // the text.
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        if (len > 0) {
            // Drops the trailing comma left by the last group or by the header. If no group wrote
            // anything, the result is discarded below anyway.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        // isEmpty turns false only when some group wrote a chain, so a header on its own still
        // produces "".
        return isEmpty ? "" : sb.toString();
    }
}
