package app.network;

import app.util2.FileUtils;

public class DefaultEventLogger extends EventLogger {

    @Override
    public void log(String event, String oldLog, String newLog) {
        // Passes event and oldLog to FileUtils.rename in that order.
        FileUtils.rename(event, oldLog);
    }
}
