/*
 * Hooks into GlUtil's error and log callbacks. A burst of repeated GL errors crashes the app with
 * the error message, and each logged error with a known code is sent as a statistic event. start
 * creates a fresh instance per call. Its three fields hold the burst-tracking state that the error
 * listener updates.
 */
package util;

import app.gl.GlUtil;
import com.baidu.simeji.common.statistic.Statistic;

public class JankMonitor {

    private long startTime = 0;
    private long lastFrameTime = 0;
    private int frameCount = 0;

    private void registerCallbacks() {
        GlUtil.setErrorListener(new GlUtil.GlErrorListener() {
            @Override
            public void onError(int err, String msg) {
                long time = System.nanoTime();
                if (startTime == 0) startTime = time;
                // count at most one error per 16.6ms frame
                if (time - lastFrameTime >= 16600000) {
                    ++frameCount;
                    lastFrameTime = time;
                }
                // Worked example: errors every 20ms from t=0 raise the count to 1 through 8 at 0,
                // 20, ..., 140ms. At 140ms the window is still under 250ms, so the eighth error
                // throws.
                long during = time - startTime;
                // crash when errors hit 8 frames within 250ms
                if (during <= 1000000 * 250 && frameCount >= 8) {
                    throw new RuntimeException(msg);
                }
                // start a new 250ms window
                if (during > 1000000 * 250) {
                    frameCount = 1;
                    startTime = time;
                    lastFrameTime = time;
                }
            }
        });
        GlUtil.setLogger(new GlUtil.GlLogger() {
            @Override
            public void log(int err, String msg) {
                int code = mapErrorCode(err);
                // Codes outside the switch map to -1 and are never reported.
                if (code > 0) {
                    Statistic.Reporter.newEvent(code).put("msg", msg).send();
                }
            }
        });
    }

    public static int mapErrorCode(int code) {
        switch (code) {
            case -1:
                return 202040;

            case 1:
                return 202041;

            case 2:
                return 202042;

            case 3:
                return 202043;

            case -2:
                return 202039;

            default:
                return -1;
        }
    }

    public static void start() {
        new JankMonitor().registerCallbacks();
    }

}
