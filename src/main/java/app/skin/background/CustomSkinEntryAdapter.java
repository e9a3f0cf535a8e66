/*
 * Extends the skin adapter so one list can hold both CustomSkinResourceVo items and Map.Entry
 * pairs of a name and a Typeface. It keeps its own entries list and overrides getItem and
 * getItemCount, so the parent's bind code, which calls getItem, reads from entries as well. Skin
 * items are bound by the parent, while font entries are bound here with the label drawn in their
 * typeface.
 */
package app.skin.background;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DisplayUtils;

public class CustomSkinEntryAdapter extends CustomSkinAdapter {
    private List<Object> entries = new ArrayList<>();

    /**
     * The parent's setup is repeated by hand because the no-argument parent constructor runs
     * implicitly. The parent's skinList stays null, but it is never read here because getItem and
     * getItemCount are overridden.
     */
    public CustomSkinEntryAdapter(Context context, int skinType) {
        inflater = LayoutInflater.from(context);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemMargin = (int) context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_margin);
        topMargin = (int) context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_top_margin);
        this.skinType = skinType;
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    /**
     * Stores the caller's list without copying it; null becomes an empty list.
     */
    public void setEntries(List<Object> entries) {
        if (entries == null) {
            this.entries = new ArrayList<>();
        } else {
            this.entries = entries;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Map.Entry) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof CustomSkinResourceVo) {
            super.onBindViewHolder(holder, position);
        } else if (item instanceof Map.Entry) {
            // The cast is unchecked, so an entry whose value is not a Typeface fails with
            // ClassCastException at setTypeface.
            Map.Entry<String, Typeface> entry = (Map.Entry<String, Typeface>) item;
            SkinViewHolder skinViewHolder = (SkinViewHolder) holder;
            // Turns off the download icon, progress ring and mark and shows fontLabel, the reverse
            // of how the parent handles the label.
            skinViewHolder.downloadIcon.setVisibility(View.GONE);
            skinViewHolder.progressBar.setVisibility(View.GONE);
            skinViewHolder.markView.setVisibility(View.GONE);
            skinViewHolder.fontLabel.setVisibility(View.VISIBLE);
            skinViewHolder.fontLabel.setTypeface(entry.getValue());

            // Unlike skin rows, a font row needs no download status to be selected; matching
            // selectedIndex is enough.
            boolean selected = position == selectedIndex;
            skinViewHolder.itemContainer.setSelected(selected);
            skinViewHolder.selectedImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                GradientDrawable gradientDrawable = (GradientDrawable) skinViewHolder.ringView.getBackground();
                int dp = DisplayUtils.dpToPx(App.requireInstance(), 2.0F);
                if (selected) {
                    gradientDrawable.setStroke(dp, Color.parseColor("#FAD746"));
                } else {
                    gradientDrawable.setStroke(dp, Color.parseColor("#00000000"));
                }
            }

            // Same margin rule as the parent: positions 0 to 4 get the top margin, each row on its
            // own copy of the params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
            if (position < 5) {
                params.setMargins(0, topMargin, 0, itemMargin);
            } else {
                params.setMargins(0, 0, 0, itemMargin);
            }
            skinViewHolder.effectLayout.setLayoutParams(params);
        }
    }
}
