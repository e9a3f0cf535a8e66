/*
 * Holds screen size, density scale factors and layout offsets in static fields shared across the
 * app. init reads the display density, derives the scale factors, reads the status bar height and
 * measures the display's short and long sides. setScreenSize then sets the centers, the
 * orientation and the offsets of a coordinate system whose origin is the screen center.
 */
package screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.gl3.DimenUtils;

public class ScreenMetrics {
	public static int topOffset;
	public static int bottomOffset;
	public static int centerY;
	public static float unitScale;
	public static int leftOffset;
	public static int rightOffset;
	public static int viewHeight;
	public static int viewWidth;
	public static float scale2 = 1.0f;
	public static float scale3 = 1.0f;
	public static float scaleMedium15 = 1.0f;
	public static float scaleMedium(float px) {
		return scale3 * px;
	}
	public static float density;
	public static float rawDensity;
	public static int screenWidth;
	public static int screenHeight;
	public static int navBarHeight;
	public static int centerX;
	public static int statusBarHeight;
	public static boolean isPortrait = true;
	public static int shortSide;
	public static int longSide;

	/**
	 * Example: a 1080x1920 screen with a 72 px status bar and no navigation bar gives left -540,
	 * right 540, bottom -960, top 888 and view height 1848.
	 */
	private static void updateLayout() {
		leftOffset = -screenWidth / 2;
		rightOffset = -leftOffset;
		bottomOffset = -screenHeight / 2 + navBarHeight;
		topOffset = screenHeight / 2 - statusBarHeight;
		viewWidth = screenWidth;
		viewHeight = screenHeight - statusBarHeight - navBarHeight;
	}

	public static void setScreenSize(int screenWidth, int screenHeight) {
		ScreenMetrics.screenWidth = screenWidth;
		ScreenMetrics.centerX = ScreenMetrics.screenWidth / 2;
		ScreenMetrics.screenHeight = screenHeight;
		ScreenMetrics.centerY = ScreenMetrics.screenHeight / 2;
		// A square screen counts as landscape.
		isPortrait = screenHeight > screenWidth;
		updateLayout();
	}

	public static void init(Context context) {
		rawDensity = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		density = rawDensity;
		unitScale = density / density;
		// Scale factors relative to densities 2, 3 and 1.5; e.g. density 3 gives scale3 1, so
		// scaleMedium returns its input unchanged.
		scale2 = density / 2f;
		scale3 = density / 3f;
		scaleMedium15 = density / 1.5F;
		statusBarHeight = DimenUtils.getDimenPixelSize(context);
		measureScreen(context);
	}

	/**
	 * Truncates, then raises odd results by one; e.g. density 2.625 gives scale3 0.875, so 10 dp
	 * is 8.75, truncated to 8 and kept, while 8 dp is 7, raised to 8.
	 */
	public static int toEvenPixels(float dp) {
		int value = (int) (scale3 * dp);
		if (value % 2 != 0) {
			return value + 1;
		}
		return value;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void measureScreen(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		try {
			// Real metrics include the system decoration areas; an exception is swallowed and
			// leaves the previous side values in place.
			d.getRealMetrics(metrics);

			int sWidth = metrics.widthPixels;
			int sHeight = metrics.heightPixels;
			if (sWidth < sHeight) {
				shortSide = sWidth;
				longSide = sHeight;
			} else {
				shortSide = sHeight;
				longSide = sWidth;
			}
		} catch (Exception ex) {
		}
		// fall back to the metrics without system decorations
		if (shortSide == 0 || longSide == 0) {
			// The sides are static, so this fallback runs only while they are still 0, not after a
			// failure that follows a successful measure.
			metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
			shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		}
	}

	public static float dpToPixels(float dp) {
		return density * dp;
	}
}
