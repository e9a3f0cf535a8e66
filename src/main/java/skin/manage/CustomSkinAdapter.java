/*
 * Binds each custom-skin entry of the skin list to a thumbnail cell in a three-column grid and
 * handles deleting it in place. bindItem loads the thumbnail and decides whether the applied
 * marker or the delete button shows. It also wires two listeners. A tap on the cell goes to the
 * listener given to the constructor. A tap on the delete button removes the entry from the host
 * adapter's shared list and then removes the skin itself. Each item's selected flag serves as
 * manage mode and is toggled from the category header; the payload path of bind refreshes only the
 * two overlay icons when that flag changes.
 */
package skin.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.ClickThrottle;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.facemoji.lite.indian.R;

import skin.CustomSkin;
import skin.PackageSkin;
import skin.PathThemeSource;
import skin.Skin;

import app.model.ListState;
import app.model.SelectableItem;
import app.util2.DisplayUtils;

import adapter.SkinListAdapter;

import multitype.ItemBinder;
import multitype.ItemList;
import multitype.MultiTypeAdapter;

import java.util.List;

public class CustomSkinAdapter extends ItemBinder<SelectableItem, CustomSkinAdapter.CustomSkinHolder> {

    /**
     * The shared adapter whose list holds both skin entries and ListState headers; deletion
     * replaces that list through it.
     */
    private MultiTypeAdapter host;
    /**
     * Receives taps on the whole cell, but only outside manage mode; the tapped cell's Skin can be
     * read from the view's tag.
     */
    private View.OnClickListener deleteListener;

    public CustomSkinAdapter(SkinListAdapter host, View.OnClickListener clickListener) {
        this.host = host;
        this.deleteListener = clickListener;
    }

