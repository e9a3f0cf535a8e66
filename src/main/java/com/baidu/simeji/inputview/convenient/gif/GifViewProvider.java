/*
 * Singleton that builds the GIF panel's tabs and keeps them in step with hot-keyword data. Two
 * lists are built from the same state in the same order, so tab i always matches page i: the tab
 * pages (history, new, an optional search page, then one page per hot keyword) and the category
 * icons. The discovery data source pushes hot keywords into hotKeywordsCallback, which marks the
 * page dirty and rebuilds both adapters while the GIF panel is showing. The selected tab is saved
 * to preferences through the tab interceptor and restored by getType2. GIF history is merged with
 * the saved history.txt file and written back as JSON on a worker thread.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.category.CategoryAdapter2;
import app.category.CategoryItem;
import app.category.ConvenientPage;
import app.category.TabPage;
import app.category.TabPagerAdapter;
import app.data.SharedDataSource;
import app.flow.Consumer;
import app.keyboard.action.CandidateActionListener;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import gif.GifCacheManager;
import gif.GifCategoryCache;
import prefs.MainProcessPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifViewProvider extends ConvenientPage<GifLocalEntry> {
    private String searchKeyword;
    private GifCacheManager discoveryData;
    private JSONArray hotKeywords;
    private CandidateActionListener itemConfig;
    private Context context;
    private int searchType;

    /**
     * While true, tab taps are still reported but do not overwrite the remembered tab position.
     */
    private boolean positionLocked = false;
    /**
     * Starts at -1, the same value that means "no saved tab" in preferences.
     */
    private int lastPosition;
    private static final GifViewProvider instance = new GifViewProvider();

    private GifViewProvider() {
        lastPosition = -1;
    }

    /**
     * Besides building the pages, this stores the context and listener that refreshLayout needs.
     * Layout refreshes therefore do nothing until an adapter has been created at least once.
     */
    private List<TabPage> createItems(Context context, CandidateActionListener itemConfig) {
        this.context = context;
        this.itemConfig = itemConfig;
        List<TabPage> pages = new ArrayList<>();
        GifHistoryPage gifHistoryView;
        // The existing history page is reused across rebuilds, so its entries and dirty flag
        // survive a refresh. Only the first build creates one and sets it as the presenter.
        if (getPresenter() != null && getPresenter() instanceof GifHistoryPage) {
            gifHistoryView = (GifHistoryPage) getPresenter();
        } else {
            gifHistoryView = new GifHistoryPage(itemConfig);
            setPresenter(gifHistoryView);
        }
        pages.add(gifHistoryView);
        pages.add(new GifNewPage(context, itemConfig));
        // The search page is added only when a keyword is set, which puts it at index 2; getType2
        // relies on that index.
        if (!TextUtils.isEmpty(searchKeyword)) {
            pages.add(new SybeZaView(context, itemConfig, searchKeyword, searchType));
        }
        // The discovery source is looked up and observed only once; later builds reuse it, so the
        // callback is not registered twice.
        if (discoveryData == null) {
            discoveryData = (GifCacheManager) SharedDataSource.getInstance().get("key_gif_data_discovery");
            discoveryData.addSourceObserver(GifCategoryCache.TAG, hotKeywordsCallback);
        }
        // A page is added for every non-null keyword object, even one with an empty keyword,
        // matching the icon list in createItems(Context).
        if (hotKeywords != null) {
            for (int index = 0; index < hotKeywords.length(); index++) {
                JSONObject obj = hotKeywords.optJSONObject(index);
                if (obj != null) {
                    pages.add(new SybeZaView(context, itemConfig, obj.optString("keyword"), 1));
                }
            }
        }
        return pages;
    }

    public static GifViewProvider getInstance() {
        return instance;
    }

    /**
     * Runs when the discovery source publishes hot keywords.
     */
    private Consumer<JSONArray> hotKeywordsCallback = new Consumer<JSONArray>() {
        @Override
        public void accept(JSONArray jsonArray) {
            hotKeywords = jsonArray;
            // A null array still replaces the stored keywords, which removes the keyword tabs at
            // the next build, but it does not trigger a refresh.
            if (hotKeywords != null) {
                markDirty();
                refreshLayout();
            }
        }
    };

    private void refreshLayout() {
        // Both adapters are rebuilt from the same state so their tab indexes stay aligned. Nothing
        // is rebuilt unless the GIF panel is the one showing.
        if (context != null && itemConfig != null) {
            GLConvenientLayout convenientLayout = InputViewSwitcher.getInstance().getConvenientLayout();
            if (convenientLayout != null && InputViewSwitcher.getInstance().isShowingConvenient(InputViewSwitcher.VIEW_GIF)) {
                CategoryAdapter2 categoryAdapter = convenientLayout.getCategoryAdapter();
                if (categoryAdapter != null) {
                    // The selected tab is recomputed through getType2, so a stored position that
                    // no longer exists is clamped before it is applied.
                    categoryAdapter.setItems(createItems(context));
                    categoryAdapter.setSelectedPosition(getType2());
                }

                TabPagerAdapter pagerAdapter = (TabPagerAdapter) convenientLayout.getPagerAdapter();
                if (pagerAdapter != null) {
                    pagerAdapter.setPages(createItems(context, itemConfig));
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Only read when the search page is built, so call this before setSearchKeyword to have it
     * take effect in the same rebuild.
     */
    public void setSearchType(int type) {
        searchType = type;
    }

    /**
     * Marking dirty makes the next build add or drop the search tab.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        markDirty();
    }

    @Override
    public int getType2() {
        // With no keyword, the tab is restored from preferences, and -1 falls back to the parent's
        // default. A stored index past the end becomes 1, the second tab. For example, if 5 was
        // saved but only history, new and two keyword tabs exist (count 4), the result is 1.
        if (TextUtils.isEmpty(searchKeyword)) {
            lastPosition = MainProcessPrefs.getInt(App.requireInstance(), "key_keyboard_gif_last_position", -1);
            if (lastPosition == -1) {
                return super.getType2();
            }
            // Counting the icon list is enough because it has the same entries as the page list.
            int count = createItems(App.requireInstance()).length;
            if (lastPosition >= count) {
                lastPosition = count <= 1 ? 0 : 1;
            }
            return lastPosition;
        } else {
            // With a keyword set, the search tab at index 2 is always selected.
            return 2;
        }
    }


    @Override
    public CategoryItem[] createItems(Context context) {
        List<CategoryItem> list = new ArrayList<>();
        // The first two icons are history and new, in the same order as the first two pages; only
        // the artwork depends on the theme.
        if (ThemeManager.getInstance().isDefaultTheme()) {
            list.add(CategoryItem.createDrawableItem(R.drawable.white_black_convenient_history_normal, null));
            list.add(CategoryItem.createDrawableItem(R.drawable.white_black_convenient_hot_normal, null));
        } else {
            list.add(CategoryItem.createDrawableItem(R.drawable.convenient_history_normal, null));
            list.add(CategoryItem.createDrawableItem(R.drawable.convenient_hot_normal, null));
        }
        if (!TextUtils.isEmpty(searchKeyword)) {
            list.add(CategoryItem.createFileItem("search", null));
        }
        if (hotKeywords != null) {
            for (int i = 0; i < hotKeywords.length(); i++) {
                JSONObject object = hotKeywords.optJSONObject(i);
                if (object != null) {
                    String pic = object.optString("keyword");
                    if (pic != null && pic.length() > 0) {
                        // Only the first letter is uppercased, so "funny" becomes "Funny". An
                        // empty keyword stays empty but still gets its own tab.
                        pic = pic.substring(0, 1).toUpperCase() + pic.substring(1);
                    }
                    list.add(CategoryItem.createFileItem(pic, null));
                }
            }
        }
        return list.toArray(new CategoryItem[list.size()]);
    }

    @Override
    public GLConvenientLayout.TabInterceptor getTabInterceptor() {
        return new GLConvenientLayout.TabInterceptor() {
            @Override
            public boolean intercept(int position) {
                // Each tap is saved to preferences right away, so the last tab survives a process
                // restart.
                if (!positionLocked) {
                    lastPosition = position;
                    MainProcessPrefs.putInt(App.requireInstance(), "key_keyboard_gif_last_position", lastPosition);
                }
                switch (position) {
                    case 0:
                        StatisticManager2.onEvent(100031);
                        break;
                    case 1:
                        StatisticManager2.onEvent(100033);
                        break;
                    case 2:
                        StatisticManager2.onEvent(100032);
                        break;
                    // Index 3 has its badge cleared, after a bounds check against the adapter's
                    // current item count.
                    case 3:
                        GLConvenientLayout convenientLayout = InputViewSwitcher.getInstance().getConvenientLayout();
                        if (convenientLayout != null) {
                            CategoryAdapter2 categoryAdapter = convenientLayout.getCategoryAdapter();
                            if (categoryAdapter != null && position < categoryAdapter.getItemCount()) {
                                categoryAdapter.getItem(position).showBadge = false;
                                categoryAdapter.notifyItemChanged(position);
                            }
                        }
                        StatisticManager2.onEvent(100496);
                        break;
                }
                // Returns false for every position after recording the tap.
                return false;
            }
        };
    }


    @Override
    public TabPagerAdapter createAdapter(Context context, CandidateActionListener actionListener) {
        // Building the adapter also records the context and listener that later refreshes use.
        return new TabPagerAdapter(context, createItems(context, actionListener), actionListener);
    }

    @WorkerThread
    public void loadHistory(List<GifLocalEntry> list) {
        // A missing or empty file makes Gson return null, which the next check treats as no
        // history.
        String json = FileUtils.readFileAt(GifCacheManager.getGifDir(), "history.txt");
        List<GifLocalEntry> localGifs = new Gson().fromJson(json, new TypeToken<List<GifLocalEntry>>() {
        }.getType());
        if (localGifs != null && !localGifs.isEmpty()) {
            for (int index = 0; index < localGifs.size(); index++) {
                // Entries already in the list count toward the limit of 24. When saving, the
                // current in-memory entries come first and saved ones only fill the remaining
                // slots; for example, 20 current entries leave room for at most 4 from the file.
                if (list.size() >= 24) {
                    break;
                }
                GifLocalEntry entry = localGifs.get(index);
                // Entries with a dynamic-emoji asset preview, or with a .webp send URL, are
                // skipped and so are dropped from the file at the next save.
                if (entry.previewUrl.startsWith("asset:///dynamic_emoji/") || entry.sendUrl.endsWith(".webp")) {
                    continue;
                }
                // A .webp preview is replaced by a new entry that uses the send URL as its preview
                // too.
                if (entry.previewUrl.endsWith(".webp")) {
                    entry = new GifLocalEntry(entry.sendUrl, entry.sendUrl, entry.mp4Url, entry.type);
                }
                // Duplicates are detected with GifLocalEntry.equals, so whatever that compares
                // decides what counts as the same GIF.
                if (!list.contains(entry)) {
                    list.add(entry);
                }
            }
        }
    }

    public void saveHistoryInBackground() {
        GifHistoryPage gifHistoryView = ((GifHistoryPage) getPresenter());
        if (gifHistoryView != null && gifHistoryView.isDirty()) {
            // The entries are copied on the calling thread so the worker merges and writes a
            // snapshot, not the live list.
            final List<GifLocalEntry> localGifs = new ArrayList<>(gifHistoryView.getEntries());
            if (localGifs != null && !localGifs.isEmpty()) {
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveHistory(localGifs);
                            // The dirty flag is cleared only after the write succeeds; if it
                            // fails, the exception is printed and the next call tries again.
                            gifHistoryView.setDirtyFlag(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void saveHistory(List<GifLocalEntry> localGifs) throws IOException {
        // Appends the saved history to the caller's list, which changes that list, before the
        // whole list is written back.
        loadHistory(localGifs);
        Gson gson = new Gson();
        FileUtils.writeFile(GifCacheManager.getGifDir() + "/" + "history.txt", gson.toJson(localGifs));
    }

    public void setPositionLocked(boolean positionLocked) {
        this.positionLocked = positionLocked;
    }
}
