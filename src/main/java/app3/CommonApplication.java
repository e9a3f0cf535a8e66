/*
 * Holds process-wide static state: the Application, a lazily loaded AppConfig, and the charging
 * and new-user flags. init must run first, because getApp, loadAppConfig and setCharging all read
 * the stored Application. init registers a battery listener only when
 * ProcessUtils.isCurrentProcess(app, null) is true. Charging changes update the flag and are
 * forwarded to the statistic service.
 */
package app3;

import android.app.Application;
import android.content.Intent;

import util.Logger;

import com.baidu.simeji.bean.AppConfig;
import com.baidu.simeji.common.receivers.BatteryReceiver;
import com.baidu.simeji.common.statistic.StatisticReceiver;
import com.gclub.global.lib.task.bolts.Task;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import app.util2.ProcessUtils;
import prefs.UserPreference;

public class CommonApplication {
  public static boolean supported;
  public static boolean enabled;
  private static Application application;
  private static volatile AppConfig appConfig;
  public static boolean charging;
  private static boolean newUser;

  public static boolean ready;
  /** Whether the keyboard is showing, as the statistic service was last told. */
  public static boolean keyboardShow;

  static Application getApp() {
    return application;
  }

  /**
   * Double-checked locking on the volatile field: the config is loaded only on first use, and
   * later calls skip the lock.
   */
  public static AppConfig getAppConfig() {
    if (appConfig == null) {
      synchronized (CommonApplication.class) {
        if (appConfig == null) {
          loadAppConfig();
        }
      }
    }
    return appConfig;
  }

  /**
   * When init has not stored an Application, the process ends through System.exit(0), so this
   * method never returns null.
   */
  public static Application requireApplication() {
    if (application == null) {
      System.exit(0);
    }
    return application;
  }

  public static void init(Application app) {
    application = app;
    supported = ProcessUtils.isCurrentProcess(app, null);
    if (supported) {
      BatteryReceiver.addListener(new BatteryReceiver.BatteryListener() {
        @Override
        public void onChargingChanged(final boolean isCharging) {
          setCharging(isCharging);
        }
      });
    }
  }

  /**
   * If no JSON is stored or Gson yields null, a default AppConfig is used. A parse exception is
   * logged and leaves the previous value, which becomes the default when it is still null.
   */
  public static void loadAppConfig() {
    String config = UserPreference.getString(application, "app_config", null);
    if (config != null) {
      Gson gson = new Gson();
      try {
        appConfig = gson.fromJson(config, AppConfig.class);
      } catch (Exception e) {
        Logger.error(e.toString());
      }
    }
    if (appConfig == null) {
      appConfig = new AppConfig();
    }
  }

  public static boolean getNewUser() {
    if (Logger.enabled) {
      Logger.debugTag("CommonApplication", "isNewUser:" + newUser + ", " + ProcessUtils.readCmdlineProcessName());
    }
    return newUser;
  }

  public static void setCharging(final boolean isCharging) {
    charging = isCharging;

    // The charging flag is set before the broadcast is handed to Task.callInSingle, so readers see
    // the new value at once.
    Task.callInSingle(new Callable<Object>() {
      @Override
      public Object call() {
        Intent intent = new Intent();
        intent.putExtra("extra_battery_charging", isCharging);
        StatisticReceiver.sendToService(getApp(), "com.baidu.simeji.common.push.BATTERY_CHARGING", intent);
        return null;
      }
    });
  }

  public static void setNewUser(boolean isNewUser) {
    if (Logger.enabled) {
      Logger.debugTag("CommonApplication", "setIsNewUser:" + isNewUser + ", " + ProcessUtils.readCmdlineProcessName());
    }
    CommonApplication.newUser = isNewUser;
  }
}
