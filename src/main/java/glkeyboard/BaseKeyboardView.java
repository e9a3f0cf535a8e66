package glkeyboard;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.Key;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import app.keyboard.action.KeyboardState;
import app.keyboard.action.ViewState;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import keypreview.KeyDrawParams;

/**
 * A GL view that draws a keyboard: each key's theme background, then its icon or its label,
 * centred. Subclasses add touch handling (MainKeyboardView) and extra drawing per key. While
 * attached it follows the applied theme.
 */
public class BaseKeyboardView extends GLView implements ThemeManager.ThemeChangeListener {
    /** Label height as a fraction of the most common key height, when the theme gives none. */
    private static final float LABEL_RATIO = 0.4f;

    protected ThemeConfig mTheme;
    protected final KeyDrawParams mDrawParams = new KeyDrawParams();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private KeyboardState mKeyboard;

    public BaseKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public KeyboardState getKeyboard() {
        return mKeyboard;
    }

    public void setKeyboard(KeyboardState keyboard) {
        mKeyboard = keyboard;
        if (keyboard != null) {
            // The font size the user chose (a scale; -1 where none is set).
            final float fontScale = KeyboardSizeManager.getFontSize();
            mDrawParams.labelSize = keyboard.mostCommonKeyHeight * LABEL_RATIO * (fontScale > 0 ? fontScale : 1f);
        }
        requestLayout();
        invalidate();
    }

    public ThemeConfig getTheme() {
        return mTheme;
    }

    /** The theme's key text colour; keys are drawn with its backgrounds and icons. */
    public void setTheme(ThemeConfig theme) {
        mTheme = theme;
        mDrawParams.textColor = theme.getColor("keyboard", "key_color");
        mDrawParams.previewTextColor = theme.getColor("keyboard", "preview_key_color");
        invalidate();
    }

    public void onThemeChanged(ThemeConfig theme) {
        if (theme != null && theme != mTheme) {
            setTheme(theme);
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        // Null until the first theme is applied.
        if (theme != null) {
            onThemeChanged(theme);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    /** The keyboard view came on screen: draw it afresh. */
    public void onShow() {
        invalidateAllKeys();
    }

    /** The keyboard view left the screen: nothing stays previewed. */
    public void onHide() {
        dismissPreviews();
    }

    /** This view shows no previews; subclasses that do close them here. */
    public void dismissPreviews() {
    }

    /** Whether a gesture is still being drawn; this view draws none. */
    protected boolean hasPendingGesture() {
        return false;
    }

    /** The keyboard's offset below the view's top padding. */
    public int getTopOffset() {
        return 0;
    }

    /** The more-keys panel of a key is drawn like this keyboard's keys. */
    public KeyDrawParams getMoreKeysPanelStyle(Key key) {
        return mDrawParams;
    }

    /** The animator of the resource (0: none), running on the target. */
    protected ObjectAnimator createFadeAnimator(int resId, Object target) {
        if (resId == 0) {
            return null;
        }
        final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), resId);
        animator.setTarget(target);
        return animator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(mKeyboard.width + getPaddingLeft() + getPaddingRight(),
                mKeyboard.height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyboard == null) {
            return;
        }
        for (final Key key : mKeyboard.getKeys()) {
            if (key.isSpacer()) {
                continue;
            }
            final int save = canvas.save();
            canvas.translate(key.getX() + getPaddingLeft(), key.getY() + getPaddingTop() + getTopOffset());
            drawKey(key, canvas, mPaint, mDrawParams);
            canvas.restoreToCount(save);
        }
    }

    /** Draws the key at the canvas origin: background, then icon or label. */
    protected void drawKey(Key key, Canvas canvas, Paint paint, KeyDrawParams params) {
        if (key == null) {
            return;
        }
        final Drawable background = key.drawKey(mTheme, params.alpha);
        if (background != null) {
            background.setState(key.isPressed() ? PRESSED_STATE : EMPTY_STATE);
            background.draw(canvas);
        }
        // The space key of a letter keyboard shows the language typed in, instead of its icon.
        final boolean space = key.getCode() == Key.CODE_SPACE && mKeyboard != null
                && mKeyboard.viewState.isAlphabetKeyboard();
        final Drawable icon = space ? null : key.getIconDrawable(mTheme);
        if (icon != null) {
            final int left = (key.getWidth() - icon.getIntrinsicWidth()) / 2;
            final int top = (key.getHeight() - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
            icon.draw(canvas);
            return;
        }
        final String label = space ? getLanguageLabel() : key.getLabel();
        if (label == null) {
            return;
        }
        paint.setTypeface(params.typeface);
        paint.setTextSize(space ? params.labelSize * SPACE_LABEL_RATIO : params.labelSize);
        paint.setColor(params.textColor);
        paint.setAlpha(space ? getLanguageLabelAlpha() : params.labelAlpha);
        final float baseline = key.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(label, key.getWidth() / 2f, baseline, paint);
        // With the symbol hints setting on (the keyboard's isNoSettingsKey), a key's hint (its
        // long-press symbol) is drawn small in its top right corner.
        final String hint = key.getHintLabel();
        if (!space && hint != null && mKeyboard != null && mKeyboard.viewState.isNoSettingsKey) {
            paint.setTextSize(params.labelSize * SPACE_LABEL_RATIO);
            canvas.drawText(hint, key.getWidth() - paint.measureText(hint) / 2f, -paint.ascent(), paint);
        }
    }

    /**
     * The space key's language on a letter keyboard: the subtype's layout name, cut before a '('
     * where it names a transliteration ('\u2192'); in the editor modes 4 to 8 (e-mail, URL, ...)
     * the language code in capitals, e.g. "PT" for pt_BR. A mixed input shows its own name.
     */
    private String getLanguageLabel() {
        final Subtype subtype = SubtypeManager.getCurrentSubtype();
        if (SubtypeManager.isMixedInputEnabled(subtype)) {
            return SubtypeManager.getMixedInputDisplayName(subtype);
        }
        final ViewState id = mKeyboard.viewState;
        if (id.mode < 4 || id.mode > 8) {
            final String name = SubtypeManager.getLayoutName(subtype);
            final int paren = name.indexOf('(');
            return name.indexOf('\u2192') != -1 && paren != -1 ? name.substring(0, paren) : name;
        }
        final String language = subtype.getLocaleTag().split("_")[0];
        final int dash = language.indexOf('-');
        return (dash != -1 ? language.substring(0, dash) : language).toUpperCase();
    }

    /** The space key's language is drawn softer than the letters: 178 of 255. */
    protected int getLanguageLabelAlpha() {
        return 178;
    }

    /** The language label is smaller than the keys' letters. */
    private static final float SPACE_LABEL_RATIO = 0.6f;

    private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE = {};
}
