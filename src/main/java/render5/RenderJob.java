/*
 * A Runnable carrying a count, a slot and an enabled flag; its run() does nothing.
 */
package render5;

public class RenderJob implements Runnable {
    public int count;
    public int slot;
    public boolean enabled;

    @Override
    public void run() {
    }
}
