/*
 * Command base holding argument value strings plus a comma-separated type list, queried per
 * position when the engine builds call arguments. Types are matched exactly and never trimmed, so
 * in "boolean, string" position 1 is " string" and matches nothing.
 */
package app.script;

import android.text.TextUtils;

public abstract class ArgumentSpec extends Command {
    public String[] values;
    public String types = "";

    protected ArgumentSpec(int type) {
        super(type);
    }

    public boolean isBooleanAt(int i) {
        if (types != null && !TextUtils.isEmpty(types)) {
            String[] paramTypes = types.split(",");
            if (i < paramTypes.length ) {
                return "boolean".equals(paramTypes[i]);
            }
        }

        return false;
    }

    public boolean isObjectAt(int i) {
        if (types != null && !TextUtils.isEmpty(types)) {
            String[] paramTypes = types.split(",");
            if (i < paramTypes.length ) {
                return "object".equals(paramTypes[i]);
            }
        }

        return false;
    }

    /**
     * True only when the whole list is the single entry "string"; the engine then passes the first
     * value as a literal.
     */
    public boolean isStringType() {
        return "string".equals(types);
    }

    public boolean isStringAt(int i) {
        if (types != null && !TextUtils.isEmpty(types)) {
            String[] paramTypes = types.split(",");
            if (i < paramTypes.length ) {
                return "string".equals(paramTypes[i]);
            }
        }

        return false;
    }
}
