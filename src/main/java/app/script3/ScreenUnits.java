/*
 * Converts between pixels and density-independent units using display metrics that init stores
 * once, so init must run before any conversion. convert picks the formula by unit code. The width
 * and height ratios that codes 8 to 10 use are computed on first use and then kept for the life of
 * the process.
 */
package app.script3;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUnits {
	private static DisplayMetrics metrics;

	private static Float widthScale;
	private static Float heightScale;

	private static float convert(int unit, float value , DisplayMetrics metrics) {
		float ret = 0F;

		// Unit codes not listed here return 0.
		switch (unit) {
			case TypedValue.COMPLEX_UNIT_DIP:
			case TypedValue.COMPLEX_UNIT_SP:
				ret = TypedValue.applyDimension(unit, value, metrics);
				break;
			case 7: // px -> sp
				ret = value / metrics.scaledDensity;
				break;
			case 6: // px -> dp
				ret = value / metrics.density;
				break;
			// Codes 8 and 10 scale the value by the height or width ratio and then convert it from
			// dp to pixels; code 9 only applies the height ratio.
			case 8:
				float heightRatio = getHeightScale();
				ret = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						value*heightRatio, metrics);
				break;
			case 9:
				ret = value;
				ret *= getHeightScale();
				break;
			case 10:
				float widthRatio = getWidthScale();
				ret = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						value*widthRatio, metrics);
				break;
		}

		return ret;
	}

	public static int toPixels(float value) {
		return (int)convert(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
	}

	public static void init(Resources resources) {
		metrics = resources.getDisplayMetrics();
	}

	public static float getDensity() {
		return metrics == null ? 0f : metrics.density;
	}

	public static int toDp(float value) {
		return (int)convert(6, value, metrics);
	}

	public static int getScreenWidth() {
		return metrics == null ? 0 : metrics.widthPixels;
	}

	public static int getScreenHeight() {
		return metrics == null ? 0 : metrics.heightPixels;
	}

	/**
	 * 宽度缩放比，以 720px 宽、density 为 2 的屏幕为基准
	 * @return 宽度的比例
	 */
	private static float getWidthScale() {
		if (widthScale == null) {
			// A 1080-pixel-wide screen at density 3 gives 1080*2/(3*720) = 1.0. The result is
			// cached, so a later init does not change it.
			widthScale = getScreenWidth()*2*1.0f/(getDensity()* 720);
		}
		return widthScale;
	}

	/**
	 * 高度缩放比，以 1280px 高、density 为 2 的屏幕为基准
	 * @return 高度的比例
	 */
	private static float getHeightScale() {
		if (heightScale == null) {
			heightScale = getScreenHeight()*2*1.0f/(getDensity()* 1280);
		}
		return heightScale;
	}

}
