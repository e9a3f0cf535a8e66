/*
 * Draws one suggestion as text sized to its cell. `updateText` renders an emoji or symbol as emoji
 * spans, shrinking the font to fit. Plain text may get quotes, is squeezed horizontally, and is
 * middle-ellipsized if it still does not fit. The fitting reads the measured width, so `onLayout`
 * posts a redraw after the bounds change. `updateSuggestion` redraws only when the word object or
 * the auto-correct flag changes. `setSelected` switches the typeface between bold and normal.
 */
package com.baidu.simeji.inputview.suggestions.qatest;

import app.emoji.filter.EmojiScene;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import util.ThreadUtils;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.simeji.inputview.convenient.emoji.EmojiTextView;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.suggestions.SuggestedWordView;

import app.util2.DisplayUtils;

import emoji.EmojiConvenient;

import settings.SettingsLookup;

import emoji.EmojiSpans;

public class QASuggestedWordView extends EmojiTextView {

    private SuggestedWords.SuggestedWordInfo suggestedWord;
    private boolean boldFlag;
    private boolean autoCorrectFlag;
    /**
     * A separate paint used only for measuring; `updateText` keeps its size, scale and typeface in
     * step with the view.
     */
    private TextPaint textPaint;
    /**
     * While true, `invalidate` and `requestLayout` calls are dropped.
     */
    private boolean layoutLocked;
    private EmojiScene scene;
    /**
     * Cached spans: kept while the same word object is rebound, and dropped when a different one
     * arrives.
     */
    private Spannable spannableText;

