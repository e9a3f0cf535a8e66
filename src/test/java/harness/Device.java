package harness;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.ReplacementServer;

/**
 * The phone around the app in the start: its clock, processes, storage and settings, the services
 * and activities the app starts (run as Android runs them), and what it shows (printed as it comes).
 */
class Device {
    /** The replacement server, up before the app starts. */
    static ReplacementServer server;

    private final Session session;
    private final Context app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** The intent each activity opened for a result was started with. */
    final Map<Activity, Intent> requests = new IdentityHashMap<>();
    private int crashReports;
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<View, String> windows = new IdentityHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private int toasts;
    private int serverSeen;
    private Intent pick;
    private Activity pickFrom;

    Device(Session session) {
        this.session = session;
        this.app = session.app;
        toasts = ShadowToast.shownToastCount();
        frames = new Frames(session);
    }

    /** The process START_PROCESS names (main where none), before the Application asks which it is (in attachBaseContext). */
    static void nameProcess(Context base) {
        String process = System.getenv("START_PROCESS");
        String name = process == null || process.isEmpty() ? base.getPackageName() : base.getPackageName() + ":" + process;
        ActivityManager am = (ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
        org.robolectric.shadows.ShadowApplication.setProcessName(name);
    }

    /**
     * Before the Application's onCreate (StartApplication): the phone's clock at this machine's
     * time, storage with room, the
     * keyboard installed, alarms that go off when their time comes, the normal permissions granted.
     */
    static void beforeAppStart(Application app) {
        // One clock: the phone's starts at this machine's time (Robolectric keeps uptime and the
        // wall clock as one), and the app's own reads follow it (StartRunner).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        try {
            server = Session.newServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setIsExternalStorageEmulated(true);
        // 64 GB, 20 GB of it free, in 4 kB blocks.
        for (File dir : new File[] {new File("/"), Environment.getDataDirectory(), Environment.getExternalStorageDirectory(),
                app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null), app.getExternalCacheDir()}) {
            if (dir != null) ShadowStatFs.registerStats(dir, 16 * 1024 * 1024, 5 * 1024 * 1024, 5 * 1024 * 1024);
        }
        // On Wi-Fi.
        Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard installed beside the system's voice typing, which is enabled.
        Shadows.shadowOf(imm).setInputMethodInfoList(java.util.Arrays.asList(keyboardInfo(app), VoiceTyping.info()));
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(VoiceTyping.info()));
        ShadowAlarmManager.setAutoSchedule(true);
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        // What every phone has: a browser for web links and the system's settings screens.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        handles(app, browser, Intent.ACTION_VIEW, "http", "https");
        handles(app, settings, Settings.ACTION_INPUT_METHOD_SETTINGS);
        handles(app, settings, Settings.ACTION_SETTINGS);
        handles(app, settings, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        // and a messaging app that takes what is shared (text, images, videos).
        ComponentName messages = new ComponentName("com.android.messaging", "com.android.messaging.ShareActivity");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
        for (String type : new String[] {"text/plain", "image/*", "video/*"}) {
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try { filter.addDataType(type); } catch (android.content.IntentFilter.MalformedMimeTypeException e) { throw new IllegalStateException(e); }
            Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, filter);
        }
        Phone.beforeAppStart(app);
    }

    /** An activity of another app on the phone that opens intents of the action (and schemes). */
    static void handles(Application app, ComponentName c, String action, String... schemes) {
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(c);
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, filter);
    }

    static InputMethodInfo keyboardInfo(Context app) {
        return new InputMethodInfo(app.getPackageName(), Session.IME, "keyboard", "com.baidu.simeji.settings.SettingsActivity");
    }

    /** After each command and each step of a wait: what the app asked of the system happens, and what it showed is printed. */
    void settle() {
        PhoneSystem.inFront(session);
        for (int round = 0; round < 20; round++) {
            Session.idle();
            boolean more = runServices() | openActivities() | session.closeFinishedUnder();
            if (session.finishedInCreate) {
                session.cameBack();
                more = true;
            } else if (session.activity != null && session.activity.get().isFinishing()) {
                session.closed();
                more = true;
            }
            if (!more) break;
        }
        for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) frame(w);
        frames.settle();
        printEvents();
    }

    /** The display: shown windows drawn at its rate while something animates (see Frames). */
    final Frames frames;

    /** A frame drawn, as the phone draws each: a view scrolling on (a pager's page) moves with the clock. */
    private static void frame(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        v.computeScroll();
        if (Session.glRoot(v) != null) frame(Session.glRoot(v));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) frame(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    /** The same for the GL tree the GL surface draws. */
    private static void frame(com.baidu.facemoji.glframework.viewsystem.view.GLView v) {
        if (v.getVisibility() != View.VISIBLE) return;
        v.computeScroll();
        if (v instanceof com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup) {
            com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup g = (com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) frame(g.getChildAt(i));
        }
    }

    /** Services the app started: created once, then each start command, as Android runs them. */
    private boolean runServices() {
        boolean ran = false;
        org.robolectric.shadows.ShadowApplication shadow = Shadows.shadowOf((Application) app);
        Map<String, Integer> started = new LinkedHashMap<>();
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            ran = true;
            ComponentName c = intent.getComponent();
            if (c == null) {
                ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
                c = r == null ? null : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
            }
            // The same start (service, action and its statistic_action) is printed once with its count.
            String what = (c == null ? "" : Session.name(classOf(c))) + " " + (intent.getAction() == null ? "" : intent.getAction())
                    + (intent.hasExtra("statistic_action") && intent.getAction() != null ? " " : "")
                    + (intent.hasExtra("statistic_action") ? intent.getStringExtra("statistic_action") : "");
            started.merge(what.trim(), 1, Integer::sum);
            if (c == null || !c.getPackageName().equals(app.getPackageName())) continue;
            ServiceController<? extends Service> sc = services.get(c.getClassName());
            try {
                if (sc == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(c.getClassName());
                    sc = Robolectric.buildService(cls, intent).create();
                    services.put(c.getClassName(), sc);
                }
                sc.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException | RuntimeException e) {
                session.out.println("service failed: " + c.getClassName() + ": " + e);
            }
        }
        started.forEach((what, n) -> session.out.println("service started: " + what + (n > 1 ? " (" + n + " times)" : "")));
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) {
            ComponentName c = intent.getComponent();
            ServiceController<? extends Service> sc = c == null ? null : services.remove(c.getClassName());
            if (sc != null) {
                sc.destroy();
                session.out.println("service stopped: " + c.getClassName());
            }
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            Service s = e.getValue().get();
            // An IntentService stops itself after each intent; its worker keeps the ones still queued.
            if (!(s instanceof IntentService) && Shadows.shadowOf(s).isStoppedBySelf()) {
                services.remove(e.getKey());
                e.getValue().destroy();
                session.out.println("service stopped: " + e.getKey());
            }
        }
        return ran;
    }

    /** Activities the app started: its own open over the open one, others' intents are printed. */
    private boolean openActivities() {
        boolean opened = false;
        ShadowActivity shadow = Shadows.shadowOf(session.host.get());
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            opened = true;
            Intent intent = started.intent;
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && names != null
                    && session.activity != null && java.util.Arrays.stream(names).anyMatch(deniedForGood::contains)
                    && java.util.Arrays.stream(names).allMatch(n -> deniedForGood.contains(n) || app.checkSelfPermission(n) == PackageManager.PERMISSION_GRANTED)) {
                // Denied for good (the rest granted): the system answers at once, with no dialog.
                session.out.println("permission asked: " + String.join(", ", names) + " (answered at once: denied for good)");
                Shadows.shadowOf(session.activity.get()).receiveResult(intent, Activity.RESULT_OK, answer(names));
                continue;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && names != null) {
                // The system's permission dialog: the user answers with grant or deny.
                asked = intent;
                askedBy = session.activity == null ? null : session.activity.get();
                // The dialog lies over the activity that asked: it loses focus and pauses until answered.
                if (askedBy != null && dialogOver != session.activity && session.outside.isEmpty()) dialogOver = session.activity.windowFocusChanged(false).pause();
                session.out.println("permission asked: " + String.join(", ", names) + " (grant or deny)");
                continue;
            }
            session.out.println("activity started: " + describe(intent)
                    + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
            ComponentName c = intent.getComponent();
            if (c == null) {
                ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
                if (r != null && r.activityInfo != null && r.activityInfo.packageName.equals(app.getPackageName())) {
                    c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                }
            }
            String process = c == null || !c.getPackageName().equals(app.getPackageName()) ? null : PhoneSystem.otherProcess(app, c);
            if (process != null) {
                // Declared in a process the start doesn't play: the system opens it there.
                session.out.println("activity handed to process " + process + ": " + c.getClassName() + " (not opened in " + PhoneSystem.process() + ")");
            } else if (c != null && c.getPackageName().equals(app.getPackageName())) {
                try {
                    session.open(new Intent(intent).setComponent(c));
                    // (Not where it finished in onCreate: the open one is the one under it.)
                    if (started.requestCode >= 0 && session.activity != null && session.activity.get().getClass().getName().equals(c.getClassName())) {
                        requests.put(session.activity.get(), intent);
                    }
                } catch (RuntimeException e) {
                    session.out.println("activity failed: " + c.getClassName() + ": " + e);
                }
            } else {
                if (started.requestCode >= 0 && isPick(intent)) {
                    pick = intent;
                    pickFrom = session.activity == null ? null : session.activity.get();
                }
                // Another app's or the system's screen: it lies over the app until back.
                session.leave(intent, started.requestCode >= 0);
            }
        }
        return opened;
    }

    private static Class<?> classOf(ComponentName c) {
        try {
            return Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            return Object.class;
        }
    }

    private static boolean isPick(Intent intent) {
        String a = intent.getAction();
        return Intent.ACTION_PICK.equals(a) || Intent.ACTION_GET_CONTENT.equals(a)
                || MediaStore.ACTION_PICK_IMAGES.equals(a) || Intent.ACTION_OPEN_DOCUMENT.equals(a);
    }

    /** Notifications posted, toasts, windows (dialogs, popups) shown and closed, permissions asked. */
    private void printEvents() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if (seen.contains(n)) continue;
            Bundle x = n.extras;
            String text = x.getCharSequence(Notification.EXTRA_TITLE) + " | " + x.getCharSequence(Notification.EXTRA_TEXT);
            if (x.getCharSequence(Notification.EXTRA_TITLE) == null && n.contentView != null) {
                // A notification of its own layout: the texts it shows.
                try {
                    text = "(own view) " + texts(n.contentView.apply(app, null));
                } catch (RuntimeException e) {
                    text = "(own view) " + n.tickerText;
                }
            }
            // Posted while the app's notifications are off: the system drops it.
            if (!Phone.notificationsOn(app) && seen.add(n)) {
                session.out.println("notification not shown (notifications off): " + text);
            }
            if (seen.add(n)) {
                notifications.add(n);
                session.out.println("notification " + notifications.size() + ": " + text);
            }
        }
        // What the app handed crash reporting (caught errors, uncaught crashes), as it comes.
        List<Throwable> reports = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().getRecordedExceptions();
        for (int i = crashReports; i < reports.size(); i++) session.out.println("crash report: " + reports.get(i));
        crashReports = reports.size();
        int shown = ShadowToast.shownToastCount();
        if (shown > toasts) {
            List<Toast> all = Shadows.shadowOf((Application) app).getShownToasts();
            for (int i = Math.max(toasts, all.size() - (shown - toasts)); i < all.size(); i++) {
                Object text = null;
                try {
                    text = Reflect.declaredField(Shadow.extract(all.get(i)), "text");
                } catch (RuntimeException e) {
                    // a toast with a view of its own
                }
                session.out.println("toast: " + (text != null ? text : texts(all.get(i).getView())));
            }
            toasts = shown;
        }
        printWindows();
    }

    /** Windows (dialogs, popups) shown and closed since last asked: after each idle too, so mid-command (Session.idle). */
    void printWindows() {
        List<View> now = new ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews());
        for (View w : now) {
            if (!windows.containsKey(w)) {
                String what = title(w) + ": " + texts(w);
                windows.put(w, what);
                session.out.println("window shown: " + what);
            }
        }
        for (View w : new ArrayList<>(windows.keySet())) {
            if (!now.contains(w)) {
                session.out.println("window closed: " + title(w));
                windows.remove(w);
            }
        }
    }

    /** "Dialog com.x/..." or the class of the window's root, with its window title. */
    static String title(View w) {
        CharSequence t = w.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) w.getLayoutParams()).getTitle() : null;
        return Session.name(w.getClass()) + (t == null || t.length() == 0 ? "" : " \"" + t + "\"");
    }

    /** The first few texts shown in a window. */
    static String texts(View v) {
        List<String> texts = new ArrayList<>();
        Views.find(v, x -> {
            if (x instanceof TextView && x.getVisibility() == View.VISIBLE && ((TextView) x).getText().length() > 0 && texts.size() < 4) {
                texts.add("\"" + ((TextView) x).getText() + "\"");
            }
            return false;
        });
        return String.join(" ", texts);
    }

    // ------------------------------------------------------------------ the user's hands on the phone

    /** The keyboard enabled in the system's settings and chosen as the input method. */
    void enable() {
        InputMethodInfo info = keyboardInfo(app);
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_INPUT_METHODS, info.getId() + ":" + VoiceTyping.info().getId());
        Settings.Secure.putString(cr, Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(java.util.Arrays.asList(info, VoiceTyping.info()));
        cr.notifyChange(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), null);
        cr.notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null);
        session.out.println("enabled and chosen: " + info.getId());
    }

    /** Another app copies the text. */
    void clip(String text) {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        session.out.println("copied: " + text);
    }

    /** The user speaks TEXT: the speech stand-in's next session hears it. */
    void say(String text) {
        try {
            Files.write(new File(app.getFilesDir(), speech.VoiceSdk.INPUT_FILE).toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        session.out.println("said: " + text);
    }

    /** The image file goes into the phone's gallery; a picker the app opened gets it. */
    void photo(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            session.out.println("no file: " + path);
            return;
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File copy = new File(pictures, file.getName());
        try {
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Uri uri = MediaImages.add(copy);
        session.out.println("photo: " + uri + " (" + copy + ")");
        if (pick != null && pickFrom != null) {
            Intent data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data.setClipData(ClipData.newRawUri("image", uri));
            session.out.println("picked for " + pickFrom.getClass().getName());
            Session.Outside top = session.outside.peek();
            if (top != null && top.intent == pick) {
                session.closeOutside(Activity.RESULT_OK, data);
            } else {
                Shadows.shadowOf(pickFrom).receiveResult(pick, Activity.RESULT_OK, data);
            }
            pick = null;
        }
    }

    /** "grant PERMISSION" / "deny PERMISSION": the user's answer, to the open activity where it asked. */
    void permission(String name, boolean granted) {
        String p = name.contains(".") ? name : "android.permission." + name;
        if (granted) {
            Shadows.shadowOf((Application) app).grantPermissions(p);
        } else {
            Shadows.shadowOf((Application) app).denyPermissions(p);
        }
        Phone.permission(app, p, granted);
        session.out.println((granted ? "granted " : "denied ") + p);
        String[] names = asked == null ? null : asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null || askedBy == null || askedBy.isDestroyed() || !java.util.Arrays.asList(names).contains(p)) return;
        // As a phone's dialog: a first denial leaves the app a rationale to show and asks again;
        // a second is for good ("don't ask again"), so the dialog no longer shows; a grant clears it.
        for (String n : names) {
            if (granted) {
                deniedOnce.remove(n);
                deniedForGood.remove(n);
            } else if (app.checkSelfPermission(n) != PackageManager.PERMISSION_GRANTED && !deniedOnce.add(n)) {
                deniedForGood.add(n);
            }
            Shadows.shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(n, deniedOnce.contains(n) && !deniedForGood.contains(n));
        }
        Intent request = asked;
        asked = null;
        Shadows.shadowOf(askedBy).receiveResult(request, Activity.RESULT_OK, answer(names));
        session.out.println("answered " + askedBy.getClass().getName());
        // The dialog closes: the activity under it resumes, its answer already delivered (one that
        // finished on its answer is not resumed, as a phone skips a finishing activity's resume).
        if (dialogOver != null && dialogOver == session.activity && dialogOver.get() == askedBy && session.outside.isEmpty() && !askedBy.isFinishing()) {
            dialogOver.resume().windowFocusChanged(true);
            session.out.println("activity: " + askedBy.getClass().getName() + " (resumed)");
        }
        dialogOver = null;
    }

    /** The permissions denied once at the dialog, and those denied a second time, for good. */
    private final Set<String> deniedOnce = new java.util.HashSet<>();
    private final Set<String> deniedForGood = new java.util.HashSet<>();

    /** The dialog's answer: each permission asked, with its state now. */
    private Intent answer(String[] names) {
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(names[i]);
        }
        return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
    }

    /** The system's permission dialog the app opened, the activity that asked, and its controller the dialog paused. */
    private Intent asked;
    private Activity askedBy;
    private org.robolectric.android.controller.ActivityController<? extends Activity> dialogOver;

    /** The permission dialog waits for an answer over the activity that asked (it takes touches: Touches). */
    boolean permissionDialog() {
        return asked != null && dialogOver != null;
    }

    /** The user taps the Nth notification posted: its content intent is sent. */
    void openNotification(int n) {
        if (n < 1 || n > notifications.size()) {
            session.out.println("no notification " + n);
            return;
        }
        try {
            notifications.get(n - 1).contentIntent.send();
            session.out.println("opened notification " + n);
        } catch (android.app.PendingIntent.CanceledException | NullPointerException e) {
            session.out.println("notification " + n + " opens nothing: " + e);
        }
    }

    /** The requests the replacement server got since the last "server". */
    void printServer() {
        ReplacementServer server = session.server;
        if (server == null) return;
        @SuppressWarnings("unchecked")
        List<ReplacementServer.Request> received = (List<ReplacementServer.Request>) Reflect.declaredField(server, "received");
        List<ReplacementServer.Request> copy;
        synchronized (received) {
            copy = new ArrayList<>(received);
        }
        for (int i = serverSeen; i < copy.size(); i++) {
            ReplacementServer.Request r = copy.get(i);
            String body = r.body == null || r.body.length == 0 ? "" : " " + r.body.length + " bytes: " + printable(r.bodyText());
            session.out.println("request: " + r.method + " " + r.path + (r.query == null ? "" : "?" + r.query) + body);
        }
        if (copy.size() == serverSeen) session.out.println("no new requests");
        serverSeen = copy.size();
    }

    private static String printable(String s) {
        s = s.replaceAll("[^\\p{Print}]", ".");
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    // ------------------------------------------------------------------ intents

    /** "ACTION [key=value …] [uri]": true/false are booleans, whole numbers ints (with L longs), the rest strings. */
    static Intent intent(String arg) {
        String[] a = arg.trim().split("\\s+");
        Intent intent = new Intent(a[0]);
        for (int i = 1; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            if (eq < 0) {
                intent.setData(Uri.parse(a[i]));
                continue;
            }
            String k = a[i].substring(0, eq), v = a[i].substring(eq + 1);
            if (v.equals("true") || v.equals("false")) {
                intent.putExtra(k, Boolean.parseBoolean(v));
            } else if (v.matches("-?\\d{1,9}")) {
                intent.putExtra(k, Integer.parseInt(v));
            } else if (v.matches("-?\\d+L")) {
                intent.putExtra(k, Long.parseLong(v.substring(0, v.length() - 1)));
            } else {
                intent.putExtra(k, v);
            }
        }
        return intent;
    }

    static String describe(Intent intent) {
        StringBuilder b = new StringBuilder();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            b.append("chooser of ");
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        b.append(intent.getAction() == null ? "" : intent.getAction());
        if (intent.getComponent() != null) b.append(" ").append(intent.getComponent().getClassName());
        if (intent.getPackage() != null && intent.getComponent() == null) b.append(" package=").append(intent.getPackage());
        if (intent.getType() != null) b.append(" type=").append(intent.getType());
        if (intent.getData() != null) b.append(" data=").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : extras.keySet()) m.put(k, extras.get(k));
            b.append(" extras=").append(m);
        }
        return b.toString().trim();
    }

    static int launchMode(Context app, ComponentName c) {
        try {
            return app.getPackageManager().getActivityInfo(c, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }
}
