package session;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept for one input session of the keyboard; the service clears them when the input view
 * finishes.
 */
public final class SessionCache {
    private static final ConcurrentHashMap<String, Object> VALUES = new ConcurrentHashMap<>();

    private SessionCache() {
    }

    public static void clear() {
        VALUES.clear();
    }
}
