/*
 * Measures frame rate by counting Choreographer frame callbacks and logging the count about once
 * per second, capped at 60. start posts the first callback, each doFrame posts itself again, and
 * stop removes it; the static enabled flag gates all three.
 */
package smoothness;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SmoothnessMonitor implements Choreographer.FrameCallback {
	private static final String TAG = "smoothness";
	private static volatile SmoothnessMonitor instance;
	
	private long lastFrameTime = 0;
	private int frameCount = 0;
	
	private SmoothnessMonitor() {}
	
	public static SmoothnessMonitor getInstance() {
		if (instance == null) {
			synchronized (SmoothnessMonitor.class) {
				if (instance == null) {
					instance = new SmoothnessMonitor();
				}
			}
		}
		return instance;
	}
	
	public static boolean enabled = false;
	
	public void start() {
		if (enabled) {
			frameCount = 0;
			lastFrameTime = 0;
			// Choreographer instances are per thread, so start and stop must run on the same
			// Looper thread for stop to remove this callback.
			Choreographer.getInstance().postFrameCallback(this);
		}
	}
	
	public void stop() {
		if (enabled) {
			Choreographer.getInstance().removeFrameCallback(this);
			frameCount = 0;
			lastFrameTime = 0;
		}
	}
	
	@Override
	public void doFrame(long l) {
		if (enabled) {
			++frameCount;
			if (lastFrameTime == 0) {
				lastFrameTime = l;
			}
			final long delta = l - lastFrameTime;
			// The window closes at 996 ms. With frames 16.67 ms apart, the first window ends at
			// the 61st counted frame (delta about 1000 ms, since the first frame sets
			// lastFrameTime and is counted too), which the cap logs as 60. Later windows restart
			// from 0 and end at their 60th frame.
			if (delta >= (TimeUnit.SECONDS.toNanos(1) - TimeUnit.MILLISECONDS.toNanos(4))) {
				lastFrameTime = l;
				Log.e(TAG, "Choreographer frame " + (frameCount > 60 ? 60 : frameCount));
				frameCount = 0;
			}
			// Posting again on every frame keeps the loop running until stop removes the callback
			// or enabled turns false.
			Choreographer.getInstance().postFrameCallback(this);
		}
	}
}
