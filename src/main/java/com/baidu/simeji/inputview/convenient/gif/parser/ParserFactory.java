/*
 * Picks the parser from the source type given at construction: 2 yields ResultsParser, any other
 * value FacemojiParser.
 */
package com.baidu.simeji.inputview.convenient.gif.parser;

public class ParserFactory {

    private final int type;

    public ParserFactory(int type) {
        this.type = type;
    }

    public GifParser createParser() {
        if (type == 2) {
            return new ResultsParser();
        } else {
            return new FacemojiParser();
        }
    }
}
