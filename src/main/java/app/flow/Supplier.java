package app.flow;

/**
 * Supplier接口用于从某个地方抓取数据
 */
public interface Supplier<data> {
    /**
     * 从某个地方抓取数据
     */
    data get();
}
