/*
 * Shows an array of category items in a RecyclerView as either text cells or image cells and
 * highlights one selected position. setCategories replaces the data and clears the selection, and
 * setSelectedPosition moves the highlight by refreshing only the rows it affects. One shared click
 * listener is attached to every created cell, and each bound cell is tagged with its position so
 * the listener can tell which item was tapped. Width, background colors and divider color come
 * from adapter fields, read when cells are created and bound.
 */
package app.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facemoji.lite.indian.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Context context;
    public Integer dividerColor;
    private PlaceholderItem[] categories;
    private View.OnClickListener clickListener;
    /**
     * Read when a cell is created; -1 leaves the inflated layout width untouched, and any other
     * value overrides it.
     */
    private int itemWidth;
    /**
     * Background colors for unselected and selected cells; null means the background is not set
     * for that case.
     */
    public Integer normalColor;
    /**
     * -1 means no item is selected, which is also the state after each setCategories call.
     */
    private int selectedPosition = -1;
    public Integer selectedColor;
    private boolean selectedFlag = false;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        PlaceholderItem category = this.categories[position];
        // always fails with a NullPointerException
        throw null;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates the text layout and builds its holder with the typed constructor; 1
        // inflates the image layout and uses the one-argument constructor; any other type returns
        // no holder.
        CategoryViewHolder l_newRecyclerViewHolder;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(this.context).inflate(R.layout.item_convenient_category_text, parent, false);
                view.setOnClickListener(this.clickListener);
                // The width is applied only here, at creation, so holders built before a
                // setItemWidth call keep their old width until they are created again.
                if (this.itemWidth != -1) {
                    view.getLayoutParams().width = this.itemWidth;
                }
                l_newRecyclerViewHolder = new CategoryViewHolder(view, 0);
                break;
            case 1:
                view = LayoutInflater.from(this.context).inflate(R.layout.item_convenient_category, parent, false);
                view.setOnClickListener(this.clickListener);
                if (this.itemWidth != -1) {
                    view.getLayoutParams().width = this.itemWidth;
                }
                l_newRecyclerViewHolder = new CategoryViewHolder(view);
                break;
            default:
                return null;
        }
        return l_newRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int pos) {
        // The shared click listener only receives the view, so the position stored in the tag is
        // how it finds the tapped item.
        holder.itemView.setTag(Integer.valueOf(pos));
        PlaceholderItem l_Item = this.categories[pos];
        // The selected row gets selectedColor and every other row gets normalColor; a null color
        // leaves that row's background as it is.
        if (this.selectedPosition == pos) {
            if (this.selectedColor != null) {
                holder.itemView.setBackgroundColor(this.selectedColor.intValue());
            }
        } else if (this.normalColor != null) {
            holder.itemView.setBackgroundColor(this.normalColor.intValue());
        }
        // A non-null dividerColor both colors and shows the divider; without it the divider takes
        // no space.
        if (this.dividerColor != null) {
            holder.dividerView.setBackgroundColor(this.dividerColor.intValue());
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        holder.itemView.setSelected(this.selectedPosition == pos);
        holder.selectedHint.setVisibility(this.selectedPosition == pos ? View.VISIBLE : View.GONE);
        // always fails with a NullPointerException
        throw null;
    }

    public void setCategories(PlaceholderItem[] categories) {
        // The old selected index may point at a different item in the new array, so the selection
        // is reset to none before all rows are redrawn.
        this.categories = categories;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so the adapter can be attached before setCategories is
        // called.
        return this.categories != null ? this.categories.length : 0;
    }

    public void setItemWidth(int width) {
        // Redraws only when the width actually changes.
        if (this.itemWidth != width) {
            this.itemWidth = width;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Refreshes the new and old selected rows plus the row just before each, skipping any index
     * below 0 or already refreshed. Example: moving from 3 to 5 refreshes 5, 3, 2 and 4; moving
     * from 3 to 4 refreshes 4, 3 and 2, because 4-1 is the old position and was already covered.
     * Setting the current value again does nothing.
     */
    public void setSelectedPosition(int newSelectedPosition) {
        if (this.selectedPosition != newSelectedPosition) {
            int oldSelectedPosition = this.selectedPosition;
            int oldLastPosition = oldSelectedPosition - 1;
            int newLastPosition = newSelectedPosition - 1;
            this.selectedPosition = newSelectedPosition;
            notifyItemChanged(newSelectedPosition);
            notifyItemChanged(oldSelectedPosition);
            if (oldLastPosition >= 0 && oldLastPosition != oldSelectedPosition && oldLastPosition != this.selectedPosition) {
                notifyItemChanged(oldLastPosition);
            }
            if (newLastPosition >= 0 && newLastPosition != oldSelectedPosition && newLastPosition != this.selectedPosition) {
                notifyItemChanged(newLastPosition);
            }
        }
    }

    /**
     * Which view fields are filled depends on the layout and constructor used; fields that were
     * not looked up stay null.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView dividerView;
        public ImageView newBadge;
        public SimpleDraweeView imageView;
        public TextView redPoint;
        public View selectedHint;
        public TextView textView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.dividerView = itemView.findViewById(R.id.symbol_category_divider);
            this.selectedHint = itemView.findViewById(R.id.selected_hint);
            // When the whole cell is a TextView, the cell itself is the text view and the
            // image-related lookups are skipped.
            if (itemView instanceof TextView) {
                this.textView = (TextView) itemView;
                return;
            }
            this.imageView = itemView.findViewById(R.id.symbol_category_image);
            this.newBadge = itemView.findViewById(R.id.symbol_category_new);
            this.redPoint = itemView.findViewById(R.id.symbol_category_red_point);
        }

        /**
         * Type 0 finds a text child inside the cell; type 1 finds the image, new badge and red
         * point; any other type sets only the divider and selected hint.
         */
        public CategoryViewHolder(View itemView, int type) {
            super(itemView);
            this.dividerView = itemView.findViewById(R.id.symbol_category_divider);
            this.selectedHint = itemView.findViewById(R.id.selected_hint);
            switch (type) {
                case 0:
                    this.textView = itemView.findViewById(R.id.symbol_category_content);
                    return;
                case 1:
                    this.imageView = itemView.findViewById(R.id.symbol_category_image);
                    this.newBadge = itemView.findViewById(R.id.symbol_category_new);
                    this.redPoint = itemView.findViewById(R.id.symbol_category_red_point);
                    return;
                default:
                    return;
            }
        }
    }
}
