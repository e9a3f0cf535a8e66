/*
 * A TexturedSprite whose mesh is a sphere built from the given radius, slices and stacks.
 */
package app.scene2;

import app.scene.GameEngine;
import app.scene3d.SphereMesh;

public class ScaledSprite extends TexturedSprite {

	public ScaledSprite(GameEngine theme, float radius, int slices, int stacks) {
		super(theme, new SphereMesh(radius, slices, stacks));
	}

}
