/*
 * Renders the ListState category headers of the skin list and drives manage mode for the entries
 * beneath them. Each header shows its title and, when visible, a manage button whose label and
 * color follow the dirty flag. Tapping the button flips dirty and copies the new value into the
 * selected flag of every entry in that category. It then asks the shared adapter to rebind all
 * rows with a payload, so the entry binders refresh only their overlay icons.
 */
package skin.manage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import java.util.List;

import app.model.ListState;
import app.model.PositionedItem;
import app.model.SelectableItem;

import adapter.SkinListAdapter;

import multitype.ItemBinder;

public class SkinCategoryAdapter extends ItemBinder<ListState, SkinCategoryAdapter.SkinCategoryHolder> {

    /**
     * Needed to notify every row once the manage state changes.
     */
    private SkinListAdapter manager;

    public SkinCategoryAdapter(SkinListAdapter manager) {
        this.manager = manager;
    }

    // False when the category only holds the skin that is currently applied
    private boolean hasVisibleSkins(Context context, ListState item) {
        // A null or multi-entry list counts as having skins to manage.
        List<Object> items = item.items;
        // A category whose single entry is applied has nothing deletable, since applied skins
        // never show a delete button, so the manage button is hidden.
        if (items != null && items.size() == 1) {
            Object o = item.items.get(0);
            if (o instanceof PositionedItem) {
                if (((PositionedItem) o).item.isApplied(context)) {
                    return false;
                }
            } else if (o instanceof SelectableItem) {
                if (((SelectableItem) o).item.isApplied(context)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void bindItem(@NonNull SkinCategoryHolder holder, @NonNull ListState item) {
        final Context context = holder.itemView.getContext();
        holder.categoryTitle.setText(item.title);
        // Headers whose visible flag is false never show the manage button.
        if (item.visible) {
            if (hasVisibleSkins(context, item)) {
                holder.manageButton.setVisibility(View.VISIBLE);
            } else {
                holder.manageButton.setVisibility(View.GONE);
            }
            // dirty is true while the category is in manage mode; the button then offers to finish
            // and gets a distinct color.
            if (item.dirty) {
                holder.manageButton.setText(context.getResources().getString(R.string.mybox_done));
                holder.manageButton.setTextColor(Color.parseColor("#FF03A9F4"));
            } else {
                holder.manageButton.setText(context.getResources().getString(R.string.mybox_manage));
                holder.manageButton.setTextColor(Color.parseColor("#9E9E9E"));
            }
            holder.manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is toggled before being copied, so every entry ends up with the new
                    // mode, including entries of mixed types.
                    item.dirty = !item.dirty;
                    for (Object entry : item.items) {
                        if (entry instanceof PositionedItem) {
                            ((PositionedItem) entry).selected = item.dirty;
                        } else if (entry instanceof SelectableItem) {
                            ((SelectableItem) entry).selected = item.dirty;
                        }
                    }
                    // Every row is reported as changed, not just this category's rows. The
                    // non-null payload sends the entry binders down their partial-bind path.
                    manager.notifyItemRangeChanged(0, manager.getItemCount(), new Object());
                }
            });
        } else {
            holder.manageButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected SkinCategoryHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_skin_manage_category, parent, false);
        return new SkinCategoryHolder(view);
    }

    static class SkinCategoryHolder extends RecyclerView.ViewHolder {

        TextView categoryTitle;
        TextView manageButton;

        public SkinCategoryHolder(View view) {
            super(view);
            categoryTitle = view.findViewById(R.id.item_skin_local_category_title);
            manageButton = view.findViewById(R.id.manage);
        }
    }
}
