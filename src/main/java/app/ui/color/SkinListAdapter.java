/*
 * Lays out header views first, then the inner adapter's items, then footer views, all in one
 * position space. Headers and footers get view types in reserved ranges near Integer.MIN_VALUE, so
 * each can be mapped back to its list index. The observer on the inner adapter shifts its change
 * events by the header count. attachToRecyclerView makes those rows span a whole grid row.
 */
package app.ui.color;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a custom-skin tab's adapter with header and footer views (the tab title above, a spacer
 * below). In a grid, headers and footers take a full row. The View counterpart of
 * HeaderFooterAdapter.
 */
public class SkinListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i has type MIN_VALUE + i and footer i has MIN_VALUE + 1000 + i, so each list is
     * assumed to hold fewer than 1000 views, and the inner adapter's types must fall outside this
     * range.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    private final Context context;
    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public SkinListAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.inner = adapter;
        // Inner positions are offset by the header count: with 3 headers, an insert at inner
        // position 2 is reported at position 5. Moves fall back to a full refresh.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A view already added is ignored. Adding one shifts every later position, so the whole list
     * is refreshed.
     */
    public void addHeaderView(@NonNull View view) {
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(@NonNull View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    /** Call after the layout manager is set: a grid gets full-row headers and footers. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
            // Wraps any lookup already set. Header and footer rows take every span, and inner rows
            // ask the previous lookup with their inner position, or take 1 span if there was none.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (isHeaderOrFooter(type)) {
                        return grid.getSpanCount();
                    }
                    return previous != null ? previous.getSpanSize(position - headers.size()) : 1;
                }
            });
        }
    }

    private static boolean isHeaderOrFooter(int type) {
        return type >= TYPE_HEADER && type < TYPE_FOOTER + 1000;
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 5 inner items, position 8 gives inner position 6, which is past the
        // inner items, so it maps to footer type MIN_VALUE + 1001, the second footer.
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        return TYPE_FOOTER + innerPosition - inner.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer holders are empty full-width containers; the actual view is put in
        // when the holder is bound.
        if (isHeaderOrFooter(viewType)) {
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (isHeaderOrFooter(type)) {
            // The view type encodes the list index: types below TYPE_FOOTER index into headers,
            // the rest into footers.
            View view = type < TYPE_FOOTER ? headers.get(type - TYPE_HEADER) : footers.get(type - TYPE_FOOTER);
            FrameLayout container = (FrameLayout) holder.itemView;
            // A view can have only one parent, so when a recycled container is bound to this view,
            // the view is first taken out of its old container.
            if (view.getParent() != container) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.removeAllViews();
                container.addView(view);
            }
            return;
        }
        // The inner adapter binds using its own position, the one without headers.
        inner.onBindViewHolder(holder, position - headers.size());
    }
}
