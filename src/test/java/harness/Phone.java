package harness;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Locale;
import java.util.Map;

/**
 * The phone's state a user changes in the start: an upgrade over an older install
 * (START_PREV_VERSION), the system language, the network, the external storage, the battery and battery saver, the
 * notification switch (POST_NOTIFICATIONS) and other apps installed (add-on packages).
 */
final class Phone {
    private Phone() {
    }

    /** Online: while false nothing the app sends reaches the server (a connection, kept or new, is dropped unanswered). */
    static volatile boolean online = true;
    private static boolean gated;
    private static int batteryLevel = 85;
    private static boolean charging;

    /**
     * Before the Application's onCreate: the app's preference provider, what an older install
     * left (START_PREV_VERSION), the notification switch of a new install (off until
     * POST_NOTIFICATIONS is granted), the battery's sticky broadcast and the battery settings.
     */
    static void beforeAppStart(Application app) {
        // The app's providers are up before its Application's onCreate, as Android installs them.
        org.robolectric.Robolectric.setupContentProvider(com.baidu.simeji.dpreference.PreferenceProvider.class,
                com.baidu.simeji.dpreference.PreferenceProvider.AUTHORITY);
        String prev = System.getenv("START_PREV_VERSION");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (prev != null && prev.matches("\\d+")) {
            // What the older version wrote on its first start and on each start since (App.initAppOnStart).
            app.getSharedPreferences("simeji_multi_preference", Context.MODE_PRIVATE).edit()
                    .putInt("key_install_version_code", Integer.parseInt(prev))
                    .putInt("key_prev_version_code", Integer.parseInt(prev))
                    .commit();
            // An app updated onto Android 13 keeps the notifications it had.
            Shadows.shadowOf((Application) app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
            System.out.println("upgrade: over an install of version " + prev);
        } else {
            Shadows.shadowOf(nm).setNotificationsEnabled(false);
        }
        // The app installed now on the phone's clock (an update: installed a month before, updated now).
        android.content.pm.PackageInfo own = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.lastUpdateTime = org.robolectric.shadows.ShadowSystem.currentTimeMillis();
        own.firstInstallTime = own.lastUpdateTime - (prev != null ? 30L * 24 * 3600 * 1000 : 0);
        battery(app, batteryLevel, charging);
        // The system's settings show the battery optimisation list.
        Device.handles(app, new ComponentName("com.android.settings", "com.android.settings.Settings"),
                "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        // The phone's accelerometer (a scene skin's tilt reads it).
        Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** What the accelerometer reads (m/s², x y z): upright and still until `tilt`. */
    private static float[] gravity = {0f, 9.81f, 0f};

    /** "tilt X Y Z": the phone held so that the accelerometer reads X Y Z, from the next frame on. */
    static void tilt(Session s, String arg) {
        String[] a = arg.split("\\s+");
        try {
            gravity = new float[] {Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2])};
        } catch (RuntimeException e) {
            s.out.println("tilt: X Y Z, the accelerometer's reading in m/s² (upright: 0 9.81 0)");
            return;
        }
        s.out.println("tilt: " + gravity[0] + " " + gravity[1] + " " + gravity[2]);
    }

    /** The accelerometer, the phone held still as `tilt` set it: a reading each frame to those listening. */
    static void sense(Context app) {
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        if (sensors.getListeners().isEmpty()) return;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(gravity.clone()).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build());
    }

    /** The sticky BATTERY_CHANGED the system keeps, as BatteryManager fills it. */
    private static void battery(Context app, int level, boolean plugged) {
        batteryLevel = level;
        charging = plugged;
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, !plugged ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : level >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app.sendStickyBroadcast(i);
    }

    /** "battery LEVEL [charging]": the battery's level and charger; the system's broadcasts as they change. */
    static void battery(Session s, String arg) {
        String[] a = arg.split("\\s+");
        int level = Integer.parseInt(a[0]);
        if (level < 0 || level > 100) {
            s.out.println("battery: a level is 0 to 100");
            return;
        }
        boolean plugged = a.length > 1 && a[1].equals("charging");
        int was = batteryLevel;
        boolean wasPlugged = charging;
        battery(s.app, level, plugged);
        if (plugged != wasPlugged) {
            s.app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        }
        // Low at 15% and under, okay again above 20%, as the system tells.
        if (level <= 15 && was > 15 && !plugged) s.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        if (level > 20 && was <= 20) s.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        Session.idle();
        s.out.println("battery: " + level + "%" + (plugged ? ", charging" : ""));
    }

