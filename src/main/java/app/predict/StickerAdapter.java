package app.predict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facemoji.lite.indian.R;

import java.io.File;
import java.util.List;

/**
 * The predicted stickers in the prediction popup. Each item view is tagged with its
 * PredictionInfo and clicks go to the given listener (PredictStickerManager).
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private final Context context;
    private final FileCache cache;
    private final View.OnClickListener clickListener;
    private List<PredictionInfo> items;

    public StickerAdapter(Context context, FileCache cache, List<PredictionInfo> items,
                          View.OnClickListener clickListener) {
        this.context = context;
        this.cache = cache;
        this.items = items;
        this.clickListener = clickListener;
    }

    public void updateData(List<PredictionInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_predict_sticker, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        PredictionInfo item = items.get(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
        holder.loading.clearAnimation();
        holder.loading.setVisibility(View.GONE);
        holder.image.setAlpha(1f);
        Glide.with(context).load(previewSource(item)).into(holder.image);
    }

    /** A source sticker's own file, a tenor sticker's local file, a cached preview, or the URL. */
    private Object previewSource(PredictionInfo item) {
        if (item.useSource && item.source != null) {
            return item.source.getStickerPath(item.stickerIndex);
        }
        if (item.isTenor() && item.localPath != null) {
            return new File(item.localPath);
        }
        File cached = (cache == null || item.previewContent == null) ? null : cache.get(item.previewContent);
        return cached != null ? cached : item.previewContent;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View loading;

        StickerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_gif);
            loading = itemView.findViewById(R.id.loading);
        }
    }
}
