/*
 * Builds a screen-space rectangle for a node from its base matrix, its pivot and the view's
 * clipInfo, then tests that rectangle against the view's clip rect to decide whether the node gets
 * drawn. Both methods return false when scale times the view's totalOpacity is zero, or when the
 * rectangle misses the clip rect. Rectangles that are only partly inside are passed to
 * RenderNode.addClip. applyClipWithPadding adds two options: forceClip grows the rectangle by the
 * screen size, and skipClip skips the test.
 */
package app.bounds;

import render.MatrixTransform;

import render.clip.RenderNode;

import render.RenderFrame;

import app.gl.view.DrawNode;

import screen.ScreenMetrics;

public class ViewportClipper {

	public static boolean applyClip(MatrixTransform t, DrawNode view) {
		// This is reset before any early return, so a flag left over from an earlier call never
		// survives a rejected or fully inside node.
		t.needsUpdate = false;
		t.rotation = t.scale * view.totalOpacity;
		if (t.rotation == 0) {
			return false;
		}
		// When flipY is set, no bounds are computed and the node counts as visible.
		if (!view.flipY) {
			float fixX = (t.baseMatrix[12] * view.clipInfo.scaleX) + view.clipInfo.position[0];
			float fixY = (-t.baseMatrix[13] * view.clipInfo.scaleY) + view.clipInfo.position[1];
			t.bounds.set(fixX, fixY, fixX + (t.pivotX * view.clipInfo.scaleX), fixY + (t.pivotY * view.clipInfo.scaleY));
			// This copy is taken before the intersect call, so clipBounds keeps the rectangle as
			// it was computed, whatever intersect then does to bounds.
			t.clipBounds.set(t.bounds);
			if (!view.clipInfo.rect.contains(t.bounds)) {
				if (!(t.needsUpdate = t.bounds.intersect(view.clipInfo.rect))) {
					return false;
				}
				RenderNode.addClip(t);
			}
		}
		return true;
	}

	public static boolean applyClipWithPadding(RenderFrame f, DrawNode view) {
		f.clipped = false;
		f.rotation = f.scale * view.totalOpacity;
		if (f.rotation == 0) {
			return false;
		}
		if (!view.flipY) {
			float fixX = (f.baseMatrix[12] * view.clipInfo.scaleX) + view.clipInfo.position[0];
			float fixY = (-f.baseMatrix[13] * view.clipInfo.scaleY) + view.clipInfo.position[1];
			if(f.forceClip) {
				f.bounds.set(fixX, fixY, fixX + (f.pivotX * view.clipInfo.scaleX), fixY + (f.pivotY * view.clipInfo.scaleY));
				// Expand the bounds by the padding on each side
				f.bounds.left -= ScreenMetrics.viewWidth;
				f.bounds.right += ScreenMetrics.viewWidth;
				f.bounds.top -= ScreenMetrics.viewHeight;
				f.bounds.bottom += ScreenMetrics.viewHeight;
				f.clipBounds.set(f.bounds);
			} else {
				f.bounds.set(fixX, fixY, fixX + (f.pivotX * view.clipInfo.scaleX), fixY + (f.pivotY * view.clipInfo.scaleY));
				f.clipBounds.set(f.bounds);
			}
			// With skipClip set, the node is kept without checking its bounds against the clip
			// rect.
			if(!f.skipClip) {
				if (!view.clipInfo.rect.contains(f.bounds)) {
					if (!(f.clipped = f.bounds.intersect(view.clipInfo.rect))) {
						return false;
					}
					RenderNode.addClip(f);
				}
			}
		}
		return true;
	}


}