    /** "battery-saver on|off": the system's power saving (PowerManager.isPowerSaveMode) and its broadcast. */
    static void batterySaver(Session s, String arg) {
        if (!arg.equals("on") && !arg.equals("off")) {
            s.out.println("battery-saver: on or off");
            return;
        }
        PowerManager pm = (PowerManager) s.app.getSystemService(Context.POWER_SERVICE);
        Shadows.shadowOf(pm).setIsPowerSaveMode(arg.equals("on"));
        s.app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        Session.idle();
        s.out.println("battery saver: " + arg);
    }

    /** "network off|on": the phone leaves Wi-Fi (no network) or joins it again; CONNECTIVITY_CHANGE goes out. */
    static void network(Session s, String arg) {
        if (!arg.equals("on") && !arg.equals("off")) {
            s.out.println("network: on or off");
            return;
        }
        online = arg.equals("on");
        if (!gated && s.server != null) {
            gated = true;
            com.sun.net.httpserver.HttpServer http = (com.sun.net.httpserver.HttpServer) Reflect.declaredField(s.server, "server");
            http.removeContext("/");
            http.createContext("/", exchange -> {
                if (online) {
                    Reflect.callDeclared(s.server, server.ReplacementServer.class, "serve",
                            new Class<?>[] {com.sun.net.httpserver.HttpExchange.class}, exchange);
                } else {
                    exchange.close();
                }
            });
        }
        ConnectivityManager cm = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, online, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        if (!online) change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        s.app.sendBroadcast(change);
        Session.idle();
        s.out.println("network: " + (online ? "on (Wi-Fi)" : "off"));
    }

    /** The system's storage broadcasts and the external storage's state each announces. */
    private static final Map<String, String> STORAGE = Map.of(Intent.ACTION_MEDIA_EJECT, Environment.MEDIA_EJECTING,
            Intent.ACTION_MEDIA_UNMOUNTED, Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_MOUNTED, Environment.MEDIA_MOUNTED);

    /** A storage broadcast for a volume (its file:// address) goes out as the storage's state changes to what it announces. */
    static void storageState(Intent intent) {
        if (intent.getAction() != null && STORAGE.containsKey(intent.getAction()) && intent.getData() != null && "file".equals(intent.getData().getScheme())) {
            ShadowEnvironment.setExternalStorageState(STORAGE.get(intent.getAction()));
        }
    }

    /** "storage out|in": the user takes the external storage out (MEDIA_EJECT, then MEDIA_UNMOUNTED) or puts it back (MEDIA_MOUNTED). */
    static void storage(Session s, String arg) {
        if (!arg.equals("out") && !arg.equals("in")) {
            s.out.println("storage: out or in");
            return;
        }
        String at = " file:///storage/emulated/0";
        if (arg.equals("out")) s.broadcast(Intent.ACTION_MEDIA_EJECT + at);
        s.broadcast((arg.equals("out") ? Intent.ACTION_MEDIA_UNMOUNTED : Intent.ACTION_MEDIA_MOUNTED) + at);
        s.out.println("storage: " + arg + " (" + Environment.getExternalStorageState() + ")");
    }

    /**
     * "locale xx_YY": the user picks the phone's language in the system's settings: the default
     * locale and the configuration change (the open activity and the keyboard hear it), then
     * LOCALE_CHANGED goes out.
     */
    static void locale(Session s, String arg) {
        if (!arg.matches("[a-z]{2,3}(_[A-Z]{2})?")) {
            s.out.println("locale: a language and country, as hi_IN");
            return;
        }
        String[] p = arg.split("_");
        Locale locale = p.length > 1 ? new Locale(p[0], p[1]) : new Locale(p[0]);
        Locale.setDefault(locale);
        RuntimeEnvironment.setQualifiers("+" + p[0] + (p.length > 1 ? "-r" + p[1] : ""));
        Configuration config = new Configuration(s.app.getResources().getConfiguration());
        ((Application) s.app).onConfigurationChanged(config);
        if (s.activity != null) s.activity.configurationChange(config);
        if (s.ime != null) s.ime.get().onConfigurationChanged(config);
        Session.idle();
        s.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Session.idle();
        s.out.println("locale: " + locale + " (" + config.getLocales().get(0) + ")");
    }

    /** The user's answer to POST_NOTIFICATIONS switches the app's notifications. */
    static void permission(Context app, String permission, boolean granted) {
        if (permission.equals(android.Manifest.permission.POST_NOTIFICATIONS)) {
            Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(granted);
        }
    }

