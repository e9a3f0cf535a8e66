/*
 * Draws the keyboard's key backgrounds into an offscreen ARGB bitmap and copies that bitmap to the
 * screen in onDraw, repainting either every key or only the keys marked dirty. Listener callbacks
 * (input, show, set, hide, theme change and recovery) set the shared dirtyKeys set, highlightRect
 * and the two redraw flags, and drawKeys consumes and resets them. Key drawables come from the
 * theme's "keyboard" section, with a digital variant chosen when the view state is digital. If a
 * required drawable is missing from a ZipCustomTheme, a skin recovery is started, and when it ends
 * the drawables are reloaded and a full redraw is forced. Nothing is drawn until onInputEvent has
 * supplied a keyboard state.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.Key;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ThemeRecoverCallbackManager;
import com.baidu.simeji.theme.ZipCustomTheme;
import app.keyboard.action.KeyboardState;
import app.monitor.ImeLifecycleTracker;
import app.util2.ColorUtils;
import util.Logger;

import java.util.HashSet;
import java.util.List;

/**
 * Theme changes arrive through ThemeManager and theme recovery through
 * ThemeRecoverCallbackManager; both are registered on attach and removed on detach.
 */
public class KeyboardContainer extends GLFrameLayout implements ThemeManager.ThemeChangeListener, KeyboardStateListener, ThemeRecoverCallbackManager.ThemeRecoverCallback {

    private KeyboardState keyboard;
    private Drawable keyBackground;
    private Drawable functionKeyBackground;
    private Drawable spaceBarBackground;
    private Drawable enterKeyBackground;
    private Drawable deleteKeyBackground;
    private Drawable shiftKeyBackground;
    /**
     * Picks the highlighted enter background when true, unless the keyboard is digital; it is
     * reapplied on every drawable reload.
     */
    private boolean enterKeyHighlight;
    /**
     * Set from the theme's key_button_type; when it is 1, drawKey paints a themed stroke drawable
     * instead of the key background whenever a stroke is available.
     */
    private int keyButtonType = 0;
    private ThemeConfig theme;

    /**
     * Passed to Key.keepsDrawableRatio to decide whether a background keeps its aspect ratio on
     * the current keyboard type.
     */
    private int keyboardIndex;
    /**
     * Four lazily built stroke drawables, one per highlighted/normal and normal-key/function-key
     * combination; updateKeyStyle clears them so that they are rebuilt for a new theme.
     */
    private GradientDrawable functionStroke;
    private GradientDrawable normalStroke;
    private GradientDrawable highlightFunctionStroke;
    private GradientDrawable highlightNormalStroke;

    public KeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keys waiting to be repainted into the buffer on the next draw; drawKeys empties it after
     * every pass.
     */
    private final HashSet<Key> dirtyKeys = new HashSet<>();
    private final Rect fullRect = new Rect();
    private final Rect dirtyRect = new Rect();
    /**
     * Union of the rectangles of the keys that asked for a redraw in onKeyboardShown; it is
     * cleared as a whole before those keys are repainted.
     */
    private final Rect highlightRect = new Rect();
    /**
     * needsPartialRedraw requests clearing highlightRect, and needsFullRedraw requests clearing
     * and repainting the entire buffer; drawKeys resets both flags.
     */
    private boolean needsPartialRedraw;
    private boolean needsFullRedraw;
    /**
     * Offscreen bitmap holding the painted keys, sized to the view and drawn through bufferCanvas.
     */
    private Bitmap buffer;
    private final Canvas bufferCanvas = new Canvas();
    /**
     * When false, setDrawBackground leaves the current view background unchanged.
     */
    public boolean drawBackground = true;
    /**
     * Callback given to ZipCustomTheme.recoverSkin when updateKeyDrawables finds missing
     * drawables.
     */
    private ZipCustomTheme.ThemeRecoverCallback themeListener = new ZipCustomTheme.ThemeRecoverCallback() {
        @Override
        public void onRecoverStart(ThemeConfig themeConfig) {
            StatisticManager2.onEvent(102065);
            StatisticManager2.onEvent(102066);
        }

        @Override
        public void onRecoverEnd(ThemeConfig themeConfig) {
            // Adopts the recovered theme, reloads all six drawables, then forces a full redraw
            // through onKeyboardHidden; with a null theme or no keyboard yet, only the field is
            // updated.
            theme = themeConfig;
            if (theme != null && keyboard != null) {
                StatisticManager2.onEvent(102067);
                boolean digital = keyboard.viewState.isDigital();
                keyBackground = theme.getConfigDrawable("keyboard",
                        digital ? "digital_key_background" : "key_background");
                functionKeyBackground = theme.getConfigDrawable("keyboard",
                        digital ? "digital_function_key_background" : "function_key_background");
                spaceBarBackground = theme.getConfigDrawable("keyboard",
                        digital ? "digital_function_key_background" : "space_bar_key_background");
                enterKeyBackground = theme.getConfigDrawable("keyboard",
                        digital ? "digital_function_key_background" : enterKeyHighlight ? "enter_key_highlight_background" : "enter_key_background");
                shiftKeyBackground = theme.getConfigDrawable("keyboard",
                        digital ? "digital_function_key_background" : "shift_key_background");
                deleteKeyBackground = theme.getConfigDrawable("keyboard",
                        digital ? "digital_function_key_background" : "delete_key_background");
                onKeyboardHidden();
            }
        }
    };

