/*
 * Offers two static hooks whose bodies are empty, so calls to them do nothing.
 */
package app.debug;

public class MonkeyHooks {
    public static void onStart() {

    }

    public static void setSugEnabled(boolean enabled) {

    }
}
