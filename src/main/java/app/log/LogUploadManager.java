/*
 * Writes log text into a live file for each uploader, rotates full files into upload directories,
 * and sends those directories to a server over Wi-Fi, subject to a time interval and a daily byte
 * budget. LogUploader instances register here. writeFile appends each entry in encrypted form,
 * needsMove and moveFile rename the live file into the upload directory under a timestamp name,
 * and uploadSessionLogs or forceUpload call uploadDir, which sends files oldest first through
 * uploadFile. The last upload time is cached in memory and also stored in AppVersionPreference.
 * The current day and the bytes sent that day are kept in MainProcessPrefs.
 */
package app.log;

import android.text.TextUtils;

import util.Logger;

import com.baidu.simeji.common.statistic.StatisticManager2;

import app3.CommonApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArraySet;

import app.util2.CryptoUtils;
import app.util2.FileUtils;

import app.network.NetworkUtils;

import prefs.AppVersionPreference;
import prefs.MainProcessPrefs;

/**
 * 统计log的主要类
 * log.txt 超过单文件大小 -> 移动到 upload 目录
 * 超过上传时间间隔 -> 上传 upload 目录中的文件
 */

public class LogUploadManager {

    private static String TAG = "LogUtil";
    private static volatile LogUploadManager instance = null;

    /**
     * A value of -1 means the time has not been loaded yet, and uploadSessionLogs reads the stored
     * value on first use.
     */
    private long lastUploadTime = -1;
    /**
     * This is the daily byte budget, which isOverDailyLimit compares with the stored uploaded
     * size.
     */
    private int maxOtherSize = CommonApplication.getAppConfig().getLogMaxOtherSize();
    /**
     * Size in bytes at or above which needsMove reports that the live log file should be rotated.
     */
    private int singleFileSize = CommonApplication.getAppConfig().getLogSingleFileSize();
    /**
     * A copy-on-write set lets register add entries while uploadSessionLogs iterates, and
     * registering the same instance again keeps a single entry.
     */
    private CopyOnWriteArraySet<LogUploader> uploaders;

    private LogUploadManager() {
        uploaders = new CopyOnWriteArraySet<>();
    }

