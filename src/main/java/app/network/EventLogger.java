package app.network;

/**
 * Subclasses decide how srcPath, dstPath and dictName of a finished download are used.
 */
public abstract class EventLogger {

    public abstract void log(String srcPath, String dstPath, String dictName);
}
