/*
 * Finds the current process's name and the pids of the app's processes. getCurrentProcessName
 * looks the current pid up in ActivityManager's list of running processes, falls back to reading
 * /proc/<pid>/cmdline, and keeps the first non-empty result in cachedProcessName.
 * getProcessNameOrPackage and isCurrentProcess build on that name.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.Logger;

public class ProcessUtils {
    private static String cachedProcessName;

    /**
     * 通过进程的特点获取进程的pid
     * @param context 上下文
     * @return 以进程名称为key，进程pid为value算作item,填充到map返回
     */
    public static Map<String, Integer> getProcessPids(Context context) {
        // A null context gives an empty map rather than null.
        if (context == null) {
            return new HashMap<>();
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pl = am.getRunningAppProcesses();
        Map<String, Integer> pidAndNameMap = new HashMap<>();
        if (pl != null) {
            String packageName = context.getPackageName();
            Iterator<ActivityManager.RunningAppProcessInfo> i = pl.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo next = i.next();
                // The prefix match keeps every name that starts with the package name, such as
                // "com.x" and "com.x:push", each mapped to its pid.
                if (next.processName.startsWith(packageName)) {
                    String processName = next.processName;
                    int processPid = next.pid;
                    pidAndNameMap.put(processName, processPid);
                }
            }
        }
        return pidAndNameMap;
    }

    public static String readCmdlineProcessName() {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/cmdline")));
            // readLine returns the NUL-separated command line, and trim strips trailing NUL
            // padding because it removes every character up to U+0020. Any failure, including an
            // empty file that makes readLine return null, leaves the result null.
            processName = reader.readLine().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return processName;
    }

    public static String getCurrentProcessName(Context context) {
        // The ActivityManager lookup runs only while no name is cached; with a null context it is
        // skipped, and the cmdline fallback below still runs.
        if (context != null && TextUtils.isEmpty(cachedProcessName)) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    Iterator iterator = runningAppProcesses.iterator();
                    ActivityManager.RunningAppProcessInfo infos;
                    while (iterator.hasNext()) {
                        infos = (ActivityManager.RunningAppProcessInfo) iterator.next();
                        if (infos.pid == pid) {
                            cachedProcessName = infos.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.logStackTrace(e);
            }
        }

        // The fallback runs on every call while the name stays empty, for instance when both
        // sources fail.
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = readCmdlineProcessName();
        }
        return cachedProcessName;
    }

    public static String getProcessNameOrPackage(Context context) {
        String result = getCurrentProcessName(context);
        // Falls back to the package name when no process name was found; with a null context, the
        // possibly null name is returned.
        return context != null && TextUtils.isEmpty(result)? context.getPackageName(): result;
    }

    public static boolean isCurrentProcess(Context context, String processSuffix) {
        if (context != null) {
            String currentProcManyName = getCurrentProcessName(context);
            String packageName = context.getPackageName();
            // An empty name, or one that does not start with the package name, makes the method
            // return true.
            if (!TextUtils.isEmpty(currentProcManyName) && currentProcManyName.startsWith(packageName)) {
                if (processSuffix == null) {
                    return packageName.equals(currentProcManyName);
                } else {
                    // Suffix "push" matches only "com.x:push"; a null suffix matches only a
                    // process named exactly like the package.
                    String manys = packageName + ":" + processSuffix;
                    return manys.equals(currentProcManyName);
                }
            } else {
                return true;
            }
        }
        // A null context always gives false.
        return false;
    }
}
