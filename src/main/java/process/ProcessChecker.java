package process;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.simeji.App;

import java.util.List;

/**
 * Whether the app's process is still in use by the user (foreground or visible), as when the
 * skin screen stops because another of the app's windows came up.
 */
public class ProcessChecker {

    public static boolean isRunning() {
        ActivityManager am = (ActivityManager) App.requireInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }
}
