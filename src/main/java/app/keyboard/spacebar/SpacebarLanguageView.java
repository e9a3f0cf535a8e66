/*
 * Draws a keyboard whose spacebar shows the current language label between two arrows, and applies
 * theme drawables, colors and frame dividers. V0 routes the spacebar to drawLanguageText, which
 * sizes the label from the key height, locale, orientation and font scale. The fields flashing,
 * spacebarAlpha, fadePending and hideRunnable make the label flash at full alpha for two seconds.
 * It then fades back step by step through delayed runnables that call o(key). g1 loads all theme
 * state, and X0 and T0 draw dividers only when that theme's frame type is 1.
 */
package app.keyboard.spacebar;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.android.inputmethod.keyboard.a_2;
import com.android.inputmethod.keyboard.b_2;
import com.android.inputmethod.latin.utils.z_2;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import app.ui.color.TintedDrawableLite;
import app.ime.ImeHelper;
import keypreview.KeyDrawParams;
import app.keyboard.action.KeyboardState;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.util2.DisplayUtils;

public class SpacebarLanguageView extends b_2 {
    /**
     * Set by callers. While it is true the spacebar draws at full alpha, and a 2000 ms runnable
     * posted from V0 clears it again.
     */
    public boolean flashing = false;

    private final float textRatio;
    private final int margin;
    private final int maxAlpha = 178;
    private float shadowRadius;
    private int shadowColor;
    private int textColor;
    /**
     * Current alpha of the label and arrows. It rises to 255 during a flash, and V0 then lowers it
     * by 10 per step until it is no longer above 178.
     */
    private int spacebarAlpha = 178;

    private TintedDrawableLite leftArrow;
    private TintedDrawableLite rightArrow;

    private Runnable hideRunnable;
    /**
     * True while one fade step is already posted, so repeated redraws don't queue extra steps.
     */
    private boolean fadePending;
    /**
     * Read from the theme in g1; only the value 1 enables the dividers and the last-row
     * background.
     */
    private int frameType;
    private Drawable dividerHorizontal1;
    private Drawable dividerHorizontal2;
    private Drawable dividerHorizontal3;
    private Drawable dividerHorizontal4;
    protected Drawable dividerVertical;
    private Drawable lastLineBackground;

