/*
 * A GL text view that draws one key's preview. bindKey sizes it from the key's draw width and the
 * theme type and sets the label, color, text size and typeface, or only a drawable for icon keys.
 * Its background drawable is loaded off the UI thread whenever the theme changes, and the view
 * listens for changes only while attached. setBackgroundState picks the drawable state for the
 * edge and more-keys variants, and each draw ends the "event_show_popup" timing.
 */
package keypreview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.android.inputmethod.keyboard.Key;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.KeyboardTracker;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.gclub.global.lib.task.PriorityCallable;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;
import app.ime.AppState;
import app.timing.TimeTracker;
import app.util2.DisplayUtils;

import java.util.concurrent.Callable;

@SuppressWarnings("deprecation")
public class KeyPreviewView extends GLTextView implements ThemeManager.ThemeChangeListener {

    /**
     * Indexed first by edge flag (0 center, 1 left, 2 right), then by whether the key has more
     * keys.
     */
    private static final int[][][] stateSets;
    /**
     * Set by bindKey; onDraw reads its code when TimeTracker is enabled, so a key must be bound
     * before the view draws.
     */
    private Key key;

    static {
        stateSets = new int[][][]{
                {{}, {R.attr.state_has_morekeys}},
                {{R.attr.state_left_edge}, {R.attr.state_left_edge, R.attr.state_has_morekeys}},
                {{R.attr.state_right_edge}, {R.attr.state_right_edge, R.attr.state_has_morekeys}}
        };
    }

    public KeyPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Scales the key's draw width by a theme-dependent ratio and derives the height from that
     * width; a 100 px key in a portrait non-built-in theme gives 147 by 195 px. It mutates the
     * view's current params, which addView in KeyPreviewManager sets.
     */
    private GLViewGroup.LayoutParams computeLayoutParams(Key key, ThemeConfig themeConfig) {
        GLViewGroup.LayoutParams lp = getLayoutParams();
        DisplayUtils.isLandscape(AppState.getContext());
        if (themeConfig instanceof BuiltInTheme) {
            if (((BuiltInTheme) themeConfig).isWhite()) {
                lp.width = (int) (key.getDrawWidth() * PreviewSizes.getCompactWidthRatio());
                lp.height = (int) (lp.width * PreviewSizes.getAltHeightRatio());
            } else {
                lp.width = (int) (key.getDrawWidth() * PreviewSizes.getAltWidthRatio());
                lp.height = (int) (lp.width * PreviewSizes.getHeightRatio());
            }
        } else {
            lp.width = (int) (key.getDrawWidth() * PreviewSizes.getWidthRatio());
            lp.height = (int) (lp.width * PreviewSizes.getBaseRatio());
        }
        return lp;
    }

    /**
     * In landscape, tries the landscape background first and falls back to the normal one; the
     * lookup runs as a high-priority task and the result is applied on the UI thread.
     */
    private void loadBackground(final ThemeConfig config) {
        Task.callInHigh(new PriorityCallable<Drawable>(
                new Callable<Drawable>() {

                    @Override
                    public Drawable call() {
                        if (config == null) {
                            return null;
                        } else {
                            Drawable drawable = null;
                            if (DisplayUtils.isLandscape(AppState.getContext())) {
                                drawable = config.getThemeDrawable("keyboard",
                                        "preview_background_land");
                            }
                            if (drawable == null) {
                                drawable = config.getThemeDrawable("keyboard",
                                        "preview_background");
                            }
                            return drawable;
                        }
                    }

                }, 10)).continueWith(new Continuation<Drawable, Object>() {
            @Override
            public Object then(Task<Drawable> task) {
                if (task != null) {
                    setBackgroundDrawable(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal on detach, so a detached preview stops reloading backgrounds on
        // theme changes.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        KeyboardTracker.endTiming("event_show_popup");
        if (TimeTracker.enabled) {
            Bundle bundle = new Bundle();
            bundle.putInt("key", this.key.getCode());
            TimeTracker.stop("event_show_popup", bundle);
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig themeConfig) {
        if (themeConfig != null) {
            loadBackground(themeConfig);
            setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Does nothing until a background has loaded; edgeFlags must be 0, 1 or 2 to index stateSets.
     */
    public void setBackgroundState(boolean hasMoreKeys, int edgeFlags) {
        Drawable[] backgrounds = new Drawable[]{
                getBackground()
        };
        if (backgrounds[0] == null) {
            return;
        }
        backgrounds[0].setState(stateSets[edgeFlags][hasMoreKeys ? 1 : 0]);
    }

    public void bindKey(Key key, ThemeConfig themeConfig, KeyDrawParams keyDrawParams) {
        this.key = key;
        // Icon keys get their drawable as a compound drawable and no text, returning before layout
        // params, color and text size are touched, so they keep the view's existing params.
        if (key.getIcon() != null) {
            setCompoundDrawables(null, null, null, key.getIconDrawable(themeConfig));
            setText(null);
            return;
        }

        this.setLayoutParams(this.computeLayoutParams(key, themeConfig));
        setTextColor(keyDrawParams.previewTextColor);

        if (!TextUtils.equals(key.getLabel(), ".com") && !TextUtils.equals(key.getLabel(), "www.")) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, key.getPreviewTextSize(keyDrawParams));
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        }
        setTypeface(key.getPreviewTypeface(keyDrawParams));

        setText(key.getLabel());
        setGravity(Gravity.CENTER);
    }

    public KeyPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Previews are kept to a single line.
        setGravity(Gravity.CENTER);
        setMaxLines(1);
    }
}