    /**
     * Returns true only when the file did not exist and the create call produced it. An existing
     * file and a failed create both return false.
     */
    private boolean createFileIfMissing(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                FileUtils.createFile(path);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    private void trimDir(String dir) {
        // The limit is 10 MiB. A directory at or above it is deleted as a whole, not trimmed file
        // by file.
        long maxDirSize = 1024 * 1024 * 10;
        if (FileUtils.getPathSize(dir) >= maxDirSize) {
            if (Logger.enabled) {
                Logger.debugTag(TAG, "Log exceeds maximum limit, delete dir " + dir);
            }
            FileUtils.deletePath(dir);
        }
    }

    /**
     * Stores a day number, which is epoch milliseconds divided by one day. It is 0 when never set.
     */
    private long getLastDate() {
        return MainProcessPrefs.getLong(CommonApplication.requireApplication(), "act_date_wd", 0L);
    }

    private long getUploadedSize() {
        return MainProcessPrefs.getLong(CommonApplication.requireApplication(), "act_size_wd", 0L);
    }

    public static LogUploadManager getInstance() {
        if (instance == null) {
            synchronized (LogUploadManager.class) {
                if (instance == null) {
                    instance = new LogUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when today's uploaded bytes are strictly greater than maxOtherSize, so a
     * total equal to the budget still passes.
     */
    private boolean isOverDailyLimit() {
        boolean overLimit = getUploadedSize() > ((long) this.maxOtherSize);
        if (overLimit) {
            StatisticManager2.onEvent(101108);
        }
        return overLimit;
    }

    private void setLastDate(long date) {
        MainProcessPrefs.putLong(CommonApplication.requireApplication(), "act_date_wd", date);
    }

    private void setUploadedSize(long size) {
        MainProcessPrefs.putLong(CommonApplication.requireApplication(), "act_size_wd", size);
    }

    private void uploadFile(File file, String url) {

        if (file.exists()) {
            Logger.debugTag(TAG, "准备upload的文件路径:" + file.getAbsolutePath());
            long now = System.currentTimeMillis();
            long dayMillis = 1000 * 60 * 60 * 24;
            // The day index counts from the epoch in UTC, so 172,800,000 ms gives day 2. The first
            // upload on a new day index resets the byte total to zero.
            long today = now / dayMillis;
            if (today != getLastDate()) {
                setLastDate(today);
                setUploadedSize(0L);
            }

            Logger.debugTag(TAG, "upload 之前总上传大小:" + getUploadedSize());
            boolean uploaded = NetworkUtils.uploadFile(url, file);
            if (uploaded) {
                Logger.debugTag(TAG, "wordlog上传成功:" + file.getName() + " size:" + file.length());
                // The file's length is added to today's total only on success, and it is read
                // before the delete. A failed file stays in place for the next pass.
                setUploadedSize(file.length() + getUploadedSize());
                FileUtils.deleteFile(file);
                Logger.debugTag(TAG, "uploadLog success delete ");
                Logger.debugTag(TAG, "upload 之后总上传大小:" + getUploadedSize());
            } else {
                long fileLength = file.length();
                Logger.debugTag(TAG, "wordlog上传失败:" + fileLength);
            }
        }
    }

    public void register(LogUploader uploader) {
        if (uploader != null && uploaders != null) {
            uploaders.add(uploader);
        }
    }


    /**
     * Returns true whenever the interval has passed on Wi-Fi, even if no uploader had files to
     * send. The timestamp advances no matter what the individual uploads returned.
     */
    public boolean uploadSessionLogs() {
        if (!NetworkUtils.isWifi()) {
            return false;
        }
        if (lastUploadTime == -1) {
            lastUploadTime = AppVersionPreference.getLong(CommonApplication.requireApplication(),
                    "session_log_last_upload_time", -1L);
        }
        long now = System.currentTimeMillis();
        // The interval is 8 hours normally and 30 minutes while the charging flag is set.
        long interval = 1000 * 60 * 60 * 8;
        if (CommonApplication.charging) {
            interval = 1000 * 60 * 30;
        }
        // Because of Math.abs, moving the clock back by more than the interval also triggers an
        // upload.
        if (Math.abs(now - lastUploadTime) > interval) {
            // 上传操作
            if (uploaders != null) {
                for (LogUploader uploader : uploaders) {
                    if (uploader != null && uploader.isEnabled()) {
                        // Any content left in the live file is rotated first, so it goes out in
                        // this same pass.
                        moveFile(uploader.getLogFilePath(), uploader.getUploadPath());
                        uploadDir(uploader.getUploadPath(), uploader.getUploadUrl());
                    }
                }
            }

            lastUploadTime = now;
            AppVersionPreference.putLong(CommonApplication.requireApplication(),
                    "session_log_last_upload_time", now);
            return true;
        } else {
            Logger.debugTag(TAG, "未达时间间隔，无需上传");
            return false;
        }
    }

    /**
     * Returns true once the live file reaches singleFileSize; a missing file reports length 0.
     */
    public boolean needsMove(String path) {
        return isLargerThan(path, singleFileSize);
    }

    public boolean moveFile(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        // An empty or missing source is not moved, which keeps empty files out of the upload
        // directory.
        if (!FileUtils.isNonEmptyFile(src)) {
            return false;
        }
        // trimDir runs before ensureDir because trimDir may delete the directory itself.
        trimDir(dst);
        FileUtils.ensureDir(dst);
        // The target name is the directory path followed by the current millisecond count, which
        // relies on getUploadPath ending in a slash.
        boolean moved = FileUtils.rename(src, dst + System.currentTimeMillis());
        if (Logger.enabled) {
            Logger.debugTag(TAG, "movie file " + src + " " + dst + " " + moved);
        }
        return moved;
    }

    /**
     * Returns false for empty content or an empty path, or when encryption or the append throws.
     */
    public boolean writeFile(String content, String filePath) {
        if (!(TextUtils.isEmpty(content) || TextUtils.isEmpty(filePath))) {
            // While logging is enabled, a plain copy also goes to a ".debug" sibling file, which
            // is deleted once it passes 10 MiB.
            if (Logger.enabled) {
                Logger.debugTag(TAG, filePath + " ---> " + content);
                String debugPath = filePath + ".debug";
                boolean isPathCreated = createFileIfMissing(debugPath);
                if (FileUtils.getPathSize(debugPath) > 1024 * 1024 * 10) {
                    FileUtils.deletePath(debugPath);
                }
                FileUtils.appendBytes(debugPath, content.getBytes(), !isPathCreated);
            }
            try {
                // Only the encrypted bytes go into the file that is later rotated and uploaded.
                byte[] encrypted = CryptoUtils.encrypt(content.getBytes());
                boolean isPathCreated = createFileIfMissing(filePath);
                FileUtils.appendBytes(filePath, encrypted, !isPathCreated);
            } catch (Exception ex) {
                Logger.logStackTrace(ex);
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isLargerThan(String filePath, int limit) {
        File file = new File(filePath);
        Logger.debugTag(TAG, "是否需要移动文件path:" + filePath + "    length():" + file.length());
        return file.length() >= ((long) limit);
    }

    /**
     * Uploads only this uploader's directory. It does not rotate the live file and skips the
     * interval check, but it still requires Wi-Fi.
     */
    public void forceUpload(LogUploader logUploader) {
        if (!NetworkUtils.isWifi()) {
            return;
        }
        // Both the cached timestamp and the stored one are reset, so the next uploadSessionLogs
        // waits a full interval.
        long now = lastUploadTime = System.currentTimeMillis();
        if (logUploader != null) {
            uploadDir(logUploader.getUploadPath(), logUploader.getUploadUrl());
        }
        AppVersionPreference.putLong(CommonApplication.requireApplication(), "session_log_last_upload_time", now);
    }

    public void uploadDir(String path, String uploadUrl) {
        if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(uploadUrl))) {
            if (Logger.enabled) {
                Logger.debugTag(TAG, "准备上传文件夹:" + path + " \t" + uploadUrl);
            }
            File dir = new File(path);
            // listFiles returns null when the path is not a readable directory, and in that case
            // nothing is sent.
            File[] files = dir.listFiles();
            if (files != null) {
                // Sorts by modification time with the oldest first. It compares the sign of the
                // long difference instead of casting it to int, so large gaps cannot overflow.
                Comparator<File> byLastModified = new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        long diff = first.lastModified() - second.lastModified();
                        if (diff > 0) {
                            return 1;
                        }
                        if (diff == 0) {
                            return 0;
                        }
                        return -1;
                    }
                };

                Arrays.sort(files, byLastModified);
                File[] sortedFiles = files;
                int count = sortedFiles.length;
                int index;
                for (index = 0; index < count; ++index) {
                    //判断上传文件是否超过预设值
                    if (isOverDailyLimit()) {
                        // The budget is checked before each file, so once today's total passes it,
                        // the whole directory is deleted, including files not yet sent.
                        Logger.debugTag(TAG, "上传超过每日限制，已经上传Size=" + getUploadedSize() + "&每日限制maxSize=" + maxOtherSize);
                        FileUtils.deleteFile(dir);
                        return;
                    }
                    File currentFile = sortedFiles[index];
                    // Zero-length files are deleted without being uploaded.
                    if (currentFile.length() == 0) {
                        FileUtils.deleteFile(currentFile);
                    } else {
                        uploadFile(currentFile, uploadUrl);
                    }
                }
            }
        }
    }
}
