/*
 * Holds log output settings (start and end characters, a message and a target file path) copied
 * once from a LogOptionsBuilder.
 */
package com.baidu.simeji.logsaver;

public class LogOptions {
    public Character endChar;
    public Character startChar;
    public String message;
    public String file = "";//目标日志文件

    /*通过LogOptionsBuilder构造(实现了链式编程)*/
    public LogOptions(LogOptionsBuilder builder) {
        this.file = builder.file;
        this.endChar = builder.endChar;
        this.startChar = builder.startChar;
        this.message = builder.message;
    }
}
