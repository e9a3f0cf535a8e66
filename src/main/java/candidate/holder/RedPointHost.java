/*
 * Contract for a host that exposes its GLView, can be hidden, and holds one RedPointItem.
 */
package candidate.holder;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public interface RedPointHost {
    GLView getView();

    void setHidden(boolean hidden);

    RedPointItem getItem();

    void setItem(RedPointItem item);
}
