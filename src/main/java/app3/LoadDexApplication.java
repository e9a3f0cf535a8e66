/*
 * Installs MultiDex during attachBaseContext. On devices older than Lollipop, outside the
 * ":preloaddex" process, it first checks whether the secondary dex has changed. The check reads
 * the SHA1-Digest recorded for classes2.dex in the APK's jar manifest and compares it with the
 * digest saved in SharedPreferences named after the app's versionName. If the two differ, it
 * starts LoadDexActivity and polls until saveDexDigest has stored the current digest, or until 10
 * seconds pass. The preferences are opened with MODE_MULTI_PROCESS.
 */
package app3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import util.Logger;

import com.baidu.simeji.LoadDexActivity;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import app.util2.IoUtils;
import app.util2.ProcessUtils;
import androidx.multidex.MultiDex;

public class LoadDexApplication extends BaseApplication {

  /**
   * Returns an empty string for a null context. Returns null when the APK cannot be opened, when
   * it has no manifest entry for classes2.dex, or when any other exception occurs. The jar is
   * closed in every case.
   */
  private String getDexSha1(Context context) {
    ApplicationInfo appInfo;
    if (context == null) {
      return "";
    }
    appInfo = context.getApplicationInfo();
    String sourceApk = appInfo.sourceDir;
    JarFile jarFile = null;
    try {
      jarFile = new JarFile(sourceApk);
      Manifest mf = jarFile.getManifest();
      Map<String, Attributes> map = mf.getEntries();
      Attributes attributes = map.get("classes2.dex");
      String sha1 = attributes.getValue("SHA1-Digest");
      return sha1;
    } catch (Exception e) {
      Logger.logStackTrace(e);
    } finally {
      IoUtils.closeQuietly(jarFile);
    }
    return null;
  }

  /*
   * compare dex2 sha1 in the apk with the value saved in shared preference
   * return false: sha1 can't be read from the apk or equals the saved value
   * return true: sha1 value changed, need to load by second dex
   */
  private boolean needsDexReload(Context context) {
    if (context == null) {
      return false;
    }
    final String dex2sha1 = getDexSha1(context);
    if (dex2sha1 == null) {
      return false;
    }
    if (Logger.enabled) {
      Logger.debugTag("loadDex", "dex2-sha1 " + dex2sha1);
    }
    SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS);
    String saved_sha1 = sp.getString("dex2-SHA1-Digest", "");
    // A missing saved value defaults to an empty string, so the first launch of a new versionName
    // (a new preferences file) counts as changed.
    return !saved_sha1.equals(dex2sha1);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Below Lollipop, the wait comes before MultiDex.install. The ":preloaddex" process and newer
    // devices install directly.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isPreloadProcess()) {
      if (needsDexReload(base)) {
        waitForDexLoad(base);
      }
      MultiDex.install(this);
    } else {
      MultiDex.install(this);
    }
  }

  public PackageInfo getPackageInfo(Context context) {
    PackageManager pm = context.getPackageManager();
    PackageInfo pi;
    try {
      pi = pm.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      if (Logger.enabled) {
        Logger.logStackTrace(e);
      }
      // On lookup failure a blank PackageInfo is returned, so callers always get a non-null
      // object.
      pi = new PackageInfo();
    }
    return pi;
  }

  public void saveDexDigest() {
    final Context context = getApplicationContext();
    if (context == null) {
      return;
    }
    // save dex2-sha1 value to sp(key: dex2-SHA1-Digest , value:sha1)
    SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS);
    // commit writes the value before returning. A matching digest is what ends the polling loop in
    // waitForDexLoad.
    sp.edit().putString("dex2-SHA1-Digest", getDexSha1(context)).commit();
  }

  public boolean isPreloadProcess() {
    String processName = ProcessUtils.getCurrentProcessName(this);
    // Any process whose name contains ":preloaddex" matches. An empty or null name counts as not
    // the preload process.
    return !TextUtils.isEmpty(processName) && processName.contains(":preloaddex");
  }

  public void waitForDexLoad(Context context) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(this, LoadDexActivity.class);
    // FLAG_ACTIVITY_NEW_TASK is required because the context passed here need not be an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);

    long startWait = System.currentTimeMillis();
    while (needsDexReload(context)) {
      try {
        // Gives up after 10 seconds even if the digest still differs. attachBaseContext then
        // installs MultiDex anyway.
        if ((System.currentTimeMillis() - startWait) >= 10 * 1000L) {
          return;
        }
        Thread.sleep(200);
      } catch (InterruptedException ignored) {
        Logger.logStackTrace(ignored);
      }
    }
  }

}
