/*
 * Draws one suggestion word and fits it to the view's measured width. setSuggestion calls
 * applySuggestion only when the word object or the no-quote flag changes. applySuggestion then
 * takes one of two paths. Emoji-flagged words become emoji spans through an EmojiScene and are
 * fitted by shrinking the font size. Other words may be wrapped in quotes and are fitted by
 * narrowing the horizontal text scale, then ellipsizing in the middle. Because the usable width
 * comes from getMeasuredWidth, onLayout reapplies the stored word after the bounds change.
 */
package com.baidu.simeji.inputview.suggestions;

import app.emoji.filter.EmojiScene;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import util.ThreadUtils;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.inputview.convenient.emoji.GLEmojiTextView;
import com.baidu.simeji.inputview.KeyboardSizeManager;

import app.util2.DisplayUtils;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;
import helper.KeyboardHelper;

import settings.SettingsLookup;

public class SuggestedWordView extends GLEmojiTextView {

    /**
     * Separate paint used only for measuring; applySuggestion and fitText keep its size, scale and
     * typeface in step with the view's own.
     */
    private TextPaint paint = new TextPaint();
    private boolean bold;
    /**
     * Stored no-quote flag; setSuggestion compares against it and isTyped returns it.
     */
    private boolean noQuote;
    private SuggestedWords.SuggestedWordInfo suggestion;
    /**
     * Cached emoji scene, built on attach or lazily in getSpellSession.
     */
    private EmojiScene spellSession;
    /**
     * Emoji-span text of the current word, or null for non-emoji words; cleared at the start of
     * each applySuggestion.
     */
    private Spannable spannedText;
    /**
     * Text colour used on the emoji path; accentColor is used on the plain-word path.
     */
    private ColorStateList textColor;
    private ColorStateList accentColor;

    private boolean frozen;


    public SuggestedWordView(Context context) {
        this(context, null);
    }

    /**
     * Narrows the horizontal text scale over at most lifetime rounds, never below 0.6, and
     * middle-ellipsizes whatever still overflows. Measurement adds a 1% margin: a 198px measure
     * counts as 200, and against width 150 at scale 1.0 it gives newScale 0.75. The next round
     * measures with that narrower paint. Both the paint and the view get each new scale, so
     * drawing matches measurement.
     */
    private CharSequence fitText(CharSequence text, TextPaint paint, int width, float scale, int lifetime) {
        float textWidth = 1.01f * paint.measureText(text, 0, text.length());
        if (lifetime > 0 && textWidth > width && scale > 0.6f) {
            float newScale = scale * (width / textWidth);
            if (newScale < 0.6f) newScale = 0.6f;
            paint.setTextScaleX(newScale);
            setTextScaleX(newScale);
            return fitText(text, paint, width, newScale, lifetime - 1);
        }


        if (textWidth > width) {
            return TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.MIDDLE);
        }

