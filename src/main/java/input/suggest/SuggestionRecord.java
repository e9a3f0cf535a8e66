/*
 * Holds one suggestion event and renders it as a comma-separated list of JSON-style fields. The
 * key track is built once, at construction, from parallel code and coordinate arrays. The
 * constructor keeps only non-empty property names. toString quotes every scalar field, escapes
 * quotes only in the word, and adds dictNames, track and properties only when present. The text
 * has no opening brace and ends either with "]}" after the properties array or with a trailing
 * comma, so the caller must join or close it.
 */
package input.suggest;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import app.sampling.SessionLogHelper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SuggestionRecord {

    public String input;
    public int index;
    public String word;
    public String track;
    public int oriPos;
    public String lang;
    public EditorInfo editorInfo;
    public int[] dictNames;
    public List<String> properties;

    public SuggestionRecord(String input, int[] codes, int[] coords, int index, int oriPos, String word, String lang, EditorInfo editorInfo, int[] dictNames, String... properties) {
        this.input = input;
        this.track = buildTrack(codes, coords);
        this.index = index;
        this.word = word;
        this.oriPos = oriPos;
        this.lang = lang;
        this.editorInfo = editorInfo;
        this.dictNames = dictNames;
        this.properties = new LinkedList<>();
        // Null or empty names are skipped, so the properties list can be shorter than the varargs
        // passed in.
        for (int i = 0; i < properties.length; i++) {
            String propertyName = properties[i];
            if (!TextUtils.isEmpty(propertyName)){
                this.properties.add(propertyName);
            }
        }
    }

    /**
     * Walks codes and coords in step up to the shorter length and stops at the first index where
     * both values are zero. The result is two bracketed lists joined by a comma: codes {97,98,0}
     * with coords {10,20,0} give "[97,98],[10,20]". Returns null when either array is null, which
     * makes toString leave out the track field.
     */
    private String buildTrack(int[] codes, int[] coords) {
        if (codes != null && coords != null) {
            StringBuilder sb = new StringBuilder();
            StringBuilder codesSb = new StringBuilder();
            StringBuilder coordsSb = new StringBuilder();
            codesSb.append("[");
            coordsSb.append("[");
            for (int i = 0; i < codes.length && i < coords.length; i++) {
                if (codes[i] != 0 || coords[i] != 0) {
                    // Puts a comma before every element but the first. Because the loop breaks at
                    // the first zero pair, any index above 0 always follows an element that was
                    // appended.
                    if (i != 0) {
                        codesSb.append(",");
                        coordsSb.append(",");
                    }
                    codesSb.append(codes[i]);
                    coordsSb.append(coords[i]);
                } else {
                    break;
                }
            }
            codesSb.append("]");
            coordsSb.append("]");
            return sb.append(codesSb).append(",").append(coordsSb).toString();
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"input\":").append("\"").append(input).append("\"").append(",");
        sb.append("\"index\":").append("\"").append(index).append("\"").append(",");
        sb.append("\"oriPos\":").append("\"").append(oriPos).append("\"").append(",");
        sb.append("\"word\":").append("\"").append(SessionLogHelper.getInstance().escapeQuote(word)).append("\"").append(",");
        sb.append("\"lang\":").append("\"").append(lang).append("\"").append(",");
        if (dictNames != null) {
            // Arrays.toString produces text such as "[1, 2]", which is then wrapped in quotes as a
            // single string value.
            sb.append("\"dictNames\":").append("\"").append(Arrays.toString(dictNames)).append("\"").append(",");
        }
        if (track != null) {
            sb.append("\"track\":").append("\"").append(track).append("\"").append(",");
        }

        if (properties.size() > 0) {
            sb.append("\"properties\":").append("[");
            for (int i = 0; i < properties.size(); i++) {
                sb.append("\"").append(properties.get(i)).append("\"").append(",");
            }
            // Replaces the comma after the last property with "]" and then closes the record with
            // "}".
            sb.deleteCharAt(sb.length() - 1).append("]").append("}");
        } else {
            // Removes the trailing comma and adds it back, so a record with no properties still
            // ends in a comma.
            sb.deleteCharAt(sb.length() - 1).append(",");
        }
        return sb.toString();
    }
}