    @Override
    protected void bindItem(@NonNull CustomSkinHolder holder, @NonNull SelectableItem item) {
        final Context context = holder.itemView.getContext();
        Skin skin = item.item;
        holder.skinImage.setVisibility(View.VISIBLE);
        holder.skinImage.setScaleType(ImageView.ScaleType.FIT_XY);
        skin.loadBox(holder.skinImage);
        // An applied skin never offers the delete button, even in manage mode, so the current skin
        // cannot be removed from here.
        if (skin.isApplied(context)) {
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.GONE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            // The header's manage button sets item.selected to its own dirty flag. The delete
            // button therefore appears only while the category is in manage mode and the skin is
            // previewable.
            if (skin.isPreviewable() && item.selected) {
                holder.deleteImage.setVisibility(View.VISIBLE);
            } else {
                holder.deleteImage.setVisibility(View.GONE);
            }
        }

        // Custom skins whose sort index is 2 never show the applied marker; this overrides the
        // choice made just above.
        if (skin instanceof CustomSkin) {
            int sortIndex = ((CustomSkin) skin).getSortIndex();
            if (sortIndex == 2) holder.selectedImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In manage mode taps on the cell are ignored, so only the delete button reacts.
                if (!item.selected) {
                    deleteListener.onClick(v);
                }
            }
        });


        holder.itemView.setTag(item.item);
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped so the same entry is not processed twice.
                if (ClickThrottle.shouldThrottle()) return;
                List<?> items = host.getItems();
                if (items != null) {
                    // indexOf depends on the item's equality. If the entry is no longer in the
                    // list, the handler returns before anything is changed or removed.
                    int index = items.indexOf(item);
                    // The removal works on a copy, so the host's list is swapped in one step by
                    // setItems instead of being changed in place.
                    ItemList cloned = new ItemList();
                    cloned.addAll(items);

                    if (index == -1) {
                        return;
                    }
                    cloned.remove(index);

                    // A category header directly followed by another one is left empty: drop it too
                    int count = 1;
                    // Only the first pair of adjacent headers is removed. Example: [H1, A, H2, B]
                    // with A deleted becomes [H1, H2, B]. At i = 1 the pair matches, so H1 is
                    // removed, index becomes 0 and count becomes 2.
                    for (int i = 1; i < cloned.size(); i++) {
                        if (cloned.get(i) instanceof ListState && cloned.get(i - 1) instanceof ListState) {
                            index = i - 1;
                            cloned.remove(index);
                            count++;
                            break;
                        }
                    }

                    host.setItems(cloned);
                    // The range starts at the removed entry, or at the removed header when one was
                    // also dropped. In the example, positions 0 and 1 of the old list are
                    // reported.
                    host.notifyItemRangeRemoved(index, count);
                    // Each skin type is removed by its own path along with a statistic event
                    // carrying the skin id. PathThemeSource skins go through the shared
                    // ApkSkinProvider instead of removeSkin.
                    if (skin.isPreviewable()) {
                        if (skin instanceof PathThemeSource) {
                            ApkSkinProvider.getInstance().removeSkin(skin);
                            StatisticManager2.sendEvent(200100, skin.id);
                        } else if (skin instanceof CustomSkin) {
                            StatisticManager2.sendEvent(200099, skin.id);
                            skin.removeSkin(context);
                            onSkinDeleted(skin.id);
                        } else if (skin instanceof PackageSkin) {
                            StatisticManager2.sendEvent(200100, skin.id);
                            skin.removeSkin(v.getContext());
                        } else {
                            skin.removeSkin(v.getContext());
                        }
                    } else {
                        Toast.makeText(context, R.string.mybox_skin_delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void bind(@NonNull CustomSkinHolder holder, @NonNull SelectableItem item, @NonNull List<Object> newItems) {
        // An empty payload list means a full rebind. The manage toggle in SkinCategoryAdapter
        // passes a payload object, so that path updates only the overlay icons, keeping the loaded
        // thumbnail and the listeners.
        if (newItems.isEmpty()) {
            super.bind(holder, item, newItems);
        } else {
            final Context context = holder.itemView.getContext();
            Skin skin = item.item;
            if (skin.isApplied(context)) {
                // Repeats the sort-index rule of bindItem so that a partial refresh shows the same
                // marker state as a full bind.
                boolean hideMarker = skin instanceof CustomSkin && ((CustomSkin) skin).getSortIndex() == 2;
                holder.selectedImage.setVisibility(hideMarker ? View.GONE : View.VISIBLE);
                holder.deleteImage.setVisibility(View.GONE);
            } else {
                holder.selectedImage.setVisibility(View.GONE);
                if (skin.isPreviewable() && item.selected) {
                    holder.deleteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    @Override
    protected CustomSkinHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_one_custom_skin, parent, false);
        return new CustomSkinHolder(view);
    }

    public static class CustomSkinHolder extends RecyclerView.ViewHolder {

        private ImageView skinImage;
        private ImageView selectedImage;
        private ImageView deleteImage;

        public CustomSkinHolder(View view) {
            super(view);
            Context context = view.getContext();
            skinImage = view.findViewById(R.id.skin_img);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Three columns across the screen minus 40dp, with a 21:14 aspect ratio
            ViewGroup.LayoutParams imgParams = skinImage.getLayoutParams();
            // Example: for a 1080px wide screen where 40dp comes to 120px, (1080 - 120) / 3 = 320,
            // and 320 * 14 / 21 ≈ 213.3, which is cast down to 213px.
            imgParams.height = (int) (((screenWidth - DisplayUtils.dpToPx(context, 40.0F)) / 3d * 14 / 21));

            selectedImage = view.findViewById(R.id.skin_selected_img);
            ViewGroup.LayoutParams selectedImgParams = selectedImage.getLayoutParams();
            // The marker gets the same height as the thumbnail so that it covers it exactly.
            selectedImgParams.height = (int) (((screenWidth - DisplayUtils.dpToPx(context, 40.0F)) / 3d * 14 / 21));
            deleteImage = view.findViewById(R.id.img_delete);
        }
    }

    private void onSkinDeleted(String skinPackage) {
    }
}
