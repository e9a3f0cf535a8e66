/*
 * Hides the owner's layers after a period with no touches. LayerManager.tick calls update each
 * frame, which measures the time since the last reset; past timeout it calls deactivate, which in
 * turn calls owner.hideLayers. reset records the time and calls activate, which calls
 * owner.showLayers. The active flag makes show and hide fire only on a change of state.
 */
package layers;

import android.os.SystemClock;

import app2.GLViewManager;

public class IdleTimer {
	private final int defaultTimeout = 10000;
	private final int defaultHideTimeout = 12000;
	
	private int timeout;
	private int hideTimeout;
	/**
	 * Stays zero until the first reset, so until then the elapsed time counts from boot.
	 */
	private long lastTouchTime;
	
	private boolean expired = false;
	private boolean active = true;
	private boolean enabled = true;
	
	private LayerManager owner;
	
	public IdleTimer(LayerManager owner) {
		timeout = defaultTimeout;
		hideTimeout = defaultHideTimeout;
		this.owner = owner;
	}
	
	// Hides the layers once no reset happened within the timeout
	public void update() {
		if ( !enabled ) {
			GLViewManager.getInstance().getViewRoot().invalidateAnimation();
			return;
		}
		if ( !expired ) {
			GLViewManager.getInstance().getViewRoot().invalidateAnimation();
			long animTime = SystemClock.elapsedRealtime() - lastTouchTime;
			// With the defaults of 10000 and 12000: at 11000 ms the layers hide but checks
			// continue; past 12000 ms expired stops the checks until the next reset.
			if ( animTime  > timeout ) {
				deactivate();
				
				if ( animTime > hideTimeout ) {
					expired = true;
				}
			}
		}
		
	}
	
	public void setTimeout(int millis) {
		timeout = millis;
		// The hide limit always trails the timeout by 2000 ms.
		hideTimeout = millis + 2000;
	}
	
	public void activate() {
		if ( !active ) {
			active = true;
			owner.showLayers();
		}
	}
	
	public void reset() {
		lastTouchTime = SystemClock.elapsedRealtime();
		activate();
		expired = false;
	}
	
	public void deactivate() {
		if ( active ) {
			active = false;
			owner.hideLayers();
		}
	}
}
