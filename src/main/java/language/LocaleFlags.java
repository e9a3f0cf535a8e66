/*
 * Answers which special input language the current keyboard subtype selects, and caches one
 * three-state Boolean per language until reset() clears them. Each public query reads the current
 * subtype name and mixed-input setting once from SubtypeManager, then asks the private
 * per-language checks. Those checks compare the subtype name exactly against a fixed tag and count
 * a match only while mixed input is off. The Korean, Japanese and Chinese checks also tell the
 * InputLogic from the constructor, after their first evaluation, whether any of those five
 * languages is cached as true. Two helper objects are created lazily on first request and kept
 * across resets.
 */
package language;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.inputmethod.latin.InputLogic;

import java.util.Locale;

import app.locale.SubtypeManager;

import app.text2.ComposingHelper;

import app.text2.SpanHelper;

public class LocaleFlags {
    private final InputLogic keyboardController;

    /**
     * These hold Locale.toString() forms, such as zh_CN for SIMPLIFIED_CHINESE and ja_JP for
     * JAPAN, and isSpecialLocale compares locale names against them.
     */
    private static final String simplifiedChineseTag = Locale.SIMPLIFIED_CHINESE.toString();

    private static final String traditionalChineseTag = Locale.TRADITIONAL_CHINESE.toString();

    private static final String koreanTag = Locale.KOREAN.toString();

    private static final String japaneseTag = Locale.JAPAN.toString();

    /**
     * Per-language cache: null means not yet checked since the last reset. Otherwise the stored
     * result is returned without looking at the subtype again, even if the subtype name passed in
     * has changed.
     */
    private Boolean hindiFlag;
    private Boolean marathiFlag;
    private Boolean bengaliFlag;
    private Boolean teluguFlag;
    private Boolean tamilFlag;
    private Boolean urduFlag;
    private Boolean gujaratiFlag;
    private Boolean kannadaFlag;
    private Boolean malayalamFlag;

    private Boolean vietnameseFlag;
    private Boolean koreanFlag;
    private Boolean simplifiedChineseFlag;
    private Boolean traditionalChineseFlag;
    private Boolean hongKongChineseFlag;
    private Boolean japaneseFlag;

    /**
     * Created on the first call to its getter and never cleared by reset().
     */
    private SpanHelper localeStore;
    private ComposingHelper localeCacheState;


    /**
     * The controller receives setSpecialLanguage updates from reset() and from the Korean,
     * Japanese and Chinese checks.
     */
    public LocaleFlags(InputLogic keyboardController) {
        this.keyboardController = keyboardController;
    }

    /**
     * Clears every per-language cache so the next query re-reads the subtype, and turns the
     * controller's special-language mode off until a Korean, Japanese or Chinese check sets it
     * again.
     */
    public void reset() {
        hindiFlag = marathiFlag = bengaliFlag = teluguFlag = tamilFlag = koreanFlag = japaneseFlag = urduFlag = gujaratiFlag = null;
        kannadaFlag = malayalamFlag = vietnameseFlag = traditionalChineseFlag = simplifiedChineseFlag = hongKongChineseFlag = null;
        keyboardController.setSpecialLanguage(false);
    }

    /**
     * A null subtype name or mixed-input flag is filled in from SubtypeManager. The match is exact
     * string equality, so "hi-abc" with mixed input off returns true, while the same name with
     * mixed input on, or "hi" alone, returns false.
     */
    private boolean matchesLocale(@NonNull String localeString, String subtypeName, Boolean mixedInputEnabled) {
        subtypeName = resolveLocale(subtypeName);
        mixedInputEnabled = resolveFlag(mixedInputEnabled);
        return localeString.equals(subtypeName) && !mixedInputEnabled;
    }

    private String resolveLocale(String subtypeName) {
        if (subtypeName == null) {
            return SubtypeManager.getCurrentSubtypeName();
        }
        return subtypeName;
    }

