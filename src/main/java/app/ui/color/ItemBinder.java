/*
 * A one-method contract that gives an implementer an item's GLView together with its position.
 */
package app.ui.color;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

public interface ItemBinder {

    void bindItem(GLView itemView, int position);
}
