package app.network;

import app.util2.FileUtils;

public class DefaultEventLogger extends EventLogger {

    @Override
    public void log(String srcPath, String dstPath, String dictName) {
        // Passes srcPath and dstPath to FileUtils.rename in that order.
        FileUtils.rename(srcPath, dstPath);
    }
}
