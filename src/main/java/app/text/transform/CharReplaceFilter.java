/*
 * Replaces characters in text one for one; subclasses supply parallel source and target arrays
 * where target[i] replaces source[i], so the target array needs an entry for each source index.
 * transform either wraps the text in a view that swaps characters as they are read, with span
 * queries passed to the wrapped text, or makes a replaced copy. Length never changes, so span
 * offsets of the original stay valid on the view.
 */
package app.text.transform;

import android.text.Editable;
import android.text.GetChars;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public abstract class CharReplaceFilter implements TextFilter {

	protected abstract char[] getSourceChars();
	protected abstract char[] getTargetChars();

	/**
	 * The source is never written; every read maps characters on the fly, so later changes to the
	 * source show through.
	 */
	private static class ReplacingCharSequence implements CharSequence, GetChars {

		private CharSequence source;
		private char[] fromChars;
		private char[] toChars;

		public ReplacingCharSequence(CharSequence source, char[] fromChars, char[] toChars) {
			this.source = source;
			this.fromChars = fromChars;
			this.toChars = toChars;
		}

		@Override
		public char charAt(int offset) {
			char c = source.charAt(offset);
			int size = fromChars.length;
			// There is no break after a match, so replacements chain: with source {a, b} and
			// target {b, c}, 'a' becomes 'b' and then 'c'.
			for (int i = 0;i < size;i++) {
				if (c == fromChars[i]) {
					c = toChars[i];
				}
			}
			return c;
		}

		@Override
		public void getChars(int start, int end, char[] dest, int destoff) {
			TextUtils.getChars(source, start, end, dest, destoff);

			int size = fromChars.length;
			// Maps the copied range in place, covering end - start chars of dest from destoff.
			for (int p = destoff;p < destoff + end - start;p++) {
				char c = dest[p];
				for (int i = 0;i < size;i++) {
					if (c == fromChars[i]) {
						dest[p] = toChars[i];
					}
				}
			}
		}

		@Override
		public int length() {
			return source.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Returns a String, so a subsequence carries no spans and no longer follows the
			// source.
			char[] buf = new char[end - start];
			getChars(start, end, buf, 0);
			return new String(buf);
		}

		@Override
		public String toString() {
			char[] buf = new char[length()];
			getChars(0, length(), buf, 0);
			return new String(buf);
		}

	}

	private static class ReplacingSpanned extends ReplacingCharSequence implements Spanned {

		private Spanned spanned;

		public ReplacingSpanned(Spanned source, char[] fromChars, char[] toChars) {
			super(source, fromChars, toChars);
			spanned = source;
		}

		@Override
		public int getSpanEnd(Object tag) {
			return spanned.getSpanEnd(tag);
		}

		@Override
		public int getSpanFlags(Object tag) {
			return spanned.getSpanFlags(tag);
		}

		@Override
		public int getSpanStart(Object tag) {
			return spanned.getSpanStart(tag);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T[] getSpans(int start, int end, Class<T> type) {
			return spanned.getSpans(start, end, type);
		}

		@Override
		public int nextSpanTransition(int start, int limit, Class type) {
			return spanned.nextSpanTransition(start, limit, type);
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// SpannedString copies this view's replaced characters and its spans before slicing,
			// giving a fixed spanned result.
			return new SpannedString(this).subSequence(start, end);
		}

	}

	@Override
	public CharSequence transform(CharSequence seq, GLView view) {
		char[] sc = getSourceChars();
		char[] tc = getTargetChars();

		// Editable text is always wrapped so later edits stay visible
		if (seq instanceof Editable) {
			if (seq instanceof Spanned) {
				return new ReplacingSpanned((Spanned)seq, sc, tc);
			}
			return new ReplacingCharSequence(seq, sc, tc);
		}

		// Other text is only replaced when it holds one of the source chars
		for (char si : sc) {
			if (TextUtils.indexOf(seq, si) >= 0) {
				if (seq instanceof Spannable) {
					if (seq instanceof Spanned) {
						seq = new ReplacingSpanned((Spanned)seq, sc, tc);
					} else {
						seq = new ReplacingCharSequence(seq, sc, tc);
					}
				} else {
					if (seq instanceof Spanned) {
						return new SpannedString(new ReplacingSpanned((Spanned)seq, sc, tc));
					}
					return new ReplacingCharSequence(seq, sc, tc).toString();
				}
				break;
			}
		}
		return seq;
	}

}
