/*
 * Shows a grid of palette colors read from resources, with one checked entry tracked by
 * selectedIndex. The list starts from the light set. setThemeColor swaps in the dark or the light
 * set depending on the theme color, and also passes that color to the activity's applyOpacity.
 * Clicks move the check and report the position to the listener. clearSelection puts the check
 * back on index 0 without reloading anything.
 */
package app.customskin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import util.ClickThrottle;

import com.baidu.simeji.skins.customskin.CircleColorView;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.facemoji.lite.indian.R;

import app.ui.color.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PaletteColorAdapter extends RecyclerView.Adapter<PaletteColorAdapter.PaletteViewHolder> {

    private LayoutInflater inflater;
    private Resources resources;
    private OnItemClickListener listener;
    /**
     * Index of the checked circle. setThemeColor leaves it unchanged, so after a swap the same
     * index is checked in the new set.
     */
    private int selectedIndex;
    public List<Integer> colors = new ArrayList<Integer>();
    private CustomSkinActivity activity;

    /**
     * Holds 21 ids, which loadLightColors reads in this order.
     */
    public static int[] lightColorIds = new int[]{
            R.color.custom_skin_color_1,
            R.color.custom_skin_color_2,
            R.color.custom_skin_color_3,
            R.color.custom_skin_color_4,
            R.color.custom_skin_color_5,

            R.color.custom_skin_color_6_1,
            R.color.custom_skin_color_7,
            R.color.custom_skin_color_8_1,
            R.color.custom_skin_color_9_1,
            R.color.custom_skin_color_10_1,

            R.color.custom_skin_color_11_1,
            R.color.custom_skin_color_12_1,
            R.color.custom_skin_color_13_1,
            R.color.custom_skin_color_14,
            R.color.custom_skin_color_15,

            R.color.custom_skin_color_16,
            R.color.custom_skin_color_17,
            R.color.custom_skin_color_18,
            R.color.custom_skin_color_19,
            R.color.custom_skin_color_20,
            R.color.custom_skin_color_21,
    };

    /**
     * The same 21 ids as the light set, except that the first two are swapped, so indices 0 and 1
     * trade colors in the dark set.
     */
    public static int[] darkColorIds = new int[]{
            R.color.custom_skin_color_2,
            R.color.custom_skin_color_1,
            R.color.custom_skin_color_3,
            R.color.custom_skin_color_4,
            R.color.custom_skin_color_5,

            R.color.custom_skin_color_6_1,
            R.color.custom_skin_color_7,
            R.color.custom_skin_color_8_1,
            R.color.custom_skin_color_9_1,
            R.color.custom_skin_color_10_1,

            R.color.custom_skin_color_11_1,
            R.color.custom_skin_color_12_1,
            R.color.custom_skin_color_13_1,
            R.color.custom_skin_color_14,
            R.color.custom_skin_color_15,

            R.color.custom_skin_color_16,
            R.color.custom_skin_color_17,
            R.color.custom_skin_color_18,
            R.color.custom_skin_color_19,
            R.color.custom_skin_color_20,
            R.color.custom_skin_color_21,
    };

    public PaletteColorAdapter(Context context, CustomSkinActivity activity) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        loadLightColors();
        selectedIndex = 0;
        this.activity = activity;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_button_color_viewholder, parent, false);
        return new PaletteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, int position) {
        // Reads colors directly, so the list must hold an entry for every bound position.
        holder.colorView.setColor(colors.get(position));
        if (position == selectedIndex) {
            holder.colorView.setCheck(true);
        } else {
            holder.colorView.setCheck(false);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class PaletteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleColorView colorView;

        public PaletteViewHolder(View view) {
            super(view);
            colorView = (CircleColorView) view.findViewById(R.id.color_item);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
             if(ClickThrottle.shouldThrottleFor(200L)) return;
            int position = getAdapterPosition();
            // The new index is stored before the listener runs, so getSelectedIndex already
            // returns it inside onItemClick.
            if (position != selectedIndex) {
                selectedIndex = position;
                notifyDataSetChanged();
            }

            if (listener != null) {
                // The listener is not called when the holder has lost its adapter position.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onItemClick(v, position);
            }
        }
    }

    /**
     * Both loaders append; setThemeColor clears the list before calling either one.
     */
    private void loadDarkColors() {
        for (int i = 0; i < darkColorIds.length; i++) {
            int cid = darkColorIds[i];
            colors.add(resources.getColor(cid));
        }
    }

    private void loadLightColors() {
        for (int i = 0; i < lightColorIds.length; i++) {
            int cid = lightColorIds[i];
            colors.add(resources.getColor(cid));
        }
    }

    /**
     * Only the exact value 0xff000000 picks the dark set. Any other value, for example 0xff000001
     * or 0x80000000, picks the light set. The activity call happens before the rebind, and with no
     * activity the list still changes.
     */
    public void setThemeColor(int color) {
        colors.clear();
        if (color == 0xff000000) {
            loadDarkColors();
        } else {
            loadLightColors();
        }
        if (activity != null) {
            activity.applyOpacity(color, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Moves the check to index 0 without touching the colors or the activity.
     */
    public void clearSelection() {
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
