package app.sampling;

import app.log.LogUploader;

/**
 * Where the typing-session log is kept on the device before upload.
 */
public class LocalRecordHelper {
    public static final String LOG_TYPE = "sessionLog";
    public static final String recordDir = LogUploader.LOG_DIR + LOG_TYPE;
}
