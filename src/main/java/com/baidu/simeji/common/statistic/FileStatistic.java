/*
 * Reports storage use when it crosses configured thresholds. statExternalStorage and
 * statInternalStorage each check the shared upload switch and their own run counter, measure a
 * directory, and send a size event when it is over the limit. They then call reportStorageDir,
 * which sends a JSON listing of that directory and its direct children. A run counts toward the
 * limit only when reportStorageDir returns true; all thresholds and limits come from
 * UserPreference.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util2.FileUtils;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.UserPreference;
import util.Logger;

public class FileStatistic {
    public static void statExternalStorage(@NonNull Context context) {
        if (context == null) {
            return;
        }

        // 受开关控制，默认关闭
        boolean canStatFile = UserPreference.getBoolean(context, "key_file_stat_upload_switch", false);
        if (!canStatFile) {
            return;
        }

        // 已统计次数未达上限时才统计
        int maxStatTimes = UserPreference.getInt(context, "key_external_file_max_stat_times", 1); //默认统计一次
        // With the defaults (max 1, count 0) one successful report is allowed; after it the stored
        // count is 1 and later calls return here.
        int statTimes = UserPreference.getInt(context, "key_external_file_stat_times", 0);
        boolean isNeedUpload = statTimes >= maxStatTimes ? false : true;
        if (!isNeedUpload) {
            return;
        }

        // 判断外部存储是否异常
        boolean isExternalStorageNotExist = !ExternalStrageUtil.isExternalStorageMounted();
        if (isExternalStorageNotExist) {
            return;
        }

        // 统计外部存储占用大小
        long filePathSize = 0;
        String filesPath = null;
        try {
            filesPath = ExternalStrageUtil.getFilesPath(context);
            filePathSize = FileUtils.getPathSize(filesPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 外部存储占用的上传阈值
        long uploadValue = UserPreference.getLong(context, "key_external_upload_file_threshold", 500);
        // Thresholds are stored in megabytes: the default 500 becomes 524,288,000 bytes and the
        // free-space default 200 becomes 209,715,200.
        long uploadThreshold = uploadValue * 1024 * 1024;
        // 可用空间阈值
        long availableValue = UserPreference.getLong(context, "key_external_available_threshold", 200);
        long availableThreshold = availableValue * 1024 * 1024;
        // Either condition triggers a report: a large files directory or too little free space on
        // external storage.
        boolean reachThreshold = filePathSize > uploadThreshold || ExternalStrageUtil.getExternalAvailableSize() < availableThreshold;
        if (reachThreshold) {
            // Event 200627 carries the measured byte count as text and is sent before the
            // directory detail.
            StatisticManager2.sendEvent(200627, String.valueOf(filePathSize));

            boolean result = reportStorageDir(filesPath);
            if (result) {
                UserPreference.putInt(context, "key_external_file_stat_times", statTimes + 1);
            }
        }
    }

    public static void statInternalStorage(@NonNull Context context) {
        if (context == null) {
            return;
        }

        // 受开关控制，默认关闭
        boolean canStatFile = UserPreference.getBoolean(context, "key_file_stat_upload_switch", false);
        if (!canStatFile) {
            return;
        }
        // 已统计次数未达上限时才统计
        int maxStatTimes = UserPreference.getInt(context, "key_internal_file_max_stat_times", 1); //默认统计一次
        int statTimes = UserPreference.getInt(context, "key_internal_file_stat_times", 0);
        boolean isNeedUpload = statTimes >= maxStatTimes ? false : true;
        if (!isNeedUpload) {
            return;
        }

        // Same flow as statExternalStorage for the directory from getFilesDirectory, with its own
        // counter keys and a 300 MB default (314,572,800 bytes). There is no mount check and no
        // free-space test.
        long value = UserPreference.getLong(context, "key_internal_upload_file_threshold", 300);
        long uploadThreshold = value * 1024 * 1024;
        String filesPath = ExternalStrageUtil.getFilesDirectory(context).toString();
        long usedSize = FileUtils.getPathSize(filesPath);
        if (usedSize > uploadThreshold){
            StatisticManager2.sendEvent(200628, String.valueOf(usedSize));

            boolean result = reportStorageDir(filesPath);
            if (result) {
                UserPreference.putInt(context, "key_internal_file_stat_times", statTimes + 1);
            }
        }
    }

    /**
     * Returns false without sending when the path is empty or is not an existing, writable
     * directory. Otherwise it always sends event 200629 and returns true, even when building the
     * JSON threw partway; in that case the partly filled object is sent. The first data entry
     * describes the directory itself, followed by one entry per direct child with sizes from
     * FileUtils.formatFileSize.
     */
    public static boolean reportStorageDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists() || (!file.isDirectory()) || !file.canWrite()) {
            return false;
        }
        long totalSize = FileUtils.getDirSize(file);
        String dirUsage = FileUtils.formatFileSize(totalSize);
        File[] files = file.listFiles();
        int fileCount = files != null ? files.length : 0;
        JSONObject result = new JSONObject();
        try {
            JSONObject itemObj = new JSONObject();
            JSONArray data = new JSONArray();
            itemObj.put("name", file.getName());
            itemObj.put("size", dirUsage);
            itemObj.put("path", path);
            itemObj.put("isDirectory", true);
            itemObj.put("fileCount", fileCount);
            data.put(itemObj);
            if (files != null && fileCount > 0) {
                File f;
                for (int i = 0; i < fileCount; i++) {
                    f = files[i];
                    if (f != null && f.exists()) {
                        long size = FileUtils.getDirSize(f);
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("name", f.getName());
                        itemObject.put("size", FileUtils.formatFileSize(size));
                        itemObject.put("path", f.getAbsolutePath());
                        boolean isDir = f.isDirectory();
                        itemObject.put("isDirectory", isDir);
                        itemObject.put("fileCount", FileUtils.getFileCount(f));
                        data.put(itemObject);
                    }
                }
            }
            // These totals cover external storage as a whole, not just this path.
            result.put("totalExternalSize", FileUtils.formatFileSize(ExternalStrageUtil.getTotalStorageSize()));
            result.put("availableExternalSize", FileUtils.formatFileSize(ExternalStrageUtil.getExternalAvailableSize()));
            result.put("data", data);
        } catch (Exception e) {
            Logger.errorTag("FileStatistic", e.getMessage());
        }
        String content = result.toString();
        if (Logger.enabled) {
            Logger.debugTag("FileStatistic", "statStorageFile()...result = " + content);
        }
        StatisticManager2.sendEvent(200629, content);
        return true;
    }
}