    /**
     * Returns whether the subtype is one of the Indic "-abc" subtypes or, when
     * {@code checkActiveSubtype} is set, whether any of the current mixed inputs is.
     */
    public static boolean isIndicLanguage(String subtypeName, boolean checkActiveSubtype) {
        // A null subtypeName matches none of the nine names, because each test calls equals on the
        // literal.
        if ("hi-abc".equals(subtypeName) || "mr-abc".equals(subtypeName)
                || "ta-abc".equals(subtypeName) || "te-abc".equals(subtypeName)
                || "bn-abc".equals(subtypeName) || "ur-abc".equals(subtypeName)
                || "gu-abc".equals(subtypeName) || "kn-abc".equals(subtypeName)
                || "ml-abc".equals(subtypeName)) {
            return true;
        } else if (checkActiveSubtype) {
            // Only reached when the direct name did not match. A null array from SubtypeManager
            // leaves the result false, and the loop returns on the first Indic entry.
            String[] subtypes = SubtypeManager.getCurrentMixedInputs();
            if (subtypes != null) {
                for (String subtype : subtypes) {
                    if ("hi-abc".equals(subtype) || "mr-abc".equals(subtype)
                            || "ta-abc".equals(subtype) || "te-abc".equals(subtype)
                            || "bn-abc".equals(subtype) || "ur-abc".equals(subtype)
                            || "gu-abc".equals(subtype) || "kn-abc".equals(subtype)
                            || "ml-abc".equals(subtype)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When null, the current mixed-input setting is read from SubtypeManager with a null argument.
     */
    private Boolean resolveFlag(Boolean mixedInputEnabled) {
        if (mixedInputEnabled == null) {
            mixedInputEnabled = SubtypeManager.isMixedInputEnabled(null);
        }
        return mixedInputEnabled;
    }

    /**
     * Computes on the first call and stores the result in hindiFlag through the assignment inside
     * the conditional. The eight other Indic checks and the Vietnamese one follow the same pattern
     * and do not touch the controller.
     */
    private boolean isHindi(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return hindiFlag != null ? hindiFlag : (hindiFlag = matchesLocale("hi-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isMarathi(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return marathiFlag != null ? marathiFlag : (marathiFlag = matchesLocale("mr-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isBengali(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return bengaliFlag != null ? bengaliFlag : (bengaliFlag = matchesLocale("bn-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isTelugu(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return teluguFlag != null ? teluguFlag : (teluguFlag = matchesLocale("te-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isTamil(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return tamilFlag != null ? tamilFlag : (tamilFlag = matchesLocale("ta-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isUrdu(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return urduFlag != null ? urduFlag : (urduFlag = matchesLocale("ur-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isGujarati(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return gujaratiFlag != null ? gujaratiFlag : (gujaratiFlag = matchesLocale("gu-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isKannada(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return kannadaFlag != null ? kannadaFlag : (kannadaFlag = matchesLocale("kn-abc", subtypeName, mixedInputEnabled));
    }

    private boolean isMalayalam(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return malayalamFlag != null ? malayalamFlag : (malayalamFlag = matchesLocale("ml-abc", subtypeName, mixedInputEnabled));
    }

    /**
     * Compares against the bare code "vi", so a subtype named "vi_VN" would not match.
     */
    private boolean isVietnamese(
            String subtypeName,
            Boolean mixedInputEnabled) {
        return vietnameseFlag != null ? vietnameseFlag : (vietnameseFlag = matchesLocale("vi", subtypeName, mixedInputEnabled));
    }

    /**
     * Unlike the Indic checks, a first evaluation here also updates the controller; the Japanese
     * check and the three Chinese checks do the same.
     */
    private boolean isKorean(
            String subtypeName,
            Boolean mixedInputEnabled) {
        if (koreanFlag != null) {
            return koreanFlag;
        }

        boolean matches = matchesLocale("ko", subtypeName, mixedInputEnabled);
        koreanFlag = matches;
        // Recomputes from all five cached special flags, so the value sent can be true because of
        // a different language cached earlier. Languages not yet checked count as false.
        keyboardController.setSpecialLanguage(anyLanguageEnabled());
        return koreanFlag;
    }

    private boolean isJapanese(
            String subtypeName,
            Boolean mixedInputEnabled) {
        if (japaneseFlag != null) {
            return japaneseFlag;
        }

        boolean matches = matchesLocale("ja_JP", subtypeName, mixedInputEnabled);
        japaneseFlag = matches;
        keyboardController.setSpecialLanguage(anyLanguageEnabled());
        return japaneseFlag;
    }

    private boolean isSimplifiedChinese(
            String subtypeName,
            Boolean mixedInputEnabled) {
        if (simplifiedChineseFlag != null) {
            return simplifiedChineseFlag;
        }

        boolean matches = matchesLocale("zh_CN", subtypeName, mixedInputEnabled);
        simplifiedChineseFlag = matches;
        keyboardController.setSpecialLanguage(anyLanguageEnabled());
        return simplifiedChineseFlag;
    }

    private boolean isHongKongChinese(
            String subtypeName,
            Boolean mixedInputEnabled) {
        if (hongKongChineseFlag != null) {
            return hongKongChineseFlag;
        }

        boolean matches = matchesLocale("zh_HK", subtypeName, mixedInputEnabled);
        hongKongChineseFlag = matches;
        keyboardController.setSpecialLanguage(anyLanguageEnabled());
        return hongKongChineseFlag;
    }

    private boolean isTraditionalChinese(
            String subtypeName,
            Boolean mixedInputEnabled) {
        if (traditionalChineseFlag != null) {
            return traditionalChineseFlag;
        }

        boolean matches = matchesLocale("zh_TW", subtypeName, mixedInputEnabled);
        traditionalChineseFlag = matches;
        keyboardController.setSpecialLanguage(anyLanguageEnabled());
        return traditionalChineseFlag;
    }

    /**
     * Reads subtype and mixed-input state once and passes them to every check, so all uncached
     * answers in one call come from the same snapshot.
     */
    public boolean isAnyLanguageEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);

        // The || chain stops at the first true and leaves the later flags null, so a later query
        // evaluates them. Japanese and Hong Kong Chinese are not part of this chain.
        return isHindi(subtypeName, mixedInputEnabled)
                || isMarathi(subtypeName, mixedInputEnabled)
                || isBengali(subtypeName, mixedInputEnabled)
                || isTamil(subtypeName, mixedInputEnabled)
                || isTelugu(subtypeName, mixedInputEnabled)
                || isUrdu(subtypeName, mixedInputEnabled)
                || isGujarati(subtypeName, mixedInputEnabled)
                || isKannada(subtypeName, mixedInputEnabled)
                || isMalayalam(subtypeName, mixedInputEnabled)
                || isKorean(subtypeName, mixedInputEnabled)
                || isVietnamese(subtypeName, mixedInputEnabled)
                || isSimplifiedChinese(subtypeName, mixedInputEnabled)
                || isTraditionalChinese(subtypeName, mixedInputEnabled);
    }

    /**
     * True for simplified, traditional or Hong Kong Chinese and for Japanese. Each of these checks
     * may update the controller on its first evaluation.
     */
    public boolean isCjkEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);
        return isSimplifiedChinese(subtypeName, mixedInputEnabled)
                || isTraditionalChinese(subtypeName, mixedInputEnabled)
                || isJapanese(subtypeName, mixedInputEnabled)
                || isHongKongChinese(subtypeName, mixedInputEnabled);
    }

    /**
     * True only when none of the thirteen checks match, stopping at the first match. Japanese and
     * Vietnamese are not among them, so a ja_JP or vi subtype still yields true.
     */
    public boolean isAnyDefaultEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);
        return !isHindi(subtypeName, mixedInputEnabled)
                && !isMarathi(subtypeName, mixedInputEnabled)
                && !isBengali(subtypeName, mixedInputEnabled)
                && !isTelugu(subtypeName, mixedInputEnabled)
                && !isTamil(subtypeName, mixedInputEnabled)
                && !isUrdu(subtypeName, mixedInputEnabled)
                && !isGujarati(subtypeName, mixedInputEnabled)
                && !isKannada(subtypeName, mixedInputEnabled)
                && !isMalayalam(subtypeName, mixedInputEnabled)
                && !isKorean(subtypeName, mixedInputEnabled)
                && !isSimplifiedChinese(subtypeName, mixedInputEnabled)
                && !isTraditionalChinese(subtypeName, mixedInputEnabled)
                && !isHongKongChinese(subtypeName, mixedInputEnabled);
    }

    /**
     * The Indic checks come first, but the chain also includes Korean and simplified and
     * traditional Chinese, so a ko subtype with mixed input off returns true.
     */
    public boolean isAnyIndicEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);

        return isHindi(subtypeName, mixedInputEnabled)
                || isMarathi(subtypeName, mixedInputEnabled)
                || isBengali(subtypeName, mixedInputEnabled)
                || isTelugu(subtypeName, mixedInputEnabled)
                || isTamil(subtypeName, mixedInputEnabled)
                || isUrdu(subtypeName, mixedInputEnabled)
                || isGujarati(subtypeName, mixedInputEnabled)
                || isKannada(subtypeName, mixedInputEnabled)
                || isMalayalam(subtypeName, mixedInputEnabled)
                || isKorean(subtypeName, mixedInputEnabled)
                || isSimplifiedChinese(subtypeName, mixedInputEnabled)
                || isTraditionalChinese(subtypeName, mixedInputEnabled);
    }

    /**
     * Whether the current locale mode turns suggestions off. None of the modes tracked here does:
     * every subtype keeps its candidate bar.
     */
    public boolean isSuggestionDisabled() {
        return false;
    }

    /**
     * Passing nulls makes matchesLocale read the subtype and mixed-input state itself. A cached
     * flag is returned without reading either; the four getters below behave the same way.
     */
    public boolean isHongKongChineseEnabled() {
        return isHongKongChinese(null, null);
    }

    public boolean isJapaneseEnabled() {
        return isJapanese(null, null);
    }

    public boolean isKoreanEnabled() {
        return isKorean(null, null);
    }

    public boolean isSimplifiedChineseEnabled() {
        return isSimplifiedChinese(null, null);
    }

    public boolean isTraditionalChineseEnabled() {
        return isTraditionalChinese(null, null);
    }

    /**
     * True unless one of the three Chinese checks matches; Japanese is not checked here.
     */
    public boolean isNonChinese() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);
        return !isSimplifiedChinese(subtypeName, mixedInputEnabled)
                && !isHongKongChinese(subtypeName, mixedInputEnabled)
                && !isTraditionalChinese(subtypeName, mixedInputEnabled);
    }

    /**
     * Same as isAnyDefaultEnabled with Japanese added, so it is true only when none of the
     * fourteen checks match.
     */
    public boolean isNoSpecialLocaleEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);
        return !isHindi(subtypeName, mixedInputEnabled)
                && !isMarathi(subtypeName, mixedInputEnabled)
                && !isBengali(subtypeName, mixedInputEnabled)
                && !isTelugu(subtypeName, mixedInputEnabled)
                && !isTamil(subtypeName, mixedInputEnabled)
                && !isUrdu(subtypeName, mixedInputEnabled)
                && !isGujarati(subtypeName, mixedInputEnabled)
                && !isKannada(subtypeName, mixedInputEnabled)
                && !isMalayalam(subtypeName, mixedInputEnabled)
                && !isKorean(subtypeName, mixedInputEnabled)
                && !isSimplifiedChinese(subtypeName, mixedInputEnabled)
                && !isTraditionalChinese(subtypeName, mixedInputEnabled)
                && !isHongKongChinese(subtypeName, mixedInputEnabled)
                && !isJapanese(subtypeName, mixedInputEnabled);
    }

    public boolean isNoSpecialEnabled() {
        return isNoSpecialLocaleEnabled();
    }

    /**
     * Covers all three Chinese variants, while isChineseTagEnabled below leaves out Hong Kong.
     */
    public boolean isChineseEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);
        return isHongKongChinese(subtypeName, mixedInputEnabled)
                || isSimplifiedChinese(subtypeName, mixedInputEnabled)
                || isTraditionalChinese(subtypeName, mixedInputEnabled);
    }

    public boolean isChineseTagEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);
        return isSimplifiedChinese(subtypeName, mixedInputEnabled)
                || isTraditionalChinese(subtypeName, mixedInputEnabled);
    }

