/*
 * Process-wide holder for cold-start timings, with a reporter that sends them as one statistics
 * event. Other code writes the volatile fields from whatever thread measures a phase; for example,
 * ImeLifecycleTracker.endEvent fills startInputTime, startInputViewTime and windowShownTime.
 * reportColdStart later reads them all on a background task, joins them with device and network
 * data into a pipe-separated record and sends event 200859.
 */
package app.monitor;

import app.network.NetworkUtils;
import app.util2.DeviceUtils;
import app3.CommonApplication;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.gclub.global.lib.task.bolts.Task;

import java.util.concurrent.Callable;

import util.Logger;

public class ColdStartMonitor {
    /**
     * 2000 ms when Logger.enabled is true, otherwise 5000 ms.
     */
    public static final long DEFAULT_THRESHOLD = Logger.enabled ? 2 * 1000 : 5 * 1000;
    /**
     * Volatile because these are written by the measuring threads and read inside the background
     * Callable of reportColdStart.
     */
    public volatile long imeCreateTime;
    public volatile long engineCreateTime;
    public volatile long startInputTime;
    public volatile long startInputViewTime;
    public volatile long windowShownTime;
    public volatile long initDictionaryTime;
    public volatile long spInitTime;
    public volatile long frescoInitTime;
    public volatile long appCreateTime;
    public volatile long inputIpcTime;
    /**
     * Defaults to 1 until another value is written.
     */
    public volatile int skinType = 1;
    public volatile int launchType;
    public volatile int prevVersionCode;
    public volatile int currentVersionCode;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private volatile static ColdStartMonitor sInstance;

    private ColdStartMonitor() {
    }

    public static ColdStartMonitor getInstance() {
        // Checked once without the lock for the common case, and again inside it so that two
        // racing callers create only one instance.
        if (null == sInstance) {
            synchronized (ColdStartMonitor.class) {
                if (null == sInstance) {
                    sInstance = new ColdStartMonitor();
                }
            }
        }
        return sInstance;
    }

    public void reportColdStart(long coldTime) {
        // Fields are read when the background task runs, not at this call, so values written in
        // between are included in the report.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // Storage, memory and network figures are gathered here, off the caller's thread.
                long ts = ExternalStrageUtil.getTotalStorageSize();
                long fs = ExternalStrageUtil.getExternalAvailableSize();
                String tm = DeviceUtils.getTotalRam(CommonApplication.requireApplication());
                String fm = DeviceUtils.getAvailableMemory(CommonApplication.requireApplication());
                int netType = NetworkUtils.computeNetworkType(CommonApplication.requireApplication());
                // Twenty pipe-separated fields in a fixed order that differs from the declaration
                // order: coldTime, the ten phase timings, skinType, launchType, both version
                // codes, total and free storage, total and free memory, then network type. Fields
                // are identified only by position, so inserting or reordering one shifts every
                // later field.
                StringBuilder builder = new StringBuilder();
                builder.append(coldTime)
                        .append("|")
                        .append(appCreateTime)
                        .append("|")
                        .append(imeCreateTime)
                        .append("|")
                        .append(frescoInitTime)
                        .append("|")
                        .append(engineCreateTime)
                        .append("|")
                        .append(startInputTime)
                        .append("|")
                        .append(startInputViewTime)
                        .append("|")
                        .append(windowShownTime)
                        .append("|")
                        .append(initDictionaryTime)
                        .append("|")
                        .append(spInitTime)
                        .append("|")
                        .append(inputIpcTime)
                        .append("|")
                        .append(skinType)
                        .append("|")
                        .append(launchType)
                        .append("|")
                        .append(prevVersionCode)
                        .append("|")
                        .append(currentVersionCode)
                        .append("|")
                        .append(ts)
                        .append("|")
                        .append(fs)
                        .append("|")
                        .append(tm)
                        .append("|")
                        .append(fm)
                        .append("|")
                        .append(netType);
                StatisticManager2.sendEvent(200859, builder.toString());
                // When Logger.enabled is true, each value and the full record are also logged
                // under the tag ColdMonitor.
                if (Logger.enabled) {
                    Logger.debugTag("ColdMonitor", "coldTime:" + coldTime);
                    Logger.debugTag("ColdMonitor", "appCreateTime:" + appCreateTime);
                    Logger.debugTag("ColdMonitor", "imeCreateTime:" + imeCreateTime);
                    Logger.debugTag("ColdMonitor", "frescoInitTime:" + frescoInitTime);
                    Logger.debugTag("ColdMonitor", "engineCreateTime:" + engineCreateTime);
                    Logger.debugTag("ColdMonitor", "mStartInputTime:" + startInputTime);
                    Logger.debugTag("ColdMonitor", "mStartInputViewTime:" + startInputViewTime);
                    Logger.debugTag("ColdMonitor", "mWindowShownTime:" + windowShownTime);
                    Logger.debugTag("ColdMonitor", "initDictionaryTime:" + initDictionaryTime);
                    Logger.debugTag("ColdMonitor", "spInitTime:" + spInitTime);
                    Logger.debugTag("ColdMonitor", "inputIpcTime:" + inputIpcTime);
                    Logger.debugTag("ColdMonitor", "skinType:" + skinType);
                    Logger.debugTag("ColdMonitor", "launchType:" + launchType);
                    Logger.debugTag("ColdMonitor", "prevVersionCode:" + prevVersionCode);
                    Logger.debugTag("ColdMonitor", "currentVersionCode:" + currentVersionCode);
                    Logger.debugTag("ColdMonitor", "ts:" + ts);
                    Logger.debugTag("ColdMonitor", "fs:" + fs);
                    Logger.debugTag("ColdMonitor", "tm:" + tm);
                    Logger.debugTag("ColdMonitor", "fm:" + fm);
                    Logger.debugTag("ColdMonitor", "netType:" + netType);
                    Logger.debugTag("ColdMonitor", builder.toString());
                }
                // The Callable returns Void, so null is the only possible result.
                return null;
            }
        });
    }
}
