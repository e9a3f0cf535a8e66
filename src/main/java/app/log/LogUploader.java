/*
 * Base class for log channels. Subclasses supply a type name, a sample rate, an enabled flag and
 * an upload URL, and this class derives file paths under LOG_DIR and queues work through
 * LogUploadManager. logSampled writes an entry and rotates the file only once it is large enough,
 * log rotates after every write, and uploadNow forces an upload of the channel's directory. A
 * channel joins the periodic upload only after register is called.
 */
package app.log;

import android.text.TextUtils;

import com.baidu.simeji.common.util.ExternalStrageUtil;

import app3.CommonApplication;

import app.util2.WorkerThreadPool;

public abstract class LogUploader {
    private String uploadDirPath;
    private String logFilePath;

    protected LogUploader() {}

    protected abstract int getSampleRate();

    protected abstract String getLogType();

    protected abstract boolean isEnabled();

    protected abstract String getUploadUrl();

    /**
     * Each channel uses LOG_DIR/<type>/log.txt as its live file and LOG_DIR/<type>/upload/ as its
     * upload directory.
     */
    public static String LOG_DIR = ExternalStrageUtil.getFilesDirectory(CommonApplication.requireApplication()).getAbsolutePath() + "/log/";

    /**
     * Every write, rotate and upload task from every channel is submitted through this one call.
     */
    private void runAsync(Runnable runner) {
        WorkerThreadPool.getInstance().executeSingle(runner, 1);
    }

    /**
     * Passes when the current millisecond count modulo 100 is below the rate. A rate of 100 always
     * passes, 25 passes about a quarter of the time, and 0 or less never passes.
     */
    private boolean shouldSample(int sampleRate) {
        return sampleRate > 0 && System.currentTimeMillis() % 100 < sampleRate;
    }


    /**
     * The path is cached after the first call, so getLogType is read once per instance.
     */
    public String getLogFilePath() {

        if (TextUtils.isEmpty(logFilePath)) {
            logFilePath = LOG_DIR + getLogType() + "/log.txt";
        }
        return logFilePath;
    }

    public String getUploadPath() {
        if (TextUtils.isEmpty(uploadDirPath)) {
            uploadDirPath = LOG_DIR + getLogType() + "/upload/";
        }
        return uploadDirPath;
    }

    public void register() {
        LogUploadManager.getInstance().register(this);
    }

    public void logSampled(final String content) {
        if (!isEnabled() || !shouldSample(getSampleRate())) {
            return;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                LogUploadManager.getInstance().writeFile(content, getLogFilePath());
                if (LogUploadManager.getInstance().needsMove(getLogFilePath())) {
                    LogUploadManager.getInstance().moveFile(getLogFilePath(), getUploadPath());
                    // A periodic upload is attempted only after a rotation, and uploadSessionLogs
                    // still applies its own Wi-Fi and interval checks.
                    LogUploadManager.getInstance().uploadSessionLogs();
                }
            }
        });
    }

    public void log(final String content) {
        if (!isEnabled()) {
            return;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                LogUploadManager.getInstance().writeFile(content, getLogFilePath());
                // moveFile skips empty files, so each non-empty write is rotated straight into its
                // own upload file.
                LogUploadManager.getInstance().moveFile(getLogFilePath(), getUploadPath());
            }
        });
    }

    public void uploadNow() {
        if (!isEnabled()) {
            return;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                LogUploadManager.getInstance().forceUpload(LogUploader.this);
            }
        });
    }
}
