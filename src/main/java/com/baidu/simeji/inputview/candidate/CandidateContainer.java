/*
 * Sets the candidate bar's background from the current theme and fixes the bar's height from the
 * keyboard size. A theme arrives through onThemeChanged2 while the view is attached and is stored
 * in a field, and theme recovery triggers a redraw with the stored theme. Both paths run
 * updateBackground, which tries an emoji-mode drawable first. If theming is off or the keyboard
 * background type isn't 1, it uses the default candidate drawable; otherwise it picks a color by
 * theme class, or transparency. When a ZipCustomTheme lacks the default drawable, a skin recovery
 * is started and its end callback replaces the stored theme.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.AssetsPreviewTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ThemeRecoverCallbackManager;
import com.baidu.simeji.theme.ZipCustomTheme;
import com.baidu.simeji.theme.ZipPreviewTheme;

public class CandidateContainer extends GLFrameLayout implements ThemeManager.ThemeChangeListener, ThemeRecoverCallbackManager.ThemeRecoverCallback {
    /**
     * Null until the first theme callback; every background method does nothing while it is null.
     */
    private ThemeConfig theme;
    /**
     * -1 means no scaling; onMeasure compares against exactly this value.
     */
    private float heightRatio = -1f;
    /**
     * When false, the themed color branch is skipped and the default candidate drawable is used
     * instead.
     */
    private boolean themeEnabled = true;
    /**
     * Set only through setEmojiBackground; when true, the theme's emoji background drawable wins
     * if the theme has one.
     */
    private boolean emojiMode = false;

    public CandidateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decision order, for example: emojiMode false, themeEnabled true, background_type 1, hide
     * flag 0, a ZipCustomTheme whose container_background is 0 gives the fixed color 855638016.
     */
    private void updateBackground() {
        if (theme != null) {
            if (emojiMode) {
                Drawable dr = theme.loadDrawable("candidate", "background_on_emoji");
                if (dr != null) {
                    setBackgroundDrawable(dr);
                    // Returning keeps the later branches from overwriting the emoji drawable; a
                    // null drawable falls through to the normal rules.
                    return;
                }
            }
            if (!themeEnabled || theme.getConfigInt("keyboard", "background_type") != 1) {
                applyDefaultBackground();
            } else {
                // Any nonzero value of this flag makes the bar transparent.
                if (theme.getConfigInt("candidate", "candidate_hide_transparent_background") == 0) {
                    int color = theme.getColor("candidate", "container_background");
                    if (theme instanceof ZipCustomTheme) {
                        setBackgroundColor(color == 0 ? 855638016 : color);
                    } else if (theme instanceof AssetsPreviewTheme) {
                        int candidateBarColor = ((AssetsPreviewTheme)theme).getCandidateBarColor();
                        setBackgroundColor(candidateBarColor);
                    } else if (theme instanceof ZipPreviewTheme) {
                        int candidateBarColor = ((ZipPreviewTheme)theme).getCandidateBarColor();
                        setBackgroundColor(candidateBarColor);
                    } else {
                        // A theme matching none of the three classes gets the same fixed color
                        // used for an unset ZipCustomTheme color.
                        setBackgroundColor(855638016);
                    }
                } else {
                    setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Like updateBackground, but for the convenient type (11) the convenient view
     * gets the convenient background color instead of the default candidate background.
     */
    private void updateViewBackground(GLView convenientView, int candidateType) {
        if (theme != null) {
            if (emojiMode) {
                Drawable dr = theme.loadDrawable("candidate", "background_on_emoji");
                if (dr != null) {
                    setBackgroundDrawable(dr);
                    return;
                }
            }
            if (!themeEnabled || theme.getConfigInt("keyboard", "background_type") != 1) {
                // For type 11 only the given view is recolored and the container's own background
                // is left as it was.
                if (candidateType == 11) {
                    if (convenientView != null) {
                        convenientView.setBackgroundColor(theme.getColor("convenient", "background"));
                    }
                } else {
                    applyDefaultBackground();
                }
            } else {
                if (theme.getConfigInt("candidate", "candidate_hide_transparent_background") == 0) {
                    if (theme instanceof ZipCustomTheme) {
                        int color = theme.getColor("candidate", "container_background");
                        setBackgroundColor(color == 0 ? 855638016 : color);
                    } else if (theme instanceof AssetsPreviewTheme) {
                        int candidateBarColor = ((AssetsPreviewTheme)theme).getCandidateBarColor();
                        setBackgroundColor(candidateBarColor);
                    } else if (theme instanceof ZipPreviewTheme) {
                        int candidateBarColor = ((ZipPreviewTheme)theme).getCandidateBarColor();
                        setBackgroundColor(candidateBarColor);
                    } else {
                        setBackgroundColor(855638016);
                    }
                } else {
                    setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Callers have already checked that theme is non-null; for themes other than ZipCustomTheme
     * with no drawable, the background is left unchanged.
     */
    private void applyDefaultBackground() {
        Drawable d = theme.loadDrawable("candidate", "background");
        if (d != null) {
            setBackgroundDrawable(d);
        } else if (theme instanceof ZipCustomTheme) {
            ((ZipCustomTheme) theme).recoverSkin(new ZipCustomTheme.ThemeRecoverCallback() {
                @Override
                public void onRecoverStart(ThemeConfig theme) {
                    StatisticManager2.onEvent(102065);
                    StatisticManager2.onEvent(102066);
                }
                @Override
                public void onRecoverEnd(ThemeConfig theme) {
                    // The recovered theme replaces the stored one so later updates use it; the
                    // background changes only if it supplies the drawable.
                    CandidateContainer.this.theme = theme;
                    Drawable d = CandidateContainer.this.theme.loadDrawable("candidate", "background");
                    if (d != null) {
                        StatisticManager2.onEvent(102067);
                        CandidateContainer.this.setBackgroundDrawable(d);
                    }
                }
            });
        }
    }

    /**
     * Every call redraws, so onThemeChanged2 reuses it to apply a new theme with the current flag.
     */
    public void setThemeEnabled(boolean enable) {
        this.themeEnabled = enable;
        updateBackground();
    }

    @Override
    public void onThemeRecovered(ThemeConfig theme) {
        updateBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both registrations exist only while attached and are undone in onDetachedFromWindow.
        ThemeManager.getInstance().addListener(this,true);
        ThemeRecoverCallbackManager.getInstance().addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        ThemeRecoverCallbackManager.getInstance().removeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any exception while measuring is caught and only printed.
        try {
            // Height comes from the keyboard size, scaled by heightRatio when one is set
            int bottom = KeyboardSizeManager.getBottomPadding(getContext());
            if (heightRatio != -1) {
                bottom *= heightRatio;
            }
            // 1073741824 is the EXACTLY measure mode
            heightMeasureSpec = GLView.MeasureSpec.makeMeasureSpec(bottom, GLView.MeasureSpec.EXACTLY);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        // Stored before the redraw because updateBackground reads the field, not the argument.
        this.theme = theme;
        setThemeEnabled(themeEnabled);
    }

    /**
     * The emoji flag persists and also affects later updateBackground calls from theme changes.
     */
    public void setEmojiBackground(GLView convenientView, int candidateType, boolean emojiMode) {
        this.emojiMode = emojiMode;
        updateViewBackground(convenientView, candidateType);
    }
}
