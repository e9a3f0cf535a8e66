/*
 * Holds the per-mesh transform state used by Transformer subclasses: scale, rotation, pivot,
 * bounds and clip rectangles, visibility, step count and two matrices, with no logic of its own.
 */
package render;

import android.graphics.RectF;

import graphics.mesh.MeshBase;

public abstract class MatrixTransform extends Transformer {
	public float scale = 1.0f;
	/**
	 * Sixteen floats hold one 4x4 matrix.
	 */
	public final float transformMatrix[] = new float[16];
	public float rotation = 0.0f;
	public boolean needsUpdate = false;
	public RectF bounds = new RectF();
	public RectF clipBounds = new RectF();
	public final float baseMatrix[] = new float[16];
	public boolean visible = true;
	public float pivotX;
	public float pivotY;
	public MeshBase target;
	public boolean animated;
	public boolean clipped;
	public int steps;
}
