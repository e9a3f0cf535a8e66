/*
 * Tracks installed dictionary packages, recognised by a package prefix, and installs their
 * dictionaries into the keyboard's locale files. A background scan at construction installs only
 * packages missing from the comma-separated list saved under key_lang_apk. It adds every package
 * it finds to the in-memory list but does not save it. The package listener keeps that list and
 * the saved preference in step with later installs and full removals. installDictionary reads the
 * locale from each package's manifest metadata and copies its system and emoji dictionaries.
 */
package com.baidu.simeji.skins.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.locale.SubtypeManager;
import app.util2.ErrorReporter;
import app.util2.WorkerThreadPool;
import broadcast.PackageChangeReceiver;
import prefs.UserPreference;
import util.PackageQueryCache;

import com.baidu.simeji.App;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DictionaryPackageManager {

  /**
   * Created eagerly, so loading the class starts the background scan.
   */
  private static final DictionaryPackageManager INSTANCE = new DictionaryPackageManager();
  /**
   * Synchronized because the scan adds entries on a worker while the listener adds and removes
   * them; iteration still needs the lock held, as in savePackages.
   */
  private List<String> packages = Collections.synchronizedList(new ArrayList<String>());

  /** Keeps the saved list of dictionary packages in sync with installs and removals. */
  private final PackageChangeReceiver.PackageListener listener =
      new PackageChangeReceiver.PackageListener() {
        @Override
        public void onPackageReplaced(String packageName) {}

        @Override
        public void onPackageAdded(String packageName) {
          // Both callbacks ignore packages outside the dictionary prefix.
          if (!packageName.startsWith("com.example.input.android.simeji.global.dictionary.")) {
            return;
          }
          installDictionary(packageName);
          // Added without a duplicate check, then the whole list is written back.
          packages.add(packageName);
          savePackages();
        }

        @Override
        public void onPackageFullyRemoved(String packageName) {
          if (!packageName.startsWith("com.example.input.android.simeji.global.dictionary.")) {
            return;
          }
          packages.remove(packageName);
          savePackages();
        }
      };

  private DictionaryPackageManager() {
    WorkerThreadPool.getInstance()
        .executeHighOrBackground(
            new Runnable() {
              @Override
              public void run() {
                PackageManager pkt = App.requireInstance().getPackageManager();
                List<String> oldPacks = loadSavedPackages();
                List<PackageInfo> packageInfoList = PackageQueryCache.getInstalledPackages(pkt);
                if (packageInfoList == null) return;
                for (PackageInfo info : packageInfoList) {
                  if (!info.packageName.startsWith(
                      "com.example.input.android.simeji.global.dictionary.")) {
                    continue;
                  }
                  // Packages already in the saved list were installed on an earlier run and are
                  // not copied again, but every matching package still joins the in-memory list.
                  if (!oldPacks.contains(info.packageName))
                    installDictionary(info.packageName);
                  packages.add(info.packageName);
                }
              }
            },
            true);
  }

  /**
   * Copies sys.dic and emoji.dic only when the locale has no system dictionary yet, but moves the
   * locale's subtype to the end every time. Any failure, including a package without metadata,
   * goes to ErrorReporter instead of being thrown.
   */
  public static void installDictionary(final String packageName) {
    try {
      Context rc = App.requireInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
      PackageManager pm = rc.getPackageManager();
      ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      String locale = app.metaData.getString("locale");
      // The locale becomes part of file paths, so a missing value or values with separators, ".."
      // or NUL are refused.
      if (locale == null || !isFileNameComponent(locale)) {
        return;
      }
      if (!DictionaryUtils.hasSysDic(locale)) {
        DictionaryUtils.copyDictFromPackage(
            packageName, "sys.dic", DictionaryUtils.getSysDicPath(locale), locale);
        // The emoji file path uses the lowercased locale, while sys.dic uses the locale as given.
        DictionaryUtils.copyDictFromPackage(
            packageName,
            "emoji.dic",
            DictionaryUtils.getEmojiFile(locale.toLowerCase()),
            locale);
      }
      SubtypeManager.moveToEnd(SubtypeManager.getSubtype(locale));

    } catch (Exception e) {
      ErrorReporter.report(e);
    }
  }

  /**
   * ".." is refused anywhere in the string, so "en..US" fails as well.
   */
  private static boolean isFileNameComponent(String name) {
    return !name.contains("/")
        && !name.contains("\\")
        && !name.contains("..")
        && name.indexOf('\0') < 0;
  }

  public static DictionaryPackageManager getInstance() {
    return INSTANCE;
  }

  private List<String> loadSavedPackages() {
    // An empty preference splits to a single empty string. Arrays.asList gives a fixed-size list,
    // which here is only read with contains.
    String packages = UserPreference.getString(App.requireInstance(), "key_lang_apk", "");
    return Arrays.asList(packages.split(","));
  }

  private void savePackages() {
    String packs = "";
    // The lock keeps size and get consistent while other threads change the list; [a, b] is
    // written as "a,b" and an empty list as "".
    synchronized (packages) {
      for (int i = 0; i < packages.size(); i++) {
        if (!TextUtils.isEmpty(packs)) {
          packs += ",";
        }
        packs = packs + packages.get(i);
      }
    }
    UserPreference.putString(App.requireInstance(), "key_lang_apk", packs);
  }

  public PackageChangeReceiver.PackageListener getListener() {
    return listener;
  }
}
