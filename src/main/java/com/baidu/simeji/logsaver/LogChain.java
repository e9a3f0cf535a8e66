/*
 * Abstract chain of log calls: tag, log and string each return a LogChain so calls can be chained,
 * and flush emits what was gathered, with an option to upload.
 */
package com.baidu.simeji.logsaver;

import androidx.annotation.NonNull;

public abstract class LogChain {
    /**
     * 设置tag
     */
    public abstract LogChain tag();

    /**
     * 输出返回函数toString值
     */
    public abstract LogChain log(@NonNull Object msg);

    /**
     * 打印chain中所有log
     */
    public abstract LogChain flush(boolean upload);

    /**
     * 获取并打印string
     */
    public abstract LogChain string(@NonNull String msg);
}
