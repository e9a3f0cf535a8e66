/*
 * Lays out and draws text, or the hint when the text is empty, with a StaticLayout built from one
 * shared TextPaint, with optional drawables on each side. Setters that can change the size call
 * textChanged, which drops the cached layout and asks for layout and redraw. onMeasure then builds
 * a layout at its chosen inner width, and onDraw and getBaseline reuse it only while its width
 * still matches. The shown colour is picked from a ColorStateList for the current drawable state
 * and cached in mCurTextColor. Side drawables widen the compound padding, so the text sits inside
 * them.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

/**
 * Shows text: laid out with a StaticLayout in the text size, colour, typeface and gravity set on
 * it, as android.widget.TextView does. GLTextView is its inflatable subclass.
 */
public class GLTextViewExt extends GLView {

    /** How setText keeps the text it is given. */
    public enum BufferType {
        NORMAL, SPANNABLE, EDITABLE
    }


    /**
     * Passed to obtainStyledAttributes; values are fetched with index(TEXT_ATTRS, attr) rather
     * than by the order written here, because the array's positions come from sorted.
     */
    private static final int[] TEXT_ATTRS = sorted(android.R.attr.text, android.R.attr.textSize,
            android.R.attr.textColor, android.R.attr.gravity, android.R.attr.singleLine,
            android.R.attr.maxLines, android.R.attr.lines, android.R.attr.ellipsize, android.R.attr.textStyle,
            android.R.attr.includeFontPadding, android.R.attr.maxWidth, android.R.attr.drawableLeft,
            android.R.attr.drawableTop, android.R.attr.drawableRight, android.R.attr.drawableBottom,
            android.R.attr.drawablePadding, android.R.attr.hint, android.R.attr.textColorHint,
            android.R.attr.maxLength, android.R.attr.lineSpacingExtra);

    /**
     * Shared by measuring, layout building and drawing; subclasses reach it directly and callers
     * through getPaint.
     */
    protected final TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence mText = "";
    private CharSequence mHint;
    private ColorStateList mTextColor = ColorStateList.valueOf(Color.BLACK);
    /**
     * Resolved colour for the current drawable state; it starts equal to the default mTextColor,
     * so a view built without attributes is consistent without calling updateTextColor.
     */
    private int mCurTextColor = Color.BLACK;
    private int mHighlightColor;
    private int mGravity = Gravity.TOP | Gravity.START;
    /**
     * Integer.MAX_VALUE means no limit on lines; mMinLines of 0 means text is never padded out
     * with blank lines.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    private int mMinLines;
    private int mMaxWidth = Integer.MAX_VALUE;
    private boolean mSingleLine;
    private boolean mIncludeFontPadding = true;
    private float mSpacingAdd;
    private float mSpacingMult = 1f;
    private TextUtils.TruncateAt mEllipsize;
    /**
     * Indexed left, top, right, bottom; each entry may be null.
     */
    private final Drawable[] mCompoundDrawables = new Drawable[4];
    private int mDrawablePadding;
    /**
     * Cached layout; null whenever the text or its styling has changed since it was built.
     */
    private Layout mLayout;

    public GLTextViewExt(Context context) {
        super(context);
        mTextPaint.density = context.getResources().getDisplayMetrics().density;
        // The default size is 15 sp, converted to pixels with the display metrics.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics()));
    }