    public SpacebarLanguageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacebarLanguageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);

        // A default of -1 keeps the shadow off until g1 supplies a theme radius, because the
        // shadow is applied only when the radius is above 0.
        shadowRadius = a.getFloat(R.styleable.MainKeyboardView_languageOnSpacebarTextShadowRadius, -1f);
        shadowColor = a.getColor(R.styleable.MainKeyboardView_languageOnSpacebarTextShadowColor, 0);
        textRatio = a.getFraction(R.styleable.MainKeyboardView_languageOnSpacebarTextRatio, 1, 1, 1.0f);
        margin = a.getDimensionPixelOffset(R.styleable.MainKeyboardView_languageOnSpacebarMargin, 0);

        a.recycle();
    }

    /**
     * Lazily creates the arrows with a fixed single-color tint when g1 has not yet built them from
     * the theme.
     */
    private void ensureArrows() {
        if (leftArrow == null) {
            leftArrow = new TintedDrawableLite(getResources().getDrawable(R.drawable.space_left), ColorStateList.valueOf(-1));
        }
        if (rightArrow == null) {
            rightArrow = new TintedDrawableLite(getResources().getDrawable(R.drawable.space_right), ColorStateList.valueOf(-1));
        }
    }

    private void drawLanguageText(a_2 key, Canvas canvas, Paint paint) {
        // A key whose t() value is "space_key_default" gets no label and turns ImeHelper.enabled
        // off; any other key turns it back on.
        if ("space_key_default".equals(key.t())) {
            ImeHelper.enabled = false;
            return;
        }
        ImeHelper.enabled = true;
        int code = key.i();
        int keyWidth = key.I();
        int keyHeight = key.p();
        paint.setTextAlign(Paint.Align.CENTER);
        Subtype subtype = I0().id.subtype;
        // The full language label is used only on alphabet keyboards whose mode is not 4 through
        // 8; otherwise the upper-cased language code is shown. Keys with a code other than 32 use
        // key.v() instead.
        boolean multilanguage = I0() != null? I0().id.isAlphabetKeyboard(): false;
        multilanguage = multilanguage && (I0().id.mode != 4 && I0().id.mode != 5
                && I0().id.mode != 6 && I0().id.mode != 7 && I0().id.mode != 8);
        String label = code == 32? (multilanguage? getLanguageLabel(subtype) : getLanguageAbbreviation(subtype)) : key.v();
        float heightRatio = KeyboardSizeManager.getHeightRatio(getContext());
        float languageHeightRatio;
        // Per-locale factors for the label height relative to the key height. Locales not listed
        // use 0.21 in portrait and 0.27 otherwise.
        if (subtype.getLocaleTag().equals("ml_IN") || subtype.getLocaleTag().equals("pt_BR") || subtype.getLocaleTag().equals("pt_PT") || subtype.getLocaleTag().equals("de_CH") || subtype.getLocaleTag().equals("eu_ES") || subtype.getLocaleTag().equals("fr_CA") || subtype.getLocaleTag().equals("es_419") || subtype.getLocaleTag().equals("az_AZ")) {
            languageHeightRatio = 0.19f;
        } else if (subtype.getLocaleTag().equals("ar")) {
            languageHeightRatio = 0.3f;
        } else if (subtype.getLocaleTag().equals("th")) {
            languageHeightRatio = 0.3f;
        } else if (subtype.getLocaleTag().equals("ka_GE")) {
            languageHeightRatio = 0.14f;
        } else {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                languageHeightRatio = 0.21f;
            } else {
                languageHeightRatio = 0.27f;
            }
        }
        float languageSize = keyHeight / heightRatio * languageHeightRatio;
        // The size is capped at 12/9 of languageSize and shrinks with length once the label
        // exceeds 18 characters. Example: key height 100, height ratio 1 and portrait give
        // languageSize 21. "English" (7 chars) then gets min(28, 72) = 28, while a 24-character
        // label gets min(28, 21) = 21.
        float adjustedTextSize = Math.min(12.0f * languageSize / 9.0f, languageSize * 24.0f / label.length());
        int xOffsetExtra = 0;
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        // The "piano" skin shrinks the text to 90%, shifts the label and arrows 2 dp left, and
        // treats the key as 85% as tall.
        if (theme instanceof SkinTheme && TextUtils.equals(((SkinTheme) theme).getThemeName2(), "piano")) {
            adjustedTextSize = (float) (adjustedTextSize * 0.9);
            xOffsetExtra = DisplayUtils.dpToPx(getContext(), 2);
            keyHeight = (int) (keyHeight * 0.85);
        }

        float textSize = adjustedTextSize;

        float temp = KeyboardSizeManager.getFontSize();
        // A font size of -1 means no user scale; any other value multiplies the text size.
        if (temp != -1.0f) {
            float fontFactor = temp;
            textSize *= fontFactor;

        }

        paint.setTextSize(textSize);
        float descent = paint.descent();
        float ascent = paint.ascent();
        float height = -ascent + descent;
        // The baseline sits below the key's middle by half the text height, or by height/2.4 when
        // T is set, and the text is drawn at that baseline minus the descent. keyHeight / 2 is
        // integer division, so an odd height rounds down. Example: key height 100, ascent -20 and
        // descent 5 give height 25, baseline 62.5 and a draw position of 57.5.
        float baseline = keyHeight / 2 + height / (T ? 2.4f : 2);
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, 1.0f, 1.0f, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawText(label, keyWidth / 2 - xOffsetExtra, baseline - descent, paint);
        if (SubtypeManager.isMultipleSubtypesEnabled()) {
            float textWidth = z_2.f(label, paint);
            // Arrows are half the text size tall and half that wide, and sit 8 dp (half of 16 dp)
            // from the text, but never closer than 5 dp to the key edge. Example: key width 400,
            // text width 100, text size 28, with 16 dp taken as 16 px, give 14 by 7 arrows. The
            // left arrow spans 135 to 142 and the right one 258 to 265, around text spanning 150
            // to 250.
            int arrowSize = (int) (textSize * 0.5f);
            int arrowWidth = arrowSize / 2;
            int xPadding = (int) ((keyWidth - textWidth - DisplayUtils.dpToPx(getContext(), 16)) / 2 - arrowWidth);
            xPadding = Math.max(xPadding, DisplayUtils.dpToPx(getContext(), 5));
            // Dividing by 2.15 when T is set places the arrows slightly higher: a spare height of
            // 86 gives 40 instead of 43.
            int y = (int) ((keyHeight - arrowSize) / (T ? 2.15F : 2f));
            TintedDrawableLite drawable = leftArrow;

            int left = xPadding - xOffsetExtra;
            int right = left + arrowWidth;
            int bottom = y + arrowSize;
            int top = bottom - arrowSize;
            B0(canvas, drawable, left, top, arrowWidth, arrowSize, shadowRadius, shadowColor, paint);
            leftArrow.setBounds(left, top, right, bottom);
            leftArrow.draw(canvas);

            right = keyWidth - xPadding - xOffsetExtra;
            drawable = rightArrow;
            left = right - arrowWidth;
            B0(canvas, drawable, left, top, arrowWidth, arrowSize, shadowRadius, shadowColor, paint);
            rightArrow.setBounds(left, top, right, bottom);
            rightArrow.draw(canvas);
        }
    }

    private String getLanguageLabel(Subtype subtype) {
        if (SubtypeManager.isMixedInputEnabled(subtype)) {
            return SubtypeManager.getMixedInputDisplayName(subtype);
        }
        String mLayoutName = SubtypeManager.getLayoutName(subtype);
        // layout names holding both '\u2192' and '(' keep only the part before '('
        int arrowIndex = mLayoutName.indexOf(8594);
        int parenIndex = mLayoutName.indexOf(40);
        if (arrowIndex != -1 && parenIndex != -1) {
            return mLayoutName.substring(0, parenIndex);
        }
        return SubtypeManager.getLayoutName(subtype);
    }

    private String getLanguageAbbreviation(Subtype subtype) {
        if (SubtypeManager.isMixedInputEnabled(subtype)) {
            return SubtypeManager.getMixedInputDisplayName(subtype);
        }
        String mSubtypeDisplayName = "";
        // Takes the locale tag before its first '_' and, if that part has a '-', only the text
        // before the '-', upper-cased: "en_US" gives "EN" and "sr-Latn_RS" gives "SR".
        String[] mLocaleTag = subtype.getLocaleTag().split("_");
        if (mLocaleTag.length > 0) {
            if (mLocaleTag[0].indexOf('-') != -1) {
                mSubtypeDisplayName += mLocaleTag[0].substring(0, mLocaleTag[0].indexOf('-')).toUpperCase();
            } else {
                mSubtypeDisplayName += mLocaleTag[0].toUpperCase();
            }
        }

        return mSubtypeDisplayName;
    }

    @Override
    protected void H0(a_2 key, KeyboardState keyboard, Rect space) {
        Rect padding = key.r();
        int px = key.K() - keyboard.horizontalGap / 2;
        int py = key.M() - keyboard.verticalGap / 2;
        int bottom = keyboard.isLastRow(key.D())? keyboard.height : padding.bottom;
        int h = bottom - py;
        int w = key.I() + keyboard.horizontalGap;
        space.left = px;
        space.top = py;
        space.bottom = space.top + h;
        space.right = space.left + w;
    }

    @Override
    protected void T0(a_2 key, Canvas canvas, KeyboardState keyboard) {
        // Draws a vertical divider at the left edge of each last-row key. A key whose left edge is
        // at or inside the keyboard's left padding is skipped, so no divider appears before the
        // first key.
        if (frameType == 1 && dividerVertical != null && keyboard.isLastRow(key.D())) {
            final Rect padding = key.r();
            int px = padding.left;
            if (px <= keyboard.leftPadding) {
                return;
            }
            int py = key.M() - keyboard.verticalGap / 2;
            int h = keyboard.height;
            // The divider is inset by 1% of the keyboard height at top and bottom. Example: height
            // 1000 and py 750 give bounds 10 to 240, which span 760 to 990 after the translate.
            // Translating back afterwards keeps later drawing at the original origin.
            int pt = (int) (h * 0.01);
            int pb = h - py - pt;
            dividerVertical.setBounds(-dividerVertical.getIntrinsicWidth() / 2, pt, dividerVertical.getIntrinsicWidth() / 2, pb);
            canvas.translate(px, py);
            dividerVertical.draw(canvas);
            canvas.translate(-px, -py);
        }
    }

    @Override
    protected void V0(a_2 key, Canvas canvas, Paint paint, KeyDrawParams params) {
        if (key.b() && key.b0()) {
            params.alpha = 255;
        }
        super.V0(key, canvas, paint, params);
        int code = key.i();
        // Other keys are drawn by the superclass, plus D0 when key.Q() is true; only codes 32 and
        // -47 go on to the label.
        if (code != 32 && code != -47) {
            if (key.Q()) {
                D0(key, canvas, paint, params);
            }
            return;
        }
        // Symbol, number, phone and emoji keyboards show no label and turn ImeHelper.enabled off.
        if (I0().id.isSymbolKeyboard() || I0().id.isNumberKeyboard() || I0().id.isPhoneKeyboard() || I0().id.isEmojiKeyboard()) {
            ImeHelper.enabled = false;
            return;
        }

        if (P0()) {
            textColor = Color.parseColor("#80FFFFFF");
        }
        if (flashing) {
            paint.setColor(textColor);
            ensureArrows();
            leftArrow.setAlpha(255);
            rightArrow.setAlpha(255);
            spacebarAlpha = 255;
            drawLanguageText(key, canvas, paint);
            // Cancelling the previous runnable lets only the latest timer end the flash, so each
            // redraw during a flash restarts the two-second window.
            if (hideRunnable != null) {
                removeCallbacks(hideRunnable);
            }
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    flashing = false;
                    o(key);
                }
            };
            postDelayed(hideRunnable, 2000);
        } else {
            paint.setColor(textColor);
            paint.setAlpha(spacebarAlpha);
            ensureArrows();
            leftArrow.setAlpha(spacebarAlpha);
            rightArrow.setAlpha(spacebarAlpha);
            drawLanguageText(key, canvas, paint);
            // fade the label back down step by step after a flash
            if (spacebarAlpha > 178 && !fadePending) {
                fadePending = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadePending = false;
                        spacebarAlpha -= 10;
                        o(key);
                    }
                }, 5);
            }
        }
    }

    @Override
    protected boolean X0(KeyboardState keyboard, Canvas canvas, Paint paint) {
        // Draws a horizontal divider at the top of each row from the second onward. It returns
        // true once the last-row background is drawn and its region recorded in N; false means
        // nothing covered the last row.
        if (frameType != 1 || keyboard.rows == null) {
            return false;
        }
        int lineCount = keyboard.rows.size();
        for (int i = 1; i < lineCount; i++){
            int y = keyboard.rows.get(i).getY() - keyboard.verticalGap / 2;
            Drawable dividerHorizontal = null;
            // Divider choice by row: the second row uses 1 and the third uses 2. The fourth uses 4
            // if it is the last row and 3 otherwise, the fifth uses 4, and later rows get none.
            if (i == 1) {
                dividerHorizontal = dividerHorizontal1;
            } else if (i == 2){
                dividerHorizontal = dividerHorizontal2;
            } else if (i == 3){
                if (i == lineCount - 1) {
                    dividerHorizontal = dividerHorizontal4;
                } else {
                    dividerHorizontal = dividerHorizontal3;
                }
            } else if (i == 4) {
                dividerHorizontal = dividerHorizontal4;
            }
            if (dividerHorizontal != null) {
                // The bounds end at 0, so after translating by y the divider sits just above the
                // row's top.
                dividerHorizontal.setBounds(0, -dividerHorizontal.getIntrinsicHeight(), keyboard.width, 0);
                canvas.translate(0, y);
                dividerHorizontal.draw(canvas);
                canvas.translate(0, -y);
            }
            if (i == lineCount - 1 && lastLineBackground != null) {
                lastLineBackground.setBounds(0, 0, keyboard.width, keyboard.height - y);
                canvas.translate(0, y);
                lastLineBackground.draw(canvas);
                canvas.translate(0, -y);
                N.set(0, y, keyboard.width, keyboard.height);
                return true;
            }
        }

        return false;
    }

    @Override
    public void d1(KeyboardState keyboard) {
        super.d1(keyboard);
        // Runs refreshKeyboardTheme after the superclass call, so the newly set keyboard receives
        // updateTheme.
        refreshKeyboardTheme();
    }

    @Override
    public void g1(@NonNull ThemeConfig theme) {
        // Replaces every theme-derived field, and the arrows are rebuilt with the theme's spacebar
        // color list. The divider fields are cleared first, so a theme with another frame type
        // keeps none of the previous theme's drawables.
        super.g1(theme);
        c1(theme.getDrawable("keyboard", "key_background"));
        a1(theme.getDrawable("keyboard", "function_key_background"));
        f1(theme.getDrawable("keyboard", "space_bar_key_background"));
        Z0(theme.getDrawable("keyboard", "enter_key_background"));
        e1(theme.getDrawable("keyboard", "shift_key_background"));
        Y0(theme.getDrawable("keyboard", "delete_key_background"));
        textColor = theme.getColor("keyboard", "space_key_color");
        shadowColor = theme.getColor("keyboard", "key_shadow_color");
        shadowRadius = theme.getInt("keyboard", "key_shadow_radius");
        ColorStateList colors = theme.getColorStateList("keyboard", "space_key_color");
        leftArrow = new TintedDrawableLite(getResources().getDrawable(R.drawable.space_left), colors);
        rightArrow = new TintedDrawableLite(getResources().getDrawable(R.drawable.space_right), colors);
        frameType = theme.getInt("keyboard", "frame_type");
        dividerHorizontal1 = null;
        dividerHorizontal2 = null;
        dividerHorizontal3 = null;
        dividerHorizontal4 = null;
        dividerVertical = null;
        lastLineBackground = null;
        if (frameType == 1) {
            dividerHorizontal1 = theme.getDrawable("keyboard", "divider_horizontal_1");
            dividerHorizontal2 = theme.getDrawable("keyboard", "divider_horizontal_2");
            dividerHorizontal3 = theme.getDrawable("keyboard", "divider_horizontal_3");
            dividerHorizontal4 = theme.getDrawable("keyboard", "divider_horizontal_4");
            dividerVertical = theme.getDrawable("keyboard", "divider_vertical");
            lastLineBackground = theme.getDrawable("keyboard", "last_line_background");
        }
        // Passes the theme and D to the KeyboardState from I0() before calling L0().
        KeyboardState keyboard = I0();
        if (keyboard != null) {
            keyboard.updateTheme(theme, D);
        }
        L0();
    }

    /**
     * Returns null for a zero id. The inflated root must be an ObjectAnimator, or the cast throws
     * ClassCastException.
     */
    protected ObjectAnimator createAnimator(int animRes, Object target) {
        if (animRes == 0) {
            return null;
        }
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), animRes);
        if (anim != null) {
            anim.setTarget(target);
        }
        return anim;
    }

    public void refreshKeyboardTheme() {
        // Does nothing unless J0(), I0() and D are all non-null.
        ThemeConfig theme = J0();
        if (theme != null) {
            KeyboardState keyboard = I0();
            if (keyboard != null && D != null) {
                keyboard.updateTheme(theme, D);
            }
        }
    }
}
