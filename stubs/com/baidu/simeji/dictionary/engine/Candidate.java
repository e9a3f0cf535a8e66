package com.baidu.simeji.dictionary.engine;

/**
 * Stand-in for the maker's native dictionary engine: one candidate the engine offers. The property
 * bits are read by masks: the low four bits give the type (0 a word, 3 an emoji, 5 a completion,
 * 6 a correction), 0x100000 marks a word of the system dictionary, 0xF000 a learned word. The language is the name of the dictionary (its
 * directory) the candidate came from.
 */
public class Candidate {
    public static final int TYPE_WORD = 0;
    public static final int TYPE_EMOJI = 3;
    public static final int TYPE_COMPLETION = 5;
    public static final int TYPE_CORRECTION = 6;
    public static final int FLAG_LEARNED = 0x1000;
    public static final int FLAG_SYSTEM = 0x100000;

    public String text;
    public String reading;
    public int property;
    public String lang;

    public Candidate(String text, String reading, int property, String lang) {
        this.text = text;
        this.reading = reading;
        this.property = property;
        this.lang = lang;
    }

    public int getProperty(int mask) {
        return property & mask;
    }

    @Override
    public String toString() {
        return text + "(" + reading + ", 0x" + Integer.toHexString(property) + ", " + lang + ")";
    }
}
