package keypreview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One entry of a key's more keys (the long-press popup), read from a spec such as "é",
 * "ü|ue" (label and output text), "%|!code/37" (label and code) or ".com" (text).
 */
public final class KeyEntry {
    /** A key that commits its output text instead of a code. */
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_UNSPECIFIED = 0;
    private static final String PREFIX_CODE = "!code/";
    private static final char SEPARATOR_LABEL = '|';
    private static final char SEPARATOR_SPECS = ',';

    public final int code;
    public final String label;
    public final String outputText;

    public KeyEntry(int code, String label, String outputText) {
        this.code = code;
        this.label = label;
        this.outputText = outputText;
    }

    /** Reads one spec; upper-cases the label and code when needsToUpperCase is set. */
    public static KeyEntry parse(String spec, boolean needsToUpperCase, Locale locale) {
        String label = spec;
        String output = null;
        int code;
        final int bar = spec.indexOf(SEPARATOR_LABEL, 1);
        if (bar > 0) {
            label = spec.substring(0, bar);
            output = spec.substring(bar + 1);
        }
        if (needsToUpperCase) {
            label = label.toUpperCase(locale);
            if (output != null && !output.startsWith(PREFIX_CODE)) {
                output = output.toUpperCase(locale);
            }
        }
        if (output != null && output.startsWith(PREFIX_CODE)) {
            code = Integer.parseInt(output.substring(PREFIX_CODE.length()));
            output = null;
        } else if (output != null) {
            code = output.codePointCount(0, output.length()) == 1 ? output.codePointAt(0) : CODE_OUTPUT_TEXT;
            if (code != CODE_OUTPUT_TEXT) {
                output = null;
            }
        } else if (label.codePointCount(0, label.length()) == 1) {
            code = label.codePointAt(0);
        } else {
            code = CODE_OUTPUT_TEXT;
            output = label;
        }
        return new KeyEntry(code, label, output);
    }

    /** Splits "a,b,c" (a backslash escapes a comma) and parses each spec; null for no specs. */
    public static KeyEntry[] parseAll(String specs, boolean needsToUpperCase, Locale locale) {
        if (TextUtils.isEmpty(specs)) {
            return null;
        }
        final ArrayList<KeyEntry> entries = new ArrayList<>();
        final StringBuilder current = new StringBuilder();
        for (int i = 0; i < specs.length(); i++) {
            final char c = specs.charAt(i);
            if (c == '\\' && i + 1 < specs.length()) {
                current.append(specs.charAt(++i));
            } else if (c == SEPARATOR_SPECS) {
                if (current.length() > 0) {
                    entries.add(parse(current.toString(), needsToUpperCase, locale));
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            entries.add(parse(current.toString(), needsToUpperCase, locale));
        }
        return entries.isEmpty() ? null : entries.toArray(new KeyEntry[0]);
    }

    @Override
    public String toString() {
        return label + (outputText != null ? "|" + outputText : "") + "/" + code;
    }
}
