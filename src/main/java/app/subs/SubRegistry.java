/*
 * Holds at most one implementation of each sub interface in a process-wide singleton, filled
 * through setters and read through getters. Each getter reads its field once and returns it when
 * non-null. Otherwise it returns that interface's NOOP object, unless Logger.enabled is true and
 * the name from setPackageName matches one of two hard-coded names; in that case it throws
 * NullPointerException. The strict behaviour therefore applies only after setPackageName has run;
 * before that, every getter takes the fallback path.
 */
package app.subs;

import util.Logger;

public class SubRegistry {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; nothing in this
     * class reassigns it.
     */
    private static SubRegistry INSTANCE = new SubRegistry();

    /**
     * Null until setPackageName is called. While null, isTargetApp is false, so every getter
     * returns a NOOP instead of throwing.
     */
    private String packageName;
    /**
     * Each sub field starts null and stays null until its setter runs. A setter may also pass
     * null, which brings back the NOOP fallback, or the throw when the package matches.
     */
    private ConditionUtilsSub conditionUtilsSub;
    private CoolFontSub coolFontSub;
    private EmojiTranslateSub emojiTranslateSub;
    private HashtagSuggestionSub hashtagSuggestionSub;
    private KeyboardSwitcherSub keyboardSwitcherSub;
    private MinovikEntryShellSub minovikEntryShellSub;
    private RecentEmojiCacheSub recentEmojiCacheSub;
    private SuggestionHandlerSub suggestionHandlerSub;
    private ThemeManagerSub themeManagerSub;
    private KeyEventHandlerSub keyEventHandlerSub;

    public static SubRegistry getInstance() {
        return INSTANCE;
    }

    // Only these host packages fail fast on a missing sub; others fall back to the no-op.
    private boolean isTargetApp() {
        return packageName != null && (packageName.equals("com.zalbetia") || packageName.equals("com.facemoji.lite"));
    }

    /**
     * Reading the field into a local once means the null check and the return see the same value,
     * even if a setter runs in between.
     */
    public ConditionUtilsSub getConditionUtilsSub() {
        ConditionUtilsSub sub = conditionUtilsSub;
        if (sub == null) {
            // Both conditions must hold for the throw. For example, with packageName null,
            // isTargetApp is false and the NOOP is returned even with logging on. The exception is
            // raised directly; nothing is dereferenced.
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("ConditionUtilsSub is NULL !");
            }
            return ConditionUtilsSub.NOOP;
        }
        return sub;
    }

    public KeyEventHandlerSub getKeyEventHandler() {
        KeyEventHandlerSub sub = keyEventHandlerSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("KeyEventHandlerSub is NULL !");
            }
            return KeyEventHandlerSub.NOOP;
        }
        return sub;
    }

    /**
     * Replaces any earlier handler; passing null re-enables the fallback in getKeyEventHandler.
     */
    public void setKeyEventHandler(KeyEventHandlerSub sub) {
        keyEventHandlerSub = sub;
    }

    public CoolFontSub getCoolFontSub() {
        CoolFontSub sub = coolFontSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("CoolFontSub is NULL !");
            }
            return CoolFontSub.NOOP;
        }
        return sub;
    }

    public EmojiTranslateSub getEmojiTranslateSub() {
        EmojiTranslateSub sub = emojiTranslateSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("EmojiTranslateSub is NULL !");
            }
            return EmojiTranslateSub.NOOP;
        }
        return sub;
    }

    public HashtagSuggestionSub getHashtagSuggestionSub() {
        HashtagSuggestionSub sub = hashtagSuggestionSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("HashtagSuggestionSub is NULL !");
            }
            return HashtagSuggestionSub.NOOP;
        }
        return sub;
    }

    public KeyboardSwitcherSub getKeyboardSwitcherSub() {
        KeyboardSwitcherSub sub = keyboardSwitcherSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("KeyboardSwitcherSub is NULL !");
            }
            return KeyboardSwitcherSub.NOOP;
        }
        return sub;
    }

    public MinovikEntryShellSub getMinovikEntryShellSub() {
        MinovikEntryShellSub sub = minovikEntryShellSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("MinovikEntryShellSub is NULL !");
            }
            return MinovikEntryShellSub.NOOP;
        }
        return sub;
    }

    public RecentEmojiCacheSub getRecentEmojiCacheSub() {
        RecentEmojiCacheSub sub = recentEmojiCacheSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("RecentEmojiCacheSub is NULL !");
            }
            return RecentEmojiCacheSub.NOOP;
        }
        return sub;
    }

    public SuggestionHandlerSub getSuggestionHandlerSub() {
        SuggestionHandlerSub sub = suggestionHandlerSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("SuggestionHandlerSub is NULL !");
            }
            return SuggestionHandlerSub.NOOP;
        }
        return sub;
    }

    public ThemeManagerSub getThemeManagerSub() {
        ThemeManagerSub sub = themeManagerSub;
        if (sub == null) {
            if (Logger.enabled && isTargetApp()) {
                throw new NullPointerException("ThemeManagerSub is NULL !");
            }
            return ThemeManagerSub.NOOP;
        }
        return sub;
    }

    /**
     * Setters overwrite without checks, so registering twice keeps only the last object.
     */
    public void setConditionUtilsSub(ConditionUtilsSub sub) {
        conditionUtilsSub = sub;
    }

    public void setCoolFontSub(CoolFontSub sub) {
        coolFontSub = sub;
    }

    public void setEmojiTranslateSub(EmojiTranslateSub sub) {
        emojiTranslateSub = sub;
    }

    public void setHashtagSuggestionSub(HashtagSuggestionSub sub) {
        hashtagSuggestionSub = sub;
    }

    public void setMinovikEntryShellSub(MinovikEntryShellSub sub) {
        minovikEntryShellSub = sub;
    }

    /**
     * isTargetApp reads this field on every getter call rather than caching it, so changing the
     * name alters the behaviour of all later getter calls.
     */
    public void setPackageName(String name) {
        packageName = name;
    }

    public void setKeyboardSwitcherSub(KeyboardSwitcherSub sub) {
        keyboardSwitcherSub = sub;
    }

    public void setRecentEmojiCacheSub(RecentEmojiCacheSub sub) {
        recentEmojiCacheSub = sub;
    }

    public void setSuggestionHandlerSub(SuggestionHandlerSub sub) {
        suggestionHandlerSub = sub;
    }

    public void setThemeManagerSub(ThemeManagerSub sub) {
        themeManagerSub = sub;
    }
}
