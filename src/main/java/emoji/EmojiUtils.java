/*
 * Commits emoji and symbol text from the panels to the editor, then plays a short scale animation
 * on the tapped view. The commitPickedEmoji variants count the emoji on a worker thread and swap
 * in the skin-tone replacement from EmojiSkinConfig. They then commit through doCommitText, which
 * may append U+FE0F and then notifies the IME listener, and record the base emoji in the
 * EmojiConvenient recents. The commitText variants commit directly and record to BritenixPanel.
 * Helpers measure an emoji at the start of a string, classify code points, escape text for logs,
 * and send statistics keyed by the editor's package name.
 */
package emoji;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import java.util.Locale;

import anim.EmojiAnimations;
import callback.ImeListener;
import candidate.CandidateItem;
import text.glyph.GlyphSupportCache;
import app.input.InputActionHandler;
import britenix.BritenixPanel;
import app.keyboard.action.CandidateActionListener;
import app.keyboard.action.KeyboardState;
import app.locale.SubtypeManager;
import app.sampling.SessionLogHelper;
import util.Logger;
import app.util2.WorkerThreadPool;

public class EmojiUtils {
    // Skin tone modifiers, keyed by the tone index reported in statistics
    static SparseArray<String> skinTones;

    static {
        skinTones = new SparseArray<>();
        skinTones.put(2, "\uD83C\uDFFB");
        skinTones.put(3, "\uD83C\uDFFC");
        skinTones.put(4, "\uD83C\uDFFD");
        skinTones.put(5, "\uD83C\uDFFE");
        skinTones.put(6, "\uD83C\uDFFF");
    }

    /**
     * Commits the candidate's text through doCommitText and logs input statistics, but records
     * nothing in the recents; the animation plays even when the listener is null.
     */
    public static void commitAndAnimate(CandidateActionListener listener,
                                        CandidateItem item, GLView view) {
        String text = item.getText();
        if (listener != null) {
            doCommitText(listener, text);
            logEmojiInput(item);
        }

        if (view != null) {
            AnimationSet AnimationSet = createEmojiAnimation(text);
            view.startAnimation(AnimationSet);
        }
    }

    /**
     * Records the text by default.
     */
    public static void commitTextToView(CandidateActionListener listener,
                                        String text, View view) {
        commitTextToViewAndRecord(listener, text, view, true);
    }

    /**
     * Commits through the listener directly rather than through doCommitText. No U+FE0F is
     * appended, the IME listener is not told, and recorded text goes to the britenix history rather
     * than the emoji recents.
     */
    public static void commitTextToViewAndRecord(CandidateActionListener listener,
                                                 String text, View view, boolean record) {
        if (listener != null) {
            // The session logger is completed with an empty string before the commit, and the same
            // order is used in the GL variant.
            SessionLogHelper.commitAllowed = false;
            SessionLogHelper.getInstance().onComplete("");
            listener.commitCandidateText(text, 0);
            // The key release with code -17 follows each commit here, as it does in doCommitText.
            listener.onReleaseKey(-17, false);
            if (record) {
                BritenixPanel.getInstance().submit(text);
            }
        }
        if (view != null) {
            // The animation targets the child item_emoji_page_text, not the view itself, and is
            // skipped when that child is absent.
            View textView = view.findViewById(R.id.item_emoji_page_text);
            if (textView != null) {
                AnimationSet AnimationSet = createTextAnimation(text);
                textView.startAnimation(AnimationSet);
            }
        }
    }

    /**
     * Records the text by default.
     */
    public static void commitTextToGLView(CandidateActionListener listener,
                                          String text, GLView view) {
        commitTextToGLViewAndRecord(listener, text, view, true);
    }

    /**
     * Follows the same steps as commitTextToViewAndRecord, but for a GLView hierarchy.
     */
    public static void commitTextToGLViewAndRecord(CandidateActionListener listener,
                                                   String text, GLView view, boolean record) {
        if (listener != null) {
            SessionLogHelper.commitAllowed = false;
            SessionLogHelper.getInstance().onComplete("");
            listener.commitCandidateText(text, 0);
            listener.onReleaseKey(-17, false);
            if (record) {
                BritenixPanel.getInstance().submit(text);
            }
        }
        if (view != null) {
            GLView textView = view.findViewById(R.id.item_emoji_page_text);
            if (textView != null) {
                AnimationSet AnimationSet = createTextAnimation(text);
                textView.startAnimation(AnimationSet);
            }
        }
    }

