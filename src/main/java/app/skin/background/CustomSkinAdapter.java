/*
 * Binds a list of CustomSkinResourceVo items to item_custom_skin rows whose look depends on each
 * item's data type, download status, progress, and whether it sits at the selected index. Items
 * live in skinList and are replaced through setData. updateDownloadStatus changes one item's
 * status and rebinds just that row. Each bind picks an image source, toggles the download icon,
 * progress ring and mark, sets the selection look, and applies margins derived from the position.
 * Clicks in SkinViewHolder go to the listener set through setListener.
 */
package app.skin.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.customskin.CustomSkinResourceMap;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.widget.RoundProgressBar;
import com.facemoji.lite.indian.R;

import app.ui.color.OnItemClickListener;
import app.util2.BitmapUtils;
import app.util2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomSkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CustomSkinResourceVo> skinList;
    /**
     * This is an index into the adapter's items and is read on every bind. setSelectedIndex
     * redraws all rows, but only when the new value differs from the current one.
     */
    protected int selectedIndex = 0;
    protected LayoutInflater inflater;
    protected RelativeLayout.LayoutParams layoutParams;
    protected int itemMargin;
    protected int topMargin;
    protected int skinType;

    public Object getItem(int position) {
        return skinList.get(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private OnItemClickListener listener;

    public CustomSkinAdapter(Context context, List<CustomSkinResourceVo> list, int skinType) {
        inflater = LayoutInflater.from(context);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemMargin = (int) context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_margin);
        topMargin = (int) context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_top_margin);
        setData(list);
        this.skinType = skinType;
    }

    /**
     * Leaves every field unset, including skinList, so getItem and getItemCount would throw
     * NullPointerException unless setData is called or a subclass overrides them, as
     * CustomSkinEntryAdapter does.
     */
    public CustomSkinAdapter() {}

    /**
     * Keeps the caller's list rather than a copy, so later edits to that list appear only after a
     * refresh. Null becomes an empty list, giving a count of 0.
     */
    public void setData(List<CustomSkinResourceVo> list) {
        if (list == null) {
            skinList = new ArrayList<>();
        } else {
            skinList = list;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    /**
     * index is a position in string form. A null or empty string does nothing, and so does -1. A
     * non-numeric string makes Integer.parseInt throw NumberFormatException. Otherwise only that
     * one row rebinds.
     */
    public void updateDownloadStatus(String index, int newStatus) {
        if (!TextUtils.isEmpty(index)) {
            int pos = Integer.parseInt(index);
            if (pos != -1) {
                ((CustomSkinResourceVo)getItem(pos)).setDownloadStatus(newStatus);
                notifyItemChanged(pos);
            }
        }
    }

    @Override
    public int getItemCount() {
        return skinList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomSkinResourceVo item = (CustomSkinResourceVo) getItem(position);
        int dataType = item.getDataType();
        int downloadStatus = item.getDownloadStatus();
        // Data type 0 shows an image looked up by skinType and item. Any other type uses the
        // item's own resId and never shows the download icon.
        if (dataType == 0) {
            String iconPath = item.getIcon();
            String key = CustomSkinResourceMap.buildKey(skinType, item);
            // Sources are checked in this order: mapped resource, then icon file path, then an
            // empty image, so a recycled row never keeps the previous item's picture.
            if(CustomSkinResourceMap.hasResource(key)) {
                ((SkinViewHolder) holder).effectImage.setImageResource(CustomSkinResourceMap.getResourceId(key));
            } else if (!TextUtils.isEmpty(iconPath)) {
                Bitmap bitmap = BitmapUtils.decodeFile(iconPath, null);
                ((SkinViewHolder) holder).effectImage.setImageBitmap(bitmap);
            } else {
                ((SkinViewHolder) holder).effectImage.setImageDrawable(null);
            }
            // Status 0 shows the download icon; any other status hides it.
            if (downloadStatus == 0) {
                ((SkinViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
            } else {
                ((SkinViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            }
        } else {
            ((SkinViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            int resId = item.getResId();
            ((SkinViewHolder) holder).effectImage.setImageResource(resId);
        }

        // progress
        ((SkinViewHolder) holder).progressBar.setProgress(item.getDownloadProgress());
        // Status 2 shows the progress ring and the mark. Progress is set on every bind, even when
        // the ring stays hidden.
        if (downloadStatus == 2) {
            ((SkinViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((SkinViewHolder) holder).markView.setVisibility(View.VISIBLE);
        } else {
            ((SkinViewHolder) holder).progressBar.setVisibility(View.GONE);
            ((SkinViewHolder) holder).markView.setVisibility(View.GONE);
        }

        /*
         * Selected only when the item is at the selected index
         * and its download status is 1.
         */
        boolean selected = downloadStatus == 1 && position == selectedIndex;
        ((SkinViewHolder) holder).itemContainer.setSelected(
                selected
        );
        // Before Lollipop, the ring's GradientDrawable stroke is set here by hand: 2 dp wide,
        // #FAD746 when selected and fully transparent otherwise. On later versions the drawable is
        // left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gradientDrawable = (GradientDrawable) ((SkinViewHolder) holder).ringView.getBackground();
            int dp = DisplayUtils.dpToPx(App.requireInstance(), 2.0F);
            if (selected) {
                gradientDrawable.setStroke(dp, Color.parseColor("#FAD746"));
            } else {
                gradientDrawable.setStroke(dp, Color.parseColor("#00000000"));
            }
        }
        ((SkinViewHolder) holder).selectedImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        ((SkinViewHolder) holder).fontLabel.setVisibility(View.GONE);

        // Positions 0 to 4 also get the top margin. Each row gets its own copy of the params,
        // so setting margins here does not change other rows.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
        // For example, position 3 gets margins (0, topMargin, 0, itemMargin) and position 7 gets
        // (0, 0, 0, itemMargin).
        if (position < 5) {
            params.setMargins(0, topMargin, 0, itemMargin);
        } else {
            params.setMargins(0, 0, 0, itemMargin);
        }
        ((SkinViewHolder) holder).effectLayout.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_custom_skin, parent, false);
        return new SkinViewHolder(view);
    }

    /**
     * Looks up the row's views once so each bind only sets their state. fontLabel is hidden for
     * skin items and is shown by CustomSkinEntryAdapter for font rows.
     */
    public class SkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout effectLayout;
        public ImageView effectImage;
        public RoundProgressBar progressBar;
        public ImageView downloadIcon;
        public View itemContainer;
        public View selectedImage;
        public View ringView;
        public View markView;
        public TextView fontLabel;

        public SkinViewHolder(View itemView) {
            super(itemView);
            effectLayout = (LinearLayout) itemView.findViewById(R.id.custom_skin_button_effect_layout);
            effectImage = (ImageView) itemView.findViewById(R.id.custom_skin_button_effect_sdv);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.custom_skin_button_effect_progress_bar);
            downloadIcon = (ImageView) itemView.findViewById(R.id.custom_skin_button_effect_download_iv);
            itemContainer = itemView.findViewById(R.id.container);
            selectedImage = itemView.findViewById(R.id.img_selected);
            fontLabel = itemView.findViewById(R.id.custom_skin_font);
            ringView = itemView.findViewById(R.id.custom_skin_ring);
            markView = itemView.findViewById(R.id.mark);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Reports the adapter position minus one, so a click at adapter position 3 reaches
                // the listener as 2. A click at position 0 gives -1 and a holder with no position
                // gives -2; neither is reported.
                int adapterPosition = getAdapterPosition() - 1;
                if (adapterPosition != -1 && adapterPosition != -2) {
                    listener.onItemClick(view, adapterPosition);
                }
            }
        }
    }
}
