/*
 * Keeps a singleton list of keyboard skins shared across threads and publishes copies of it
 * through the DataSource loader. The list is built from installed theme packages and from
 * zip-theme records stored as JSON. A background scan compares installed packages and stored
 * records with the current list, builds new entries through addSkin, and applies additions and
 * removals on the main handler before calling load(). The package listener edits the same list as
 * packages are added, replaced or removed, and falls back to the default built-in theme when the
 * applied skin's package is gone. Preferences hold the applied theme id, per-skin enabled flags,
 * recent downloads and cached support versions.
 */
package com.baidu.simeji.skins.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.PrefStringUtils;
import app.data.DataSource;
import app.flow.Supplier;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import app3.ApiUrls;
import broadcast.PackageChangeReceiver;
import data.loader.DataStringParser;
import data.loader.StringSource;
import prefs.UserPreference;
import skin.CaldaVia;
import skin.PackageSkin;
import skin.PathThemeSource;
import skin.Skin;
import util.Logger;
import util.PackageQueryCache;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.skins.model.DorbeTraBean;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Provides the list of installed skin packages as a data source. */
public class ApkSkinProvider extends DataSource<List<Skin>> {
  public static final String TAG = ApkSkinProvider.class.getName();
  /**
   * Created eagerly when the class loads, so the first call to getInstance already has the
   * background skin scan queued.
   */
  private static final ApkSkinProvider INSTANCE = new ApkSkinProvider();
  /**
   * Copy-on-write, so the worker scan can iterate a snapshot while the main thread and the package
   * listener add or remove entries.
   */
  private List<Skin> skins = new CopyOnWriteArrayList<>();
  /**
   * The add and full-removal callbacks call load() only when the list actually changed; the
   * replace callback never touches the list and only resets the current theme.
   */
  private final PackageChangeReceiver.PackageListener listener =
      new PackageChangeReceiver.PackageListener() {
        @Override
        public void onPackageReplaced(String packageName) {
          ThemeConfig config = ThemeManager.getInstance().getTheme();
          if (config instanceof SkinTheme) {
            // Resets only when the active theme is a skin whose package name equals the replaced
            // package.
            if (TextUtils.equals(((SkinTheme) config).getPackageName2(), packageName)) {
              Logger.debugTag("Update", "onUpdate: ");
              ThemeManager.getInstance().resetTheme(App.requireInstance());
            }
          }
        }

        @Override
        public void onPackageAdded(String packageName) {
          // Source type 0 with the latest-download flag reads the package metadata, enables the
          // skin and records it as the newest download. A false result means the package is not a
          // theme, is already listed or could not be read, so nothing is published.
          if (addSkinEntry(getSkins(ApkSkinProvider.this), packageName, 0, true, null)) {
            load();
          }
        }

        @Override
        public void onPackageFullyRemoved(String packageName) {
          // The enabled flag is cleared first, so a later scan that finds this package again reads
          // it back as disabled.
          UserPreference.putBoolean(App.requireInstance(), "key_skin_apply_" + packageName, false);
          for (int i = 0; i < getSkins(ApkSkinProvider.this).size(); i++) {
            Skin skin = (Skin) getSkins(ApkSkinProvider.this).get(i);
            if (skin.id.equalsIgnoreCase(packageName)) {
              // The loop returns right after this removal, so the shifted indexes are never used.
              getSkins(ApkSkinProvider.this).remove(i);
              String defaultThemeName = BuiltInTheme.getDefaultThemeName();
              String currentPackage =
                  UserPreference.getString(
                      App.requireInstance(), "key_current_theme_id", defaultThemeName);
              // Theme ids are stored as "package:name", as applyThemeSkin writes them. For "p:p"
              // the applied package is "p". An id without a colon gives "", which no listed skin
              // id equals because every id passed the prefix check.
              String appliedPackage =
                  currentPackage.contains(":") ? currentPackage.split(":")[0] : "";
              if (skin.id.equals(appliedPackage)) {
                BuiltInTheme builtInTheme =
                    new BuiltInTheme(App.requireInstance(), defaultThemeName);
                // The keyboard falls back to the default built-in theme, and the stored type 1 and
                // id are set to match it.
                ThemeManager.getInstance().switchTheme(builtInTheme);
                ThemeManager.getInstance().setThemeType(1);
                ThemeManager.getInstance().setThemeId(defaultThemeName);
              }
              load();
              return;
            }
          }
        }
      };


