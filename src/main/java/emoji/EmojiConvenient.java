/*
 * Supplies the emoji panel as a ConvenientPage: it builds the row of category icons and the
 * matching tab pages, and remembers the tab the user last picked. One shared instance holds the
 * current EmojiScene, which EmojiSceneManager resolves from the keyword. markDirty is called
 * whenever the scene or the stored liked-emoji JSON changes. getAdapter first applies any pending
 * reset, then reloads the scene and the liked list, then defers to the base class. Tab taps pass
 * through intercept, which saves the position to preferences and sends statistics, and getType2
 * reads it back. Whether the emoji zip has been downloaded decides whether every category tab is
 * shown or only the first.
 */
package emoji;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.category.BaseTabPage;
import app.category.CategoryAdapter2;
import app.category.CategoryItem;
import app.category.ConvenientPage;
import app.category.TabPage;
import app.category.TabPagerAdapter;
import app.keyboard.action.CandidateActionListener;
import app.emoji.loader.EmojiSource;
import app.emoji.loader.InnerStyleEmojiLoader;
import prefs.AppVersionPreference;
import prefs.MainProcessPrefs;
import prefs.UserPreference;
import app.emoji.filter.EmojiScene;
import app.emoji.filter.EmojiSceneManager;
import app.emoji.filter.WhatsappEmojiScene;

public class EmojiConvenient extends ConvenientPage<String> implements GLConvenientLayout.TabInterceptor {
    /**
     * Created eagerly, and getInstance only ever returns this object, so every field below is
     * shared by all callers.
     */
    private static EmojiConvenient instance = new EmojiConvenient();
    /**
     * The recent-emoji page at tab 0; buildItems saves its recents before replacing it with a new
     * panel.
     */
    private RecentEmojiPanel mainLayout;
    private String keyword;
    /**
     * Null until loadProvider runs, and set back to null by resetAllAndReload before it resolves a
     * new scene.
     */
    private EmojiScene emojiProvider;
    /**
     * Kept apart from emojiProvider and handed out only by getCachedProvider.
     */
    private EmojiScene cachedProvider;
    /**
     * The last liked-list string read from preferences; refreshLiked compares against it to spot
     * changes.
     */
    private String likedJson;
    /**
     * True only when likedJson parses to a non-empty JSON array; it adds the like icon at index 2
     * in createItems.
     */
    private boolean hasLiked;
    /**
     * When true, createItems adds a ranking icon at index 2, or at 3 when the like icon is
     * present.
     */
    private boolean hasRanking;
    /**
     * -1 means no saved tab, in which case getType2 falls back to the base default.
     */
    private int lastPosition = -1;
    private boolean showDefault = true;
    /**
     * Set by resetAllAndReload with reload true, and cleared and acted on at the next getAdapter
     * call.
     */
    private boolean pendingReload;
    /**
     * Tri-state cache: null means the preference has not been read yet, and resetHasDownloadCache
     * forces a re-read.
     */
    private Boolean hasDownloadZip;
    /**
     * Weak, so the shared instance does not keep the adapter alive; readers return quietly once it
     * has been collected.
     */
    private WeakReference<TabPagerAdapter> layoutRef;

    private EmojiConvenient() {
    }

    /**
     * Sends tab-tap statistics for the page at the given position. Pages implementing
     * RecentEmojiCallback also report their source tag, and tab 1 sends one more event while the
     * zip is not downloaded. It does nothing when the adapter is gone.
     */
    private void logItemClick(int position) {
        if (layoutRef == null) {
            return;
        }
        TabPagerAdapter layout = layoutRef.get();
        if (layout == null) {
            return;
        }
        TabPage page = layout.getPage(position);
        if (page != null && page instanceof BaseTabPage) {
            String title = ((BaseTabPage) page).getTitle();
            // A page with no title is reported as "ranking" unless it is tab 0; for example, an
            // untitled page at position 3 logs "ranking", while one at 0 logs null.
            if (title == null && position != 0) {
                title = "ranking";
            }
            StatisticManager2.sendEvent(200011, title);
            if (!(page instanceof RecentEmojiCallback)) {
                return;
            }
            StatisticManager2.sendEvent(200302, ((RecentEmojiCallback) page).getSourceTag());
            if (position == 1 && !getInstance().hasDownloadedZip()) {
                StatisticManager2.onEvent(100926);
            }
        }
    }

