package com.baidu.simeji.dictionary.engine;

/**
 * Stand-in for the maker's native dictionary engine: one key touch handed to the engine, the
 * character the keyboard resolved and where the finger landed (keyboard coordinates).
 */
public class KeyStroke {
    public final char code;
    public final int x;
    public final int y;

    public KeyStroke(char code, int x, int y) {
        this.code = code;
        this.x = x;
        this.y = y;
    }
}
