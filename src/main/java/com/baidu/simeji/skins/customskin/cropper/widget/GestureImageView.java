/*
 * An image view that lets the user select one image and then move it: one finger drags it, two
 * fingers pinch, rotate and pan it, and a finger on the bottom-right handle scales and rotates it
 * about its center. A static reference holds the active view. setActive swaps that reference and
 * deselects the previous view, and deselecting the active view asks the hosting CustomSkinActivity
 * to refresh its result bitmap. While selected, draw maps the drawable's corners through the image
 * matrix into mappedCorners and places the close and stretch hit rects. onTouchEvent and
 * handleTouchMove hit-test and clamp against those values, so touches work from the geometry of
 * the last selected frame. Each move posts onto the image matrix, clamped to the padded area and
 * size limits, and invalidates so the next draw recomputes the corners.
 */
package com.baidu.simeji.skins.customskin.cropper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import util.AppUtils;
import util.Logger;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

import app.util2.GeometryUtils;
import app.util2.ErrorReporter;
import app.util2.DisplayUtils;

public class GestureImageView extends GLImageView {

    private static final String TAG = "GestureImageView";

    /**
     * A single paint shared by all instances for the dashed outline; it is configured on the first
     * selected draw, tracked by paintInitialized.
     */
    private static final Paint borderPaint = new Paint();

    /**
     * The currently selected instance, or null. setActive points it at the most recently activated
     * view, so activating one view deselects the one before it.
     */
    private static GestureImageView activeView;

    private static boolean paintInitialized;

    /**
     * Matrix being edited. draw and handleTouchMove both fill it from getImageMatrix and hand it
     * back with setImageMatrix, and draw also maps the corners through it.
     */
    private Matrix workMatrix;

    /**
     * Two thirds of the system touch slop. It serves both as the tap movement limit and as the
     * extra hit margin around the handles.
     */
    private int touchSlop;
    private long tapTimeout;

    private boolean selected;

    /**
     * True when the current touch selected this view on ACTION_DOWN, so the tap ending that touch
     * does not immediately deselect it.
     */
    private boolean activatedOnTouch;

    /**
     * Time of the last accepted ACTION_DOWN. Moves within tapTimeout of it are ignored, and an
     * ACTION_UP within it may count as a tap.
     */
    private long lastTouchTime;
    private float downX;
    private float downY;

    /**
     * Size limits: the min values bound shrinking during gestures, and the max values set the
     * one-time initial fit in draw.
     */
    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;

    /**
     * Insets of the area the image's bounds are kept inside. These fields are separate from the
     * View's own padding.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Distance and angle between the two tracked points at the previous event. Each move divides
     * by the distance and subtracts the angle to get incremental scale and rotation, then replaces
     * both values.
     */
    private double prevAngle;
    private float prevSpan;

    /**
     * Reference points for the gesture. The startPoint fields keep the previous event's positions
     * across events; the old, cur and prev copies hold intermediate values within one event's
     * delta calculation.
     */
    private final PointF startPointA = new PointF();
    private final PointF oldStartA = new PointF();
    private final PointF curPointA = new PointF();
    private final PointF startPointB = new PointF();
    private final PointF prevPointA = new PointF();
    private final PointF prevPointB = new PointF();
    private final PointF curPointB = new PointF();
    private final PointF oldStartB = new PointF();

    /**
     * Pointer count of the previous event. A change restarts the reference points, so deltas are
     * never taken between different sets of fingers.
     */
    private int pointerCountPrev;

    private final Path stickerPath = new Path();

    private CustomSkinActivity customSkinActivity;

    /**
     * Handle bitmaps keyed by drawable resource ID and held weakly. They are shared across
     * instances and decoded again if they have been collected.
     */
    private static SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<>();

    /**
     * Side of the square close and stretch handles, 20dp in pixels. Half of it also pads the
     * gesture bounding box.
     */
    private int handleSize;
    /**
     * Axis-aligned screen bounds of the drawable after the image matrix, shrunk by 1dp. Its center
     * is the pivot for stretch-handle gestures.
     */
    private RectF cropRect = new RectF();
    /**
     * Hit areas of the close handle, centered on the mapped top-left corner, and the stretch
     * handle, centered on the bottom-right corner. Each selected draw recomputes them and widens
     * them by touchSlop.
     */
    private RectF closeRect = new RectF();
    private RectF stretchRect = new RectF();

