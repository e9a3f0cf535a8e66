/*
 * Lazily creates one process-wide SharedDataSource with double-checked locking; the volatile field
 * publishes the fully built instance to other threads.
 */
package app.data;

import app.flow.FlowBase;

/**
 * Singleton instance.
 */
public class SharedDataSource extends FlowBase {
    private static volatile SharedDataSource instance;


    private SharedDataSource() {
    }

    public static SharedDataSource getInstance() {
        if (instance == null) {
            synchronized (SharedDataSource.class) {
                if (instance == null) {
                    instance = new SharedDataSource();
                }
            }
        }
        return instance;
    }

}
