/*
 * Singleton that records which candidate toolbar menus are on, keyed 0 to 4 by default. It saves
 * them as JSON in preferences and applies them to item visibility. Toggles made through
 * onMenuClicked update both menuStates and changedStates; changedStates lets a late load keep
 * those toggles and feeds reportMenuStates. ensureLoaded reads the saved map once on a worker
 * thread, and saveMenusInfo writes the map back and broadcasts a toolbar update. Every write to
 * the maps takes the instance lock, while readers such as isMenuEnabled and countEnabledMenus read
 * the current map without it.
 */
package com.baidu.simeji.inputview;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import util.InputContextChecker;
import util.Logger;
import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.candidate.subcandidate.SubCandidateItemToolbarView;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.WorkerThreadPool;
import app.cache.PrefStringUtils;
import candidate.holder.RedPointHost;
import candidate2.BaseCandidateItem;
import candidate2.CandidateTypedItem;

public class CandidateMenuViewController {
    /**
     * Upper bound on enabled menus, checked by onMenuClicked when turning a menu on.
     */
    private static final int MAX_MENUS_COUNT = 4;
    private static CandidateMenuViewController instance;
    /**
     * Replaced as a whole by loadMenusInfo; volatile makes the new map reference visible to
     * threads that read it without the lock.
     */
    private volatile Map<Integer, Boolean> menuStates = new HashMap<>();
    /**
     * Menus toggled since the last clearChangedStates, with their new state; these override saved
     * values on load and are what reportMenuStates reports.
     */
    private volatile Map<Integer, Boolean> changedStates = new HashMap<>();
    private volatile boolean loaded;
    private volatile Gson gson;

    private CandidateMenuViewController() {
        gson = new Gson();
        // Defaults: menus 0 to 2 on, 3 on only when the feature check passes, and 4 off.
        menuStates.put(0, true);
        menuStates.put(1, true);
        menuStates.put(2, true);
        menuStates.put(3, InputContextChecker.isFeatureAvailable());
        menuStates.put(4, false);
    }

    private synchronized void enableMenu(int menuType) {
        menuStates.put(menuType, true);
        changedStates.put(menuType, true);
    }

    /**
     * The listener runs on the worker thread after the load, whether or not any saved data was
     * found.
     */
    private void loadMenusAsync(final RefreshListener listener) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadMenusInfo();
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public static CandidateMenuViewController getInstance() {
        if (instance == null) {
            synchronized (CandidateMenuViewController.class) {
                if (instance == null) {
                    instance = new CandidateMenuViewController();
                }
            }
        }
        return instance;
    }

    private synchronized void disableMenu(int menuType) {
        menuStates.put(menuType, false);
        changedStates.put(menuType, false);
    }

    /**
     * isMenuEnabled is the state before the click, so an enabled menu is turned off and its select
     * layout hidden, and a disabled one the reverse.
     */
    private void toggleMenu(SubCandidateItemToolbarView toolbar, int menuType, boolean isMenuEnabled) {
        if (isMenuEnabled) { // this is an enabled menu and should be limited to disabled
            disableMenu(menuType);
            toolbar.setSelectLayoutVisible(false);
        } else {// limited to enable
            enableMenu(menuType);
            toolbar.setSelectLayoutVisible(true);
        }
    }

