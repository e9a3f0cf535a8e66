/*
 * Holds the selected server environment as a static index into NAMES. load restores it from
 * DebugPrefs, and setEnvironment saves a new index and then restarts the app's processes. Builds
 * whose version code is odd neither load nor change the saved choice. current must stay within
 * 0..3 for getEnvironmentName to index NAMES.
 */
package app.debug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import app3.CommonApplication;

import app.util2.ProcessUtils;

import com.android.inputmethod.latin.utils.ImeVersionUtils;

import java.util.Collection;

import util.Logger;

public class ServerEnvironment {
    public static final String[] NAMES = {"线上", "测试", "沙盒", "自定义"};

    /**
     * Starting value is 1 on debug builds, else 0, and it stays in effect whenever load returns
     * early.
     */
    private static int current = DebugFlags.enabled ? 1 : 0;

    public static int getEnvironment() {
        return current;
    }

    public static String getEnvironmentName() {
        return NAMES[current];
    }

    public static void load(Context context) {
        int version = ImeVersionUtils.getVersionCode(CommonApplication.requireApplication());
        // Odd values from getVersionCode skip the saved choice, so current keeps its starting value.
        if (version % 2 != 0) {
            return;
        }
        current = DebugPrefs.getInstance(context).getServerEnvironment(-1);
        // -1 is the default passed to the getter, so it means nothing was saved yet, and that case
        // falls back to index 0.
        if (current == -1) {
            current = 0;
        }
    }

    /**
     * A fresh install records the starting environment, so later starts load the same one.
     */
    public static void onFirstInstall() {
        DebugPrefs.getInstance(CommonApplication.requireApplication()).setServerEnvironment(current);
    }

    public static boolean isTest() {
        return current == 1;
    }

    public static void rebootApp(Context context) {
        Toast.makeText(context, "必须重启APP，3秒后自动重启", Toast.LENGTH_SHORT).show();
        Logger.debugTag("ServerEnvironment", "postRebootProcess On " + ProcessUtils.getCurrentProcessName(context));
        // After 3000 ms on the main thread, every other process of the app is killed and
        // System.exit then ends this one, which leaves the toast time to show.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Collection<Integer> pids = ProcessUtils.getProcessPids(context).values();
                for (int pid : pids) {
                    // The own pid is skipped so this process keeps running until System.exit
                    // below.
                    if (pid != Process.myPid()) {
                        Process.killProcess(pid);
                    }
                }
                System.exit(1);
            }
        }, 3000);
    }

    private static void prepareSwitch() {

    }

    public static void setEnvironment(Context context, int environment) {
        int version = ImeVersionUtils.getVersionCode(CommonApplication.requireApplication());
        if (version % 2 != 0) {
            return;
        }
        prepareSwitch();

        // The range check runs after the version check, so an invalid index is ignored without
        // saving or rebooting.
        if (environment < 0 || environment > 3) {
            return;
        }
        // current changes before the reboot, so any code that runs during the 3-second delay
        // already sees the new environment.
        current = environment;
        DebugPrefs.getInstance(context).setServerEnvironment(environment);
        rebootApp(context);
    }
}
