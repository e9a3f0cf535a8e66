/*
 * Abstract linear layout base that always passes null to its superclass constructor.
 */
package app.ui.color;

import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;

public abstract class BaseLinearLayout extends GLLinearLayout {
    protected BaseLinearLayout() {
        super(null);
    }
}
