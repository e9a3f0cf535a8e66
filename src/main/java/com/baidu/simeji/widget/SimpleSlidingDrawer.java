/*
 * Implements a sliding drawer on the GL view system: a handle child that is dragged or tapped
 * along one axis, and a content child drawn just past the handle. Touches on the handle pass
 * through onInterceptTouchEvent to onTouchEvent, which moves the handle with moveContentTo and, on
 * release, hands the handle edge and fling velocity to startAnimation. Animation frames are posted
 * every RENDER_DELAY ms and integrate position, velocity and acceleration until the handle passes
 * an end, where finishOpen or finishClose sets the opened flag and notifies listeners. The handle
 * sizes cached by onLayout and the tracking and animating flags are shared by touch handling,
 * drawing and layout.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.zalbetia.R;

public class SimpleSlidingDrawer extends GLViewGroup {
    // Special positions for moveContentTo()
    private static final int FULLY_OPEN = -10001;
    private static final int FULLY_CLOSED = -10002;
    // Delay between animation frames, in milliseconds
    private static final int RENDER_DELAY = 16;

    /**
     * True when the drawer slides along the y axis; every position in this class is then a top
     * coordinate, otherwise a left one.
     */
    private boolean vertical;
    private boolean locked;
    /**
     * Added to the closed handle position: the closed top is closedOffset + height - handleHeight,
     * and the closed left is built the same way from widths.
     */
    private int closedOffset;
    /**
     * Handle top (or left) when fully open; the content is laid out starting right after the
     * handle at this point.
     */
    private int openPosition;
    /**
     * animateOnTouch picks tap-style animation over fling physics when a drag is released near its
     * starting end; animateOnClick picks an animated toggle over an instant one on a handle click.
     */
    private boolean animateOnTouch;
    private boolean animateOnClick;

    private final int handleId;
    private final int contentId;

    /**
     * Distance from the handle's leading edge to the finger at the down event, subtracted on each
     * move so the handle does not jump under the finger.
     */
    private int touchOffset;

    private GLView handleView;
    private GLView contentView;

    /**
     * Reused scratch rects: handleRect for hit testing and the handle's bounds, contentRect for
     * the area invalidated by a move.
     */
    private final Rect handleRect = new Rect();
    private final Rect contentRect = new Rect();

    /**
     * Set from the down event (or startTracking) until endTracking; while true onLayout is skipped
     * and dispatchDraw draws the content from its cache.
     */
    private boolean tracking;
    private VelocityTracker velocityTracker;

    /**
     * Drawer state, changed only by finishOpen and finishClose; startAnimation reads it to choose
     * a direction.
     */
    private boolean opened;
    private boolean animating;
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            doAnimationStep();
        }
    };
    /**
     * Animation state along the sliding axis, with time measured in seconds by
     * updateAnimationState; positive values move toward the closed end.
     */
    private float position;
    private float velocity;
    private float acceleration;
    /**
     * Uptime of the previous frame; updateAnimationState measures deltaT from it.
     */
    private long lastFrameTime;
    private long nextFrameTime;

    /**
     * Pixel thresholds converted from dp once in the constructor.
     */
    private final int touchSlop;
    private final int flingDistance;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    private final int maxAcceleration;
    private final int velocityUnits;

    private DrawerCloseListener closeListener;
    private DrawerOpenListener openListener;
    private DrawerScrollListener scrollListener;

    /**
     * Handle size cached at the end of onLayout; zero until the first layout pass, and read by
     * moveContentTo, doAnimationStep and startTracking.
     */
    private int handleHeight;
    private int handleWidth;

    public SimpleSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Reads the attributes, requires distinct non-zero handle and content ids, and converts the dp
     * thresholds to pixels.
     */
    public SimpleSlidingDrawer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SimpleSlidingDrawer, defStyle, defStyleRes);

        // Orientation value 1, also the default, selects vertical sliding; any other value is
        // horizontal.
        final int orientation = a.getInt(R.styleable.SimpleSlidingDrawer_drawerOrientation, 1);
        vertical = orientation == 1;
        closedOffset = (int) a.getDimension(R.styleable.SimpleSlidingDrawer_drawerClosedOffset, 0.0f);
        openPosition = (int) a.getDimension(R.styleable.SimpleSlidingDrawer_drawerOpenPosition, 0.0f);

        animateOnTouch = a.getBoolean(R.styleable.SimpleSlidingDrawer_drawerAnimateOnTouch, true);
        animateOnClick = a.getBoolean(R.styleable.SimpleSlidingDrawer_drawerAnimateOnClick, true);

        int handleId = a.getResourceId(R.styleable.SimpleSlidingDrawer_drawerHandle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        int contentId = a.getResourceId(R.styleable.SimpleSlidingDrawer_drawerContent, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }

        if (handleId == contentId) {
            throw new IllegalArgumentException("The content and handle attributes must refer "
                    + "to different children.");
        }

        this.handleId = handleId;
        this.contentId = contentId;

        // Each dp value is multiplied by density and rounded by adding 0.5; at density 2.0
        // touchSlop is (int) 12.5 = 12 px and maxAcceleration is 4000 px.
        final float density = getResources().getDisplayMetrics().density;
        touchSlop = (int) (6.0f * density + 0.5f);
        flingDistance = (int) (100.0f * density + 0.5f);
        maxFlingVelocity = (int) (150.0f * density + 0.5f);
        minFlingVelocity = (int) (200.0f * density + 0.5f);
        maxAcceleration = (int) (2000.0f * density + 0.5f);
        velocityUnits = (int) (1000.0f * density + 0.5f);

        a.recycle();

        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        // Children can only be looked up once inflation is done; a missing id throws here rather
        // than on the first touch.
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an"
                    + " existing child.");
        }
        handleView.setOnClickListener(new HandleClickListener());

        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException("The content attribute is must refer to an" + " existing child.");
        }

        // Content starts hidden; dispatchDraw draws it itself while tracking, animating or opened.
        contentView.setVisibility(GONE);
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A locked drawer lets every event through to its children.
        if (locked) {
            return false;
        }

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        final Rect frame = handleRect;
        final GLView handle = handleView;

        // A drag can only start on the handle's hit rect; once tracking, every event is
        // intercepted, so moves outside the handle still drag it.
        handle.getHitRect(frame);
        if (!tracking && !frame.contains((int) x, (int) y)) {
            return false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // A down event starts a drag: pressed state, a refreshed content layout and cache, and
            // the VelocityTracker from startTracking, which must exist before addMovement below.
            tracking = true;

            handle.setPressed(true);
            prepareContent();

            if (scrollListener != null) {
                scrollListener.onScrollStarted();
            }

            if (vertical) {
                final int top = handleView.getTop();
                // Keeps the grab point: a down at y 730 on a handle whose top is 700 gives
                // touchOffset 30.
                touchOffset = (int) y - top;
                startTracking(top);
            } else {
                final int left = handleView.getLeft();
                touchOffset = (int) x - left;
                startTracking(left);
            }
            velocityTracker.addMovement(event);
        }

        // Returning true for every event on the handle or during a drag routes them to
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked drawer consumes events without moving.
        if (locked) {
            return true;
        }

        if (tracking) {
            velocityTracker.addMovement(event);
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // The handle edge follows the finger minus touchOffset; moveContentTo clamps
                    // it between the open and closed ends.
                    moveContentTo(vertical
                            ? (int) event.getY() - touchOffset : (int) event.getX() - touchOffset);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocities come out in pixels per velocityUnits milliseconds, that is per
                    // 1000 * density ms.
                    velocityTracker.computeCurrentVelocity(velocityUnits);

                    float yVelocity = velocityTracker.getYVelocity();
                    float xVelocity = velocityTracker.getXVelocity();
                    boolean negative;

                    // The cross-axis component is made positive and capped at maxFlingVelocity,
                    // then combined with the axis component by hypot; the sign comes from the axis
                    // component alone. With a cap of 300, y -300 and x 400 give x 300 and a
                    // velocity of about -424.3.
                    if (vertical) {
                        negative = yVelocity < 0;
                        if (xVelocity < 0) {
                            xVelocity = -xVelocity;
                        }
                        if (xVelocity > maxFlingVelocity) {
                            xVelocity = maxFlingVelocity;
                        }
                    } else {
                        negative = xVelocity < 0;
                        if (yVelocity < 0) {
                            yVelocity = -yVelocity;
                        }
                        if (yVelocity > maxFlingVelocity) {
                            yVelocity = maxFlingVelocity;
                        }
                    }

                    float velocity = (float) Math.hypot(xVelocity, yVelocity);
                    if (negative) {
                        velocity = -velocity;
                    }

                    final int top = handleView.getTop();
                    final int left = handleView.getLeft();

                    if (vertical) {
                        // Tap test: open with the top still within touchSlop of openPosition, or
                        // closed with the top within touchSlop of the closed top. With height 800,
                        // handle 100, closedOffset 0 and slop 12, a closed drawer counts any top
                        // above 688.
                        if ((opened && top < (openPosition + touchSlop)) ||
                                (!opened &&
                                        top > (closedOffset + getBottom() - getTop() -
                                                handleHeight - touchSlop))) {
                            // The handle is still at its open or closed end: treat the release as a tap
                            if (animateOnTouch) {
                                this.playSoundEffect(SoundEffectConstants.CLICK);
                                // With opened set, startAnimation's modifyAccel branch accelerates
                                // toward the closed end, so this tap closes an open drawer; the
                                // other branch drives a closed drawer toward the open end.
                                if (opened) {
                                    animateOpen(vertical ? top : left);
                                } else {
                                    animateClose(vertical ? top : left);
                                }
                            } else {
                                // Without tap animation the release is handled by fling physics
                                // from the measured velocity.
                                startAnimation(vertical ? top : left, velocity, false);
                            }
                        } else {
                            startAnimation(vertical ? top : left, velocity, false);
                        }
                    } else {
                        if ((opened && left < (openPosition + touchSlop))
                                || (!opened
                                && left > (closedOffset + getRight() - getLeft()
                                - handleWidth - touchSlop))) {
                            // The handle is still at its open or closed end: treat the release as a tap
                            if (animateOnTouch) {
                                this.playSoundEffect(SoundEffectConstants.CLICK);
                                if (opened) {
                                    animateOpen(vertical ? top : left);
                                } else {
                                    animateClose(vertical ? top : left);
                                }
                            } else {
                                startAnimation(vertical ? top : left, velocity, false);
                            }
                        } else {
                            startAnimation(vertical ? top : left, velocity, false);
                        }
                    }
                }
                break;
            }
        }

        // Events are consumed while dragging or animating; otherwise they fall through to the base
        // class.
        return tracking || animating || super.onTouchEvent(event);
    }

    /**
     * startTracking sets the handle and animation state, then startAnimation runs with modifyAccel
     * true; the direction there depends on opened, not on which of the two animate methods ran,
     * and the velocity sign only decides whether it is zeroed.
     */
    private void animateOpen(int position) {
        startTracking(position);
        startAnimation(position, maxAcceleration, true);
    }

    /**
     * Same as animateOpen with a negative start velocity; when opened, startAnimation zeroes it,
     * so an open drawer closes from rest.
     */
    private void animateClose(int position) {
        startTracking(position);
        startAnimation(position, -maxAcceleration, true);
    }

    /**
     * Snaps the handle to the closed end, hides the content and frees its cache, notifies
     * closeListener on every call, then clears opened.
     */
    private void finishClose() {
        moveContentTo(FULLY_CLOSED);
        contentView.setVisibility(GONE);
        contentView.destroyDrawingCache();

        if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
        if (!opened) {
            return;
        }

        opened = false;
    }

    /**
     * One frame: integrate, then stop at an end or move the handle and post the next frame. The
     * closed test uses the full size minus one, past the handle's closed rest position, so the
     * clamped handle sits at the closed end for the last frames before finishClose; the open test
     * fires once position drops below openPosition.
     */
    private void doAnimationStep() {
        if (animating) {
            updateAnimationState();
            if (position >= closedOffset
                    + (vertical ? getHeight() : getWidth()) - 1) {
                // Drawer has been fully closed
                animating = false;
                finishClose();
            } else if (position < openPosition) {
                // Drawer has been fully opened
                animating = false;
                finishOpen();
            } else {
                moveContentTo((int) position);
                nextFrameTime += RENDER_DELAY;
                postDelayed(animationRunnable, RENDER_DELAY);
            }
        }
    }

    /**
     * Constant-acceleration step over the real elapsed time, so late frames do not slow the
     * motion. Example: velocity 0, acceleration 4000 and deltaT 0.016 s move the position 0.512 px
     * and leave velocity at 64.
     */
    private void updateAnimationState() {
        final long now = SystemClock.uptimeMillis();
        final float deltaT = (now - lastFrameTime) / 1000.0f;
        position = position + velocity * deltaT + 0.5f * acceleration * deltaT * deltaT;
        velocity = velocity + acceleration * deltaT;
        lastFrameTime = now;
    }

    /**
     * Moves the handle to position, clamped between openPosition and the closed end, and
     * invalidates only the swept area. Example: openPosition 0, height 800, handle 100,
     * closedOffset 0, top 600, position 750: deltaY 150 exceeds 700 - 600, so the handle moves 100
     * to top 700.
     */
    private void moveContentTo(int position) {
        final GLView handle = this.handleView;

        if (vertical) {
            if (position == FULLY_OPEN) {
                // Sentinel moves redraw the whole drawer, since the jump can be any length.
                handle.offsetTopAndBottom(openPosition - handle.getTop());
                invalidate();
            } else if (position == FULLY_CLOSED) {
                handle.offsetTopAndBottom(closedOffset + getBottom() - getTop() - handleHeight - handle.getTop());
                invalidate();
            } else {
                final int top = handle.getTop();
                int deltaY = position - top;
                if (position < openPosition) {
                    deltaY = openPosition - top;
                } else if (deltaY > closedOffset + getBottom() - getTop() - handleHeight - top) {
                    deltaY = closedOffset + getBottom() - getTop() - handleHeight - top;
                }
                handle.offsetTopAndBottom(deltaY);

                final Rect handleRect = this.handleRect;
                final Rect contentRect = this.contentRect;

                // The dirty area is the new handle rect, the old handle rect (shifted back by
                // deltaY), and a full-width band of content height under the old handle bottom.
                handle.getHitRect(handleRect);
                contentRect.set(handleRect);
                contentRect.union(handleRect.left, handleRect.top - deltaY,
                        handleRect.right, handleRect.bottom - deltaY);

                contentRect.union(0, handleRect.bottom - deltaY,
                        getWidth(), handleRect.bottom - deltaY + contentView.getHeight());

                invalidate(contentRect);
            }
        } else {
            // Horizontal mirror of the vertical branch, using left edges and widths.
            if (position == FULLY_OPEN) {
                handle.offsetLeftAndRight(openPosition - handle.getLeft());
                invalidate();
            } else if (position == FULLY_CLOSED) {
                handle.offsetLeftAndRight(closedOffset + getRight() - getLeft() - handleWidth - handle.getLeft());
                invalidate();
            } else {
                final int left = handle.getLeft();
                int deltaX = position - left;
                if (position < openPosition) {
                    deltaX = openPosition - left;
                } else if (deltaX > closedOffset + getRight() - getLeft() - handleWidth - left) {
                    deltaX = closedOffset + getRight() - getLeft() - handleWidth - left;
                }
                handle.offsetLeftAndRight(deltaX);

                final Rect handleRect = this.handleRect;
                final Rect contentRect = this.contentRect;

                handle.getHitRect(handleRect);
                contentRect.set(handleRect);
                contentRect.union(handleRect.left - deltaX, handleRect.top,
                        handleRect.right - deltaX, handleRect.bottom);

                contentRect.union(handleRect.right - deltaX, 0,
                        handleRect.right - deltaX + contentView.getWidth(), getHeight());

                invalidate(contentRect);
            }
        }
    }

    /**
     * Refreshes the content, reports a scroll and animates from the current handle edge;
     * endTracking inside startAnimation reports onScrollEnded before the trailing call here does.
     */
    public void open() {
        prepareContent();

        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }

        animateOpen(vertical ? handleView.getTop() : handleView.getLeft());

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    /**
     * Same sequence as open, plus an accessibility window-state event.
     */
    public void close() {
        prepareContent();

        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }

        animateClose(vertical ? handleView.getTop() : handleView.getLeft());
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    /**
     * Chooses by opened, calling close when not opened and open otherwise; the resulting direction
     * comes from startAnimation's opened check, which drives a closed drawer toward the open end.
     */
    public void toggleAnimated() {
        if (!opened) {
            close();
        } else {
            open();
        }
    }

    /**
     * Snaps the handle open and shows the content on every call; the flag and openListener change
     * only on a closed-to-open transition.
     */
    private void finishOpen() {
        // Open the handle
        moveContentTo(FULLY_OPEN);
        contentView.setVisibility(VISIBLE);

        if (opened) {
            return;
        }

        opened = true;

        if (openListener != null) {
            openListener.onDrawerOpened();
        }
    }

    /**
     * Picks the acceleration direction from opened, modifyAccel, velocity and handle position,
     * zeroes a velocity that opposes it, then schedules the first frame and ends tracking. An open
     * drawer heads closed on modifyAccel, on a fling faster than minFlingVelocity, or when past
     * openPosition plus the handle size without a fast opening fling.
     */
    private void startAnimation(int position, float initialVelocity, boolean modifyAccel) {
        this.position = position;
        velocity = initialVelocity;
        if (opened) {
            if (modifyAccel || initialVelocity > minFlingVelocity
                    || (position > openPosition + (vertical ? handleHeight : handleWidth)
                    && initialVelocity > -minFlingVelocity)) {
                acceleration = maxAcceleration;
                if (initialVelocity < 0) {
                    velocity = 0.0f;
                }
            } else {
                acceleration = -maxAcceleration;
                if (initialVelocity > 0) {
                    velocity = 0.0f;
                }
            }
        } else {
            // A closed drawer heads closed only without modifyAccel and on a fast closing fling or
            // a handle past the middle. Example: height 800, top 500, velocity -100,
            // minFlingVelocity 400: 500 > 400 and -100 > -400, so acceleration is positive and
            // velocity is zeroed.
            if (!modifyAccel && (initialVelocity > minFlingVelocity
                    || (position > (vertical ? getHeight() : getWidth()) / 2
                    && initialVelocity > -minFlingVelocity))) {
                acceleration = maxAcceleration;
                if (initialVelocity < 0) {
                    velocity = 0.0f;
                }
            } else {
                acceleration = -maxAcceleration;
                if (initialVelocity > 0) {
                    velocity = 0.0f;
                }
            }
        }
        // Frame times restart here so the first step measures from now; removeCallbacks keeps at
        // most one frame pending.
        long now = SystemClock.uptimeMillis();
        lastFrameTime = now;
        nextFrameTime = now + RENDER_DELAY;
        animating = true;
        removeCallbacks(animationRunnable);
        postDelayed(animationRunnable, RENDER_DELAY);
        endTracking();
    }

    /**
     * Releases the pressed state and the VelocityTracker and reports onScrollEnded to the
     * listener.
     */
    private void endTracking() {
        handleView.setPressed(false);
        tracking = false;

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Places the content along the axis with setY or setX instead of a relayout; dispatchDraw
     * passes the handle's trailing edge minus openPosition.
     */
    private void positionContent(float position) {
        if (vertical) {
            contentView.setY(position);
        } else {
            contentView.setX(position);
        }
    }

    /**
     * Skipped while animating. Otherwise it applies any pending content layout with the same sizes
     * as onMeasure and onLayout, runs pre-draw listeners, builds a drawing cache for dispatchDraw
     * when not hardware accelerated, and leaves the content GONE so only dispatchDraw draws it.
     */
    private void prepareContent() {
        if (animating) {
            return;
        }

        // Something changed in the content, we need to honor the layout request
        // before creating the cached bitmap
        final GLView content = this.contentView;
        if (content.isLayoutRequested()) {
            if (vertical) {
                final int handleHeight = this.handleHeight;
                // Vertical content fills the height left after the open handle: 800 - 100 - 0 =
                // 700 for the example sizes.
                int height = getBottom() - getTop() - handleHeight - openPosition;
                content.measure(
                        MeasureSpec.makeMeasureSpec(getRight() - getLeft(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                content.layout(0, openPosition + handleHeight,
                        content.getMeasuredWidth(), openPosition + handleHeight + content.getMeasuredHeight());
            } else {
                final int handleWidth = handleView.getWidth();
                int width = getRight() - getLeft() - handleWidth - openPosition;
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getBottom() - getTop(), MeasureSpec.EXACTLY));
                content.layout(openPosition + handleWidth, 0,
                        openPosition + handleWidth + content.getMeasuredWidth(), content.getMeasuredHeight());
            }
        }
        content.getViewTreeObserver().dispatchOnPreDraw();
        if (!content.isHardwareAccelerated()) {
            content.buildDrawingCache();
        }

        content.setVisibility(GONE);
    }

    /**
     * Obtains a VelocityTracker, released in endTracking. A closed drawer is moved to its closed
     * end, given closing acceleration and minFlingVelocity and marked animating with frame times
     * reset, but no frame is posted; startAnimation later overwrites these values and posts. An
     * open drawer stops any pending frame and moves the handle to position.
     */
    private void startTracking(int position) {
        tracking = true;
        velocityTracker = VelocityTracker.obtain();
        if (!opened) {
            acceleration = maxAcceleration;
            velocity = minFlingVelocity;
            this.position = closedOffset + (vertical ? (getHeight() - this.handleHeight) : (getWidth() - this.handleWidth));
            moveContentTo((int) this.position);
            animating = true;
            removeCallbacks(animationRunnable);
            long now = SystemClock.uptimeMillis();
            lastFrameTime = now;
            nextFrameTime = now + RENDER_DELAY;
            animating = true;
        } else {
            if (animating) {
                animating = false;
                removeCallbacks(animationRunnable);
            }
            moveContentTo(position);
        }
    }

    /**
     * Draws the handle, then the content: from its drawing cache at the handle's trailing edge
     * while tracking or animating, else by moving the live content view; an idle closed drawer
     * draws only the handle.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final GLView handle = handleView;
        final boolean vertical = this.vertical;

        drawChild(canvas, handle, drawingTime);

        if (tracking || animating) {
            final Bitmap cache = contentView.getDrawingCache();
            if (cache != null) {
                if (vertical) {
                    canvas.drawBitmap(cache, 0, handle.getBottom(), null);
                } else {
                    canvas.drawBitmap(cache, handle.getRight(), 0, null);
                }
            } else {
                // Without a cache the live content view is repositioned and drawn; save and
                // restore leave the canvas state as it was for later draws.
                canvas.save();
                positionContent((vertical ? handle.getBottom() : handle.getRight()) - openPosition);
                drawChild(canvas, contentView, drawingTime);
                canvas.restore();
            }
        } else if (opened) {
            positionContent((vertical ? handle.getBottom() : handle.getRight()) - openPosition);
            drawChild(canvas, contentView, drawingTime);
        }
    }

    /**
     * Instant toggle with no animation; requestLayout lets onLayout place the handle at the new
     * end.
     */
    public void toggle() {
        if (!opened) {
            finishOpen();
        } else {
            finishClose();
        }
        invalidate();
        requestLayout();
    }

    /**
     * Instant close that runs finishClose even when already closed, so closeListener is notified
     * on each call.
     */
    public void snapClosed(){
        finishClose();
        invalidate();
        requestLayout();
    }

    /**
     * Both specs must carry a size. The handle is measured normally; the content gets the full
     * cross-axis size and, along the slide axis, what remains after the handle and openPosition,
     * such as 800 - 100 - 0 = 700.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SimpleSlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final GLView handle = handleView;
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        if (vertical) {
            int height = heightSize - handle.getMeasuredHeight() - openPosition;
            contentView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int width = widthSize - handle.getMeasuredWidth() - openPosition;
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped during a drag so a layout pass does not snap the handle back from the finger.
        if (tracking) {
            return;
        }

        final int width = r - l;
        final int height = b - t;

        final GLView handle = handleView;

        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();

        int handleLeft;
        int handleTop;

        final GLView content = contentView;
        if (vertical) {
            // The handle is centred across the axis and placed at openPosition or the closed end
            // along it; the content is always laid out at its open place and repositioned by the
            // drawing code.
            handleLeft = (width - handleWidth) / 2;

            if (opened) {
                handleTop = openPosition;
            } else {
                handleTop =  height - handleHeight + closedOffset;
            }

            content.layout(0, openPosition + handleHeight, content.getMeasuredWidth(),
                    openPosition + handleHeight + content.getMeasuredHeight());
        } else {
            if (opened) {
                handleLeft = openPosition;
            } else {
                handleLeft = width - handleWidth + closedOffset;
            }

            handleTop = (height - handleHeight) / 2;

            content.layout(openPosition + handleWidth, 0,
                    openPosition + handleWidth + content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);

        // Cached from the laid-out handle for the position arithmetic elsewhere in this class.
        this.handleHeight = handle.getHeight();
        this.handleWidth = handle.getWidth();
    }

    /**
     * Handle clicks are ignored when locked; otherwise they toggle with or without animation
     * according to animateOnClick.
     */
    private class HandleClickListener implements GLView.OnClickListener {

        @Override
        public void onClick(final GLView v) {
            if (locked) {
                return;
            }
            if (animateOnClick) {
                toggleAnimated();
            } else {
                toggle();
            }
        }
    }

    /**
     * openListener fires once per closed-to-open transition.
     */
    public interface DrawerOpenListener{
        void onDrawerOpened();
    }

    /**
     * closeListener fires on every finishClose call, including instant closes.
     */
    public interface DrawerCloseListener{
        void onDrawerClosed();
    }

    /**
     * Reported around drags and around programmatic open and close.
     */
    public interface DrawerScrollListener{
        void onScrollStarted();
        void onScrollEnded();
    }

    /**
     * One listener per kind; a later call replaces the earlier one and null clears it.
     */
    public void setCloseListener(DrawerCloseListener listener){
        this.closeListener = listener;
    }

    public void setOpenListener(DrawerOpenListener listener){
        this.openListener = listener;
    }

    public void setScrollListener(DrawerScrollListener listener){
        this.scrollListener = listener;
    }
}
