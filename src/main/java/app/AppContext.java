/*
 * Holds one Android Context in a public static field that any code can set or read through static
 * accessors.
 */
package app;

import android.content.Context;

public abstract class AppContext {
	public static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}
}
