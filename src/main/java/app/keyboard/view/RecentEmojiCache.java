/*
 * Supplies the emoji shown on seven keys, key codes -36 to -42, each as an entry pairing the emoji
 * string with a drawable. Recent emoji strings are loaded once from the emoji presenter, falling
 * back to a default list. They are filtered by the current scene, mapped through any skin
 * replacement to pick a drawable, and cut to the first seven valid entries. If fewer than seven
 * survive, the first seven valid defaults are used instead, or null if even those fall short.
 * Results stay in static fields until resetCache; key-code lookups and trimCache read them through
 * getRecentEmojis.
 */
package app.keyboard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.keyboard.action.KeyboardState;

import app.subs.RecentEmojiCacheSub;

import app.category.NoRecentPage;

import app.emoji.filter.EmojiScene;

import emoji.EmojiConvenient;
import emoji.EmojiSkinConfig;
import emoji.EmojiUtils;
import emoji.RecentEmojiPanel;

import util.Logger;

import helper.KeyboardHelper;

public class RecentEmojiCache implements RecentEmojiCacheSub {

    /**
     * One slot's content: the emoji string plus the drawable used to show it, which is either the
     * style's drawable or a TextDrawable fallback.
     */
    public static class EmojiEntry {
        public String emoji;
        public Drawable icon;
    }

    /**
     * recentEmojis holds the loaded strings and cachedEmojis the built entries. Both persist until
     * resetCache, and a null or empty cachedEmojis makes the next getRecentEmojis rebuild.
     */
    private static List<EmojiEntry> cachedEmojis;
    private static List<String> recentEmojis;
    private static RecentEmojiCache INSTANCE;

    // key codes of the emoji keys, mapped to their index in the cache
    private static final int[] EMOJI_CODES = {-36, -37, -38, -39, -40, -41, -42};
    /**
     * Filled once in the static block, so key code -36 maps to slot 0 and -42 to slot 6; any other
     * code reads back as -1.
     */
    private static final SparseIntArray indexMap = new SparseIntArray();

    static {
        for (int i = 0; i < EMOJI_CODES.length; i++) {
            indexMap.put(EMOJI_CODES[i], i);
        }
    }

    private RecentEmojiCache() {
    }

