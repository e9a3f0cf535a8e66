/*
 * Log levels, each holding a distinct single-bit value in the package-private value field.
 */
package com.baidu.simeji.logsaver;

public enum LogLevel {
    Verbose(0x01),
    Debug(0x02),
    Info(0x04),
    Warn(0x08),
    Error(0x10),
    Json(0x20);

    final int value;
    LogLevel(int value) {
        this.value = value;
    }
}