    public GLTextViewExt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics()));
        if (attrs == null) {
            // Without attributes there is nothing to read, and the defaults above stand.
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS, defStyleAttr, 0);
        try {
            CharSequence text = a.getText(index(TEXT_ATTRS, android.R.attr.text));
            if (text != null) {
                mText = text;
            }
            mHint = a.getText(index(TEXT_ATTRS, android.R.attr.hint));
            // -1 marks an absent attribute; only a positive size replaces the 15 sp default.
            int size = a.getDimensionPixelSize(index(TEXT_ATTRS, android.R.attr.textSize), -1);
            if (size > 0) {
                mTextPaint.setTextSize(size);
            }
            ColorStateList color = a.getColorStateList(index(TEXT_ATTRS, android.R.attr.textColor));
            if (color != null) {
                mTextColor = color;
            }
            // Gravity is a non-negative flag set, so -1 marks it as absent.
            int gravity = a.getInt(index(TEXT_ATTRS, android.R.attr.gravity), -1);
            if (gravity >= 0) {
                mGravity = gravity;
            }
            mSingleLine = a.getBoolean(index(TEXT_ATTRS, android.R.attr.singleLine), false);
            int lines = a.getInt(index(TEXT_ATTRS, android.R.attr.lines), -1);
            if (lines > 0) {
                mMaxLines = lines;
                mMinLines = lines;
            }
            mMaxLines = a.getInt(index(TEXT_ATTRS, android.R.attr.maxLines), mMaxLines);
            int ellipsize = a.getInt(index(TEXT_ATTRS, android.R.attr.ellipsize), 0);
            // Values 1 to 4 map to START, MIDDLE, END and MARQUEE; 0 or an absent attribute leaves
            // no ellipsizing. MARQUEE is stored, but makeLayout does not apply it.
            mEllipsize = ellipsize == 1 ? TextUtils.TruncateAt.START : ellipsize == 2 ? TextUtils.TruncateAt.MIDDLE
                    : ellipsize == 3 ? TextUtils.TruncateAt.END : ellipsize == 4 ? TextUtils.TruncateAt.MARQUEE : null;
            int style = a.getInt(index(TEXT_ATTRS, android.R.attr.textStyle), 0);
            if (style != 0) {
                // Goes through setTypeface, so it also drops any cached layout.
                setTypeface(Typeface.defaultFromStyle(style));
            }
            mIncludeFontPadding = a.getBoolean(index(TEXT_ATTRS, android.R.attr.includeFontPadding), true);
            mMaxWidth = a.getDimensionPixelSize(index(TEXT_ATTRS, android.R.attr.maxWidth), Integer.MAX_VALUE);
            mDrawablePadding = a.getDimensionPixelSize(index(TEXT_ATTRS, android.R.attr.drawablePadding), 0);
            // Read as whole pixels and handed to the layout as extra space added to each line.
            mSpacingAdd = a.getDimensionPixelSize(index(TEXT_ATTRS, android.R.attr.lineSpacingExtra), 0);
            setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(index(TEXT_ATTRS, android.R.attr.drawableLeft)),
                    a.getDrawable(index(TEXT_ATTRS, android.R.attr.drawableTop)),
                    a.getDrawable(index(TEXT_ATTRS, android.R.attr.drawableRight)),
                    a.getDrawable(index(TEXT_ATTRS, android.R.attr.drawableBottom)));
        } finally {
            // Recycled in finally, so the array is returned even if a read throws.
            a.recycle();
        }
        // Picks the colour that matches the view's current drawable state.
        updateTextColor();
    }

    public CharSequence getText() {
        return mText;
    }

    public int length() {
        return mText.length();
    }

    public void setText(CharSequence text) {
        setText(text, BufferType.NORMAL);
    }

    public void setText(CharSequence text, BufferType type) {
        // null is stored as an empty string, so mText is never null and length() and shownText can
        // rely on it.
        if (text == null) {
            text = "";
        }
        // SPANNABLE wraps plain text but keeps a Spannable as given; EDITABLE always copies into a
        // new builder; NORMAL stores the object unchanged.
        if (type == BufferType.SPANNABLE && !(text instanceof android.text.Spannable)) {
            text = new android.text.SpannableString(text);
        } else if (type == BufferType.EDITABLE) {
            text = new android.text.SpannableStringBuilder(text);
        }
        mText = text;
        textChanged();
    }

    public final void setText(int resid) {
        // Looks up styled text from resources and sets it as NORMAL.
        setText(getContext().getResources().getText(resid));
    }

    public void setHint(CharSequence hint) {
        // The hint is shown and measured only while the text is empty.
        mHint = hint;
        textChanged();
    }

    public CharSequence getHint() {
        return mHint;
    }

    protected void textChanged() {
        // Dropping the layout makes the next measure or draw rebuild it; requestLayout is needed
        // because the size may change, and invalidate because the look does.
        mLayout = null;
        requestLayout();
        invalidate();
    }

    public TextPaint getPaint() {
        return mTextPaint;
    }

    public float getTextSize() {
        return mTextPaint.getTextSize();
    }

    public void setTextSize(float size) {
        // Plain numbers are taken as scaled pixels, so the size follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        setRawTextSize(TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
    }

    private void setRawTextSize(float size) {
        // Skips relayout when the pixel size is unchanged.
        if (size != mTextPaint.getTextSize()) {
            mTextPaint.setTextSize(size);
            textChanged();
        }
    }

    public void setTextScaleX(float size) {
        if (size != mTextPaint.getTextScaleX()) {
            mTextPaint.setTextScaleX(size);
            textChanged();
        }
    }

    public void setTypeface(Typeface tf) {
        if (mTextPaint.getTypeface() != tf) {
            mTextPaint.setTypeface(tf);
            textChanged();
        }
    }

    public void setTypeface(Typeface tf, int style) {
        // Builds a typeface with the requested style, then fakes what it lacks: need holds the
        // requested style bits the result does not have. Example: asking ITALIC of a family whose
        // result has style 0 gives need = ITALIC, so the text is skewed by -0.25 without fake
        // bold.
        if (style > 0) {
            tf = tf == null ? Typeface.defaultFromStyle(style) : Typeface.create(tf, style);
            setTypeface(tf);
            int need = ~(tf == null ? 0 : tf.getStyle()) & style;
            mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            // A style of 0 clears any fake bold and skew left from an earlier call.
            mTextPaint.setFakeBoldText(false);
            mTextPaint.setTextSkewX(0);
            setTypeface(tf);
        }
    }

    public Typeface getTypeface() {
        return mTextPaint.getTypeface();
    }

    public void setTextColor(int color) {
        mTextColor = ColorStateList.valueOf(color);
        updateTextColor();
    }

    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            // A null colour list is rejected at once rather than later, when colours are resolved.
            throw new NullPointerException();
        }
        mTextColor = colors;
        updateTextColor();
    }

    public final ColorStateList getTextColors() {
        return mTextColor;
    }

    public final int getCurrentTextColor() {
        return mCurTextColor;
    }

    public void setHighlightColor(int color) {
        mHighlightColor = color;
        invalidate();
    }

    private void updateTextColor() {
        // Picks the list's colour for the current state, falling back to its default; redraws only
        // when the result differs.
        int color = mTextColor.getColorForState(getDrawableState(), mTextColor.getDefaultColor());
        if (color != mCurTextColor) {
            mCurTextColor = color;
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A non-stateful list has one colour, so only a stateful one needs resolving again;
        // stateful side drawables get the same state.
        if (mTextColor != null && mTextColor.isStateful()) {
            updateTextColor();
        }
        for (Drawable d : mCompoundDrawables) {
            if (d != null && d.isStateful()) {
                d.setState(getDrawableState());
            }
        }
    }

    public void setGravity(int gravity) {
        // A gravity missing its horizontal part gets START, and one missing its vertical part gets
        // TOP. Example: CENTER_VERTICAL becomes CENTER_VERTICAL | START.
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        if (gravity != mGravity) {
            mGravity = gravity;
            textChanged();
        }
    }

    public int getGravity() {
        return mGravity;
    }

    public void setSingleLine() {
        setSingleLine(true);
    }

    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;
        textChanged();
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        textChanged();
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    public void setLines(int lines) {
        // Fixes the line count: the layout is cut at that many lines, and onMeasure pads shorter
        // text up to it.
        mMaxLines = lines;
        mMinLines = lines;
        textChanged();
    }

    public void setMaxWidth(int maxPixels) {
        // Caps the measured width, padding included, only when the width spec is not EXACTLY.
        mMaxWidth = maxPixels;
        textChanged();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        mEllipsize = where;
        textChanged();
    }

    public void setIncludeFontPadding(boolean includePad) {
        mIncludeFontPadding = includePad;
        textChanged();
    }

    public void setLineSpacing(float add, float mult) {
        mSpacingAdd = add;
        mSpacingMult = mult;
        textChanged();
    }

    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        Drawable[] ds = {left, top, right, bottom};
        for (Drawable d : ds) {
            if (d != null) {
                // Bounds start at the origin with the drawable's own size; drawing translates the
                // canvas to place each one.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
        }
        setCompoundDrawables(left, top, right, bottom);
    }

    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        Context c = getContext();
        // A resource id of 0 means no drawable on that side.
        setCompoundDrawablesWithIntrinsicBounds(left != 0 ? c.getDrawable(left) : null,
                top != 0 ? c.getDrawable(top) : null, right != 0 ? c.getDrawable(right) : null,
                bottom != 0 ? c.getDrawable(bottom) : null);
    }

    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mCompoundDrawables[0] = left;
        mCompoundDrawables[1] = top;
        mCompoundDrawables[2] = right;
        mCompoundDrawables[3] = bottom;
        for (Drawable d : mCompoundDrawables) {
            if (d != null) {
                // Registered as the callback so a drawable's own invalidations reach this view,
                // which verifyDrawable then accepts.
                d.setCallback(this);
            }
        }
        // Side drawables change the compound padding, and with it the text's width and height.
        textChanged();
    }

    public Drawable[] getCompoundDrawables() {
        // A copy of the array in left, top, right, bottom order; the drawables themselves are
        // shared.
        return mCompoundDrawables.clone();
    }

    public void setCompoundDrawablePadding(int pad) {
        mDrawablePadding = pad;
        textChanged();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        for (Drawable d : mCompoundDrawables) {
            if (d == who) {
                return true;
            }
        }
        return super.verifyDrawable(who);
    }

    public Layout getLayout() {
        return mLayout;
    }

    public int getLineCount() {
        // Returns 0 before the first layout, and after any textChanged until the next measure or
        // draw.
        return mLayout == null ? 0 : mLayout.getLineCount();
    }

    public int getLineHeight() {
        // The paint's recommended line spacing, scaled and shifted the same way as the layout's
        // lines. Example: 40 px with multiplier 1.2 and extra 4 gives 52.
        return Math.round(mTextPaint.getFontMetricsInt(null) * mSpacingMult + mSpacingAdd);
    }

    /** The first line's baseline, where the text is laid in the measured size (as onDraw lays it). */
    @Override
    public int getBaseline() {
        int innerWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // The cached layout is reused only if it was built for the measured inner width; otherwise
        // a temporary one is built and not stored.
        Layout layout = mLayout != null && mLayout.getWidth() == Math.max(0, innerWidth) ? mLayout : makeLayout(innerWidth);
        int innerHeight = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        int offsetY = 0;
        // Uses the same vertical offset as onDraw, so the baseline matches where the text is
        // drawn; TOP or no vertical gravity leaves the offset at 0.
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                offsetY = (innerHeight - layout.getHeight()) / 2;
                break;
            case Gravity.BOTTOM:
                offsetY = innerHeight - layout.getHeight();
                break;
            default:
                break;
        }
        return getCompoundPaddingTop() + offsetY + layout.getLineBaseline(0);
    }

    private int drawableWidth(int i) {
        Drawable d = mCompoundDrawables[i];
        // A missing drawable adds neither its size nor the drawable padding. Example: a drawable
        // 24 px wide with padding 8 gives 32.
        return d == null ? 0 : d.getBounds().width() + mDrawablePadding;
    }

    private int drawableHeight(int i) {
        Drawable d = mCompoundDrawables[i];
        return d == null ? 0 : d.getBounds().height() + mDrawablePadding;
    }

    public int getCompoundPaddingLeft() {
        return getPaddingLeft() + drawableWidth(0);
    }

    public int getCompoundPaddingRight() {
        return getPaddingRight() + drawableWidth(2);
    }

    public int getCompoundPaddingTop() {
        return getPaddingTop() + drawableHeight(1);
    }

    public int getCompoundPaddingBottom() {
        return getPaddingBottom() + drawableHeight(3);
    }

    private CharSequence shownText() {
        // The hint stands in only when the text is empty and a hint exists; an empty hint still
        // replaces empty text.
        return mText.length() == 0 && mHint != null ? mHint : mText;
    }

    private Layout.Alignment alignment() {
        // Direction is fixed to left-to-right, so START resolves to LEFT and END to RIGHT; RIGHT
        // maps to ALIGN_OPPOSITE, and LEFT or anything else maps to ALIGN_NORMAL.
        switch (Gravity.getAbsoluteGravity(mGravity, LAYOUT_DIRECTION) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return Layout.Alignment.ALIGN_CENTER;
            case Gravity.RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    private static final int LAYOUT_DIRECTION = android.view.View.LAYOUT_DIRECTION_LTR;

    private Layout makeLayout(int width) {
        CharSequence text = shownText();
        // A single-line setting overrides mMaxLines.
        int maxLines = mSingleLine ? 1 : mMaxLines;
        // Width is clamped at 0, since padding and drawables can exceed the view's width.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, Math.max(0, width))
                .setAlignment(alignment())
                .setIncludePad(mIncludeFontPadding)
                .setLineSpacing(mSpacingAdd, mSpacingMult)
                .setMaxLines(maxLines);
        // Any ellipsize mode except MARQUEE is applied; without one, single-line text is still cut
        // with END at the layout width.
        if (mEllipsize != null && mEllipsize != TextUtils.TruncateAt.MARQUEE) {
            builder.setEllipsize(mEllipsize).setEllipsizedWidth(Math.max(0, width));
        } else if (mSingleLine) {
            builder.setEllipsize(TextUtils.TruncateAt.END).setEllipsizedWidth(Math.max(0, width));
        }
        return builder.build();
    }

    private int desiredWidth() {
        CharSequence text = shownText();
        // A one-line view needs the whole text measured as a single run.
        if (mSingleLine || mMaxLines == 1) {
            return (int) Math.ceil(Layout.getDesiredWidth(text, mTextPaint));
        }
        float max = 0;
        int start = 0;
        // Runs to length inclusive so that the last paragraph is measured too, whether it follows
        // a newline or there is none. Example: "ab\ncdef" measures "ab" and "cdef" and keeps the
        // wider.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                max = Math.max(max, Layout.getDesiredWidth(text, start, i, mTextPaint));
                start = i + 1;
            }
        }
        return (int) Math.ceil(max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = getCompoundPaddingLeft() + getCompoundPaddingRight();
        int vPadding = getCompoundPaddingTop() + getCompoundPaddingBottom();
        int width;
        // EXACTLY takes the spec. Otherwise the width is the text's width plus padding, capped by
        // mMaxWidth, raised to the suggested minimum, then capped by an AT_MOST spec. Example:
        // text 300, padding 40, max width 200 and AT_MOST 150 give 150.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = Math.min(desiredWidth() + hPadding, mMaxWidth);
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        // Built at the final inner width and cached, so onDraw and getBaseline can reuse it while
        // the width matches.
        mLayout = makeLayout(width - hPadding);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // mMinLines can ask for more lines than the text has.
            int lines = Math.max(mLayout.getLineCount(), mMinLines);
            // getLineTop of the line after the last counted one is the bottom of that last line; a
            // layout with no lines gives 0.
            int textHeight = mLayout.getLineCount() > 0 ? mLayout.getLineTop(Math.min(lines, mLayout.getLineCount())) : 0;
            if (lines > mLayout.getLineCount()) {
                // Each missing line is counted at getLineHeight. Example: one line ending at 40
                // px, setLines(3) and a line height of 42 give 40 + 2 × 42 = 124.
                textHeight += (lines - mLayout.getLineCount()) * getLineHeight();
            }
            Drawable left = mCompoundDrawables[0];
            Drawable right = mCompoundDrawables[2];
            // Left and right drawables sit beside the text, so the taller of them or the text
            // decides the height; top and bottom drawables are already counted in vPadding.
            int sideHeight = Math.max(left == null ? 0 : left.getBounds().height(), right == null ? 0 : right.getBounds().height());
            height = Math.max(textHeight, sideHeight) + vPadding;
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces the next draw to build a layout for the new size.
        mLayout = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getCompoundPaddingLeft();
        int top = getCompoundPaddingTop();
        int innerWidth = getWidth() - left - getCompoundPaddingRight();
        int innerHeight = getHeight() - top - getCompoundPaddingBottom();
        // Rebuilds when no layout is cached or when the inner width has changed since it was
        // built.
        if (mLayout == null || mLayout.getWidth() != Math.max(0, innerWidth)) {
            mLayout = makeLayout(innerWidth);
        }
        // Drawables are drawn first, so the text is painted over them where they overlap.
        drawCompoundDrawables(canvas, innerHeight);
        int textHeight = mLayout.getHeight();
        int offsetY = 0;
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                offsetY = (innerHeight - textHeight) / 2;
                break;
            case Gravity.BOTTOM:
                offsetY = innerHeight - textHeight;
                break;
            default:
                break;
        }
        // The hint uses the text colour's RGB with its alpha byte set to 0x80.
        mTextPaint.setColor(mText.length() == 0 && mHint != null ? (mCurTextColor & 0x00ffffff) | 0x80000000 : mCurTextColor);
        // Lets spans that depend on state read the view's current state from the paint.
        mTextPaint.drawableState = getDrawableState();
        canvas.save();
        // Layout coordinates start at 0, so the canvas is moved to the text area; restore undoes
        // the move for later drawing.
        canvas.translate(left, top + offsetY);
        mLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCompoundDrawables(Canvas canvas, int innerHeight) {
        int[] state = getDrawableState();
        Drawable left = mCompoundDrawables[0];
        if (left != null) {
            canvas.save();
            // Left and right drawables sit at the outer padding edge, centred on the height of the
            // text area between the top and bottom compound paddings. Example: with no top or
            // bottom drawable, padding 0, height 100 and a 24 px drawable, y is 38.
            canvas.translate(getPaddingLeft(), getCompoundPaddingTop() + (innerHeight - left.getBounds().height()) / 2f);
            left.draw(canvas);
            canvas.restore();
        }
        Drawable right = mCompoundDrawables[2];
        if (right != null) {
            canvas.save();
            canvas.translate(getWidth() - getPaddingRight() - right.getBounds().width(),
                    getCompoundPaddingTop() + (innerHeight - right.getBounds().height()) / 2f);
            right.draw(canvas);
            canvas.restore();
        }
        Drawable top = mCompoundDrawables[1];
        if (top != null) {
            canvas.save();
            // Top and bottom drawables are centred on the whole width, not on the text area.
            canvas.translate((getWidth() - top.getBounds().width()) / 2f, getPaddingTop());
            top.draw(canvas);
            canvas.restore();
        }
        Drawable bottom = mCompoundDrawables[3];
        if (bottom != null) {
            canvas.save();
            canvas.translate((getWidth() - bottom.getBounds().width()) / 2f,
                    getHeight() - getPaddingBottom() - bottom.getBounds().height());
            bottom.draw(canvas);
            canvas.restore();
        }
    }
}