    public QASuggestedWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QASuggestedWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
    }

    /**
     * For up to `times` rounds, while the padded width is too wide and the scale is above 0.6, the
     * scale shrinks by width/measured, down to a floor of 0.6, on both the paint and the view. The
     * text is then remeasured. For example, 250 measured against 200 gives a scale of 0.8. Text
     * still too wide after that is ellipsized in the middle.
     */
    private CharSequence ellipsizeToWidth(CharSequence src, TextPaint paint, int rectWidth, float scaleX, int times) {
        //the scaling factor of 1.01f is expected to extend the measured value a little greater than expected
        float measuredWidth = 1.01f * paint.measureText(src, 0, src.length());
        if (times > 0 && measuredWidth > rectWidth && scaleX > 0.6f) {
            float newScaleX = scaleX * (rectWidth / measuredWidth);
            if (newScaleX < 0.6f) {
                newScaleX = 0.6f;
            }
            paint.setTextScaleX(newScaleX);
            setTextScaleX(newScaleX);
            return ellipsizeToWidth(src, paint, rectWidth, newScaleX, times - 1);
        }
        if (measuredWidth > rectWidth) {
            return TextUtils.ellipsize(src, paint, rectWidth, TextUtils.TruncateAt.MIDDLE);
        } else {
            return src;
        }
    }

    /**
     * A font factor of -1 gives the base size of 20; any other factor multiplies 20, so 1.2 gives
     * 24.
     */
    private float scaleTextSize (float src) {
        return ((src != -1F) ? src * 20 : 20);
    }

    /**
     * The loaded scene may be null; `getScene` then retries on each call.
     */
    private void initScene(Context context) {
        EmojiScene newScene = EmojiConvenient.getInstance().getProviderOrLoad(context);
        if (newScene != null) {
            newScene.setConfig(SettingsLookup.get(0));
        }
        this.scene = newScene;
    }

    private EmojiScene getScene() {
        if (scene == null) {
            initScene(getContext());
        }
        return scene;
    }

    private void updateText(SuggestedWords.SuggestedWordInfo word, boolean isBold, boolean isAutoCorrect) {

        boolean useQuotesAroundAutoCompleted = false;

        // A null word returns before any state or text changes.
        if (word == null)
            return;

        // Size and scale are reset first, because an earlier `ellipsizeToWidth` may have left a
        // reduced scale on the view and the paint.
        setTextSize(scaleTextSize(KeyboardSizeManager.getFontSize()));
        setTextScaleX(1.0f);
        textPaint.setTextSize(getTextSize());
        textPaint.setTextScaleX(1.0f);
        if (word != suggestedWord) {
            spannableText = null;
        }
        suggestedWord = word;
        boldFlag = isBold;
        autoCorrectFlag = isAutoCorrect;
        textPaint.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.SANS_SERIF);
        CharSequence textToSet = null;
        // Before measurement this is zero or negative, so fitting is skipped; the redraw posted by
        // `onLayout` fits the text later.
        int availableWidth = getMeasuredWidth() - DisplayUtils.dpToPx(getContext(), 12);

        // kind 11, emoji and symbol words are drawn as emoji spans
        if (suggestedWord.getKind() == 11 || suggestedWord.isEmoji || suggestedWord.isSymbol) {
            String txt = word.word;
            // Entries are joined after splitting on '|', so the separators never reach the
            // display.
            String[] emojiList = txt.split("\\|");
            StringBuffer sb = new StringBuffer();
            for (String s : emojiList) {
                sb.append(s);
            }
            String t = sb.toString();
            Spannable str;
            // A pure-emoji string gets a leading space before it is converted to spans.
            if (EmojiSpans.isEmoji(getScene(), t)) {
                str = EmojiSpans.toSpannable(getScene(), " "+t);
            } else {
                str = EmojiSpans.toSpannable(getScene(),t);
            }
            spannableText = str;

            // Span text is measured with `Layout.getDesiredWidth`; plain text is measured as 1.2
            // times its paint width. When too wide, the size is scaled by available/width. For
            // example, available 100, width 150 and factor -1 give 20*100/150 ≈ 13.3.
            if (availableWidth > 0) {
                float w;
                CharSequence strText = (str != null) ? str : suggestedWord.word;
                if (strText != null) {
                    if (strText instanceof Spannable) {
                        w = Layout.getDesiredWidth(strText, textPaint);
                    } else {
                        float wBase = textPaint.measureText(strText, 0, strText.length());
                        w = 1.2f * wBase;
                    }
                    float temp = KeyboardSizeManager.getFontSize();
                    if (w <= availableWidth) {
                        setTextSize(scaleTextSize(temp));
                    } else {
                        if (temp == -1) {
                            setTextSize(20 * availableWidth / w);
                        } else {
                            setTextSize(temp * (20 * availableWidth / w));
                        }
                    }
                }
            }
            if (str != null) {
                setText(str, TextView.BufferType.SPANNABLE);
            } else {
                setText(t);
            }
        } else {
            // Quotes are added only for a non-typed word in position 0 when the auto-correct flag
            // is false and the type is not 2, 3, 8, 9 or 10.
            if (!(word.position == 0 && !word.isTypedWord && !isAutoCorrect)
                    || word.suggestionType == 3
                    || word.suggestionType == 2
                    || word.suggestionType == 8
                    || word.suggestionType == 9
                    || word.suggestionType == 10
            ) {
                useQuotesAroundAutoCompleted = false;
            } else {
                useQuotesAroundAutoCompleted = true;
            }
            // Spans cached for this same word object, such as those copied by
            // `setByGLSuggestionWordView`, take precedence over the raw word.
            CharSequence text = spannableText != null ? spannableText : suggestedWord.word;
            if (useQuotesAroundAutoCompleted) {
                StringBuilder sb = new StringBuilder("\"").append(text).append("\"");
                text = sb.toString();
            }
            if (availableWidth > 0) {
                textToSet = ellipsizeToWidth(text, textPaint, availableWidth, 1.0f, 3);
            }
            // With no usable width, `textToSet` stays null and the raw word is shown, without
            // quotes.
            if (TextUtils.isEmpty(textToSet)) {
                textToSet = suggestedWord.word;
            }
            float size = KeyboardSizeManager.getFontSize();
            // If setting the text as NORMAL throws, it is set again with the default buffer type.
            try {
                setTextSize(scaleTextSize(size));
                setText(textToSet, TextView.BufferType.NORMAL);
            } catch (Throwable t) {
                setTextSize(scaleTextSize(size));
                setText(textToSet);
            }
        }
        // Selection follows the bold flag, and through the `setSelected` override that also sets
        // the typeface.
        if (boldFlag) {
            setSelected(true);
        } else {
            setSelected(false);
        }

    }

    public void updateSuggestion(SuggestedWords.SuggestedWordInfo word, boolean isBold, boolean isAutoCorrect) {
        // A change in the bold flag alone does not trigger a redraw.
        if (suggestedWord != word || autoCorrectFlag != isAutoCorrect) {
            updateText(word, isBold, isAutoCorrect);
        }
    }

    @Override
    public void invalidate() {
        if (!layoutLocked) {
            super.invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scene == null) {
            initScene(getContext());
        }
    }

    @Override
    protected void onLayout(final boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted, so `updateText` runs after this layout pass with the new measured width, and
        // only when the bounds changed and a word is bound.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (changed && getSuggestedWord(QASuggestedWordView.this) != null) {
                    QASuggestedWordView view = QASuggestedWordView.this;
                    redrawSuggestion(view, getSuggestedWord(view),
                            getBoldFlag(QASuggestedWordView.this),
                            getAutoCorrectFlag(QASuggestedWordView.this));
                }
            }

        });
    }

    @Override
    public void requestLayout() {
        if (!layoutLocked) {
            super.requestLayout();
        }

    }

    private static boolean getBoldFlag(QASuggestedWordView v) {
        return v.boldFlag;
    }

    private static boolean getAutoCorrectFlag(QASuggestedWordView v) {
        return v.autoCorrectFlag;
    }

    private static SuggestedWords.SuggestedWordInfo getSuggestedWord(QASuggestedWordView v) {
        return v.suggestedWord;
    }

    private static void redrawSuggestion(QASuggestedWordView v, SuggestedWords.SuggestedWordInfo word, boolean isBold, boolean isAutoCorrect) {
        v.updateText(word, isBold, isAutoCorrect);
    }



    /**
     * Copies five fields of the source suggestion into a new word object and copies its spans. The
     * source's typed state is stored as the auto-correct flag. If the source has no suggestion,
     * the previous word is redrawn with the copied spans, because `updateText` receives that same
     * object and keeps the cache.
     */
    public void setByGLSuggestionWordView(SuggestedWordView suggestedWordView) {
        if (suggestedWordView == null) {
            return;
        }
        SuggestedWords.SuggestedWordInfo suggestion = suggestedWordView.getSuggestion();
        if (suggestion != null) {
            this.suggestedWord = new SuggestedWords.SuggestedWordInfo(
                            suggestion.word,
                            suggestion.score,
                            suggestion.position,
                            suggestion.isTypedWord,
                            suggestion.suggestionType);
        }
        Spannable spannable = suggestedWordView.getSpannable();
        if (spannable != null) {
            spannableText = new SpannableString(spannable);
        } else {
            spannableText = null;
        }
        boldFlag = suggestedWordView.isBold();
        autoCorrectFlag = suggestedWordView.isTyped();

        updateText(suggestedWord, boldFlag, autoCorrectFlag);
    }

    @Override
    public void setSelected(boolean selected) {

        // Only the view's typeface changes here; `textPaint`, which does the measuring, gets its
        // own typeface in `updateText`.
        if (selected) {
            setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            setTypeface(Typeface.DEFAULT);
        }

        super.setSelected(selected);
    }
}
