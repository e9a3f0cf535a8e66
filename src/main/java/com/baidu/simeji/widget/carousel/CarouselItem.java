/*
 * Wraps an arbitrary child view in an inflated holder layout and carries the per-item state a
 * carousel needs to place, order and draw it: scale, position, rotation, depth, alpha,
 * coordinates, transform matrix, selection, click listener and a per-pass drawn flag. Callers set
 * these values; the item stores them and acts on few of them itself. Touch events reach the child
 * only while touch is enabled, and items sort by depth, deepest first.
 */
package com.baidu.simeji.widget.carousel;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facemoji.lite.indian.R;

class CarouselItem extends FrameLayout implements Comparable<CarouselItem> {

	private float scale;
	private int position;
	private float rotation;
	private float depth;
	private float alpha;
	private float xPosition;
	private float yPosition;
	/**
	 * Defaults to false, so touches are ignored until setTouchEnabled(true) is called.
	 */
	private boolean touchEnabled;
	private boolean selected;
	private boolean drawn;

	private View child;

	private Matrix transformMatrix;
	private View.OnClickListener clickListener;

	/**
	 * One shared instance, used so a child without FrameLayout parameters fills the container.
	 */
	private static final LayoutParams matchParams =
			new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	CarouselItem(Context context, View child) {
		super(context);
		initChild(context, child);
	}

	private void initChild(Context context, View child) {
		this.child = child;
		// The item itself wraps its content; the child's own parameters decide its size within the
		// container.
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot true returns this item, so the container is looked up inside
		// the newly added holder.
		FrameLayout container = (FrameLayout) inflater.inflate(R.layout.carousel_item_holder, this, true)
				.findViewById(R.id.carousel_item_container);

			ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
			if (layoutParams instanceof FrameLayout.LayoutParams) {
				container.addView(child, layoutParams);
			} else {
				container.addView(child, matchParams);
			}

	}

	/**
	 * Larger depth sorts first; the difference is truncated to int, so depths 2.5 against 0.7 give
	 * -1 (this first), but 1.2 against 1.9 give 0 and count as equal.
	 */
	@Override
	public int compareTo(CarouselItem other) {
		return (int) (other.getDepth() - depth);
	}

	Matrix getTransformMatrix() {
		return transformMatrix;
	}

	float getScale() {
		return scale;
	}

	int getPosition() {
		return position;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchEnabled) {
			return super.dispatchTouchEvent(ev);
		}
		return false;
	}

	float getRotationAmount() {
		return rotation;
	}

	float getXPosition() {
		return xPosition;
	}

	float getYPosition() {
		return yPosition;
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	float getDepth() {
		return depth;
	}

	View.OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * The matrix is stored by reference, not copied, so later changes by the caller show through.
	 */
	void setTransformMatrix(Matrix transformMatrix) {
		this.transformMatrix = transformMatrix;
	}

	void setScale(final float scale) {
		this.scale = scale;
	}

	void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	boolean isItemSelected() {
		return selected;
	}

	void setItemSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public void offsetLeftAndRight(int offset) {
		super.offsetLeftAndRight(offset);
		// Invalidating after the shift makes the item redraw at its new place.
		invalidate();
	}

	void setPosition(int position) {
		this.position = position;
	}

	// Maps a 0..255 visibility level to a 0..1 alpha value
	void setAlphaLevel(float depth, int visibility) {
		// For example, a level of 128 gives about 0.502; the value is kept in the field and also
		// applied to the view.
		alpha = (float) (visibility / 255.0);
		setAlpha(alpha);
	}

	void setRotationAmount(float rotationAmount) {
		rotation = rotationAmount;
	}

	void setXPosition(float xPosition) {
		this.xPosition = xPosition;
	}

	void setYPosition(float yPosition) {
		this.yPosition = yPosition;
	}

	void setDepth(float normalDepth) {
		depth = normalDepth;
	}

	void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** Whether this draw pass has already drawn the item (see CarouselView.getChildDrawingOrder). */
	boolean isDrawn() {
		return drawn;
	}

	void setDrawn(boolean drawn) {
		this.drawn = drawn;
	}
}
