package app.flow;

/**
 * 可被控制的对象
 */
public interface Controllable<DATA> {

    /**
     * 启动
     */
    void start();

    /**
     * 停止
     */
    void stop();

    /**
     * 检查是否正在运行
     */
    boolean isRunning();

}