  /**
   * These static accessors let the anonymous listener and the scan runnables reach the list and
   * the private helpers; getSkins returns the live list, not a copy.
   */
  static List getSkins(ApkSkinProvider skinProviderProxyManager) {
    return skinProviderProxyManager.skins;
  }

  static void applyThemeToProvider(ApkSkinProvider skinProviderProxyManager, Context context, String theme) {
    skinProviderProxyManager.applyThemeSkin(context, theme);
  }

  static boolean addSkinEntry(List skins, String id, int sourceType, boolean recordAsLatestDownload, String latestDownloadPacked) {
    return addSkin(skins, id, sourceType, recordAsLatestDownload, latestDownloadPacked);
  }

  /**
   * Hands the DataSource a fresh ArrayList snapshot, so consumers can keep or change the loaded
   * list without touching the shared one.
   */
  private class SkinListSupplier implements Supplier<List<Skin>> {

    @Override
    public List<Skin> get() {
      List<Skin> skinsTmp = new ArrayList<>();
      skinsTmp.addAll(skins);
      return skinsTmp;
    }
  }

  /**
   * The scan is only queued here and runs on a worker; its results reach the list later through
   * the main handler.
   */
  private ApkSkinProvider() {
    loadSkinsAsync();
    setLoader(new SkinListSupplier());
  }

