package app.text.transform;

public class WhitespaceFilter extends CharReplaceFilter {

	// A line feed becomes a space, a carriage return a zero-width no-break space (U+FEFF).
	private static char[] newlines = { '\n', '\r' };
	private static char[] spaces = { ' ', '\uFEFF' };

	private static WhitespaceFilter instance;

	/**
	 * Shared instance, created on the first call.
	 */
	public static WhitespaceFilter getInstance() {
		if (instance == null) {
			instance = new WhitespaceFilter();
		}
		return instance;
	}

	@Override
	protected char[] getSourceChars() {
		return newlines;
	}

	@Override
	protected char[] getTargetChars() {
		return spaces;
	}

}
