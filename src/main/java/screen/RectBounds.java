/*
 * Holds two RectF instances, each allocated when a RectBounds is constructed.
 */
package screen;

import android.graphics.RectF;

public class RectBounds {
	private RectF bounds1 = new RectF();
	private RectF bounds2 = new RectF();
}