    /**
     * Static and cache-free: it compares the locale's toString() form, not the current subtype.
     */
    public static boolean isSpecialLocale(Locale locale) {
        if (locale == null) {
            return false;
        }
        // For example, Locale.KOREAN gives "ko" and matches. Any other name still returns true if
        // one of the current mixed inputs is an Indic -abc subtype, because isIndicLanguage is
        // called with checkActiveSubtype set.
        String localeName = locale.toString();
        return TextUtils.equals(localeName, simplifiedChineseTag)
                || TextUtils.equals(localeName, traditionalChineseTag)
                || TextUtils.equals(localeName, "zh_HK")
                || TextUtils.equals(localeName, koreanTag)
                || TextUtils.equals(localeName, japaneseTag)
                || isIndicLanguage(localeName, true);
    }

    /**
     * Uses only the nine Indic checks and stops at the first match.
     */
    public boolean isIndicLanguageEnabled() {
        String subtypeName = resolveLocale(null);
        Boolean mixedInputEnabled = resolveFlag(null);
        return isHindi(subtypeName, mixedInputEnabled)
                || isMarathi(subtypeName, mixedInputEnabled)
                || isBengali(subtypeName, mixedInputEnabled)
                || isTamil(subtypeName, mixedInputEnabled)
                || isTelugu(subtypeName, mixedInputEnabled)
                || isUrdu(subtypeName, mixedInputEnabled)
                || isGujarati(subtypeName, mixedInputEnabled)
                || isKannada(subtypeName, mixedInputEnabled)
                || isMalayalam(subtypeName, mixedInputEnabled);
    }