    /** Notifications show (a new install's are off until POST_NOTIFICATIONS is granted). */
    static boolean notificationsOn(Context app) {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    /**
     * "install PACKAGE [meta-name=value …]": another app installed, with the meta-data its
     * manifest carries (an add-on's theme_name, a dictionary package's locale); PACKAGE_ADDED goes out.
     */
    private static long lastInstall;

    static void install(Session s, String arg) {
        String[] a = arg.split("\\s+");
        if (a[0].isEmpty() || !a[0].matches("[A-Za-z][\\w.]*\\.\\w+")) {
            s.out.println("install: a package name, as com.example.app");
            return;
        }
        Bundle meta = Device.intent("x " + arg.substring(a[0].length())).getExtras();
        PackageInfo info = new PackageInfo();
        info.packageName = a[0];
        info.versionCode = 1;
        info.versionName = "1.0";
        // Installed now on the phone's clock, each install after the one before (an install takes time).
        info.firstInstallTime = info.lastUpdateTime = lastInstall = Math.max(org.robolectric.shadows.ShadowSystem.currentTimeMillis(), lastInstall + 1);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = a[0];
        info.applicationInfo.uid = 10100 + (a[0].hashCode() & 0xfff);
        info.applicationInfo.metaData = meta == null ? new Bundle() : meta;
        String res = meta == null ? null : meta.getString("apk");
        if (res != null) {
            // The package's content: the folder's res/ and assets/, packed by aapt under its name.
            meta.remove("apk");
            try {
                java.io.File dir = java.nio.file.Files.createTempDirectory("addon").toFile();
                java.io.File manifest = new java.io.File(dir, "AndroidManifest.xml");
                java.nio.file.Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + a[0] + "\"/>");
                java.io.File apk = new java.io.File(dir, "addon.apk");
                java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("aapt", "package", "-f", "-M", manifest.getPath(),
                        "-S", res + "/res", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()));
                if (new java.io.File(res, "assets").isDirectory()) cmd.addAll(java.util.List.of("-A", res + "/assets"));
                Process aapt = new ProcessBuilder(cmd)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                if (aapt.waitFor() != 0) throw new java.io.IOException("aapt failed on " + res);
                info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
            } catch (Exception e) {
                s.out.println("install: " + e.getMessage());
                return;
            }
        }
        Shadows.shadowOf(s.app.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + a[0]))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid);
        s.app.sendBroadcast(added);
        Session.idle();
        s.out.println("installed " + a[0] + (meta == null ? "" : " " + Device.describe(new Intent().putExtras(meta))));
    }

    /** "uninstall PACKAGE": the user removes another app: it leaves the package manager, then PACKAGE_REMOVED and PACKAGE_FULLY_REMOVED go out. */
    static void uninstall(Session s, String arg) {
        PackageInfo info;
        try {
            info = s.app.getPackageManager().getPackageInfo(arg, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            s.out.println("uninstall: " + arg + " is not installed");
            return;
        }
        Shadows.shadowOf(s.app.getPackageManager()).deletePackage(arg);
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_FULLY_REMOVED}) {
            s.app.sendBroadcast(new Intent(action, Uri.parse("package:" + arg)).putExtra(Intent.EXTRA_UID, info.applicationInfo.uid));
        }
        Session.idle();
        s.out.println("uninstalled " + arg);
    }

    /** A receiver of the app named by its class (".x.Name" is com.baidu.simeji.x.Name), or null. */
    static ComponentName receiver(Context app, String name) {
        String cls = name.startsWith(".") ? "com.baidu.simeji" + name : name;
        try {
            return android.content.BroadcastReceiver.class.isAssignableFrom(Class.forName(cls))
                    ? new ComponentName(app.getPackageName(), cls) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** "bundle.KEY=VALUE" extras go into the Bundle extra "bundle" (what an add-on's broadcast carries). */
    static Intent bundleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return intent;
        Bundle bundle = new Bundle();
        for (String k : extras.keySet()) {
            if (!k.startsWith("bundle.")) continue;
            Object v = extras.get(k);
            String key = k.substring("bundle.".length());
            if (v instanceof Boolean) bundle.putBoolean(key, (Boolean) v);
            else if (v instanceof Integer) bundle.putInt(key, (Integer) v);
            else if (v instanceof Long) bundle.putLong(key, (Long) v);
            else bundle.putString(key, String.valueOf(v));
            intent.removeExtra(k);
        }
        return bundle.isEmpty() ? intent : intent.putExtra("bundle", bundle);
    }
}
