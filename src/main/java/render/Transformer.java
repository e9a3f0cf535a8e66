package render;

public abstract class Transformer {
	/**
	 * Starts false; nothing in this class sets or reads it.
	 */
	public boolean dirty = false;

	public abstract void setPhase(int id);

	public abstract void apply();

	/** Clears the op before its recycler goes back to the pool. */
	public void reset() {
	}
}