    /**
     * Reads only the cached fields and never triggers a subtype lookup; a null flag counts as
     * false.
     */
    private boolean anyLanguageEnabled() {
        boolean simplifiedChineseFlag = this.simplifiedChineseFlag != null ? this.simplifiedChineseFlag : false;
        boolean traditionalChineseFlag = this.traditionalChineseFlag != null ? this.traditionalChineseFlag : false;
        boolean koreanFlag = this.koreanFlag != null ? this.koreanFlag : false;
        boolean japaneseFlag = this.japaneseFlag != null ? this.japaneseFlag : false;
        boolean hongKongChineseFlag = this.hongKongChineseFlag != null ? this.hongKongChineseFlag : false;
        return simplifiedChineseFlag || traditionalChineseFlag || koreanFlag || japaneseFlag || hongKongChineseFlag;
    }

    /**
     * Created lazily on the first call. reset() does not clear it, so callers keep the same
     * instance.
     */
    public ComposingHelper getLocaleState() {
        if (localeCacheState == null) {
            localeCacheState = new ComposingHelper();
        }
        return localeCacheState;
    }

    /**
     * Same lazy creation as getLocaleState, and also kept across resets.
     */
    public SpanHelper getLocaleStore() {
        if (localeStore == null) {
            localeStore = new SpanHelper();
        }
        return localeStore;
    }
}