        return text;
    }

    /**
     * 20 times the keyboard font factor, or 20 when the factor is -1.
     */
    private float scaleTextSize(float scale) {

        float textSize = 20;

        if (scale != -1) {
            textSize = scale * textSize;
        }

        return textSize;
    }

    /**
     * Rebuilds the scene when none exists or its current emoji style has type 1; otherwise returns
     * the cached one.
     */
    private EmojiScene getSpellSession() {
        if (spellSession == null || (spellSession.getEmojiStyle() != null && spellSession.getEmojiStyle().getType() == 1)) {
            initSpellSession(getContext());
        }
        return spellSession;
    }

    /**
     * Applies the first settings entry as the emoji style unless the default scene is in use. A
     * null provider is stored as null, so the next getSpellSession call tries again.
     */
    private void initSpellSession(Context context) {
        EmojiScene session = EmojiConvenient.getInstance().loadAndGetProvider(context);
        if (session != null && !KeyboardHelper.useDefaultScene()) {
            session.setEmojiStyle(SettingsLookup.getEntry(0));
        }
        spellSession = session;
    }


    /**
     * Resets the size to 20 and the scale to 1.0 on both the view and the measuring paint, so
     * sizing from an earlier word does not carry over. noFade picks the bold typeface and is
     * stored as bold.
     */
    private void applySuggestion(SuggestedWords.SuggestedWordInfo word,
                                 boolean noFade, boolean noQuote) {


        if (word == null)
            return;


        setTextSize(20);
        setTextScaleX(1.0f);
        paint.setTextSize(getTextSize());
        paint.setTextScaleX(1.0f);
        CharSequence clip = null;
        spannedText = null;

        suggestion = word;
        this.bold = noFade;
        this.noQuote = noQuote;
        TextPaint textPaint = paint;
        textPaint.setTypeface(noFade ? Typeface.DEFAULT_BOLD : Typeface.SANS_SERIF);
        setTypeface(textPaint.getTypeface());

        // Before the first measure this is not positive, and both paths skip fitting; onLayout
        // reapplies the word once a real width exists.
        int width = this.getMeasuredWidth() - DisplayUtils.dpToPx(getContext(), 12F);

        // kind 11 and flagged words are drawn as emoji spans
        boolean isEmoji = suggestion.getKind() == 11
                || suggestion.isEmoji || suggestion.isEmoticon || suggestion.A;
        if (isEmoji) {

            CharSequence text = null;
            String tStr = word.word;

            // Splitting and rejoining drops every pipe; e.g. "a|b|c" becomes "abc", and a string
            // without pipes is unchanged.
            String[] s = tStr.split("\\|");

            //去掉分隔符|
            StringBuffer sb = new StringBuffer();
            for (String tmp : s) {
                sb.append(tmp);
            }


            tStr = sb.toString();

            EmojiScene session;

            if (KeyboardHelper.useDefaultScene()) {
                session = EmojiConvenient.getInstance().loadAndGetProvider(getContext());
            } else {
                //获取当前语言拼写Session
                session = getSpellSession();
            }

            Spannable builder;

            // A string recognised as emoji gets a leading space before it is converted to spans.
            if (EmojiSpans.isEmoji(session, tStr)) {
                builder = EmojiSpans.toSpannable(session, " " + tStr);
            } else {
                builder = EmojiSpans.toSpannable(session, tStr);
            }
            spannedText = builder;


            if (width > 0) {
                float scale = 1.0f;
                // The span path measures with Layout.getDesiredWidth; the plain-word fallback
                // multiplies its measure by 1.2.
                if (spannedText != null) {

                    text = spannedText;
                } else if (suggestion.word != null) {
                    scale = 1.20f;
                    text = suggestion.word;
                }

                if (text != null) {

                    //获取文本绘制宽度
                    float updatedWidth = text instanceof Spannable ? Layout.getDesiredWidth(text, paint) : (paint.measureText(text, 0, text.length()) * scale);
                    float size = KeyboardSizeManager.getFontSize();

                    //是否有宽度溢出
                    if (updatedWidth > width) {

                        // Shrinks the base size of 20 in proportion to the overflow, then applies
                        // the font factor unless it is -1. E.g. width 100 and desired 125 give per
                        // 16; with factor 1.5 the size becomes 24, and with -1 it is 16.
                        float per = width * 20 / updatedWidth;

                        if (size == -1) {
                            size = per;
                        } else {
                            size = (size * per);
                        }

                    } else {
                        size = scaleTextSize(size);
                    }
                    setTextSize(size);
                }
            }

            if (textColor != null) {
                setTextColor(textColor);
            }

            if (spannedText != null) {
                setText(spannedText, GLTextViewExt.BufferType.SPANNABLE);
            } else {
                setText(tStr);
            }

        } else {
            setTextSize(scaleTextSize(KeyboardSizeManager.getFontSize()));
            paint.setTextSize(getTextSize());

            // the first suggestion is shown in quotes, except for these sources
            boolean shouldHighlight = word.position == 0 && !word.isPrediction && !noQuote;
            shouldHighlight = shouldHighlight
                    && word.inputStyle != 3
                    && word.inputStyle != 2
                    && word.inputStyle != 8
                    && word.inputStyle != 9
                    && word.inputStyle != 10;

            // spannedText was cleared at the top, so this is the raw word; e.g. hello at position
            // 0, when quoting applies, becomes "hello" before fitting.
            CharSequence text = spannedText != null ? spannedText : suggestion.word;
            if (shouldHighlight) {
                StringBuilder sb = new StringBuilder();
                sb.append("\"");
                sb.append(text);
                sb.append("\"");
                text = sb;
            }

            if (width > 0) {
                clip = fitText(text, paint, width, 1.0f, 3);
            }

            // When the width is not positive, clip stays null and the raw word is shown without
            // quotes or fitting.
            if (TextUtils.isEmpty(clip)) {
                clip = suggestion.word;
            }

            try {
                if (accentColor != null) {
                    setTextColor(accentColor);
                }
                setText(clip, GLTextViewExt.BufferType.NORMAL);
            } catch (Throwable ex) {
                setText(clip);
            }

        }
    }

    public SuggestedWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void invalidate() {
        if (!frozen) {
            super.invalidate();
        }
    }

    /**
     * Prepares the spell session so the first emoji word does not have to build it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spellSession == null) {
            initSpellSession(getContext());
        }
    }

    /**
     * Only when the bounds changed and a word has been set, the stored word and flags are applied
     * again through ThreadUtils.runOnMainThread, so fitting uses the new measured width.
     */
    @Override
    protected void onLayout(final boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (changed && peekSuggestion(SuggestedWordView.this) != null) {
                    applySuggestionTo(
                            SuggestedWordView.this,
                            peekSuggestion(SuggestedWordView.this),
                            peekBold(SuggestedWordView.this),
                            peekTyped(SuggestedWordView.this)
                    );
                }
            }
        });
    }

    @Override
    public void requestLayout() {
        if (!frozen) {
            super.requestLayout();
        }
    }

    /**
     * applySuggestion also sets a typeface, so whichever of the two runs last decides the weight.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            this.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            this.setTypeface(Typeface.DEFAULT);
        }
        super.setSelected(selected);
    }

    public Spannable getSpannable() {
        return spannedText;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isTyped() {
        return noQuote;
    }

    public SuggestedWords.SuggestedWordInfo getSuggestion() {
        return suggestion;
    }

    public void setNormalColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public void setAccentColor(ColorStateList accentColor) {
        this.accentColor = accentColor;
    }

    /**
     * Passing the same word object and no-quote flag again does nothing; a changed bold flag alone
     * does not reapply.
     */
    public void setSuggestion(SuggestedWords.SuggestedWordInfo suggestion, boolean bold, boolean noQuote) {
        if (this.suggestion != suggestion || this.noQuote != noQuote) {
            applySuggestion(suggestion, bold, noQuote);
        }
    }


    /**
     * Static access used by the onLayout callback to read the stored word and flags and reapply
     * them.
     */
    static void applySuggestionTo(SuggestedWordView target,
                                  SuggestedWords.SuggestedWordInfo suggestion, boolean bold, boolean typed) {
        target.applySuggestion(suggestion, bold, typed);
    }

    static SuggestedWords.SuggestedWordInfo peekSuggestion(SuggestedWordView target) {
        return target.suggestion;
    }

    static boolean peekBold(SuggestedWordView target) {
        return target.bold;
    }

    static boolean peekTyped(SuggestedWordView target) {
        return target.noQuote;
    }
}
