package com.baidu.simeji.dictionary.engine;

/**
 * Stand-in for the maker's native dictionary engine: a key of the current layout with the keys
 * around it, which the engine treats as likely slips of the finger.
 */
public class FuzzyKey {
    public final char code;
    public final char[] neighbors;

    public FuzzyKey(char code, char[] neighbors) {
        this.code = code;
        this.neighbors = neighbors;
    }
}
