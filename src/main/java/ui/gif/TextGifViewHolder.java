/*
 * Holder for a text GIF cell: it finds the TextGifView and its loading overlay and toggles that
 * overlay.
 */
package ui.gif;

import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.inputview.convenient.gif.TextGifView;
import com.facemoji.lite.indian.R;

public class TextGifViewHolder extends GLRecyclerView.ViewHolder {
    public GLView loadingView;
    public TextGifView gifView;
    public TextGifViewHolder(GLView itemView) {
        super(itemView);

        gifView = (TextGifView) itemView.findViewById(R.id.item_gif);
        loadingView = itemView.findViewById(R.id.loading);
    }

    /**
     * GONE also frees the overlay's layout space; VISIBLE shows it over the cell while loading.
     */
    public void setLoading(boolean show) {
        if(show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}
