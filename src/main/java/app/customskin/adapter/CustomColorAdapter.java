/*
 * Drives a color picker row whose list holds the preset colors read from resources, optionally
 * preceded by one caller-supplied color at index 0. Index 1 is always drawn as a "None" choice,
 * whatever value sits there. Every other index is drawn as a color circle, with a check on the
 * selected one. Clicks and the mode setters move selectedPosition, and the setters also rebuild
 * the list. applySelectedColor then turns that position into a color, with 0 meaning none, and
 * hands it to one of four activity apply methods chosen by skinType.
 */
package app.customskin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.ClickThrottle;

import com.baidu.simeji.skins.customskin.CircleColorView;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.facemoji.lite.indian.R;

import app.ui.color.OnItemClickListener;
import app.util2.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomColorAdapter extends RecyclerView.Adapter<CustomColorAdapter.ColorViewHolder> {

    private LayoutInflater inflater;
    private Resources resources;
    private OnItemClickListener listener;
    private int selectedPosition;
    /**
     * Chooses which method applySelectedColor calls: 1 is applyShadowColor, 2 applyColorFilter, 3
     * applyGradientColor and 4 applyTintColor. Any other value, including the default -1, applies
     * nothing.
     */
    private int skinType = -1;
    private CustomSkinActivity activity;
    /**
     * Public and mutable. The preset loader appends to it, so every rebuild clears it first.
     */
    public List<Integer> colors = new ArrayList<Integer>();

    /**
     * Holds 22 resource ids, which loadColors reads into colors in this order.
     */
    public static int[] presetColorIds = new int[]{
            R.color.custom_skin_color_1,
            R.color.custom_skin_color_1,
            R.color.custom_skin_color_2,
            R.color.custom_skin_color_3,

            R.color.custom_skin_color_4,
            R.color.custom_skin_color_5,
            R.color.custom_skin_color_6,
            R.color.custom_skin_color_7,

            R.color.custom_skin_color_8,
            R.color.custom_skin_color_9,
            R.color.custom_skin_color_10,
            R.color.custom_skin_color_11,

            R.color.custom_skin_color_12,
            R.color.custom_skin_color_13,
            R.color.custom_skin_color_14,
            R.color.custom_skin_color_15,

            R.color.custom_skin_color_16,
            R.color.custom_skin_color_17,
            R.color.custom_skin_color_18,
            R.color.custom_skin_color_19,

            R.color.custom_skin_color_20,
            R.color.custom_skin_color_21
    };

    public CustomColorAdapter(Context context, int skinType, CustomSkinActivity activity) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        loadColors();
        selectedPosition = 0;
        this.skinType = skinType;
        this.activity = activity;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_button_color_viewholder, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Handle "None" button at position 1
        if (position == 1) {
            holder.colorView.setVisibility(View.GONE);
            if (1 == selectedPosition) {
                holder.noneView.setVisibility(View.GONE);
                holder.noneSelectedView.setVisibility(View.VISIBLE);
            } else {
                holder.noneSelectedView.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.VISIBLE);
            }
        } else {
            // Show color items
            holder.noneSelectedView.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.GONE);
            holder.colorView.setVisibility(View.VISIBLE);

            // Get color value (account for position 0 being palette button)
            int color = 0;
            // Guard for a missing entry; the circle then gets color 0.
            if (colors != null && position < colors.size()) {
                color = colors.get(position);
            }
            // The first slot's color goes through ColorUtils.applyAlpha with 255 before drawing.
            if (position == 0) {
                color = ColorUtils.applyAlpha(color, 255);
            }

            holder.colorView.setColor(color);
            if (position == selectedPosition) {
                holder.colorView.setCheck(true);
            } else {
                holder.colorView.setCheck(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        if (colors != null && colors.size() > 0) {
            return colors.size();
        }
        return 0;
    }

    /**
     * Rebuilds the list as the given color followed by the 22 presets, 23 entries in all, and
     * selects index 0. Example: color c gives [c, presets...] with selectedPosition 0. A zero
     * color or a missing activity leaves everything unchanged.
     */
    public void setFirstColor(final int color) {
        // Only update for a non-zero color
        if (color == 0 || activity == null) {
            return;
        }

        selectedPosition = 0;
        colors.clear();
        loadColors();
        colors.add(0, color);
        notifyDataSetChanged();
    }

    /**
     * A zero color selects the None slot over the plain 22 presets. Any other color is inserted at
     * index 0 and selected, giving 23 entries. Nothing is sent to the activity here; that waits
     * for applySelectedColor.
     */
    public void setColorMode(final int color) {
        if (activity == null) {
            return;
        }

        if (color == 0) {
            // No color mode - select "None" button, clear palette color
            selectedPosition = 1;
            colors.clear();
            loadColors();
            notifyDataSetChanged();
        } else {
            // Color mode - select palette button, add color at position 0
            selectedPosition = 0;
            colors.clear();
            loadColors();
            colors.add(0, color);
            notifyDataSetChanged();
        }
    }

    /**
     * Put the given color first and select it
     */
    public void selectFirstColor(final int color) {
        // Here a zero color is ignored rather than selecting None, as setFirstColor also does.
        if (color == 0 || activity == null) {
            return;
        }

        selectedPosition = 0;
        colors.clear();
        loadColors();
        colors.add(0, color);
        notifyDataSetChanged();
    }

    /**
     * Select "None" for a zero color, otherwise put the color first and select it
     */
    public void setColorModeAlt(final int color) {
        // Takes the same branches and gives the same results as setColorMode.
        if (activity == null) {
            return;
        }

        // If color is 0, it means select "None" button, and clear palette color position
        if (color == 0) {
            selectedPosition = 1;
            colors.clear();
            loadColors();
            notifyDataSetChanged();
        } else {
            // If color is not 0, select palette button, and add color at position 0
            selectedPosition = 0;
            colors.clear();
            loadColors();
            colors.add(0, color);
            notifyDataSetChanged();
        }
    }

    /**
     * Apply current selected position and color to the correct button
     * 将当前选中位置和颜色应用到正确的按钮
     */
    public void applySelectedColor() {
        // Returns early when the selection lies outside the current list. Example: with 22
        // entries, a selectedPosition of 22 or -1 returns here.
        if (selectedPosition < 0 || colors == null || selectedPosition >= colors.size()) {
            return;
        }

        if (activity == null) {
            return;
        }

        // Rebinding before the apply call refreshes which slot shows as checked or as the selected
        // None.
        notifyDataSetChanged();

        // Apply color based on selected position
        int colorToApply;
        // Position 1 is the None slot, so it applies 0 regardless of the value stored there; any
        // other position applies its stored color. Example: a list [c, presets...] with
        // selectedPosition 0 applies c.
        if (selectedPosition == 1) {
            colorToApply = 0;
            // Note: noneSelectedView visibility is handled in onBindViewHolder
        } else {
            colorToApply = colors.get(selectedPosition);
            // Note: noneSelectedView visibility is handled in onBindViewHolder
        }

        // Call the appropriate apply method based on current button type
        switch (skinType) {
            // Each apply method receives false as its second argument.
            case 1:
                activity.applyShadowColor(colorToApply, false);
                break;
            case 2:
                activity.applyColorFilter(colorToApply, false);
                break;
            case 3:
                activity.applyGradientColor(colorToApply, false);
                break;
            case 4:
                activity.applyTintColor(colorToApply, false);
                break;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Restores the activity's button state first and then re-applies this adapter's selection, so
     * the selected color is applied after the restore.
     */
    public void refreshSelection() {
        if (activity == null) {
            return;
        }
        activity.restoreButtonState();
        // Apply the updated selection
        applySelectedColor();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleColorView colorView;
        ImageView noneView;
        ImageView noneSelectedView;

        public ColorViewHolder(View view) {
            super(view);
            colorView = (CircleColorView)view.findViewById(R.id.color_item);
            noneView = (ImageView) view.findViewById(R.id.color_none);
            noneSelectedView = (ImageView) view.findViewById(R.id.color_none_selected);
            // Each row carries skinType as its view tag, for whoever receives the clicked view.
            view.setTag(skinType);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
             if(ClickThrottle.shouldThrottleFor(200L)) return;
            int position = getAdapterPosition();
            // Selection is updated before the listener runs, so getSelectedPosition already
            // returns the clicked index inside onItemClick.
            if (position != selectedPosition) {
                selectedPosition = position;
                notifyDataSetChanged();
            }

            if (listener != null) {
                // The listener is skipped when the holder no longer has an adapter position.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onItemClick(v, position);
            }
        }
    }

    /**
     * Appends without clearing. Callers clear colors first when they rebuild, and the constructor
     * starts from the empty list.
     */
    private void loadColors() {
        for (int i = 0; i < presetColorIds.length; i++) {
            colors.add(resources.getColor(presetColorIds[i]));
        }
    }
}
