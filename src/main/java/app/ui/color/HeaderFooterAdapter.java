/*
 * Wraps another GLRecyclerView adapter and lays out one combined list: header views first, then
 * the wrapped adapter's items, or one empty-view slot when it has no items and an empty view is
 * set, then footer views. Header, footer and empty slots use reserved view types whose holders
 * hold a bare frame, and the matching view is put into that frame at bind time. All other
 * positions go to the wrapped adapter with the header count subtracted. The observer registered in
 * the constructor shifts the wrapped adapter's change events the other way. attachToRecyclerView
 * must be called once a layout manager is set, so that reserved slots fill a whole grid row.
 */
package app.ui.color;

import android.content.Context;

import androidx.annotation.NonNull;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;

import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter extends GLRecyclerView.Adapter {

    /**
     * Reserved view types; the wrapped adapter must not return any of these three values, or
     * getItemViewType throws.
     */
    private static final int ITEM_TYPE_HEADER = 520193;
    private static final int ITEM_TYPE_FOOTER = 520194;
    private static final int ITEM_TYPE_EMPTY = 520195;

    /**
     * The order of these lists is the order in which the views appear in the list.
     */
    private final List<GLView> headerViews = new ArrayList<>();
    private final List<GLView> footerViews = new ArrayList<>();

    private GLView emptyView;

    private final Context context;
    private final GLRecyclerView.Adapter wrappedAdapter;

    /**
     * Grid span count captured in attachToRecyclerView, or 1 for non-grid managers; reserved slots
     * span this many columns.
     */
    private int spanCount;
    /**
     * Span lookup the grid had before attaching, still used for the wrapped items' spans; it may
     * be null.
     */
    private GLGridLayoutManager.SpanSizeLookup spanSizeLookup;

    public HeaderFooterAdapter(Context context, GLRecyclerView.Adapter adapter) {
        this.context = context;
        // adapter must be non-null, because it is dereferenced right below to register the
        // observer.
        this.wrappedAdapter = adapter;
        // Forward changes of the wrapped adapter, shifted past the headers
        adapter.registerAdapterDataObserver(new GLRecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // With 2 headers, a change at wrapped positions 3 and 4 is reported at positions 5
                // and 6.
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                // Only one move is reported, from the shifted fromPosition to the shifted
                // toPosition; itemCount is not passed on.
                notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }
        });
    }

    public void addFooter(@NonNull GLView view) {
        footerViews.add(view);
        // The new footer ends the list, so it is announced at the last position: with 1 header, 3
        // items and no footers the count becomes 5 and position 4 is inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    public void addHeader(@NonNull GLView view) {
        ViewUtils2.removeFromParent(view);
        headerViews.add(view);
        // The new header is the last header, at index size - 1, which is also its adapter position
        // because headers come first.
        notifyItemInserted(headerViews.size() - 1);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * Throws IllegalArgumentException if the recycler view has no layout manager yet. For a grid
     * it records the span count and the existing lookup, then installs a lookup that gives
     * reserved slots the whole row and asks the old lookup about wrapped items only.
     */
    public void attachToRecyclerView(GLRecyclerView recyclerView) {
        GLRecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            throw new IllegalArgumentException("Should set layoutManager before call init().");
        }

        if (manager instanceof GLGridLayoutManager) {
            GLGridLayoutManager gridLayoutManager = (GLGridLayoutManager) manager;
            // The span count is read once, at attach time.
            spanCount = gridLayoutManager.getSpanCount();
            spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Headers, footers and the empty view take a full row
            gridLayoutManager.setSpanSizeLookup(new GLGridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (HeaderFooterAdapter.this.getItemViewType(position)) {
                        case ITEM_TYPE_HEADER:
                            return HeaderFooterAdapter.getSpanCount(HeaderFooterAdapter.this);
                        case ITEM_TYPE_FOOTER:
                            return HeaderFooterAdapter.getSpanCount(HeaderFooterAdapter.this);
                        case ITEM_TYPE_EMPTY:
                            return HeaderFooterAdapter.getSpanCount(HeaderFooterAdapter.this);
                        default:
                            if (HeaderFooterAdapter.getSpanSizeLookup(HeaderFooterAdapter.this) != null) {
                                // Shifts back to the wrapped adapter's position before asking the
                                // old lookup: with 2 headers, position 5 asks for the span of item
                                // 3. With no old lookup, each wrapped item takes one span.
                                int delPosition = position - HeaderFooterAdapter.this.getHeaderCount();
                                return HeaderFooterAdapter.getSpanSizeLookup(HeaderFooterAdapter.this)
                                        .getSpanSize(delPosition);
                            }
                            return 1;
                    }
                }
            });
        } else {
            // Non-grid managers use 1, and their layout manager is left untouched.
            spanCount = 1;
        }
    }

    @Override
    public int getItemCount() {
        // A null wrapped adapter counts as having no items.
        int itemCount = 0;
        if (wrappedAdapter != null) {
            itemCount = wrappedAdapter.getItemCount();
        }
        // The empty slot counts as one item only while the wrapped adapter is empty and an empty
        // view is set; e.g. 2 headers, 0 items, an empty view and 1 footer give 4.
        if (itemCount == 0 && emptyView != null) {
            itemCount = 1;
        }
        return getHeaderCount() + itemCount + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return ITEM_TYPE_HEADER;
        }

        final int adapterCount;
        // From here on, position is relative to the wrapped adapter.
        position -= getHeaderCount();
        if (wrappedAdapter != null) {
            adapterCount = wrappedAdapter.getItemCount();
            // The empty slot is identified here, before any position check.
            if (adapterCount == 0 && emptyView != null) {
                return ITEM_TYPE_EMPTY;
            }
            if (position < adapterCount) {
                int originalType = wrappedAdapter.getItemViewType(position);
                // Collisions with reserved values are rejected, since onCreateViewHolder would
                // otherwise build a header/footer frame for a wrapped item.
                if (originalType == ITEM_TYPE_HEADER ||
                        originalType == ITEM_TYPE_FOOTER ||
                        originalType == ITEM_TYPE_EMPTY) {
                    throw new RuntimeException("The view type is same with ITEM_TYPE_HEADER or "
                            + "ITEM_TYPE_FOOTER or ITEM_TYPE_EMPTY, please change it.");
                }
                return originalType;
            }
        }
        // Reached for positions past the wrapped items, and for every non-header position when
        // there is no wrapped adapter.
        return ITEM_TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(GLRecyclerView.ViewHolder h, int position) {
        // The casts to HeaderFooterViewHolder hold because onCreateViewHolder builds that class
        // for every reserved type.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_HEADER:
                // Header positions equal indices into headerViews because headers come first.
                GLView headerView = headerViews.get(position);
                ViewUtils2.setSingleView(((HeaderFooterViewHolder) h).container, headerView);
                break;
            case ITEM_TYPE_FOOTER:
                final int adapterCount = wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
                // The footer index is the position minus headers and items: with 1 header and 3
                // items, position 5 gives footer 1.
                GLView footerView = footerViews.get(position - getHeaderCount() - adapterCount);
                ViewUtils2.setSingleView(((HeaderFooterViewHolder) h).container, footerView);
                break;
            case ITEM_TYPE_EMPTY:
                ViewUtils2.setSingleView(((HeaderFooterViewHolder) h).container, emptyView);
                break;
            default:
                if (wrappedAdapter != null) {
                    // Wrapped items are bound at their own position, with the headers subtracted.
                    wrappedAdapter.onBindViewHolder(h, position - getHeaderCount());
                }
                break;
        }
    }

    @Override
    public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        // Each reserved type gets a new empty frame, and the actual header, footer or empty view
        // is placed into it on bind, so a holder can be recycled among any views of that type.
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                return new HeaderFooterViewHolder(new GLFrameLayout(context));
            case ITEM_TYPE_FOOTER:
                return new HeaderFooterViewHolder(new GLFrameLayout(context));
            case ITEM_TYPE_EMPTY:
                return new HeaderFooterViewHolder(new GLFrameLayout(context));
            default:
                // Without a wrapped adapter, no holder is created for other types and null is
                // returned.
                return wrappedAdapter != null ? wrappedAdapter.onCreateViewHolder(parent, viewType) : null;
        }
    }

    /**
     * These static accessors let the anonymous span lookup in attachToRecyclerView read the
     * adapter's fields.
     */
    static GLGridLayoutManager.SpanSizeLookup getSpanSizeLookup(HeaderFooterAdapter adapter) {
        return adapter.spanSizeLookup;
    }

    static int getSpanCount(HeaderFooterAdapter adapter) {
        return adapter.spanCount;
    }

    /**
     * This is an inner class, so each holder refers to its adapter instance; the item view must be
     * a GLFrameLayout, which onCreateViewHolder always supplies.
     */
    public class HeaderFooterViewHolder extends GLRecyclerView.ViewHolder {
        public final GLFrameLayout container;

        public HeaderFooterViewHolder(GLView itemView) {
            super(itemView);
            container = (GLFrameLayout) itemView;
            // Full width and content height, so a header or footer stretches across the list.
            container.setLayoutParams(new GLRecyclerView.LayoutParams(GLRecyclerView.LayoutParams.MATCH_PARENT, GLRecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
