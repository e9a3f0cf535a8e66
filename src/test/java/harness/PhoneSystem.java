package harness;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * What the phone's system does around the app's process in the start: the manifest's receivers
 * listen with their whole filters (action, categories, data), the main looper's idle handlers run
 * as soon as its queue is empty after the Application's onCreate, an activity declared in another
 * process is handed to that process, and the process's importance follows what is in front.
 */
final class PhoneSystem {
    private PhoneSystem() {
    }

    /**
     * Before the Application's onCreate: the manifest's receivers, which Robolectric registers with
     * their filters' actions only, get their whole filters, so a broadcast with data (MEDIA_EJECT's
     * file:// address) reaches a receiver whose filter names the scheme, and none other.
     */
    static void manifestFilters(Application app) {
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers()) {
            List<IntentFilter> filters = pm.getIntentFiltersForReceiver(new ComponentName(app, w.broadcastReceiver.getClass()));
            if (filters.isEmpty()) continue;
            w.intentFilter = new IntentFilter(filters.get(0));
            for (int i = 1; i < filters.size(); i++) app.registerReceiver(w.broadcastReceiver, new IntentFilter(filters.get(i)), w.flags);
        }
    }

    /**
     * After the Application's onCreate: the main looper goes on, and once its queue is empty its
     * idle handlers run (Robolectric runs them only after a message, so one is posted).
     */
    static void afterAppStart() {
        new Handler(Looper.getMainLooper()).post(() -> { });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The process the start plays (START_PROCESS), as the Application knows it. */
    static String process() {
        String p = Application.getProcessName();
        return p == null ? org.robolectric.RuntimeEnvironment.getApplication().getPackageName() : p;
    }

    /** The process the manifest declares the app's activity in, where it is not the one the start plays; else null. */
    static String otherProcess(Context app, ComponentName c) {
        try {
            String p = app.getPackageManager().getActivityInfo(c, 0).processName;
            if (p == null) p = app.getApplicationInfo().processName == null ? app.getPackageName() : app.getApplicationInfo().processName;
            return p.equals(process()) ? null : p;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The process's importance, as the system rates it from what is in front: foreground while an
     * activity of the app or its keyboard shows, cached once another app's screen or the system's
     * lies over it all (ProcessChecker reads it).
     */
    static void inFront(Context app, boolean front) {
        List<ActivityManager.RunningAppProcessInfo> all = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (all == null) return;
        for (ActivityManager.RunningAppProcessInfo p : all) {
            if (p.pid == Process.myPid()) {
                p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            }
        }
    }

    /** The same, from the session: in front where no outside screen lies over an open activity or the keyboard. */
    static void inFront(Session s) {
        inFront(s.app, s.outside.isEmpty() && (s.activity != null || s.keyboardShown));
    }
}
