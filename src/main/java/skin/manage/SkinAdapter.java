/*
 * Binds each PositionedItem skin entry of the skin list to a thumbnail cell in a three-column
 * grid, with an applied marker and a delete button overlaid. A full bind loads the thumbnail, sets
 * the overlays and wires the listeners. A payload bind, triggered when the category header toggles
 * manage mode, refreshes only the overlays. Deleting edits a copy of the host adapter's shared
 * list, also drops a category header left without entries, reports the removed range, and then
 * removes the skin by its concrete type.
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
import app.model.PositionedItem;
import app.util2.DisplayUtils;

import adapter.SkinListAdapter;

import multitype.ItemBinder;
import multitype.ItemList;
import multitype.MultiTypeAdapter;

import java.util.List;

public class SkinAdapter extends ItemBinder<PositionedItem, SkinAdapter.SkinHolder> {

    /**
     * Shared adapter holding skin entries and ListState headers in one list; the delete handler
     * replaces that list through it.
     */
    private MultiTypeAdapter host;
    /**
     * Called for taps on the cell when not in manage mode; the cell's Skin is stored as the view's
     * tag.
     */
    private View.OnClickListener clickListener;

    public SkinAdapter(SkinListAdapter host, View.OnClickListener clickListener) {
        this.host = host;
        this.clickListener = clickListener;
    }

    @Override
    protected void bindItem(@NonNull SkinAdapter.SkinHolder holder, @NonNull PositionedItem item) {
        final Context context = holder.itemView.getContext();
        Skin skin = item.item;
        holder.skinImage.setVisibility(View.VISIBLE);
        holder.skinImage.setScaleType(ImageView.ScaleType.FIT_XY);
        skin.loadBox(holder.skinImage);
        // The applied skin hides its delete button in every state, so it cannot be deleted here.
        if (skin.isApplied(context)) {
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.GONE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            // item.selected follows the category header's dirty flag, so the delete button shows
            // only in manage mode and only for previewable skins.
            if (skin.isPreviewable() && item.selected) {
                holder.deleteImage.setVisibility(View.VISIBLE);
            } else {
                holder.deleteImage.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the cell are swallowed in manage mode, leaving the delete button as the
                // only action.
                if (!item.selected) {
                    clickListener.onClick(v);
                }
            }
        });


        holder.itemView.setTag(item.item);
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttling keeps a double tap from running the removal twice.
                if (ClickThrottle.shouldThrottle()) return;
                List<?> items = host.getItems();
                if (items != null) {
                    // An entry that is no longer in the host list makes the handler return before
                    // any change.
                    int index = items.indexOf(item);
                    // Copying lets setItems swap in the edited list as a whole.
                    ItemList cloned = new ItemList();
                    cloned.addAll(items);

                    if (index == -1) {
                        return;
                    }
                    cloned.remove(index);

                    // A category header directly followed by another one is left empty: drop it too
                    int count = 1;
                    // Only the first pair of adjacent headers found is removed. Example: [H1, A,
                    // H2, B] minus A gives [H1, H2, B]; at i = 1 H1 is removed, index becomes 0
                    // and count becomes 2, which matches the two rows removed from the old list.
                    for (int i = 1; i < cloned.size(); i++) {
                        if (cloned.get(i) instanceof ListState && cloned.get(i - 1) instanceof ListState) {
                            index = i - 1;
                            cloned.remove(index);
                            count++;
                            break;
                        }
                    }

                    host.setItems(cloned);
                    // The entry has already left the displayed list before the skin itself is
                    // removed below.
                    host.notifyItemRangeRemoved(index, count);
                    if (skin.isPreviewable()) {
                        // Unlike the custom adapter, this branch also calls removeSkin after
                        // dropping the skin from ApkSkinProvider.
                        if (skin instanceof PathThemeSource) {
                            ApkSkinProvider.getInstance().removeSkin(skin);
                            StatisticManager2.sendEvent(200100, skin.id);
                            skin.removeSkin(v.getContext());
                        } else if (skin instanceof CustomSkin) {
                            StatisticManager2.sendEvent(200099, skin.id);
                            skin.removeSkin(context);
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
    protected void bind(@NonNull SkinAdapter.SkinHolder holder, @NonNull PositionedItem item, @NonNull List<Object> newItems) {
        // A non-empty payload, such as the one sent by the manage toggle in SkinCategoryAdapter,
        // only flips the marker and delete icon; the thumbnail is not reloaded and the listeners
        // stay.
        if (newItems.isEmpty()) {
            super.bind(holder, item, newItems);
        } else {
            final Context context = holder.itemView.getContext();
            Skin skin = item.item;
            if (skin.isApplied(context)) {
                holder.selectedImage.setVisibility(View.VISIBLE);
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
    protected SkinHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_one_skin, parent, false);
        return new SkinHolder(view);
    }

    public static class SkinHolder extends RecyclerView.ViewHolder {

        private ImageView skinImage;
        private ImageView selectedImage;
        private ImageView deleteImage;

        public SkinHolder(View view) {
            super(view);
            Context context = view.getContext();
            skinImage = view.findViewById(R.id.skin_img);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Three columns across the screen minus 40dp, with a 21:14 aspect ratio
            ViewGroup.LayoutParams imgParams = skinImage.getLayoutParams();
            // Example: a 1080px wide screen with 40dp as 120px gives (1080 - 120) / 3 = 320, and
            // 320 * 14 / 21 ≈ 213.3, truncated to 213px.
            imgParams.height = (int) (((screenWidth - DisplayUtils.dpToPx(context, 40.0F)) / 3d * 14 / 21));

            selectedImage = view.findViewById(R.id.skin_selected_img);
            ViewGroup.LayoutParams selectedImgParams = selectedImage.getLayoutParams();
            // Same height as the thumbnail, so the applied marker lines up over it.
            selectedImgParams.height = (int) (((screenWidth - DisplayUtils.dpToPx(context, 40.0F)) / 3d * 14 / 21));
            deleteImage = view.findViewById(R.id.img_delete);
        }
    }
}
