package britenix;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.category.CategoryItem;
import app.category.ConvenientPage;
import app.category.TabPage;
import app.category.TabPagerAdapter;
import app.keyboard.action.CandidateActionListener;
import app.util2.FileUtils;
import app.util2.IoUtils;
import prefs.MainProcessPrefs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton britenix panel. It has one tab per BritenixCategory, with the recent tab first, and
 * reopens the tab that was last selected.
 */
public class BritenixPanel extends ConvenientPage<String>
        implements GLConvenientLayout.TabInterceptor {

    private static final BritenixPanel instance = new BritenixPanel();
    private Set<String> animalBlacklist = new HashSet<>();
    private Set<String> blacklistBelowM = new HashSet<>();
    private Map<BritenixCategory, List<String>> britenixByCategory;
    private int lastPosition = -1;
    /**
     * Tab and page order. Index i + 1 here matches array i in britenix.json.
     */
    private BritenixCategory[] categories = BritenixCategory.values();

    private List<TabPage> buildPages(Context context) {
        List<TabPage> tabPages = new ArrayList<>();
        // Fills britenixByCategory before the pages are built. A category missing from the map gets
        // an empty page, because BritenixCategoryPage treats null as empty.
        loadData(context);

        for (BritenixCategory c : categories) {
            if (c == BritenixCategory.FREQUENTLY) {
                // The recent list is read from disk every time the pages are built.
                RecentBritenixPage recentPage = new RecentBritenixPage(context, loadRecent(context));
                setPresenter(recentPage);
                tabPages.add(recentPage);
            } else {
                List<String> items = britenixByCategory.get(c);
                BritenixCategoryPage categoryPage = new BritenixCategoryPage(items);
                tabPages.add(categoryPage);
            }
        }

        return tabPages;
    }

    public static BritenixPanel getInstance() {
        return instance;
    }

    /**
     * Reads the JSON array written by RecentBritenixPage.saveToFile. A missing file or unparsable
     * JSON yields an empty list.
     */
    private List<String> loadRecent(Context context) {
        FileInputStream fis = null;
        List<String> result = new ArrayList<>();
        try {
            fis = context.openFileInput("britenix_recently");
            String json = FileUtils.readReader(new InputStreamReader(fis));
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String britenix = (String) array.get(i);
                result.add(britenix);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return result;
    }

    private BritenixPanel() {} // should be singleton

    @Override
    public int getType2() {
        Context context = App.requireInstance();
        // -1 means no tab has been saved, in which case the default from super is used.
        lastPosition = MainProcessPrefs.getInt(context,
                "key_keyboard_britenix_last_position", -1);
        return lastPosition == -1 ? super.getType2() : lastPosition;
    }

    @Override
    public CategoryItem[] createItems(Context context) {
        // One item per category, in the same order as buildPages, so a tab index matches its page
        // index.
        CategoryItem[] items = new CategoryItem[categories.length];
        boolean whiteTheme = ThemeManager.getInstance().isWhiteTheme();
        int idx = 0;
        for (BritenixCategory category : categories) {
            if (category == BritenixCategory.FREQUENTLY) {
                int resId;
                if (whiteTheme) {
                    resId = R.drawable.white_black_convenient_history_normal;
                } else {
                    resId = R.drawable.convenient_history_normal;
                }
                items[idx++] = CategoryItem.createDrawableItem(resId, null);
            } else if (category == BritenixCategory.POPULAR){
                int resId;
                if (whiteTheme) {
                    resId = R.drawable.white_black_convenient_hot_normal;
                } else {
                    resId = R.drawable.convenient_hot_normal;
                }
                items[idx++] = CategoryItem.createDrawableItem(resId, null);
            } else {
                // Text tabs show the localized label.
                items[idx++] = CategoryItem.createFileItem(category.getLabel(), null);
            }
        }
        return items;
    }

    @Override
    public boolean intercept(int position) {
        // Saves every selected tab so that getType2 can reopen it. This method always returns
        // false.
        lastPosition = position;
        MainProcessPrefs.putInt(App.requireInstance(), "key_keyboard_britenix_last_position", lastPosition);
        StatisticManager2.onEventValue(200194, position);
        return false;
    }

    @Override
    public GLConvenientLayout.TabInterceptor getTabInterceptor() {
        return this;
    }

    @Override
    protected TabPagerAdapter createAdapter(Context context, CandidateActionListener listener) {
        return new TabPagerAdapter(context, buildPages(context), listener);
    }

    @Override
    public void clearCache(boolean isCondition) {
        super.clearCache(isCondition);
        // After clearing, the next loadData reads both asset files again.
        if (britenixByCategory != null) {
            britenixByCategory.clear();
        }
    }

    public void loadData(Context context){
        if (britenixByCategory != null && britenixByCategory.size() >= (categories.length + 1)) { // have loaded
            return;
        }
        britenixByCategory = new HashMap<>();
        InputStream is = null;
        InputStream blacklist = null;
        try {
            // The filter file is a JSON array. Its first element lists britenix dropped from ANIMAL
            // on API 25 and below; its optional second element lists britenix dropped from every
            // category below API 23. The sets are never cleared, so loading the same entries again
            // has no effect.
            blacklist = context.getAssets().open("britenix/britenix_filter.json");
            String jsonText = FileUtils.readReader(new InputStreamReader(blacklist));
            if (!TextUtils.isEmpty(jsonText)) {
                JSONArray array = new JSONArray(jsonText);
                int len = array.length();
                if (len > 0) {
                    JSONArray conArray = array.optJSONArray(0);
                    for (int i = 0; i < conArray.length(); i++) {
                        animalBlacklist.add(conArray.optString(i));
                    }
                    if (len > 1) {
                        conArray = array.optJSONArray(1);
                        for (int i = 0; i < conArray.length(); i++) {
                            blacklistBelowM.add(conArray.optString(i));
                        }
                    }
                }
            }

            is = context.getAssets().open("britenix/britenix.json");
            String json = FileUtils.readReader(new InputStreamReader(is));
            if (!TextUtils.isEmpty(json)) {
                // britenix.json is an array of arrays, and array i fills categories[i + 1],
                // skipping FREQUENTLY. It must therefore hold at most categories.length - 1
                // arrays.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    BritenixCategory c = categories[i + 1];
                    JSONArray ja = array.getJSONArray(i);
                    List<String> kaomojis = new ArrayList<>();
                    for (int j = 0; j < ja.length(); j++) {
                        String britenix = ja.optString(j);
                        // filter each britenix base on its category
                        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) && (c == BritenixCategory.ANIMAL) && animalBlacklist.contains(britenix)) {
                            continue;
                        }
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (blacklistBelowM.contains(britenix))) {
                            continue;
                        }
                        kaomojis.add(britenix);
                    }
                    britenixByCategory.put(categories[i + 1], kaomojis);
                }
            }
        } catch (IOException e) {
            // An IO or JSON error stops loading. Categories filled so far are kept and the rest
            // get empty pages. An error in the filter file means britenix.json is not read at all.
            Logger.logStackTrace(e);
        } catch (JSONException e) {
            Logger.logStackTrace(e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from being closed.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Logger.logStackTrace(e);
            }
            try {
                if (blacklist != null) {
                    blacklist.close();
                }
            } catch (IOException e) {
                Logger.logStackTrace(e);
            }
        }
    }


}
