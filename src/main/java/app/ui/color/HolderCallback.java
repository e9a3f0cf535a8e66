/*
 * A one-method callback through which an implementer is handed a GLRecyclerView view holder.
 */
package app.ui.color;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;

public interface HolderCallback {

    public void onHolderAttached(GLRecyclerView.ViewHolder holder);
}
