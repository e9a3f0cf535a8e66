/*
 * Contract for filters that take a char sequence and a GLView and return transformed text.
 */
package app.text.transform;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public interface TextFilter {

	CharSequence transform(CharSequence seq, GLView view);
}
