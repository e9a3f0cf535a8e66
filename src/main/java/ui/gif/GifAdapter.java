/*
 * Recycler adapter for a GIF grid. It copies the entry list, inflates each row with one shared
 * click listener, and tags each row's background view with its position so the listener can tell
 * rows apart. The row at the selected position shows a loading overlay and ignores clicks.
 */
package ui.gif;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

public class GifAdapter extends GLRecyclerView.Adapter {
    /**
     * -1 matches no row, so nothing is marked selected until a position is set.
     */
    private int selectedPosition = -1;
    protected Context context;
    protected List<GifLocalEntry> items;
    private GLView.OnClickListener clickListener;

    public GifAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<GifLocalEntry> items) {
        // Copying keeps later changes to the caller's list from desyncing the counts the recycler
        // has seen.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnItemClickListener(GLView.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items!=null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GifItemViewHolder && position < getItemCount()) {
            GifItemViewHolder itemViewHolder = (GifItemViewHolder) holder;
            // Both branches set state on every bind because holders are reused; a recycled
            // selected row would otherwise stay locked.
            if(position == selectedPosition) {
                itemViewHolder.setLoading(true);
                itemViewHolder.itemView.setClickable(false);
            } else {
                itemViewHolder.setLoading(false);
                itemViewHolder.itemView.setClickable(true);
            }

            GifLocalEntry item = items.get(position);
            itemViewHolder.gifView.loadUrlCenterCrop(item.previewUrl, true);
            // Rebinding updates the tag, so after a scroll the click listener reads the row's
            // current position.
            itemViewHolder.itemView.findViewById(R.id.item_bg).setTag(position);
        }
    }

    @Override
    public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        final GLView view = LayoutInflater.from(context).inflate(R.layout.item_gif_view, parent, false);
        // The listener is read when a row is created, so setOnItemClickListener must run before
        // rows exist to reach them.
        view.findViewById(R.id.item_bg).setOnClickListener(clickListener);
        return new GifItemViewHolder(view);
    }

    @Override
    public void onViewRecycled(GLRecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