    /**
     * Also frees the offscreen bitmap, so the next onDraw recreates it and repaints every key.
     */
    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        releaseBuffer();
    }

    @Override
    public void onKeyboardTypeChanged(int index) {
        keyboardIndex = index;
    }

    /**
     * Stores the flag and, if a theme is present and drawing is enabled, applies the theme
     * background; a background_type of 1 sets no background drawable at all.
     */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        if (this.theme != null && drawBackground) {
            setBackgroundDrawable(theme.getConfigInt("keyboard", "background_type") == 1 ? null : theme.getConfigDrawable("keyboard", "background"));
        }
    }

    /**
     * Only swaps the enter drawable and does not invalidate, so the change shows on the next
     * redraw that covers the enter key.
     */
    public void setEnterKeyHighlight(boolean highlight) {
        enterKeyHighlight = highlight;
        if (theme != null & keyboard != null) {
            boolean digital = keyboard.viewState.isDigital();
            enterKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : enterKeyHighlight ? "enter_key_highlight_background" : "enter_key_background");
        }
    }

    /**
     * Frees the bitmap while the keyboard is closed; ensureBuffer makes a new one on the next
     * draw.
     */
    @Override
    public void onKeyboardClosed() {
        releaseBuffer();
    }

    /**
     * Collects every key that reports shouldRedraw, marks it dirty and grows highlightRect to
     * cover it, then invalidates only that union; if no key qualifies, nothing is invalidated.
     */
    @Override
    public void onKeyboardShown() {
        if (keyboard == null || keyboard.getKeys() == null) {
            return;
        }
        List<Key> keys = keyboard.getKeys();
        highlightRect.setEmpty();
        for (Key key : keys) {
            if (key.shouldRedraw()) {
                dirtyKeys.add(key);
                highlightRect.union(key.getRect());
            }
        }
        if (!dirtyKeys.isEmpty()) {
            needsPartialRedraw = true;
            invalidate(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom);
        }
    }

    /**
     * Marks a single key dirty and invalidates just its rectangle; the timing started here is
     * ended in onDraw once no full redraw is pending.
     */
    @Override
    public void onKeyboardSet(Key key) {
        if (key == null) {
            return;
        }
        KeyboardTracker.startTiming("event_draw_single_key");
        dirtyKeys.add(key);
        computeKeyRect(key, dirtyRect);
        invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
    }

    /**
     * Drops the pending dirty keys, since the full redraw requested here repaints every key
     * anyway.
     */
    @Override
    public void onKeyboardHidden() {
        dirtyKeys.clear();
        needsFullRedraw = true;
        invalidate();
    }

    /**
     * Same reload as themeListener.onRecoverEnd, reached through ThemeRecoverCallbackManager
     * rather than through recoverSkin.
     */
    @Override
    public void onThemeRecovered(ThemeConfig themeConfig) {
        theme = themeConfig;
        if (theme != null && keyboard != null) {
            boolean digital = keyboard.viewState.isDigital();
            keyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_key_background" : "key_background");
            functionKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "function_key_background");
            spaceBarBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "space_bar_key_background");
            enterKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : enterKeyHighlight ? "enter_key_highlight_background" : "enter_key_background");
            shiftKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "shift_key_background");
            deleteKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "delete_key_background");
            onKeyboardHidden();
        }
    }

    /**
     * Each new keyboard state replaces the previous one and forces a full repaint, because the key
     * layout and the digital flag may have changed.
     */
    @Override
    public void onInputEvent(KeyboardState state) {
        keyboard = state;
        needsFullRedraw = true;
        // Must run after keyboard is assigned, since the digital check reads keyboard.viewState.
        updateKeyDrawables();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The second argument is passed through to ThemeManager.addListener; theme drawables are
        // loaded through onThemeChanged2.
        ThemeManager.getInstance().addListener(this, true);
        ThemeRecoverCallbackManager.getInstance().addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before super runs so that no theme callback reaches a view that is being
        // detached; the bitmap is freed afterward.
        ThemeManager.getInstance().removeListener(this);
        ThemeRecoverCallbackManager.getInstance().removeCallback(this);
        super.onDetachedFromWindow();
        releaseBuffer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ImeLifecycleTracker.beginEvent("ime_lifecycle_KeyboardContainer_onDraw");
        if (keyboard != null) {
            // The buffer is repainted when a full redraw is pending, some keys are dirty, or no
            // bitmap exists; otherwise the cached bitmap is copied unchanged.
            if (needsFullRedraw || !dirtyKeys.isEmpty() || buffer == null) {
                // A newly created bitmap starts empty, so a full redraw is forced and bufferCanvas
                // is pointed at the new bitmap before any key is drawn.
                if (ensureBuffer()) {
                    needsFullRedraw = true;
                    bufferCanvas.setBitmap(buffer);
                }
                drawKeys(bufferCanvas);
            }
            // The buffer always covers the whole view, so it is drawn at the origin with no paint.
            canvas.drawBitmap(buffer, 0f, 0f, null);
        }
        // Checked after drawKeys has reset the flag, so the single-key timing ends whenever this
        // pass left no full redraw pending.
        if (!needsFullRedraw) {
            KeyboardTracker.endTiming("event_draw_single_key");
        }
        ImeLifecycleTracker.endEvent("ime_lifecycle_KeyboardContainer_onDraw");
    }

    private void releaseBuffer() {
        // Detaches the canvas from the bitmap before recycling it, so that bufferCanvas never
        // keeps a recycled bitmap.
        bufferCanvas.setBitmap(null);
        bufferCanvas.setMatrix(null);
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the size that super measured and uses the keyboard width and the sized input
        // height plus extra height from KeyboardSizeManager.
        int width = KeyboardSizeManager.getLastKeyboardWidth(getContext());
        int height = KeyboardSizeManager.getSizedInputHeight(getContext()) + KeyboardSizeManager.getExtraHeight();
        setMeasuredDimension(width, height);
    }

    /**
     * Returns a cached GradientDrawable for the key's category and builds it from the theme's
     * radius, fill color and 1 px stroke color only on first use; it returns null when there is no
     * theme or no key.
     */
    private Drawable getKeyStrokeDrawable(Key key) {
        if (theme == null || key == null) {
            return null;
        }
        // Keys with the highlighted flag use the highlight caches, and their fill is made more
        // opaque than the normal fill.
        if (key.highlighted) {
            if (key.isNormalKey() || key.hasNormalKeyStyle()) {
                if (highlightNormalStroke != null) {
                    return highlightNormalStroke;
                }
                int keyStrokeRadius = theme.getConfigInt("keyboard", "normal_key_stroke_radius");
                int keyStrokeFillColor = theme.getConfigColor("keyboard", "normal_key_stroke_fill_color");
                int keyStrokeColor = theme.getConfigColor("keyboard", "normal_key_stroke_color");
                if (Logger.enabled) {
                    Logger.debugTag("KeyboardContainer", "keyStrokeRadius " + keyStrokeRadius + " keyStrokeFillColor " + keyStrokeFillColor + " keyStrokeColor " + keyStrokeColor);
                }
                if (key.highlighted)
                {
                    // Raises the fill alpha: an alpha below 100 becomes 153, and otherwise it is
                    // scaled by 1.9, so an alpha of 100 becomes 190.
                    int fillColorA = Color.alpha(keyStrokeFillColor);
                    if (fillColorA < 100) {
                        fillColorA = 153;
                    } else {
                        fillColorA = (int) (1.9d * fillColorA);
                    }
                    keyStrokeFillColor = ColorUtils.setAlpha(keyStrokeFillColor, fillColorA);
                }

                highlightNormalStroke = new GradientDrawable();
                highlightNormalStroke.setColor(keyStrokeFillColor);
                highlightNormalStroke.setCornerRadius(keyStrokeRadius);
                highlightNormalStroke.setStroke(1, keyStrokeColor);
                return highlightNormalStroke;
            } else {
                if (highlightFunctionStroke != null) {
                    return highlightFunctionStroke;
                }
                int keyStrokeRadius = theme.getConfigInt("keyboard", "function_key_stroke_radius");
                int keyStrokeFillColor = theme.getConfigColor("keyboard", "function_key_stroke_fill_color");
                int keyStrokeColor = theme.getConfigColor("keyboard", "function_key_stroke_color");
                if (Logger.enabled) {
                    Logger.debugTag("KeyboardContainer", "keyStrokeRadius " + keyStrokeRadius + " keyStrokeFillColor " + keyStrokeFillColor + " keyStrokeColor " + keyStrokeColor);
                }

                // Same alpha boost as for normal keys, using the function-key stroke settings.
                highlightFunctionStroke = new GradientDrawable();
                if (key.highlighted)
                {
                    int fillColorA = Color.alpha(keyStrokeFillColor);
                    if (fillColorA < 100) {
                        fillColorA = 153;
                    } else {
                        fillColorA = (int) (1.9d * fillColorA);
                    }
                    keyStrokeFillColor = ColorUtils.setAlpha(keyStrokeFillColor, fillColorA);
                }
                highlightFunctionStroke.setColor(keyStrokeFillColor);
                highlightFunctionStroke.setCornerRadius(keyStrokeRadius);
                highlightFunctionStroke.setStroke(1, keyStrokeColor);
                return highlightFunctionStroke;
            }
        }
        // Non-highlighted keys use the theme stroke colors as they are, split by whether the key
        // counts as a normal key or has normal key style.
        if (key.isNormalKey() || key.hasNormalKeyStyle()) {
            if (normalStroke != null) {
                return normalStroke;
            }
            int keyStrokeRadius = theme.getConfigInt("keyboard", "normal_key_stroke_radius");
            int keyStrokeFillColor = theme.getConfigColor("keyboard", "normal_key_stroke_fill_color");
            int keyStrokeColor = theme.getConfigColor("keyboard", "normal_key_stroke_color");
            if (Logger.enabled) {
                Logger.debugTag("KeyboardContainer", "keyStrokeRadius " + keyStrokeRadius + " keyStrokeFillColor " + keyStrokeFillColor + " keyStrokeColor " + keyStrokeColor);
            }

            normalStroke = new GradientDrawable();
            normalStroke.setColor(keyStrokeFillColor);
            normalStroke.setCornerRadius(keyStrokeRadius);
            normalStroke.setStroke(1, keyStrokeColor);
            return normalStroke;
        } else {
            if (functionStroke != null) {
                return functionStroke;
            }
            int keyStrokeRadius = theme.getConfigInt("keyboard", "function_key_stroke_radius");
            int keyStrokeFillColor = theme.getConfigColor("keyboard", "function_key_stroke_fill_color");
            int keyStrokeColor = theme.getConfigColor("keyboard", "function_key_stroke_color");
            if (Logger.enabled) {
                Logger.debugTag("KeyboardContainer", "keyStrokeRadius " + keyStrokeRadius + " keyStrokeFillColor " + keyStrokeFillColor + " keyStrokeColor " + keyStrokeColor);
            }

            functionStroke = new GradientDrawable();
            functionStroke.setColor(keyStrokeFillColor);
            functionStroke.setCornerRadius(keyStrokeRadius);
            functionStroke.setStroke(1, keyStrokeColor);
            return functionStroke;
        }
    }

    /**
     * Returns true only when a new bitmap was created, which tells onDraw to bind the canvas and
     * force a full repaint; a matching existing bitmap returns false.
     */
    private boolean ensureBuffer() {
        final int width = getWidth();
        final int height = getHeight();
        // Before layout the view has no size, and a zero-sized bitmap cannot be created.
        if (width == 0 || height == 0) {
            return false; // no size yet.
        }
        // A size change, such as a new measured height, discards the old bitmap and allocates one
        // that matches the view.
        if (buffer == null || buffer.getWidth() != width
                || buffer.getHeight() != height) {
            releaseBuffer();
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return true;
        }
        return false;
    }

    /**
     * Draws one key background at its draw position inside the padding, optionally fitted to the
     * key while keeping its aspect ratio, or draws the themed stroke when keyButtonType is 1.
     */
    private void drawKey(Key key, Canvas canvas, Drawable background) {
        int keyWidth = key.getDrawWidth();
        int keyHeight = key.getDrawHeight();
        int keyLeft = 0;
        int keyTop = 0;
        // scale the background to fit the key while keeping its aspect ratio, centered
        if (key.keepsDrawableRatio(keyboardIndex) && !key.fillsKeyArea()) {
            int drawableIntrinsicWidth = background.getIntrinsicWidth();
            int drawableIntrinsicHeight = background.getIntrinsicHeight();
            // Example: a 120x80 key with a 60x60 drawable gives scale min(2.0, 1.333) = 1.333, so
            // the drawable becomes 80x80 with keyLeft (120-80)/2 = 20 and keyTop 0.
            float scale = Math.min((float) keyWidth / (float) drawableIntrinsicWidth, (float) keyHeight / (float) drawableIntrinsicHeight);
            keyWidth = (int) (drawableIntrinsicWidth * scale);
            keyHeight = (int) (drawableIntrinsicHeight * scale);
            keyLeft = (key.getDrawWidth() - keyWidth) / 2;
            keyTop = (key.getDrawHeight() - keyHeight) / 2;
        }
        Rect bounds = background.getBounds();
        // Bounds always start at 0,0, and they are only updated when the size differs because a
        // shared drawable may already hold these bounds.
        if (keyWidth != bounds.right || keyHeight != bounds.bottom) {
            background.setBounds(0, 0, keyWidth, keyHeight);
        }

        int drawableX = key.getDrawX() + getPaddingLeft() + keyLeft;
        int drawableY = key.getDrawY() + getPaddingTop() + keyTop;

        // When the theme defines no stroke drawable, the normal background is drawn instead.
        if (keyButtonType == 1) {
            Drawable stroke = getKeyStrokeDrawable(key);
            if (stroke != null) {
                stroke.setBounds(0, 0, keyWidth, keyHeight);
                // Translating and then translating back places the drawable at the key position
                // without changing its bounds, and leaves the canvas matrix as it was for the next
                // key.
                canvas.translate(drawableX, drawableY);
                stroke.draw(canvas);
                canvas.translate(-drawableX, -drawableY);
            } else {
                canvas.translate(drawableX, drawableY);
                background.draw(canvas);
                canvas.translate(-drawableX, -drawableY);
            }
        } else {
            canvas.translate(drawableX, drawableY);
            background.draw(canvas);
            canvas.translate(-drawableX, -drawableY);
        }
    }

    /**
     * Either clears and repaints every key, or clears highlightRect and then repaints each dirty
     * key that is still on the keyboard, each one clipped to its own rectangle.
     */
    private void drawKeys(Canvas canvas) {
        if (keyboard == null) {
            return;
        }

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        if (needsFullRedraw) {
            // redraw the whole buffer
            fullRect.set(0, 0, canvasWidth, canvasHeight);
            canvas.save();
            canvas.clipRect(fullRect);
            // CLEAR mode erases the clipped pixels to transparent, so backgrounds with
            // transparency do not build up over the previous pixels.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            for (Key key : keyboard.getKeys()) {
                // The key chooses which of the six theme drawables applies to it; a key whose
                // choice is null is left blank.
                Drawable background = key.selectBackground(keyBackground, functionKeyBackground, spaceBarBackground, enterKeyBackground, shiftKeyBackground, deleteKeyBackground);
                if (background != null) drawKey(key, canvas, background);
            }
            canvas.restore();
        } else {
            // redraw the dirty keys only
            if (needsPartialRedraw) {
                // Clears the whole union of the shown keys at once, which also erases any pixels
                // outside the individual key rectangles inside that area.
                canvas.save();
                canvas.clipRect(highlightRect);
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                canvas.restore();
            }
            for (Key key : dirtyKeys) {
                // Skips dirty keys that no longer belong to the current keyboard, for example
                // after a layout switch.
                if (keyboard.hasKey(key)) {
                    computeKeyRect(key, dirtyRect);
                    canvas.save();
                    canvas.clipRect(dirtyRect);
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    Drawable background = key.selectBackground(keyBackground, functionKeyBackground, spaceBarBackground, enterKeyBackground, shiftKeyBackground, deleteKeyBackground);
                    if (background != null) drawKey(key, canvas, background);
                    canvas.restore();
                }
            }
        }
        // Resetting the set and flags here means each invalidation is painted once; calls that
        // arrive during drawing are picked up by the next pass.
        dirtyKeys.clear();
        needsFullRedraw = false;
        needsPartialRedraw = false;
    }

    /**
     * Uses the key's full position and size, not its draw bounds, so the clip and the invalidated
     * area cover the whole key cell inside the padding.
     */
    private void computeKeyRect(Key key, Rect result) {
        result.left = key.getX() + getPaddingLeft();
        result.top = key.getY() + getPaddingTop();
        result.right = result.left + key.getWidth();
        result.bottom = result.top + key.getHeight();
    }

    /**
     * Loads the six key drawables for the current digital state; it does nothing until both a
     * theme and a keyboard are present.
     */
    private void updateKeyDrawables() {
        if (theme != null && keyboard != null) {
            boolean digital = keyboard.viewState.isDigital();
            keyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_key_background" : "key_background");
            functionKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "function_key_background");
            spaceBarBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "space_bar_key_background");
            enterKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : enterKeyHighlight ? "enter_key_highlight_background" : "enter_key_background");
            shiftKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "shift_key_background");
            deleteKeyBackground = theme.getConfigDrawable("keyboard",
                    digital ? "digital_function_key_background" : "delete_key_background");
            // Only the key, function, space and enter drawables are required; missing shift or
            // delete drawables do not trigger recovery.
            if (keyBackground == null || functionKeyBackground == null || spaceBarBackground == null
                    || enterKeyBackground == null) {
                if (theme instanceof ZipCustomTheme) {
                    ((ZipCustomTheme) theme).recoverSkin(themeListener);
                }
            }
        }
    }

    /**
     * The theme field is assigned first because updateKeyStyle and updateKeyDrawables both read
     * it.
     */
    @Override
    public void onThemeChanged2(ThemeConfig newTheme) {
        theme = newTheme;
        updateKeyStyle(newTheme);
        updateKeyDrawables();
        // Turns drawing on so that onDraw runs for this container.
        setWillNotDraw(false);
        setDrawBackground(drawBackground);
    }

    private void updateKeyStyle(ThemeConfig theme) {
        // Tests the field, which onThemeChanged2 has already set to the same theme as the
        // argument.
        if (this.theme == null) {
            return;
        }
        // clear the cached stroke drawables so they are rebuilt from the new theme
        functionStroke = null;
        normalStroke = null;
        highlightNormalStroke = null;
        highlightFunctionStroke = null;
        // Read from the new theme; drawKey only uses the strokes when this value is 1.
        keyButtonType = theme.getConfigInt("keyboard", "key_button_type");
    }
}
