package task;

import app.scene3.SceneNode;

/**
 * Subclasses act on target in execute; target stays null until setTarget is called.
 */
public abstract class Task2 {
	protected SceneNode target;

	public void setTarget(SceneNode node) {
		this.target = node;
	}

	public SceneNode getTarget() {
		return target;
	}

	public abstract void execute();

	/**
	 * Called every frame for the node this task drives, so the task takes its next step.
	 */
	public void invalidate() {
		execute();
	}
}
