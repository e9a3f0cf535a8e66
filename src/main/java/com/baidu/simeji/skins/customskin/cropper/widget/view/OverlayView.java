/*
 * Computes the crop rectangle and paints the dim layer around it. refreshCropBounds picks the
 * rectangle from the first that applies: the anchor view's area translated into this view's
 * coordinates, a centred fit of the target ratio inside the padding, or the whole padded area. It
 * then rebuilds the circle path, passes a copy to the listener and redraws. It runs when a layout
 * change occurs, and from setTargetAspectRatio once the view has a width. onDraw clips the
 * rectangle or circle out, fills the rest with the dim colour, and strokes the frame.
 */
package com.baidu.simeji.skins.customskin.cropper.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import imageload.BoundsCallback;

/**
 * The crop screen's frame over the image: the crop rectangle is left clear and the rest dimmed,
 * with a frame line around it. With an anchor view the rectangle is the anchor's area (the
 * keyboard); without one it is the largest centred rectangle of the target aspect ratio. Each
 * new rectangle goes to the change listener, which hands it to the image.
 */
public class OverlayView extends View {

    /**
     * Empty until the first refresh with a non-zero size; onDraw draws nothing while it is empty.
     */
    private final RectF cropViewRect = new RectF();
    /**
     * Circle inscribed in the crop rectangle, drawn only when the circular layer is on.
     */
    private final Path circularPath = new Path();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View anchorView;
    private BoundsCallback overlayViewChangeListener;
    private float targetAspectRatio;
    private int freestyleCropMode;
    private int dimmedColor = 0x8c000000;
    private boolean circleDimmedLayer;
    private boolean inTouchMode;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1);
        framePaint.setColor(0xffffffff);
    }

    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    public void setOverlayViewChangeListener(BoundsCallback listener) {
        overlayViewChangeListener = listener;
    }

    /** 0: the rectangle is fixed (the user moves the image, not the frame). */
    public void setFreestyleCropMode(int mode) {
        freestyleCropMode = mode;
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    /** While a finger is on the image the dimming is lighter, so more of the image shows. */
    public void setInTouchMode(boolean touching) {
        if (inTouchMode != touching) {
            inTouchMode = touching;
            invalidate();
        }
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        // Before the first layout the width is 0, so the ratio is only stored and onLayout applies
        // it later.
        if (getWidth() > 0) {
            refreshCropBounds();
        }
    }

    /** Works out the crop rectangle again and tells the listener. */
    public void refreshCropBounds() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // An anchor that has no size yet falls through to the ratio case or the full-area case.
        if (anchorView != null && anchorView.getWidth() > 0 && anchorView.getHeight() > 0) {
            int[] anchorPos = new int[2];
            int[] ownPos = new int[2];
            anchorView.getLocationInWindow(anchorPos);
            getLocationInWindow(ownPos);
            // Both positions are in window coordinates, so their difference places the anchor in
            // this view's coordinates; padding is not applied here.
            float left = anchorPos[0] - ownPos[0];
            float top = anchorPos[1] - ownPos[1];
            cropViewRect.set(left, top, left + anchorView.getWidth(), top + anchorView.getHeight());
        } else if (targetAspectRatio > 0) {
            // Fits by width first. In a 1000×1600 area, ratio 0.5 gives a height of 2000, which is
            // too tall, so the width becomes 1600 × 0.5 = 800, centred with 100 on each side.
            int fitHeight = (int) (width / targetAspectRatio);
            if (fitHeight > height) {
                int fitWidth = (int) (height * targetAspectRatio);
                int half = (width - fitWidth) / 2;
                cropViewRect.set(getPaddingLeft() + half, getPaddingTop(), getPaddingLeft() + fitWidth + half, getPaddingTop() + height);
            } else {
                int half = (height - fitHeight) / 2;
                cropViewRect.set(getPaddingLeft(), getPaddingTop() + half, getPaddingLeft() + width, getPaddingTop() + fitHeight + half);
            }
        } else {
            cropViewRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        }
        circularPath.reset();
        // The radius is half the shorter side, so the circle touches the rectangle's two nearer
        // edges.
        circularPath.addCircle(cropViewRect.centerX(), cropViewRect.centerY(),
                Math.min(cropViewRect.width(), cropViewRect.height()) / 2f, Path.Direction.CW);
        if (overlayViewChangeListener != null) {
            // A copy is passed, so changes made by the listener leave cropViewRect as it is.
            overlayViewChangeListener.onBoundsReady(new RectF(cropViewRect));
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only real changes of size or position refresh, so unchanged layout passes don't notify
        // the listener again.
        if (changed) {
            refreshCropBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropViewRect.isEmpty()) {
            return;
        }
        canvas.save();
        if (circleDimmedLayer) {
            // A DIFFERENCE clip excludes the crop shape, so the fill below darkens only the area
            // outside it.
            canvas.clipPath(circularPath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(cropViewRect, Region.Op.DIFFERENCE);
        }
        // Keeps the RGB bits and halves the alpha byte, so alpha 200 becomes 100. The unsigned
        // shift avoids the sign extension that >> would give for an alpha above 127.
        int color = inTouchMode ? (dimmedColor & 0x00ffffff) | (((dimmedColor >>> 24) / 2) << 24) : dimmedColor;
        canvas.drawColor(color);
        // Restored before the frame is drawn, so the part of the stroke inside the crop shape is
        // not clipped away.
        canvas.restore();
        if (circleDimmedLayer) {
            canvas.drawPath(circularPath, framePaint);
        } else {
            canvas.drawRect(cropViewRect, framePaint);
        }
    }
}
