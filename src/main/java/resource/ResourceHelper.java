/*
 * Static shortcuts that forward activity checks, icon and label lookups by id, resource release
 * and keyboard reload to the listener from the InputViewManager singleton. Nothing is cached here:
 * each method looks up the singleton and its listener on every call.
 */
package resource;

import android.graphics.drawable.Drawable;

import app3.InputViewManager;

public class ResourceHelper {
	/**
	 * isAvailable maps to the listener's isActive, while isLoaded below maps to isInputActive,
	 * which is a separate check.
	 */
	public static boolean isAvailable() {
		return InputViewManager.getInstance().getListener().isActive();
	}

	public static Drawable getDrawable(int id) {
		return InputViewManager.getInstance().getListener().getIconDrawable(id);
	}

	public static String getString(int id) {
		return InputViewManager.getInstance().getListener().getLabel(id);
	}

	public static boolean isLoaded() {
		return InputViewManager.getInstance().getListener().isInputActive();
	}

	public static void clear() {
		InputViewManager.getInstance().getListener().releaseResources();
	}

	public static void refresh() {
		InputViewManager.getInstance().getListener().reloadKeyboard();
	}

}