  /**
   * Adds the skin for the package to the front of the list.
   *
   * @return false if it is not a skin package, is already listed or could not be read.
   */
  private static boolean addSkin(
      List<Skin> skins,
      String packageName,
      int sourceType,
      boolean isLatestDownload,
      @Nullable String themePath) {
    try {
      // Every source type must carry the theme package prefix, so zip-theme records with other ids
      // are refused here too.
      if (!packageName.startsWith("com.adamrocker.android.input.simeji.global.theme.")) {
        return false;
      }
      // This duplicate check ignores case, unlike containsSkin, which compares exactly.
      for (int i = 0; i < skins.size(); i++) {
        if (skins.get(i).id.equalsIgnoreCase(packageName)) {
          return false;
        }
      }
      switch (sourceType) {
        case 0:
          // CONTEXT_IGNORE_SECURITY allows loading the other package's resources. A package that
          // is not installed throws NameNotFoundException, which the catch turns into false.
          Context remotePackageContext =
              App.requireInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
          if (remotePackageContext == null) {
            return false;
          }

          PackageManager packageManager = remotePackageContext.getPackageManager();
          ApplicationInfo applicationInfo =
              packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

          if (applicationInfo == null) {
            return false;
          }

          if (applicationInfo.metaData == null) {
            return false;
          }

          // Both values come from the theme app's manifest metadata. Bundle.getInt gives 0 when
          // min_support_version is absent, while a missing or empty theme_name rejects the
          // package.
          String themeName = applicationInfo.metaData.getString("theme_name");

          int minSupportVersion = applicationInfo.metaData.getInt("min_support_version");

          if (TextUtils.isEmpty(themeName)) {
            return false;
          }

          Skin skin =
              new PackageSkin(packageName, themeName, remotePackageContext, minSupportVersion);

          // A new download is prepended to the comma list and enabled: with "a" stored and new "b"
          // the value becomes "b,a", and with nothing stored it becomes "b,". Other skins read
          // their enabled flag back, defaulting to disabled.
          if (isLatestDownload) {
            String lastskinsString =
                UserPreference.getString(App.requireInstance(), "key_last_skin_download", "");
            lastskinsString = packageName + "," + lastskinsString;
            UserPreference.putString(
                App.requireInstance(), "key_last_skin_download", lastskinsString);
            UserPreference.putBoolean(App.requireInstance(), "key_skin_apply_" + packageName, true);
            skin.setEnabled(true);
          } else {
            skin.setEnabled(
                UserPreference.getBoolean(
                    App.requireInstance(), "key_skin_apply_" + packageName, false));
          }

          // Prepended, so within one list the skin added most recently comes first.
          skins.add(0, skin);
          return true;
        // Type 1 is a theme unpacked to a folder. Without a stored path the gallery folders are
        // searched; otherwise the stored folder must exist and yield a name. Either way true is
        // returned once the prefix and duplicate checks pass, even when no skin was added.
        case 1:
          if (TextUtils.isEmpty(themePath)) {
            String externalDownloadThemePath = resolveGalleryPath(packageName);

            if (!TextUtils.isEmpty(externalDownloadThemePath)) {
              skins.add(0, new PathThemeSource(packageName, externalDownloadThemePath));
            }
          } else {
            CaldaVia zipSkin = new PathThemeSource(packageName, themePath);
            String zipSkinName = zipSkin.getName(App.requireInstance());
            if (FileUtils.isDirExists(themePath) && !TextUtils.isEmpty(zipSkinName)) {
              skins.add(0, zipSkin);
            }
          }
          return true;
      }
    } catch (Exception e) {
      // Any failure while reading the package ends in the false below.
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Looks in two gallery locations for a folder named after the package and prefers the path from
   * createDirectory. Returns "" when the name is empty or neither folder exists.
   */
  private static String resolveGalleryPath(String packageName) {
    if (TextUtils.isEmpty(packageName)) return "";
    String externalDownloadThemePath =
        ExternalStrageUtil.createDirectory(App.requireInstance(), "gallery")
            + "/"
            + packageName;
    String subDownloadThemeDir =
        ExternalStrageUtil.getSubDirectory(App.requireInstance(), "gallery")
            + "/"
            + packageName;

    if (FileUtils.isDirExists(externalDownloadThemePath)) {
      return externalDownloadThemePath;
    } else if (FileUtils.isDirExists(subDownloadThemeDir)) {
      return subDownloadThemeDir;
    }

    return "";
  }

  /**
   * Drops repeated entries in place using the elements' equals and hashCode. The surviving order
   * follows the HashSet rather than the stored order, and null stays null.
   */
  private List removeDuplicates(List list) {
    if (list == null) return null;
    Set set = new HashSet(list);
    list.clear();
    list.addAll(set);
    return list;
  }

  public static ApkSkinProvider getInstance() {
    return INSTANCE;
  }

  /**
   * Runs the full reconciliation on a high-priority worker. It collects installed theme packages
   * as type 0 and stored zip records as type 1, and builds entries for ids not yet listed. It also
   * marks listed skins whose ids no longer appear, then hands both changes to the main thread.
   */
  public void loadSkinsAsync() {
    WorkerThreadPool.getInstance()
        .executeInHigh(
            new Runnable() {
              @Override
              public void run() {
                final List newSkins = new ArrayList<Skin>();
                List packages = new ArrayList<String>();
                final List deleted = new ArrayList<Skin>();

                List<PackageInfo> packageInfoList =
                    PackageQueryCache.getInstalledPackages(
                        App.requireInstance().getPackageManager());
                // Without a package list the scan stops before stored zip records are read.
                if (packageInfoList == null) return;
                // Sorted by last update time below, so entries are visited oldest first
                List<DorbeTraBean> scanned = new ArrayList<>();
                try {
                  for (PackageInfo info : packageInfoList) {
                    if (info != null) {
                      if (info.packageName.startsWith("com.adamrocker.android.input.simeji.global.theme.")) {
                        DorbeTraBean bean = new DorbeTraBean(info.packageName, info.lastUpdateTime);
                        bean.type = 0;
                        scanned.add(bean);
                      }
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }

                // These records are written by saveSkinRecord; an empty stored string parses to
                // null, so only a non-null list is merged.
                String skinsString = PrefStringUtils.get("key_keyboard_theme_ziptheme", "");
                Gson gson = new Gson();
                List<DorbeTraBean> dorbeTraBeans =
                    gson.fromJson(skinsString, new TypeToken<List<DorbeTraBean>>() {}.getType());
                if (dorbeTraBeans != null) {
                  for (DorbeTraBean dorbeTraBean : dorbeTraBeans) {
                    dorbeTraBean.type = 1;
                    scanned.add(dorbeTraBean);
                  }
                }
                Collections.sort(
                    scanned,
                    new Comparator<DorbeTraBean>() {
                      @Override
                      public int compare(DorbeTraBean a, DorbeTraBean b) {
                        return Long.compare(a.lastUpdateTime, b.lastUpdateTime);
                      }
                    });
                // Because addSkin prepends, update times of 100 for A and 200 for B leave newSkins
                // as [B, A], newest first. Every id goes into packages, even when its entry could
                // not be built.
                for (DorbeTraBean dorbeTraBean : scanned) {
                  packages.add(dorbeTraBean.themeId);
                  // containsSkin checks the live list, and addSkin itself rejects ids already in
                  // newSkins.
                  if (!containsSkin(dorbeTraBean.themeId)) {
                    addSkinEntry(
                        newSkins, dorbeTraBean.themeId, dorbeTraBean.type, false, dorbeTraBean.path);
                  }
                }

                // A listed skin whose id was not seen in this scan, such as an uninstalled package
                // or a deleted record, is queued for removal.
                for (Skin skin : (List<Skin>) getSkins(ApkSkinProvider.this)) {
                  if (skin != null && !packages.contains(skin.id)) {
                    deleted.add(skin);
                  }
                }

                // An unchanged scan returns here, so neither the list nor load() is touched.
                if (newSkins.isEmpty() && deleted.isEmpty()) {
                  return;
                }

                // Without a main handler the computed changes are discarded.
                if (mainHandler == null) {
                  return;
                }

                // Removals are applied first, then the new entries are appended at the end of the
                // list, and load() publishes a fresh snapshot.
                mainHandler.post(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (deleted != null && !deleted.isEmpty()) {
                          for (int i = 0; i < deleted.size(); i++) {
                            Skin skin = (Skin) deleted.get(i);
                            if (skin != null) {
                              getSkins(ApkSkinProvider.this).remove(skin);
                            }
                          }
                          deleted.clear();
                        }
                        if (!newSkins.isEmpty()) {
                          getSkins(ApkSkinProvider.this).addAll(newSkins);
                        }
                        load();
                      }
                    });
              }
            },
            10);
  }
  /**
   * Sends one statistics event per listed skin id; on any failure the trace is printed and the
   * remaining ids are skipped.
   */
  public void reportSkinStats() {
    try {
      if (skins == null) {
        return;
      }
      for(int i = 0; i < skins.size(); i++) {
        StatisticManager2.sendEvent(200158, skins.get(i).id);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores the theme id as "p:p" with type 3 and flags a pending change. Nothing is written when
   * that id and type are already current, so repeated calls don't raise the flag again.
   */
  private void applyThemeSkin(Context ctx, String packageName) {
    String theme = packageName + ":" + packageName;
    String currentTheme = UserPreference.getString(ctx, "key_current_theme_id", null);
    int currentThemeType = UserPreference.getInt(ctx, "key_current_theme_type", 0);
    if (!TextUtils.equals(theme, currentTheme) || 3 != currentThemeType) {
      UserPreference.putString(ctx, "key_current_theme_id", theme);
      UserPreference.putInt(ctx, "key_current_theme_type", 3);
      UserPreference.putInt(ctx, "key_change_theme_source", 6);
      UserPreference.putBoolean(ctx, "key_need_change_theme", true);
    }
  }

  /**
   * Exact, case-sensitive match on the skin id.
   */
  public boolean containsSkin(String packageName) {
    if (skins != null) {
      if (!skins.isEmpty()) {
        for (Skin skin : skins) {
          if (skin.id.equals(packageName)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * The skin first removes its own data; then it is dropped from the list and from the stored
   * records before load() publishes.
   */
  public void removeSkin(Skin skin) {
    skin.removeSkin(App.requireInstance());
    skins.remove(skin);
    saveSkinRecord(skin, false);
    load();
  }

  // 保存和更新支持版本信息
  public void updateSupportVersions() {
    // With no skins listed the method does nothing and the stored list stays as it was.
    if (skins != null && skins.size() > 0) {
      // 本地支持信息
      Map<String, Integer> localMap = new TreeMap<>();
      String localSupportVersions =
          UserPreference.getString(App.requireInstance(), "key_apk_support_version_list", "");
      if (!TextUtils.isEmpty(localSupportVersions)) {
        try {
          JSONArray localJsonArray = new JSONArray(localSupportVersions);
          for (int j = 0; j < localJsonArray.length(); j++) {
            JSONObject localObj = localJsonArray.getJSONObject(j);
            if (localObj != null) {
              // getInt throws for a missing or non-numeric app_version, which ends reading of the
              // rest of the stored array.
              localMap.put(localObj.optString("package"), localObj.getInt("app_version"));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      JSONArray jsonArray = new JSONArray();
      for (int i = 0; i < skins.size(); i++) {
        Skin caldaVia = skins.get(i);
        // One string is read per skin from a URL built with its package id, and only the first
        // array element's app_version is used.
        String url = ApiUrls.baseUrl + "?package=" + caldaVia.id;
        Integer latestSkinVersion = null;
        String json = new DataStringParser(new StringSource(url)).get();
        // 请求成功和失败都尝试获取一下
        if (!TextUtils.isEmpty(json)) {
          try {
            JSONArray result = new JSONArray(json);
            if (result.length() > 0) {
              JSONObject obj = result.getJSONObject(0);
              if (obj != null) {
                // optString gives "" for a missing value, so Integer.valueOf throws for it or for
                // any non-numeric text, and the empty catch treats that like no answer.
                latestSkinVersion = Integer.valueOf(obj.optString("app_version"));
              }
            }
          } catch (Exception e) {
          }
        }
        // Example: nothing usable is fetched for p and the stored list has p at 5, so 5 is kept. A
        // skin with neither value is left out of the new array.
        if (latestSkinVersion == null) {
          latestSkinVersion = localMap.get(caldaVia.id);
        }

        if (latestSkinVersion != null) {
          try {
            JSONObject skinObj = new JSONObject();
            skinObj.put("package", caldaVia.id);
            skinObj.put("app_version", latestSkinVersion.intValue());
            jsonArray.put(skinObj);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // The rebuilt array covers only the skins listed now, so entries for other packages
      // disappear; it is written only when its text differs from the stored text.
      if (!jsonArray.toString().equals(localSupportVersions)) {
        UserPreference.putString(App.requireInstance(), "key_apk_support_version_list", jsonArray.toString());
      }
    }
  }

  /**
   * With action true, adds the record at the front unless an equal one exists. With false, removes
   * it. Matching uses DorbeTraBean.equals on a record stamped with the current time and, for
   * local skins, the resource folder.
   */
  private void saveSkinRecord(Skin skin, boolean action) {
    String skinsString = PrefStringUtils.get("key_keyboard_theme_ziptheme", "");
    Gson gson = new Gson();
    List<DorbeTraBean> dorbeTraBeans =
        gson.fromJson(skinsString, new TypeToken<List<DorbeTraBean>>() {}.getType());
    // An empty stored string deserializes to null.
    if (dorbeTraBeans == null) {
      dorbeTraBeans = new ArrayList<>();
    }
    DorbeTraBean dorbeTraBean =
        new DorbeTraBean(skin.id, System.currentTimeMillis());
    if(skin instanceof CaldaVia) {
      dorbeTraBean.path = ((CaldaVia)skin).getResourceDir();
    }
    if (action) {
      if (!dorbeTraBeans.contains(dorbeTraBean)) {
        dorbeTraBeans.add(0, dorbeTraBean);
      }
    } else {
      dorbeTraBeans.remove(dorbeTraBean);
    }
    skinsString = gson.toJson(dorbeTraBeans);
    PrefStringUtils.put("key_keyboard_theme_ziptheme", skinsString);
  }

  /**
   * Returns the stored zip-theme records without duplicates, or null when nothing is stored or the
   * JSON cannot be read.
   */
  public List<DorbeTraBean> getCaldaViaBeans() {
    try {
      String skinsString = PrefStringUtils.get("key_keyboard_theme_ziptheme", "");
      Gson gson = new Gson();
      List<DorbeTraBean> dorbeTraBeans =
          gson.fromJson(skinsString, new TypeToken<CopyOnWriteArrayList<DorbeTraBean>>() {}.getType());
      return removeDuplicates(dorbeTraBeans);
    } catch (Exception e) {
      Logger.logStackTrace(e);
    }
    return null;
  }

  /**
   * Install and removal events reach this list only after this listener is registered with
   * PackageChangeReceiver.
   */
  public PackageChangeReceiver.PackageListener getListener() {
    return listener;
  }

  /**
   * Returns the live shared list, unlike the loader's snapshot; changes made through it don't call
   * load().
   */
  public List<Skin> getSkinList() {
    return skins;
  }
}