    /**
     * Resets the flag first, so an emptied or unreadable list hides the like icon; "[]" gives
     * false and a one-element array gives true.
     */
    private void updateLikedFlag() {
        hasLiked = false;
        if (!TextUtils.isEmpty(likedJson)) {
            try {
                JSONArray array = new JSONArray(likedJson);
                if (array.length() > 0) {
                    hasLiked = true;
                }
            } catch (JSONException e) {
                // A malformed string leaves hasLiked false.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the liked list with an empty default, and calls markDirty only when the string differs
     * from the last read. On the first call likedJson is null, so "" differs from it and marks the
     * page dirty.
     */
    private void refreshLiked(Context context) {
        String json = UserPreference.getString(App.requireInstance(), "simeji_symbol_list", "emoji_liked", "");
        if (!json.equals(likedJson)) {
            likedJson = json;
            markDirty();
        }
    }

    /**
     * Calls markDirty on every call, whatever loadProvider and refreshLiked found.
     */
    private void refreshAll(Context context) {
        markDirty();
    }

    /**
     * Builds the tab pages: a new RecentEmojiPanel first, then the scene's category pages. It
     * reads emojiProvider directly, so it relies on loadProvider having set it.
     */
    private List<TabPage> buildItems(Context context) {
        List<TabPage> list = new ArrayList<>();

        // Recomputed here so that hasLiked, which createItems reads, matches the latest likedJson.
        updateLikedFlag();
        // Saves the old panel's recents before the reference is replaced below.
        if (mainLayout != null) {
            mainLayout.saveRecentEmojis();
        }

        // A presenter that is not the previous panel is cleared before the new panel takes its
        // place.
        if (getPresenter() != null && getPresenter() != mainLayout) {
            getPresenter().clearContent();
        }

        mainLayout = new RecentEmojiPanel(context, emojiProvider);
        setPresenter(mainLayout);
        list.add(mainLayout);

        List<TabPage> categoryTabs = emojiProvider.getCategoryTitles();
        if (categoryTabs != null && !categoryTabs.isEmpty()) {
            // Without the zip only the first category page is added; with eight categories the
            // result is two pages, recent plus the first category.
            if (hasDownloadedZip()) {
                list.addAll(categoryTabs);
            } else {
                list.add(categoryTabs.get(0));
            }
        }

        return list;
    }

    public static EmojiConvenient getInstance() {
        return instance;
    }

    /**
     * The next hasDownloadedZip call reads the preference again.
     */
    public void resetHasDownloadCache() {
        hasDownloadZip = null;
    }

    /**
     * Clears only the in-memory value; the stored preference stays, and getType2 reads it back.
     */
    public void resetLastPosition() {
        lastPosition = -1;
    }

    /**
     * Passes a selection state to the page at the given position if it implements
     * RecentEmojiCallback; it does nothing when no adapter exists or it has been collected.
     */
    public void updateItemState(int position, int state) {
        if (layoutRef == null) {
            return;
        }
        TabPagerAdapter layout = layoutRef.get();
        if (layout == null) {
            return;
        }
        TabPage page = layout.getPage(position);
        if (page instanceof RecentEmojiCallback) {
            ((RecentEmojiCallback) page).onSelectionChanged(state);
        }
    }

    /**
     * Writes only the preference; the lastPosition field is left unchanged.
     */
    public void saveLastPosition(int position) {
        MainProcessPrefs.putInt(App.requireInstance(), "key_keyboard_emoji_last_position", position);
    }

    /**
     * Keeps the in-memory cache and the stored preference in step.
     */
    public void setHasDownloadZip(Boolean hasDownload) {
        hasDownloadZip = hasDownload;
        UserPreference.putBoolean(App.requireInstance(), "key_has_download_emoji_one_zip", hasDownload);
    }

    /**
     * Acts only while the emoji panel is shown and hasRanking is true, and always writes slot 3.
     * That is where createItems puts the ranking icon when the like icon is present. With showTip
     * false it also selects slot 3 and removes guide views.
     */
    public void updateRankingIcon(boolean showTip) {
        GLConvenientLayout layout = InputViewSwitcher.getInstance().getConvenientLayout();
        if (layout != null && InputViewSwitcher.getInstance().isPanelShown(InputViewSwitcher.VIEW_EMOJI)) {
            CategoryAdapter2 categoryAdapter = layout.getCategoryAdapter();
            if (categoryAdapter != null) {
                if (hasRanking) {
                    if (showTip) {
                        categoryAdapter.setItem(3, CategoryItem.createDrawableItem(R.drawable.convenient_emoji_ranking, null));
                    } else {
                        categoryAdapter.setItem(3, CategoryItem.createDrawableItem(R.drawable.convenient_emoji_ranking, null));
                        categoryAdapter.setSelectedPosition(3);
                        InputViewSwitcher.getInstance().removeGuideViews();
                    }
                }
            }
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Reads the saved tab from preferences on each call; -1 falls back to the base class default.
     */
    @Override
    public int getType2() {
        lastPosition = MainProcessPrefs.getInt(App.requireInstance(), "key_keyboard_emoji_last_position", -1);
        return lastPosition != -1 ? lastPosition : super.getType2();
    }

    /**
     * Builds the icon row: a history icon chosen by theme, then the scene's categories (all of
     * them, or only the first without the zip), then the like and ranking icons inserted at index
     * 2 and 3. With the zip, five categories, hasLiked and hasRanking, the row is history, cat0,
     * like, ranking, cat1 to cat4, eight items in all.
     */
    @Override
    public CategoryItem[] createItems(Context context) {
        List<CategoryItem> list = new ArrayList<>();
        list.add(ThemeManager.getInstance().isDefaultTheme() ? CategoryItem.createDrawableItem(R.drawable.white_black_convenient_history_normal, null)
                : CategoryItem.createDrawableItem(R.drawable.convenient_history_normal, null));
        // Returns null rather than an empty array when no scene has been loaded yet.
        if (emojiProvider == null) {
            return null;
        }
        List<CategoryItem> categoryTabs = emojiProvider.getCategories(context);
        if (categoryTabs != null && !categoryTabs.isEmpty()) {
            if (hasDownloadedZip()) {
                list.addAll(categoryTabs);
            } else {
                list.add(categoryTabs.get(0));
            }
        }
        // Inserting at index 2 needs at least two items already, that is, at least one category
        // icon.
        if (hasLiked) {
            list.add(2, CategoryItem.createDrawableItem(R.drawable.convenient_emoji_like, null));
            if (hasRanking) {
                list.add(3, CategoryItem.createDrawableItem(R.drawable.convenient_emoji_ranking, null));
            }
        } else if (hasRanking) {
            list.add(2, CategoryItem.createDrawableItem(R.drawable.convenient_emoji_ranking, null));
        }
        int size = list.size();
        CategoryItem[] items = new CategoryItem[size];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i);
        }
        // A saved tab beyond the new row, for example 7 when only 2 icons exist, is cleared both
        // in memory and in preferences, so the panel does not restore to a missing tab.
        if (lastPosition >= size
                || MainProcessPrefs.getInt(App.requireInstance(), "key_keyboard_emoji_last_position", -1) >= size) {
            lastPosition = -1;
            saveLastPosition(-1);
        }
        return items;
    }

    /**
     * Saves and logs every tap and always returns false. The condition below holds only when tab 2
     * or 3 is tapped while the ranking-updated flag is set. It then refreshes the ranking icon as
     * selected and clears the flag.
     */
    @Override
    public boolean intercept(int position) {
        lastPosition = position;
        MainProcessPrefs.putInt(App.requireInstance(), "key_keyboard_emoji_last_position", lastPosition);
        logItemClick(lastPosition);
        if (!(position != 2 && position != 3
                || !AppVersionPreference.getBoolean(App.requireInstance(), "key_emoji_ranking_updated", false))) {
            getInstance().updateRankingIcon(false);
            AppVersionPreference.putBoolean(App.requireInstance(), "key_emoji_ranking_updated", false);
        }
        return false;
    }

    /**
     * The pending reset runs first, so the skin config and scene are cleared before loadProvider
     * resolves them again.
     */
    @Override
    public TabPagerAdapter getAdapter(Context context, CandidateActionListener listener) {
        if (pendingReload) {
            pendingReload = false;
            resetAll(context);
        }
        loadProvider(context);
        refreshLiked(context);
        refreshAll(context);
        return super.getAdapter(context, listener);
    }

    @Override
    public GLConvenientLayout.TabInterceptor getTabInterceptor() {
        return this;
    }

    /**
     * Keeps a weak reference to the new adapter for logItemClick and updateItemState.
     */
    @Override
    public TabPagerAdapter createAdapter(Context context, CandidateActionListener listener) {
        TabPagerAdapter layout = new TabPagerAdapter(context, buildItems(context), listener);
        this.layoutRef = new WeakReference<>(layout);
        return layout;
    }

    /**
     * Resolves a scene from the current one and the keyword, and calls markDirty only when a
     * different object comes back; the comparison is by reference.
     */
    public void loadProvider(Context context) {
        EmojiScene provider = EmojiSceneManager.resolveScene(emojiProvider, context, keyword);
        if (emojiProvider != provider) {
            emojiProvider = provider;
            markDirty();
        }
    }

    /**
     * Resolves the scene on every call, unlike getProviderOrLoad.
     */
    public EmojiScene loadAndGetProvider(Context context) {
        loadProvider(context);
        return emojiProvider;
    }

    /**
     * Resolves only when no scene is held yet.
     */
    public EmojiScene getProviderOrLoad(Context context) {
        if (emojiProvider == null) {
            loadProvider(context);
        }
        return emojiProvider;
    }

    /**
     * Reuses the cached scene while its emoji style exists and has type 0. It starts an async load
     * for an inner-style source that is not yet available and returns without waiting. In every
     * other case it builds a new scene with the style from EmojiSceneManager.getScene(0).
     */
    public EmojiScene getCachedProvider(Context context) {
        if (cachedProvider != null && cachedProvider.getEmojiStyle() != null && cachedProvider.getEmojiStyle().getType() == 0) {
            EmojiSource source = cachedProvider.getEmojiStyle();
            if (source instanceof InnerStyleEmojiLoader && !source.isAvailable()) {
                ((InnerStyleEmojiLoader) source).loadAsync();
            }
            return cachedProvider;
        }
        cachedProvider = new WhatsappEmojiScene(context);
        cachedProvider.setEmojiStyle(EmojiSceneManager.getScene(0));
        return cachedProvider;
    }

    public EmojiScene getProvider() {
        return emojiProvider;
    }

    /**
     * Reads the preference at most once until the cache is reset; the default is false.
     */
    public boolean hasDownloadedZip() {
        if (hasDownloadZip == null) {
            hasDownloadZip = UserPreference.getBoolean(App.requireInstance(), "key_has_download_emoji_one_zip", false);
        }
        return hasDownloadZip;
    }

    public void resetAll(Context context) {
        resetAllAndReload(context, false);
    }

    /**
     * With reload true, only pendingReload is set, and the work waits for the next getAdapter.
     * Otherwise it clears the skin config and drops the scene, so loadProvider resolves one from
     * null and the page is marked dirty.
     */
    public void resetAllAndReload(Context context, boolean reload) {
        if (reload) {
            pendingReload = true;
        } else {
            EmojiSkinConfig.getInstance().clearConfig();
            emojiProvider = null;
            loadProvider(context);
            markDirty();
        }
    }
}
