package com.baidu.simeji.dictionary.engine;

/**
 * Stand-in for the maker's native dictionary engine: one entry of a custom dictionary, a candidate
 * the user picked for a typed stroke, imported into the dictionary given by its id.
 */
public class CustomTerm {
    public final String candidate;
    public final String stroke;
    public final int dictId;

    public CustomTerm(String candidate, String stroke, int dictId) {
        this.candidate = candidate;
        this.stroke = stroke;
        this.dictId = dictId;
    }
}
