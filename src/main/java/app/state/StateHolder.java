/*
 * Process-wide lazy singleton holding one boolean flag, which starts false.
 */
package app.state;

public class StateHolder {

    private static volatile StateHolder instance;

    public static StateHolder getInstance() {
        // Double-checked locking: volatile on instance keeps a thread from seeing a half-built
        // object; the second check stops two threads from each creating one.
        if (instance == null) {
            synchronized (StateHolder.class) {
                if (instance == null) {
                    instance = new StateHolder();
                }
            }
        }
        return instance;
    }

    private boolean flag = false;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
