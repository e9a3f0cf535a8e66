/*
 * Abstract base for effects: a public finished flag and counter, plus an abstract update().
 */
package animation3;

public abstract class Effect {
    public boolean finished = false;
    public int counter = 0;

    public abstract void update();
}