    /**
     * Cleared by the first draw that applies the fit to maxWidth by maxHeight.
     */
    private boolean initialScaleNeeded = true;

    /**
     * Screen positions of the drawable's corners as x,y pairs in the order top-left, top-right,
     * bottom-right, bottom-left. draw fills them while the view is selected.
     */
    private float[] mappedCorners = new float[8];

    public static boolean hasActiveView() {
        return activeView != null;
    }

    /**
     * Deselects the active view through setActive, which also clears the reference and refreshes
     * the result bitmap. The reference is then nulled even when there was no active view.
     */
    public static void clearActiveView() {
        if (activeView != null) {
            activeView.setActive(false);
        }
        activeView = null;
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view links to the activity only when it is hosted directly by CustomSkinActivity;
        // otherwise the refresh and remove calls are skipped.
        if (context instanceof CustomSkinActivity) {
            customSkinActivity = (CustomSkinActivity) context;
        }
        init();
    }

    /**
     * Applies one touch event to the image matrix, using deltas from the previous event rather
     * than from the gesture start. Nothing happens unless the view is selected.
     */
    private void handleTouchMove(MotionEvent ev) {
        if (!selected) {
            return;
        }
        final int action = ev.getAction();
        final int pointerCount = ev.getPointerCount();

        boolean isPointerCountChanged = false;
        boolean start = false;
        // A new pointer count starts a new phase: this event only records reference points, and
        // the next event produces deltas.
        if (pointerCount != pointerCountPrev) {
            pointerCountPrev = pointerCount;
            isPointerCountChanged = true;
            start = true;
        }

        boolean needChangeRect = true;
        // Up or cancel ends the gesture. The count resets so the next touch starts fresh, and no
        // transform is applied.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pointerCountPrev = 0;
            needChangeRect = false;
        }

