/*
 * Models a deletion as a log item. deleteCount and type are always written, and the four word and
 * output strings are added only when originalWord is non-empty. The result is comma-joined quoted
 * pairs with no outer braces.
 */
package app.commit;

import android.text.TextUtils;

public class DeleteResult extends OutputResult {
    private int deleteCount;
    private int type;
    private String originalWord;
    private String originalOutput;
    private String commitWord;
    private String commitOutput;

    public static int defaultFlag = 1;
    public static int createdCount;

    public DeleteResult(int deleteCount, int type, String originalWord, String originalOutput,
                        String commitWord, String commitOutput) {
        // The base gets an empty output, but this toString replaces the base one, so that field is
        // never written.
        super("");
        this.deleteCount = deleteCount;
        this.type = type;
        this.originalWord = originalWord;
        this.originalOutput = originalOutput;
        this.commitWord = commitWord;
        this.commitOutput = commitOutput;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\"delete\":\"").append(deleteCount).append("\"");
        builder.append(",\"type\":\"").append(type).append("\"");
        // Example: deleteCount 2, type 1 and an empty originalWord give "delete":"2","type":"1"
        // and nothing more.
        if (!TextUtils.isEmpty(originalWord)) {
            builder.append(",\"oriWord\":\"").append(escape(originalWord)).append("\"");
            builder.append(",\"oriOutput\":\"").append(escape(originalOutput)).append("\"");
            builder.append(",\"commitWord\":\"").append(escape(commitWord)).append("\"");
            builder.append(",\"commitOutput\":\"").append(escape(commitOutput)).append("\"");
        }
        return builder.toString();
    }

    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; a null value is returned as null.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