    /**
     * Goes through doCommitText, so U+FE0F may be appended, and records to the EmojiConvenient
     * recents. Unlike the picked-emoji variants it applies no skin replacement and does no usage
     * counting.
     */
    public static void commitTextWithStat(CandidateActionListener listener,
                                          String text, View view, String statCode, boolean record) {
        if (listener != null) {
            StatisticManager2.sendEvent(200013, statCode);
            SessionLogHelper.getInstance().onComplete("");
            doCommitText(listener, text);
            if (record) {
                EmojiConvenient.getInstance().submit(text);
            }
            logKeyboardMode();
        }
        if (view != null) {
            AnimationSet AnimationSet = createEmojiAnimation(text);
            view.startAnimation(AnimationSet);
        }
    }

    /**
     * Counts the emoji, applies the skin replacement, commits and animates the replaced text, but
     * records the unreplaced emoji in the recents.
     */
    public static void commitPickedEmoji(CandidateActionListener listener,
                                         final String emoji, View view, String statCode, boolean record) {
        WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
            @Override
            public void run() {
                EmojiMenuDatabase.getInstance(App.requireInstance()).incrementEmojiCount(emoji);
            }
        }, true);
        logEmojiCommit(emoji);
        String replacedEmoji = emoji;
        // Replacement happens only when skins are available and the config has this emoji as a
        // key; any other emoji is committed unchanged.
        if (EmojiSkinConfig.getInstance().isSkinAvailable() && EmojiSkinConfig.getInstance().hasKey(emoji)) {
            replacedEmoji = EmojiSkinConfig.getInstance().getReplacement(emoji);
            // The replacement event is sent only when the replacement differs from the original.
            if (!replacedEmoji.equals(emoji)) {
                StatisticManager2.sendEvent(200329, replacedEmoji);
            }
            // Runs whenever the key matched, even when the replacement equals the original.
            logEmojiIndex(replacedEmoji);
        }
        if (Logger.enabled) {
            Logger.debugTag("EmojiUtils","commit emoji : " + replacedEmoji+ ",unicode :"+toUnicodeEscape(replacedEmoji));
        }
        if (listener != null) {
            StatisticManager2.sendEvent(200013, statCode);
            StatisticManager2.sendEvent(200102, replacedEmoji);
            doCommitText(listener, replacedEmoji);
            // The recents get the base emoji, while the editor gets replacedEmoji.
            if (record) {
                EmojiConvenient.getInstance().submit(emoji);
            }
            logKeyboardMode();
        }
        if (view != null) {
            AnimationSet AnimationSet = createEmojiAnimation(replacedEmoji);
            view.startAnimation(AnimationSet);
        }
    }

    /**
     * Same steps as commitPickedEmoji, but animates a GLView and writes no debug log line.
     */
    public static void commitPickedEmojiGL(CandidateActionListener listener,
                                           final String emoji, GLView view, String statCode, boolean record) {
        WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
            @Override
            public void run() {
                EmojiMenuDatabase.getInstance(App.requireInstance()).incrementEmojiCount(emoji);
            }
        }, true);
        logEmojiCommit(emoji);
        String replacedEmoji = emoji;
        if (EmojiSkinConfig.getInstance().isSkinAvailable() && EmojiSkinConfig.getInstance().hasKey(emoji)) {
            replacedEmoji = EmojiSkinConfig.getInstance().getReplacement(emoji);
            if (!replacedEmoji.equals(emoji)) {
                StatisticManager2.sendEvent(200329, replacedEmoji);
            }
            logEmojiIndex(replacedEmoji);
        }
        if (listener != null) {
            StatisticManager2.sendEvent(200013, statCode);
            StatisticManager2.sendEvent(200102, replacedEmoji);
            doCommitText(listener, replacedEmoji);
            if (record) {
                EmojiConvenient.getInstance().submit(emoji);
            }
            logKeyboardMode();
        }
        if (view != null) {
            AnimationSet AnimationSet = createEmojiAnimation(replacedEmoji);
            view.startAnimation(AnimationSet);
        }
    }

    /**
     * Same as commitPickedEmojiGL, but sends neither the stat-code event nor the committed-emoji
     * event; the replacement and package-keyed events still go out.
     */
    public static void commitPickedEmojiQuiet(CandidateActionListener listener,
                                              final String emoji, GLView view, String statCode, boolean record) {
        WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
            @Override
            public void run() {
                EmojiMenuDatabase.getInstance(App.requireInstance()).incrementEmojiCount(emoji);
            }
        }, true);
        logEmojiCommit(emoji);
        String replacedEmoji = emoji;
        if (EmojiSkinConfig.getInstance().isSkinAvailable() && EmojiSkinConfig.getInstance().hasKey(emoji)) {
            replacedEmoji = EmojiSkinConfig.getInstance().getReplacement(emoji);
            if (!replacedEmoji.equals(emoji)) {
                StatisticManager2.sendEvent(200329, replacedEmoji);
            }
            logEmojiIndex(replacedEmoji);
        }
        if (listener != null) {
            doCommitText(listener, replacedEmoji);
            if (record) {
                EmojiConvenient.getInstance().submit(emoji);
            }
            logKeyboardMode();
        }
        if (view != null) {
            AnimationSet AnimationSet = createEmojiAnimation(replacedEmoji);
            view.startAnimation(AnimationSet);
        }
    }

    private static void doCommitText(CandidateActionListener listener, String text) {
        if (Logger.enabled) {
            Logger.debugTag("EmojiUtils","-------------------commitText start-------------------");
            Logger.debugTag("EmojiUtils","emoji:"+text);
            Logger.debugTag("EmojiUtils","emoji unicode:"+toUnicodeEscape(text));
            Logger.debugTag("EmojiUtils","emoji能否正常绘制:"+GlyphSupportCache.hasGlyphs(text));
        }
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        // Without an IME instance nothing is committed and no key release or listener call
        // follows.
        if (ime == null) {
            return;
        }
        String newEmoji = EmojiUtils.addVariationSelector(text);
        if (Logger.enabled) {
            Logger.debugTag("EmojiUtils","newEmoji:"+newEmoji);
            Logger.debugTag("EmojiUtils","newEmoji unicode:"+toUnicodeEscape(newEmoji));
            Logger.debugTag("EmojiUtils","newEmoji能否正常绘制:"+GlyphSupportCache.hasGlyphs(newEmoji));
            Logger.debugTag("EmojiUtils","-------------------commitText over-------------------");
        }
        // An InputActionHandler commits through commitText with two flags; any other listener uses
        // commitCandidateText.
        if (listener instanceof InputActionHandler) {
            InputActionHandler inputActionHandler = (InputActionHandler) listener;
            inputActionHandler.commitText(newEmoji, false, true);

        } else {
            listener.commitCandidateText(newEmoji, 0);
        }
        listener.onReleaseKey(-17, false);

        // The IME listener is told only after the commit and key release.
        ImeListener imeListener = ime.getKeyboardState().getImeListener();
        if (imeListener != null) {
            imeListener.onTextCommitted();
        }
    }

    /**
     * Scales from 1 to the chosen factor about the view's centre over 300 ms. Text of two chars or
     * fewer, such as one surrogate pair, uses other_scale; longer text uses origin_scale.
     */
    public static AnimationSet createScaleAnimation(String text, float origin_scale, float other_scale) {
        AnimationSet set = new AnimationSet(false);
        float scale = origin_scale;
        if (text.length() <= 2) {
            scale = other_scale;
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setInterpolator(EmojiAnimations.EMOJI_SCALE);
        set.addAnimation(scaleAnimation);
        return set;
    }

    private static AnimationSet createEmojiAnimation(String text) {
        return EmojiUtils.createScaleAnimation(text, 1.1f, 1.1f);
    }

    private static AnimationSet createTextAnimation(String text) {
        return EmojiUtils.createScaleAnimation(text, 1.1f, 1.1f);
    }

    // Appends U+FE0F to a sequence that holds a female or male sign but no variation selector
    public static String addVariationSelector(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        // Returns early when U+FE0F is already present, so the loop below only runs on text
        // without it.
        if (src.contains(String.valueOf('\ufe0f'))) {
            return src;
        }
        boolean hasSkin = false;
        boolean hasVariationSelector = false;
        // Steps by char index, not by code point; at a low-surrogate index codePointAt returns
        // that lone surrogate, which matches none of the values checked.
        for (int i = 0, codePointCount = src.length(); i < codePointCount; i++) {
            int c = Character.codePointAt(src, i);
            if (c == 9792 || c == 9794) {
                hasSkin = true;
            }
            if (c == 65039) {
                hasVariationSelector = true;
                break;
            }
        }
        if (hasSkin && !hasVariationSelector) {
            return new StringBuilder(src).append('\ufe0f').toString();
        }
        return src;
    }

    // Length in chars of the emoji at the start of the text, or -1 if it does not start with one
    public static int getEmojiLength(String content) {
        // Content must be non-null; an empty string returns -1.
        int count = content.length();
        if (count > 0) {
            char c = content.charAt(0);
            if (c == '\u00a9' || c == '\u00ae') {
                return 1;
            }
            // Any single char from U+2000 to U+32FF counts as one, and chars after it are not
            // examined.
            if (c >= '\u2000' && c <= '\u32ff') {
                return 1;
            }
            // A high surrogate from D83C to D83E followed by a low surrogate forms one
            // supplementary code point.
            if (c >= '\ud83c' && c <= '\ud83e' && 1 < count) {
                char c1 = content.charAt(1);
                if (c1 >= '\udc00' && c1 <= '\udfff') {
                    // A joiner as third char gives 3. Whenever a third char exists, c is
                    // overwritten with it here, and the check below reads that value.
                    if (2 < count && (c = content.charAt(2)) == '\u200d') {
                        return 3;
                    }

                    // A following D83C surrogate with a low half from DDE6 to DDFF gives 4. For a
                    // two-char string c still holds the first char; with no fourth char the result
                    // is 2.
                    if (c == '\ud83c') {
                        if (3 < count && (c1 = content.charAt(3)) >= '\udde6' && c1 <= '\uddff') {
                            return 4;
                        }
                    }
                    return 2;
                }
            }
        }
        return -1;
    }

    // Whether the code point lies in one of the symbol, surrogate or emoji ranges
    public static boolean isEmojiCodePoint(int codePoint) {
        // All of U+D800 to U+DFFF and everything from U+10000 up match, so a lone surrogate or any
        // supplementary code point counts; 'A' (65) does not.
        return codePoint >= 9728 && codePoint <= 10175
                || codePoint == 12349
                || codePoint == 8265
                || codePoint == 8252
                || codePoint >= 8192 && codePoint <= 8207
                || codePoint >= 8232 && codePoint <= 8239
                || codePoint == 8287
                || codePoint == 8419
                || codePoint >= 8293 && codePoint <= 8303
                || codePoint >= 8448 && codePoint <= 8527
                || codePoint >= 8960 && codePoint <= 9215
                || codePoint >= 9632 && codePoint <= 9727
                || codePoint >= 11008 && codePoint <= 11263
                || codePoint >= 10496 && codePoint <= 10623
                || codePoint >= 12800 && codePoint <= 13055
                || codePoint >= 55296 && codePoint <= 57343
                || codePoint >= 57344 && codePoint <= 63743
                || codePoint >= 65024 && codePoint <= 65039
                || codePoint >= 65536;
    }

    private static void logEmojiIndex(String src) {
        if (src == null) {
            return;
        }
        // Tone 1 is reported when none of the modifiers is found.
        int skinTone = 1;
        // SparseArray iterates in ascending key order, so the lowest matching tone from 2 to 6
        // wins.
        for (int i = 0; i < skinTones.size(); i++) {
            if (src.contains(skinTones.valueAt(i))) {
                skinTone = skinTones.keyAt(i);
                break;
            }
        }
        // Failures, such as a missing IME or editor info, are caught and logged instead of
        // interrupting the commit.
        try {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
            StatisticManager2.sendEvent(200384, editorInfo.packageName + "|" + skinTone);
        } catch (Exception e) {
            Logger.errorTagThrowable("EmojiUtils", e.getMessage(), e);
        }
    }

    private static void logEmojiCommit(String src) {
        try {
            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
            StatisticManager2.sendEvent(200383, editorInfo.packageName + "|" + src);
        } catch (Exception e) {
            Logger.errorTagThrowable("EmojiUtils", e.getMessage(), e);
        }
    }

    private static void logEmojiInput(CandidateItem item) {
        try {
            String text = item.getText();

            SimejiIME ime = InputViewSwitcher.getInstance().getIme();
            // Unlike the other log helpers, this one checks IME, editor info and package name
            // explicitly, and quietly sends nothing when any is missing.
            if (ime == null) {
                return;
            }

            EditorInfo info = ime.getCurrentInputEditorInfo();
            if (info == null) {
                return;
            }

            String packageName = info.packageName;
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // The event key depends on whether the device runs Android M or later.
            int key = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 200545 : 200544;
            StatisticManager2.sendEvent(key, packageName+"|"+ text);

            Locale locale = SubtypeManager.getCurrentSubtype().getLocale();
            if (locale != null) {
                String value = locale.getLanguage();
                if (!TextUtils.isEmpty(value)) {
                    StatisticManager2.sendEvent(200632, value);
                }
            }

            // Candidates of type 1 also send an event carrying their source.
            if (item.getType() == 1) {
                StatisticManager2.onEvent(100918);
                StatisticManager2.sendEvent(200622,
                        packageName + "|" + text + "|" + item.getSource());
            }
        } catch (Exception e) {
            Logger.errorTagThrowable("EmojiUtils", e.getMessage(), e);
        }
    }

    public static void logKeyboardMode() {
        KeyboardState state = InputViewSwitcher.getInstance().getCurrentKeyboard();
        if (state == null) {
            return;
        }
        // Checks alphabet, symbol and number views in that order and sends one event for the first
        // match; any other view sends none.
        if (state.viewState.isAlphabetKeyboard()) {
            StatisticManager2.onEvent(100754);
        } else {
            if (state.viewState.isSymbolView()) {
                StatisticManager2.onEvent(100755);
            } else {
                if (state.viewState.isNumberView()) {
                    StatisticManager2.onEvent(100756);
                }
            }
        }
    }

    /**
     * Null or empty input is returned as it is.
     */
    public static String toUnicodeEscape(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < src.length(); i++) {
            result.append("\\u" + Integer.toHexString(src.charAt(i)));
        }
        return result.toString();
    }
}
