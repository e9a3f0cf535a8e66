/*
 * Upper-cases text with the locale read from the Context at construction, but only after
 * setUpperCase(true); until then text passes through unchanged. The upper-cased result is a plain
 * String, so spans are dropped, and null stays null.
 */
package app.text.transform;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import java.util.Locale;

public class UpperCaseFilter implements ToggleableFilter {

	private Locale locale;
	private boolean upperCase;

	public UpperCaseFilter(Context ctx) {
		locale = ctx.getResources().getConfiguration().locale;
	}

	@Override
	public void setUpperCase(boolean value) {
		upperCase = value;
	}

	@Override
	public CharSequence transform(CharSequence seq, GLView view) {
		if (upperCase) {
			return seq != null ? seq.toString().toUpperCase(locale) : null;
		}
		return seq;
	}

}
