package app.network;

/**
 * Subclasses decide how the event name and the two log values are used.
 */
public abstract class EventLogger {

    public abstract void log(String event, String oldLog, String newLog);
}