    /**
     * Counts true values across all keys, including any extra keys that came from the saved JSON.
     */
    public int countEnabledMenus() {
        int count = 0;
        for (Map.Entry<Integer, Boolean> entry : menuStates.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (entry.getValue()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null hosts are skipped, and a null or empty list gives 0.
     */
    public int countVisibleItems(List<RedPointHost> currentList) {
        if (currentList == null || currentList.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (RedPointHost redPointHost : currentList) {
            if (redPointHost == null) {
                continue;
            }
            if (redPointHost.getView().getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    public void onMenuClicked(SubCandidateItemToolbarView toolbar, int menuType) {
        final boolean isMenuEnabled = isMenuEnabled(menuType);
        // Turning a menu off is always allowed; turning one on is refused with a toast once 4 are
        // on. Example: with the defaults and the feature available, menus 0 to 3 make 4, so a tap
        // on menu 4 only shows the toast.
        if (!isMenuEnabled && countEnabledMenus() >= MAX_MENUS_COUNT) {
            ToastHelper.getInstance().showResource(R.string.mushroom_toolbar_max_menu_show_tips);
            return;
        }
        toggleMenu(toolbar, menuType, isMenuEnabled);
    }

    /**
     * The two lists must be index-aligned and equal in size, or nothing changes. Only
     * CandidateTypedItem entries are touched, and each one's position picks its menuStates entry.
     */
    public void updateItemVisibility(List<RedPointHost> currentList, List<BaseCandidateItem> originList) {
        if (currentList == null) {
            return;
        }
        if (originList == null) {
            return;
        }
        if (currentList.size() != originList.size()) {
            return;
        }
        for (int i = 0; i < originList.size(); i++) {
            BaseCandidateItem item = originList.get(i);
            if (item instanceof CandidateTypedItem) {
                int pos = ((CandidateTypedItem) item).getPosition();
                boolean currentState = menuStates.get(pos);
                // items 1 and 4 keep their current visibility
                switch (pos) {
                    case 1: {
                        break;
                    }
                    case 4: {
                        break;
                    }
                    default: {
                        // GONE rather than INVISIBLE, so a disabled item's space collapses.
                        int visibility = currentState ? View.VISIBLE : View.GONE;
                        currentList.get(i).getView().setVisibility(visibility);
                        break;
                    }
                }
            }
        }
    }

    public synchronized void clearChangedStates() {
        changedStates.clear();
    }

    public boolean areAllItemsVisible(List<RedPointHost> originalList) {
        int visibleItemsCount = countVisibleItems(originalList);
        // Fixed total: true only when exactly 7 of the hosts are visible.
        int totalItemsCount = 7;
        return visibleItemsCount == totalItemsCount;
    }

    /**
     * A menu type with no entry reads as off.
     */
    public boolean isMenuEnabled(int menuType) {
        if (menuStates.containsKey(menuType)) {
            return menuStates.get(menuType);
        }
        return false;
    }

    /**
     * Only the first call loads, on a worker thread that then calls the listener. Later calls,
     * even one made while that load is still running, call the listener at once on the caller's
     * thread.
     */
    public void ensureLoaded(RefreshListener listener) {
        if (!loaded) {
            loaded = true;
            loadMenusAsync(listener);
        } else {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public void saveMenusInfo() {
        if (menuStates == null) {
            return;
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (menuStates == null) {
                        return;
                    }
                    String jsonStr;
                    // Serialized under the same lock as the toggles and the load, so the JSON
                    // captures the map between changes.
                    synchronized (CandidateMenuViewController.this) {
                        jsonStr = gson.toJson(menuStates);
                    }
                    if (TextUtils.isEmpty(jsonStr)) {
                        return;
                    }
                    PrefStringUtils.putString("key_candidate_menus_info", jsonStr);
                    Intent intent = new Intent();
                    intent.setPackage(App.requireInstance().getPackageName());
                    // The broadcast is limited to this app's own package.
                    intent.setAction("com.baidu.simeji.skins.UPDATE_TOOLBAR");
                    App.requireInstance().sendBroadcast(intent);
                } catch (JsonSyntaxException exception) {
                    Logger.logStackTrace(exception);
                }
            }
        });
    }

    public void reportMenuStates() {
        if (changedStates == null) {
            return;
        }
        for (Map.Entry<Integer, Boolean> entry : changedStates.entrySet()) {
            if (entry == null) {
                continue;
            }
            int menuType = entry.getKey();
            if (entry.getValue()) {
                com.baidu.simeji.common.statistic.StatisticManager2.onEventValue(202022, menuType);
            } else {
                com.baidu.simeji.common.statistic.StatisticManager2.onEventValue(202023, menuType);
            }
        }
    }

    public void loadMenusInfo() {
        try {
            final String defaultValue = "";
            String jsonStr = PrefStringUtils.getString("key_candidate_menus_info", defaultValue);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            Type targetClass = new TypeToken<Map<Integer, Boolean>>() {
            }.getType();
            // A missing or empty saved map leaves the current states in place.
            HashMap<Integer, Boolean> outputMap = gson.fromJson(jsonStr, targetClass);
            if (outputMap == null || outputMap.isEmpty()) {
                return;
            }
            synchronized (this) {
                // Toggles made before the load finished override the saved values, so a click
                // during loading is not lost.
                outputMap.putAll(changedStates);
                menuStates = outputMap;
            }
        } catch (JsonSyntaxException exception) {
            Logger.logStackTrace(exception);
        }
    }
}
