/*
 * A callback that prepare hands down the drawable tree so each texture can be readied.
 */
package app.scene3d;

import render4.Texture;

public interface TextureLoader {
	public void prepareTexture(Texture texture);
}
