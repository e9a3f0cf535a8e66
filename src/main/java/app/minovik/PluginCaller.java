package app.minovik;

/**
 * Single entry point for tagged calls into another module; results come back as a plain Object
 * that callers cast.
 */
public interface PluginCaller {
    /**
     * 调用回调
     */
    interface Callback {
    }

    /**
     * 调用方法
     *
     * @param tag      方法标志
     * @param callback 回调
     * @param args     调用参数
     * @return 调用结果
     */
    Object call(String tag, Callback callback, Object... args);
}
