/*
 * Holds a mutable, process-wide timeout in milliseconds, starting at ten seconds.
 */
package abtest;

public class TimeoutConstants {
    public static long timeoutMillis = 10000l; // 默认10秒
}
