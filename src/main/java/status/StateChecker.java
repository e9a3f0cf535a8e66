/*
 * Asks the input view listener, on each call, whether its guide is showing.
 */
package status;

import app3.InputViewManager;

public class StateChecker {
	public static boolean isBlocking() {
		return InputViewManager.getInstance().getListener().isGuideShowing();
	}
}
