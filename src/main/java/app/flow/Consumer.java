package app.flow;

/**
 * Consumer接口用于将数据消费掉, 不进行返回
 */
public interface Consumer<data> {

    /**
     * 消费掉数据的动作
     */
    void accept(data data);
}
