/*
 * Singleton that counts egg and popup download attempts per id in two SparseArrays. Each increment
 * adds one attempt, and the matching end call reports the total and removes the entry, so the next
 * cycle starts at zero. A separate start time measures one overall download run.
 */
package com.baidu.simeji.egg;

import android.util.SparseArray;

import util.Logger;

import com.baidu.simeji.common.statistic.StatisticManager2;

public class EggsStatisticTracker {
    private static EggsStatisticTracker sInstance = new EggsStatisticTracker();

    private long downloadStartTime = 0;
    /**
     * store the mapping hash(egg data) -> download times
     */
    private SparseArray<Integer> downloadCountById = new SparseArray<>();
    private SparseArray<Integer> popupDownloadCountById = new SparseArray<>();

    public static EggsStatisticTracker getInstance() {
        return sInstance;
    }

    public void endEggsDownload(int id) {
        // Id 0 is ignored here and in the increment methods, so nothing is ever stored or reported
        // for it.
        if (id == 0) {
            return;
        }
        Integer count = downloadCountById.get(id);
        if (count != null) {
            // 上报该彩蛋一次下载中的下载次数
            StatisticManager2.onEventValue(200405, count);
            // Removing the entry after reporting ensures each count is sent once, and later
            // attempts start again from 1.
            downloadCountById.remove(id);
            Logger.debugTag("EggsStatisticTracker", "endEggsDownloadTimes" + id + ":" + count);
        }
    }

    public void endPopupDownload(int id) {
        if (id == 0) {
            return;
        }
        Integer count = popupDownloadCountById.get(id);
        if (count != null) {
            StatisticManager2.onEventValue(200406, count);
            popupDownloadCountById.remove(id);
            Logger.debugTag("EggsStatisticTracker", "endEggsPopupDownloadTimes" + id + ":" + count);
        }
    }

    public void reportDownloadDuration() {
        // A start time of 0 means no timer is running; resetting it to 0 afterwards makes each run
        // report at most once.
        if (downloadStartTime == 0) {
            return;
        }
        long duration = System.currentTimeMillis() - downloadStartTime;
        StatisticManager2.sendEvent(200404, duration + "'");
        downloadStartTime = 0;
    }

    public void incrementDownloadCount(int id) {
        if (id == 0) {
            return;
        }
        Integer countInteger = downloadCountById.get(id);
        // A missing entry counts as 0, so the first attempt stores 1.
        int count = countInteger != null ? countInteger : 0;
        downloadCountById.put(id, ++count);
    }

    public void incrementPopupDownloadCount(int id) {
        if (id == 0) {
            return;
        }
        Integer countInteger = popupDownloadCountById.get(id);
        int count = countInteger != null ? countInteger : 0;
        popupDownloadCountById.put(id, ++count);
    }

    public void startDownloadTimer() {
        downloadStartTime = System.currentTimeMillis();
    }


    private EggsStatisticTracker() {

    }


}
