package util;

public class ClickThrottle {
    /**
     * One timestamp is shared by all callers, so a click anywhere throttles clicks everywhere.
     */
    private static long lastCallTime = 0L;

    /**
     * 检查是否需要节流（节流时间为1000ms）
     * @Return true: 需要节流 false: 不需要
     */
    public synchronized static boolean shouldThrottle() {
        return shouldThrottleFor(1000L);
    }

    /**
     * 检查指定间隔内是否需要节流
     * @Param throttleInterval 节流间隔时间（毫秒）
     * @Return true: 需要节流 false: 不需要
     */
    public synchronized static boolean shouldThrottleFor(long throttleInterval) {
        long currentTime = System.currentTimeMillis();
        // Throttled calls do not move lastCallTime. Calls at 0, 600 and 1100 ms are allowed,
        // throttled and allowed. abs also throttles a clock set back by less than the interval.
        if (Math.abs(currentTime - lastCallTime) < throttleInterval) {
            return true;
        }
        lastCallTime = currentTime;
        return false;
    }
}