    /**
     * Unlike getRecentEmojis, this applies no scene filter and keeps every valid entry in input
     * order; a null input yields null rather than an empty list.
     */
    private static List<EmojiEntry> buildEmojiList(List<String> emojis) {
        List<EmojiEntry> list = null;
        if (emojis != null) {
            list = new ArrayList<>();
            for (int i = 0; i < emojis.size(); i++) {
                EmojiScene emojiScene = EmojiConvenient.getInstance().loadAndGetProvider(App.requireInstance());
                EmojiEntry entry = new EmojiEntry();
                entry.emoji = emojis.get(i);
                String unicodeEmoji = entry.emoji;

                if (EmojiSkinConfig.getInstance().isSkinAvailable() && EmojiSkinConfig.getInstance().hasKey(unicodeEmoji)) {
                    unicodeEmoji = EmojiSkinConfig.getInstance().getReplacement(unicodeEmoji);
                }

                entry.icon = emojiScene.getEmojiStyle().getDrawable(unicodeEmoji);

                if (isValidEntry(entry)) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    /**
     * Rejects only an empty emoji string; a missing icon is not a failure, because the entry is
     * patched with a TextDrawable and kept.
     */
    private static boolean isValidEntry(EmojiEntry entry) {
        if (TextUtils.isEmpty(entry.emoji)) {
            return false;
        }

        // fall back to drawing the emoji as text
        if (entry.icon == null) {
            TextDrawable emojiDrawable = new TextDrawable();
            emojiDrawable.setText(entry.emoji);
            entry.icon = emojiDrawable;
        }
        return true;
    }

    @Override
    public void trimCache(int keyCode) {
        List<EmojiEntry> entryList = getRecentEmojis();
        if (entryList != null) {
            int index = indexMap.get(keyCode, -1);
            if (index != -1 && index < entryList.size()) {
                EmojiEntry entry = entryList.get(index);
                commitEmoji(entry.emoji);
            }
        }
    }

    @Override
    public void save() {
        // Does nothing without a current keyboard and its view state; otherwise it reports the
        // press and records a statistic for the first or second page only.
        final KeyboardState keyboard = InputViewSwitcher.getInstance().getCurrentKeyboard();
        if (keyboard == null || keyboard.viewState == null) {
            return;
        }

        KeyboardHelper.onEmojiKeyPressed();
        if (keyboard.viewState.isFirstPage()) {
            StatisticManager2.onEvent(100407);
        } else if (keyboard.viewState.isSecondPage()) {
            StatisticManager2.onEvent(100408);
        }
    }

    /**
     * Sends the emoji to the input through the current settings, then passes it to the presenter's
     * submit, creating a RecentEmojiPanel presenter first if none exists.
     */
    private static void commitEmoji(String emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return;
        }

        final SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime == null || ime.getInputSettings() == null) {
            return;
        }

        EmojiUtils.commitPickedEmoji(ime.getInputSettings(), emoji, null, "EmojiOnSymbol", true);
        EmojiConvenient convenient = EmojiConvenient.getInstance();
        if (convenient.getPresenter() == null) {
            convenient.setPresenter(new RecentEmojiPanel(ime, convenient.loadAndGetProvider(ime)));
        }
        convenient.submit(emoji);
    }

    private static List<EmojiEntry> getDefaultEmojis() {
        // Yields the first seven valid defaults, or null plus a statistic event when fewer than
        // seven survive.
        List<EmojiEntry> entryList = buildEmojiList(Arrays.asList(RecentEmojiPanel.DEFAULT_EMOJIS));
        if (entryList == null || entryList.size() < 7) {
            StatisticManager2.onEvent(200633);
        }
        return entryList != null && entryList.size() >= 7 ? entryList.subList(0, 7) : null;
    }

    public static RecentEmojiCache getInstance() {
        // The lock only guards creation of the single instance; all cached data lives in static
        // fields, not in it.
        synchronized (RecentEmojiCache.class) {
            if (INSTANCE == null) {
                INSTANCE = new RecentEmojiCache();
            }
        }
        return INSTANCE;
    }

    @Nullable
    public static List<EmojiEntry> getRecentEmojis() {

        // Fast path outside the lock: a non-empty cache is returned as is, while a null result
        // from the defaults is rebuilt on every call.
        if (cachedEmojis != null && cachedEmojis.size() > 0) {
            return cachedEmojis;
        }


        synchronized (RecentEmojiCache.class) {
            // Strings load only once until resetCache, and loadRecentEmojis falls back to the
            // default list, so recentEmojis is not null after this.
            if (recentEmojis == null) {
                long begin = System.currentTimeMillis();
                recentEmojis = loadRecentEmojis(App.requireInstance());
                if (Logger.enabled) {
                    Logger.debugTag("RecentEmojiCache", "load recent emoji time [" + (System.currentTimeMillis() - begin) + "]");
                }
            }

            long begin = System.currentTimeMillis();
            List<EmojiEntry> cache = new ArrayList<>();
            // With fewer than seven recent strings, filtering and drawable loading are skipped and
            // the defaults are used.
            if (recentEmojis.size() >= 7) {
                EmojiScene emojiScene = EmojiConvenient.getInstance().loadAndGetProvider(App.requireInstance());
                for (int i = 0; i < recentEmojis.size(); i++) {

                    // A filtered emoji takes no slot, so later recent emoji move up; the loop
                    // stops once seven valid entries exist.
                    if (emojiScene.isEnabled() && emojiScene.shouldFilter(recentEmojis.get(i))) {
                        continue;
                    }

                    EmojiEntry entry = new EmojiEntry();
                    entry.emoji = recentEmojis.get(i);
                    String unicodeEmoji = entry.emoji;
                    // The skin replacement only changes which drawable is loaded; entry.emoji
                    // keeps the original string, which is what commitEmoji sends.
                    if (EmojiSkinConfig.getInstance().isSkinAvailable() && EmojiSkinConfig.getInstance().hasKey(unicodeEmoji)) {
                        unicodeEmoji = EmojiSkinConfig.getInstance().getReplacement(unicodeEmoji);
                    }
                    entry.icon = emojiScene.getEmojiStyle().getDrawable(unicodeEmoji);

                    boolean addSuccess = isValidEntry(entry);
                    if (addSuccess) {
                        cache.add(entry);
                    }

                    if (cache.size() >= 7) {
                        break;
                    }
                }

                if (Logger.enabled) {
                    Logger.debugTag("RecentEmojiCache", "load cache emoji time [" + (System.currentTimeMillis() - begin) + "]");
                }

                // Example: ten recent strings with four filtered out give six entries, short of
                // seven, so control falls through to the defaults.
                if (cache.size() >= 7) {
                    cachedEmojis = cache;
                    return cachedEmojis;
                }
            }
        }

        // Runs outside the lock and may store null, which getEmojiByCode and trimCache treat as no
        // emoji.
        cachedEmojis = getDefaultEmojis();
        return cachedEmojis;
    }

    private static List<String> loadRecentEmojis(Context context) {
        List<String> list = null;
        EmojiConvenient convenient = EmojiConvenient.getInstance();
        if (convenient.getPresenter() == null) {
            convenient.setPresenter(new RecentEmojiPanel(context, convenient.loadAndGetProvider(context)));
        }
        NoRecentPage<String> noRecentPanel = convenient.getPresenter();
        if (noRecentPanel instanceof RecentEmojiPanel) {
            list = ((RecentEmojiPanel) noRecentPanel).getRecentEmojis();
        }
        // A null or empty list from the presenter falls back to the default emoji array.
        return list == null || list.isEmpty() ? Arrays.asList(RecentEmojiPanel.DEFAULT_EMOJIS) : list;
    }

    public static EmojiEntry getEmojiByCode(int keyCode) {
        List<EmojiEntry> emojiEntries = getRecentEmojis();
        if (emojiEntries != null) {
            int index = indexMap.get(keyCode, -1);
            if (index != -1 && index < emojiEntries.size()) {
                return emojiEntries.get(index);
            }
        }
        return null;
    }

    public static void resetCache() {
        // Clears both levels, so the next getRecentEmojis reloads the strings from the presenter
        // and rebuilds the entries.
        recentEmojis = null;
        cachedEmojis = null;
    }

    public static void flushEmojiCache() {
        // Saves only when an IME is present and the presenter is a RecentEmojiPanel; otherwise
        // nothing is written.
        if (InputViewSwitcher.getInstance().getIme() != null) {
            if (EmojiConvenient.getInstance().getPresenter() instanceof RecentEmojiPanel) ((RecentEmojiPanel) EmojiConvenient.getInstance().getPresenter()).saveRecentEmojis();
        }
    }
}
