/*
 * Collects log options through chained setters that each return the builder. build copies the
 * current fields into a new LogOptions and leaves the builder's fields unchanged.
 */
package com.baidu.simeji.logsaver;

import androidx.annotation.NonNull;

import java.io.File;

import javax.annotation.Nonnull;

public class LogOptionsBuilder {

    public Character endChar;
    public Character startChar;
    public String message;
    public String file = "";

    public LogOptionsBuilder() {
    }

    public LogOptions build() {
        return new LogOptions(this);
    }

    /**
     * The int is narrowed to a char, so only its low 16 bits are kept; for example 0x10041 becomes
     * 'A' (0x41).
     */
    public LogOptionsBuilder setStartChar(int startChar) {
        this.startChar = (char) startChar;
        return this;
    }

    public LogOptionsBuilder setEndChar(int endChar) {
        this.endChar = (char) endChar;
        return this;
    }

    public LogOptionsBuilder setMessage(@Nonnull String message) {
        this.message = message;
        return this;
    }

    public LogOptionsBuilder setFile(@NonNull File file) {
        // Only the absolute path is stored, so a relative File is resolved at this point.
        this.file = file.getAbsolutePath();
        return this;
    }
}