        if (needChangeRect) {
            // Bounding box of the outline corners from the last draw, grown by half a handle so
            // the handles also stay inside the padded area.
            RectF bound = new RectF(getMinX(mappedCorners), getMinY(mappedCorners), getMaxX(mappedCorners), getMaxY(mappedCorners));
            bound.inset(-handleSize / 2, -handleSize / 2);
            if (pointerCount == 1) {
                // Stretch handle: the gesture follows the line from the image center to the
                // finger, so moving the finger outward or around scales and rotates the image
                // about the center.
                if (touchInStretch) {
                    PointF center = new PointF((cropRect.left + cropRect.right) / 2f, (cropRect.top + cropRect.bottom) / 2f);
                    PointF curPoint = new PointF(ev.getX(0), ev.getY(0));
                    if (isPointerCountChanged) {
                        startPointA.set(center.x, center.y);
                        startPointB.set(curPoint.x, curPoint.y);
                        prevSpan = GeometryUtils.distance(startPointA, startPointB);
                        prevAngle = GeometryUtils.angleBetweenDoubles(startPointA.x, startPointA.y, startPointB.x, startPointB.y);
                    } else {
                        prevPointA.set(center.x, center.y);
                        prevPointB.set(curPoint.x, curPoint.y);
                        float span = GeometryUtils.distance(prevPointA, prevPointB);
                        double angle = GeometryUtils.angleBetweenDoubles(prevPointA.x, prevPointA.y, prevPointB.x, prevPointB.y);
                        double angleDiff = angle - prevAngle;
                        // Incremental scale. For example, a finger moving from 100px to 110px from
                        // the center gives 1.1, posted on top of the current matrix.
                        float scale = span / prevSpan;
                        prevSpan = span;
                        prevAngle = angle;

                        PointF point = new PointF((cropRect.left + cropRect.right) / 2f, (cropRect.top + cropRect.bottom) / 2f);
                        workMatrix = getImageMatrix();
                        workMatrix.postScale(scale, scale, point.x, point.y);
                        workMatrix.postRotate((float) angleDiff, point.x, point.y);
                        // The padded box is run through the same scale and rotation to predict the
                        // new bounds. mapRect yields the axis-aligned box of the rotated rect.
                        RectF newBound = new RectF(bound);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale, point.x, point.y);
                        matrix.postRotate((float) angleDiff, point.x, point.y);
                        matrix.mapRect(newBound);
                        boolean changed = false;
                        // A prediction below the minimum size or beyond the padded view gets an
                        // extra correcting scale. For example, with width as the limiting side, a
                        // predicted width of 600 in 540 available gives 0.9.
                        if (newBound.width() < minWidth || newBound.height() < minHeight) {
                            scale = Math.max(minWidth / newBound.width(), minHeight / newBound.height());
                            changed = true;
                        } else if (newBound.width() > getWidth() - paddingRight - paddingLeft || newBound.height() > getHeight() - paddingTop - paddingBottom) {
                            scale = Math.min((getWidth() - paddingRight - paddingLeft) / newBound.width(), (getHeight() - paddingTop - paddingBottom) / newBound.height());
                            changed = true;
                        }
                        if (changed) {
                            workMatrix.postScale(scale, scale, point.x, point.y);
                        }
                        // These offsets shift the predicted bounds into the padded area. They are
                        // computed from the prediction made before any correcting scale.
                        float dy = 0;
                        if (newBound.top < paddingTop) {
                            dy = paddingTop - newBound.top;
                            changed = true;
                        } else if (newBound.bottom > getHeight() - paddingBottom) {
                            dy = getHeight() - paddingBottom - newBound.bottom;
                            changed = true;
                        }
                        float dx = 0;
                        if (newBound.left < paddingLeft) {
                            dx = paddingLeft - newBound.left;
                            changed = true;
                        } else if (newBound.right > getWidth() - paddingRight) {
                            dx = getWidth() - paddingRight - newBound.right;
                            changed = true;
                        }
                        if (changed) {
                            workMatrix.postTranslate(dx, dy);
                        }
                    }
                } else {
                    // Plain drag. startPointA is overwritten on every event, so each delta is
                    // measured from the previous event's point; the first event of a phase moves
                    // nothing.
                    float dx = 0;
                    float dy = 0;
                    PointF point = new PointF(ev.getX(0), ev.getY(0));
                    if (start) {
                        startPointA.set(point.x, point.y);
                    } else {
                        dx = point.x - startPointA.x;
                        dy = point.y - startPointA.y;
                    }
                    oldStartA.set(startPointA.x, startPointA.y);
                    curPointA.set(point.x, point.y);
                    startPointA.set(point.x, point.y);
                    // Clamp so the box stays inside the padded area. For example, with bound.left
                    // 10, paddingLeft 0 and dx -15, dx becomes -10 and the left edge stops at 0.
                    if (bound.left + dx < paddingLeft) {
                        dx = paddingLeft - bound.left;
                    } else if (bound.right + dx > getWidth() - paddingRight) {
                        dx = getWidth() - paddingRight - bound.right;
                    }
                    if (bound.top + dy < paddingTop) {
                        dy = paddingTop - bound.top;
                    } else if (bound.bottom + dy > getHeight() - paddingBottom) {
                        dy = getHeight() - paddingBottom - bound.bottom;
                    }
                    workMatrix = getImageMatrix();
                    workMatrix.postTranslate(dx, dy);
                }
            } else {
                // Two or more fingers: only pointers 0 and 1 are used. Adding a third finger
                // changes the count, which just restarts the reference points.
                PointF curPointA = new PointF(ev.getX(0), ev.getY(0));
                PointF curPointB = new PointF(ev.getX(1), ev.getY(1));
                if (start) {
                    startPointA.set(curPointA.x, curPointA.y);
                    startPointB.set(curPointB.x, curPointB.y);
                    prevSpan = GeometryUtils.distance(startPointA, startPointB);
                    prevAngle = GeometryUtils.angleBetweenDoubles(startPointA.x, startPointA.y, startPointB.x, startPointB.y);
                } else {
                    prevPointA.set(curPointA.x, curPointA.y);
                    prevPointB.set(curPointB.x, curPointB.y);
                    float span = GeometryUtils.distance(prevPointA, prevPointB);
                    double angle = GeometryUtils.angleBetweenDoubles(prevPointA.x, prevPointA.y, prevPointB.x, prevPointB.y);
                    double angleDiff = angle - prevAngle;
                    float scale = span / prevSpan;
                    oldStartA.set(startPointA.x, startPointA.y);
                    oldStartB.set(startPointB.x, startPointB.y);
                    this.curPointA.set(curPointA.x, curPointA.y);
                    this.curPointB.set(curPointB.x, curPointB.y);
                    // The pan is the movement of the fingers' midpoint since the last event, and
                    // the new midpoint is the pivot for scale and rotation.
                    float dx = -(oldStartA.x + oldStartB.x) / 2f + (this.curPointA.x + this.curPointB.x) / 2f;
                    float dy = -(oldStartA.y + oldStartB.y) / 2f + (this.curPointA.y + this.curPointB.y) / 2f;
                    PointF point = new PointF((this.curPointA.x + this.curPointB.x) / 2f, (this.curPointA.y + this.curPointB.y) / 2f);

                    startPointA.set(this.curPointA.x, this.curPointA.y);
                    startPointB.set(this.curPointB.x, this.curPointB.y);
                    prevSpan = span;
                    prevAngle = angle;

                    if (bound.left + dx < paddingLeft) {
                        dx = paddingLeft - bound.left;
                    } else if (bound.right + dx > getWidth() - paddingRight) {
                        dx = getWidth() - paddingRight - bound.right;
                    }

                    if (bound.top + dy < paddingTop) {
                        dy = paddingTop - bound.top;
                    } else if (bound.bottom + dy > getHeight() - paddingBottom) {
                        dy = getHeight() - paddingBottom - bound.bottom;
                    }

                    // Scale is limited so the box, scaled as if unrotated, fits the padded view
                    // and stays above the minimum. For example, width 500, ratio 1.2 and 540
                    // available gives min(1.08, the height ratio).
                    if (bound.width() * scale > getWidth() - paddingRight - paddingLeft || bound.height() * scale > getHeight() - paddingTop - paddingBottom) {
                        scale = Math.min((getWidth() - paddingRight - paddingLeft) / bound.width(), (getHeight() - paddingTop - paddingBottom) / bound.height());
                    } else if (bound.width() * scale < minWidth || bound.height() * scale < minHeight) {
                        scale = Math.max(minWidth / bound.width(), minHeight / bound.height());
                    }
                    // Scale, then translate, then rotate, each posted onto the current matrix.
                    workMatrix = getImageMatrix();
                    workMatrix.postScale(scale, scale, point.x, point.y);
                    workMatrix.postTranslate(dx, dy);
                    workMatrix.postRotate((float) angleDiff, point.x, point.y);
                }
            }
            // On the first event of a phase no matrix is computed here, so the field's earlier
            // matrix is set again.
            if (workMatrix != null) {
                setImageMatrix(workMatrix);
                invalidate();
            }
        }
    }

    private void init() {
        // Starts centered. The first draw with a drawable switches the view to MATRIX so the
        // matrix can be edited from there.
        setScaleType(ScaleType.CENTER);

        ViewConfiguration config = ViewConfiguration.get(App.requireInstance());
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Integer math, so for example a scaled slop of 24px becomes 16px.
        touchSlop = config.getScaledTouchSlop() * 2 / 3;
        handleSize = DisplayUtils.dpToPx(App.requireInstance(), 20f);
    }

    /**
     * Each extent helper takes the min or max over the four corner pairs and returns 0 for an
     * array of any other length.
     */
    private float getMaxY(float[] mappedCorners) {
        if (mappedCorners.length != 8) {
            return 0f;
        }
        float topMax = Math.max(mappedCorners[1], mappedCorners[3]);
        float bottomMax = Math.max(mappedCorners[5], mappedCorners[7]);
        return Math.max(topMax, bottomMax);
    }

    private float getMinX(float[] mappedCorners) {
        if (mappedCorners.length != 8) {
            return 0f;
        }
        float leftMinx = Math.min(mappedCorners[0], mappedCorners[2]);
        float rightMinx = Math.min(mappedCorners[4], mappedCorners[6]);
        return Math.min(leftMinx, rightMinx);
    }

    private float getMaxX(float[] mappedCorners) {
        if (mappedCorners.length != 8) {
            return 0f;
        }
        float leftMaxx = Math.max(mappedCorners[0], mappedCorners[2]);
        float rightMaxx = Math.max(mappedCorners[4], mappedCorners[6]);
        return Math.max(leftMaxx, rightMaxx);
    }

    private float getMinY(float[] mappedCorners) {
        if (mappedCorners.length != 8) {
            return 0f;
        }
        float topMin = Math.min(mappedCorners[1], mappedCorners[3]);
        float bottomMin = Math.min(mappedCorners[5], mappedCorners[7]);
        return Math.min(topMin, bottomMin);
    }

    /**
     * Sets the selected state of this view.
     *
     * @param active whether to set this view as "selected"
     */
    public void setActive(boolean active) {
        this.selected = active;
        if (active) {
            // This view is published first. When the previous view then deselects itself it is no
            // longer active, so it skips clearing the reference and refreshing the bitmap.
            GestureImageView newActive = this;
            GestureImageView oldActive = activeView;
            activeView = newActive;
            if (oldActive != null) {
                oldActive.setActive(false);
                oldActive.invalidate();
            }
        } else if (activeView == this) {
            activeView = null;
            if (customSkinActivity != null) {
                customSkinActivity.refreshResultBitmap();
            }
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (getDrawable() != null) {
                // Runs while selected, and once before the first fit, to pull the image back
                // inside the padded area and apply the initial scale.
                if (selected || initialScaleNeeded) {
                    workMatrix = getImageMatrix();
                    if (getScaleType() != ScaleType.MATRIX) {
                        setScaleType(ScaleType.MATRIX);
                    }
                    cropRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
                    workMatrix.mapRect(cropRect);
                    // An empty mapped width leaves nothing to measure, so the whole draw,
                    // including super.draw, is skipped for this frame.
                    if (cropRect.width() == 0) {
                        return;
                    }
                    cropRect.inset(DisplayUtils.dpToPx(App.requireInstance(), 1f), DisplayUtils.dpToPx(App.requireInstance(), 1f));
                    float dy = 0;
                    if (cropRect.top < paddingTop) {
                        dy = paddingTop - cropRect.top;
                    } else if (cropRect.bottom > getHeight() - paddingBottom) {
                        dy = getHeight() - paddingBottom - cropRect.bottom;
                    }
                    float dx = 0;
                    if (cropRect.left < paddingLeft) {
                        dx = paddingLeft - cropRect.left;
                    } else if (cropRect.right > getWidth() - paddingRight) {
                        dx = getWidth() - paddingRight - cropRect.right;
                    }
                    boolean updateMatrix = false;
                    // The pull-back is applied only when the stretch handle from the previous
                    // selected draw lies below the bottom padding edge.
                    if (stretchRect.bottom > (getHeight() - paddingBottom)) {
                        workMatrix.postTranslate(dx, dy);
                        updateMatrix = true;
                    }
                    // One-time fit into maxWidth by maxHeight around the image center. For
                    // example, 400x200 into 300x300 gives min(0.75, 1.5) = 0.75.
                    if (initialScaleNeeded && (maxWidth > 0 || maxHeight > 0) && cropRect.width() > 0) {
                        initialScaleNeeded = false;
                        float scale = Math.min(maxWidth / cropRect.width(), maxHeight / cropRect.height());
                        PointF point = new PointF((cropRect.left + cropRect.right) / 2f, (cropRect.bottom + cropRect.top) / 2f);
                        workMatrix.postScale(scale, scale, point.x, point.y);
                        updateMatrix = true;
                    }
                    if (updateMatrix) {
                        setImageMatrix(workMatrix);
                        postInvalidate();
                    }
                }
            }
            super.draw(canvas);
            // The outline and handles are drawn over the image only for the selected view.
            if (getDrawable() != null && selected && workMatrix != null) {
                float x1 = 0;
                float y1 = 0;
                float x2 = getDrawable().getIntrinsicWidth();
                float y2 = 0;
                float x3 = getDrawable().getIntrinsicWidth();
                float y3 = getDrawable().getIntrinsicHeight();
                float x4 = 0;
                float y4 = getDrawable().getIntrinsicHeight();
                // Corners of the drawable's intrinsic rect are pushed out by handleOffset on each
                // side, then mapped to the screen so they follow rotation and scale.
                float margin = handleOffset;
                float[] corners = new float[]{x1 - margin, y1 - margin,
                        x2 + margin, y2 - margin,
                        x3 + margin, y3 + margin,
                        x4 - margin, y4 + margin};
                workMatrix.mapPoints(mappedCorners, corners);

                // The static paint is configured once for all instances: a 1dp white stroke dashed
                // 2dp on, 2dp off.
                if (!paintInitialized) {
                    borderPaint.setAntiAlias(true);
                    borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(DisplayUtils.dpToPx(App.requireInstance(), 1f));
                    borderPaint.setColor(Color.WHITE);
                    PathEffect pe = new DashPathEffect(new float[]{DisplayUtils.dpToPx(App.requireInstance(), 2f), DisplayUtils.dpToPx(App.requireInstance(), 2f)}, 0);
                    borderPaint.setPathEffect(pe);
                    paintInitialized = true;
                }

                // Outline through the four mapped corners. The last segment runs from bottom-left
                // back to top-left to close the shape.
                stickerPath.reset();
                stickerPath.moveTo(mappedCorners[0], mappedCorners[1]);
                stickerPath.lineTo(mappedCorners[2], mappedCorners[3]);
                stickerPath.lineTo(mappedCorners[4], mappedCorners[5]);
                stickerPath.lineTo(mappedCorners[6], mappedCorners[7]);
                stickerPath.moveTo(mappedCorners[6], mappedCorners[7]);
                stickerPath.lineTo(mappedCorners[0], mappedCorners[1]);

                if (this.drawHandles) {
                    canvas.drawPath(stickerPath, borderPaint);
                }

                Bitmap resBm;
                // The cached close icon is reused unless it was never decoded or its weak
                // reference has been cleared.
                resBm = bitmapCache.get(R.drawable.crop_sticker_close) == null ? null : bitmapCache.get(R.drawable.crop_sticker_close).get();

                if (resBm == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.outWidth = handleSize;
                    options.outHeight = handleSize;
                    try {
                        resBm = BitmapFactory.decodeResource(App.requireInstance().getResources(), R.drawable.crop_sticker_close, options);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (resBm != null) {
                        // Only successful decodes are cached, so a failed decode is tried again on
                        // the next draw.
                        bitmapCache.put(R.drawable.crop_sticker_close, new WeakReference<>(resBm));
                    }
                }

                if (resBm != null) {
                    // The icon is drawn scaled into a handleSize square centered on the top-left
                    // corner.
                    closeRect.set(mappedCorners[0] - handleSize / 2, mappedCorners[1] - handleSize / 2,
                            mappedCorners[0] + handleSize / 2, mappedCorners[1] + handleSize / 2);
                    if (this.drawHandles) {
                        canvas.drawBitmap(resBm, null, closeRect, null);
                    }
                } else {
                    Logger.errorTag(TAG, "create close bm failed");
                }

                resBm = bitmapCache.get(R.drawable.crop_sticker_stretch) == null ? null : bitmapCache.get(R.drawable.crop_sticker_stretch).get();

                if (resBm == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.outWidth = handleSize;
                    options.outHeight = handleSize;
                    try {
                        resBm = BitmapFactory.decodeResource(App.requireInstance().getResources(), R.drawable.crop_sticker_stretch, options);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (resBm != null) {
                        bitmapCache.put(R.drawable.crop_sticker_stretch, new WeakReference<>(resBm));
                    }
                }

                if (resBm != null) {
                    stretchRect.set(mappedCorners[4] - handleSize / 2, mappedCorners[5] - handleSize / 2,
                            mappedCorners[4] + handleSize / 2, mappedCorners[5] + handleSize / 2);
                    if (this.drawHandles) {
                        canvas.drawBitmap(resBm, null, stretchRect, null);
                    }
                } else {
                    Logger.errorTag(TAG, "create close bm failed");
                }

                // The hit areas are widened only after drawing, so the icons keep their size while
                // touches just outside them still count.
                this.closeRect.inset(-touchSlop, -touchSlop);
                this.stretchRect.inset(-touchSlop, -touchSlop);
            }
        } catch (Exception ex) {
            // Any failure during draw is reported rather than thrown.
            ErrorReporter.report(ex);
        }
    }

    /**
     * Set on ACTION_DOWN when the touch lands on the stretch handle; it picks the center-pivot
     * mode in handleTouchMove for that gesture.
     */
    private boolean touchInStretch;

    /**
     * When false, the outline and handle icons are not drawn, but their hit areas are still
     * computed.
     */
    private boolean drawHandles = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        // Every ACTION_UP, tap or not, records a statistics event and asks the activity to refresh
        // the result bitmap before the rest of the handling.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            StatisticManager2.onEvent(100696);
            if (this.customSkinActivity != null) {
                this.customSkinActivity.refreshResultBitmap();
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit region: the outline polygon clipped to its bounding box, joined with the close
            // and stretch hit areas.
            Region region = new Region(new Rect((int) getMinX(mappedCorners), (int) getMinY(mappedCorners), (int) getMaxX(mappedCorners), (int) getMaxY(mappedCorners)));
            region.setPath(stickerPath, region);
            Rect closeRectRegion = AppUtils.toRect(closeRect);
            region.op(closeRectRegion, Region.Op.UNION);
            Rect stretchRectRegion = AppUtils.toRect(stretchRect);
            region.op(stretchRectRegion, Region.Op.UNION);
            downX = x;
            downY = y;
            // A touch outside deselects this view if it is the active one and returns false, so
            // the event can reach views beneath.
            if (!region.contains((int) x, (int) y)) {
                if (activeView == this) {
                    setActive(false);
                }
                return false;
            }
            lastTouchTime = System.currentTimeMillis();
            touchInStretch = stretchRect.contains(x, y);
            // Selection made on this down is remembered, so the tap ending this touch keeps the
            // view selected.
            if (!selected) {
                setActive(true);
                activatedOnTouch = true;
            }
            // Returning true claims the gesture, so the following moves and up arrive here.
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves are not handled while unselected or before tapTimeout has passed, so a quick
            // tap cannot nudge the image.
            if (!selected || System.currentTimeMillis() - lastTouchTime <= tapTimeout) {
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // a short touch that barely moved counts as a tap
            if (System.currentTimeMillis() - lastTouchTime <= tapTimeout) {
                // The tap test uses the larger per-axis movement. For example, with slop 16,
                // moving (10, 12) gives 12, which counts as a tap.
                if (Math.max(Math.abs(x - downX), Math.abs(y - downY)) <= touchSlop) {
                    // For taps the close area grows by another half slop on each side; the next
                    // selected draw sets it anew.
                    closeRect.inset(-touchSlop / 2, -touchSlop / 2);
                    // A tap on the close handle deselects the view and asks the activity to remove
                    // it.
                    if (closeRect.contains(x, y) && selected) {
                        setActive(false);
                        if (customSkinActivity != null) {
                            customSkinActivity.removeGestureImage(this);
                        }
                    } else if (selected) {
                        // A tap elsewhere deselects the view unless this same touch selected it,
                        // so the first tap selects and a second tap deselects.
                        if (!activatedOnTouch) {
                            setActive(false);
                        }
                    }
                    touchInStretch = false;
                    activatedOnTouch = false;
                    return false;
                }
            }
            // Not a tap: the up still goes through handleTouchMove below, which ends the gesture.
            activatedOnTouch = false;
        }

        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }

        // Moves after the tap window, non-tap ups and any other action, such as a second finger
        // going down, reach the gesture code here.
        handleTouchMove(ev);

        // The event is reported as consumed only while this view is selected.
        return selected;
    }

    /**
     * Margin added around the drawable's corners before mapping, which moves the outline and
     * handles outward.
     */
    private int handleOffset;
}
