/*
 * Base class for attribute readers: subclasses supply the int and label readers, while the shared
 * helpers pass attribute strings through a StringResolver and split them into arrays where needed.
 */
package keypreview;

import android.content.res.TypedArray;

/**
 * Abstract class for reading common style attributes from {@link TypedArray} objects.
 */
public abstract class StyleReader {

	private final StringResolver resolver;

	protected StyleReader(final StringResolver resolver) {
		this.resolver = resolver;
	}

	public abstract int readInt(final TypedArray array, final int attr);

	public abstract int readIntWithDefault(final TypedArray array, final int attr, final int def);

	public abstract String readLabel(final TypedArray array, final int attr);

	public abstract String[] readLabels(final TypedArray array, final int attr);

	/**
	 * Returns null when the attribute is absent, so callers can tell a missing value from one that
	 * resolves to an empty string.
	 */
	protected String readString(final TypedArray array, int attr) {
		if (array.hasValue(attr)) {
			return resolver.resolveText(array.getString(attr));
		}

		return null;
	}

	/**
	 * The resolved text is split by StringArrays.splitArray; an absent attribute gives null rather
	 * than an empty array.
	 */
	protected String[] readStringArray(final TypedArray array, final int attr) {
		if (array.hasValue(attr)) {
			return StringArrays.splitArray(resolver.resolveText(array.getString(attr)));
		}

		return null;
	}
}
