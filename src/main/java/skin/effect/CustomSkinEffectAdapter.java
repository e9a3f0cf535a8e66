/*
 * RecyclerView adapter listing skin effect items. Downloadable items (data type 0) take their icon
 * from a bundled resource map or a decoded file, and show download and progress state. Other items
 * use a fixed resource id. Each bind also sizes the title to fit and marks the selected item.
 * Clicks go to the listener with the adapter position, and download updates refresh a single item
 * found by its index.
 */
package skin.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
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

import java.util.ArrayList;
import java.util.List;

import app.util2.DisplayUtils;
import app.util2.BitmapUtils;

import appcontext.AppContextHolder;

public class CustomSkinEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater inflater;
    private List<CustomSkinResourceVo> skins;
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first item is highlighted until another index is set, provided it is
     * eligible under the rule in onBindViewHolder.
     */
    private int selectedIndex = 0;
    /**
     * Passed to CustomSkinResourceMap.buildKey when looking up bundled icons.
     */
    private int mode;

    /**
     * Read from dimension resources in the constructor and visible to subclasses.
     */
    protected int marginHorizontal;
    protected int marginTop;
    protected RelativeLayout.LayoutParams layoutParams;

    public CustomSkinEffectAdapter(Context context, List<CustomSkinResourceVo> skins,int mode) {
        inflater = LayoutInflater.from(context);
        setSkins(skins);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mode = mode;

        marginHorizontal = (int) (context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_margin));
        marginTop = (int) (context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_top_margin));
    }

    /**
     * The position must lie between 0 and getItemCount() - 1; otherwise the list throws.
     */
    public CustomSkinResourceVo getItem(int position) {
        return skins.get(position);
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSkins(List<CustomSkinResourceVo> skins) {
        // A null list becomes empty, so getItemCount() never fails. A non-null list is kept by
        // reference, not copied.
        if (skins == null) {
            this.skins = new ArrayList<>();
        } else {
            this.skins = skins;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Rebinds all rows only when the index actually changes.
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    public void updateDownloadStatus(String indexStr, int downloadStatus) {
        if (!TextUtils.isEmpty(indexStr)) {
            // The string is parsed as a decimal index, so a non-numeric value throws
            // NumberFormatException. "-1" is ignored. For example, "3" sets item 3's status and
            // rebinds only row 3.
            int index = Integer.parseInt(indexStr);
            if (index != -1) {
                CustomSkinResourceVo item = getItem(index);
                item.setDownloadStatus(downloadStatus);
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomSkinResourceVo skin = getItem(position);
        int dataType = skin.getDataType();
        int status = skin.getDownloadStatus();
        if (dataType == 0) {
            String path = skin.getIcon();
            String key = CustomSkinResourceMap.buildKey(mode, skin);
            // The bundled resource takes precedence over the downloaded file path.
            if (CustomSkinResourceMap.hasResource(key)) {
                ((EffectViewHolder)holder).iconView.setImageResource(CustomSkinResourceMap.getResourceId(key));
            } else if (!TextUtils.isEmpty(path)) {
                Bitmap bmp = BitmapUtils.decodeFile(path, null);
                ((EffectViewHolder)holder).iconView.setImageBitmap(bmp);
            }
            // Status 0 shows the download icon.
            if (status == 0) {
                ((EffectViewHolder)holder).downloadIcon.setVisibility(View.VISIBLE);
            }else{
                ((EffectViewHolder)holder).downloadIcon.setVisibility(View.GONE);
            }
        }else{
            ((EffectViewHolder)holder).downloadIcon.setVisibility(View.GONE);
            // Items that are not of data type 0 are bundled, so their icon comes from a resource
            // id and no download icon is shown.
            int resId = skin.getResId();
            ((EffectViewHolder)holder).iconView.setImageResource(resId);
        }
        ((EffectViewHolder)holder).progressBar.setProgress(skin.getDownloadProgress());
        // Status 2 shows the progress ring and the mark overlay.
        if(status == 2){
            ((EffectViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
            ((EffectViewHolder)holder).markView.setVisibility(View.VISIBLE);
        }else{
            ((EffectViewHolder)holder).progressBar.setVisibility(View.GONE);
            ((EffectViewHolder)holder).markView.setVisibility(View.GONE);
        }

        String title = skin.getTitle();
        if(!TextUtils.isEmpty(title)){
            ((EffectViewHolder) holder).titleView.setText(title);
            int textSize = skin.mTextSize;
            // A size of -1 means the title has not been measured yet. The fitted size is cached on
            // the item in sp, so later binds skip measuring.
            if(textSize == -1){
                TextView firstView = ((EffectViewHolder) holder).titleView;
                int width = DisplayUtils.dpToPx(AppContextHolder.getContext(),50.0F);
                if(width > 0) {
                    Paint p = new Paint();
                    p.set(firstView.getPaint());
                    float currentTextSize = firstView.getTextSize();
                    p.setTextSize(currentTextSize);

                    // shrink the text until the title fits the width
                    boolean changed = false;
                    // Shrinks the measuring paint by 2 px per step until the title fits within the
                    // 50 dp width.
                    while(p.measureText(title) > width) {
                        currentTextSize -= 2;
                        p.setTextSize(currentTextSize);
                        changed = true;
                    }

                    if(changed){
                        // Converted to sp because TextView.setTextSize(float) takes sp while
                        // getTextSize() returns px. The (int) cast truncates, so 13.7 sp is cached
                        // as 13.
                        currentTextSize = DisplayUtils.pxToSp(AppContextHolder.getContext(),currentTextSize);
                        firstView.setTextSize(currentTextSize);
                        skin.mTextSize = (int) currentTextSize;
                    }else{
                        // No shrinking was needed; the current size is cached so the next bind
                        // skips the loop.
                        skin.mTextSize = (int)DisplayUtils.pxToSp(AppContextHolder.getContext(),firstView.getTextSize());
                    }
                }
            }else{
                ((EffectViewHolder) holder).titleView.setTextSize(textSize);
            }
        }else{
            ((EffectViewHolder) holder).titleView.setText("");
        }

        boolean isSelected = false;
        // A downloadable item is highlighted only when its status is 1 and it sits at
        // selectedIndex, so a selected item whose status is still 0 or 2 stays unmarked. A bundled
        // item needs only the matching position.
        if(status == 1 && position == selectedIndex){
            isSelected = true;
        }
        if(dataType != 0){
            isSelected = position == selectedIndex;
        }
        ((EffectViewHolder) holder).container.setSelected(isSelected);
        ((EffectViewHolder) holder).containerBg.setSelected(isSelected);
        // Before Lollipop the selection ring is drawn by changing the stroke of the ring's
        // GradientDrawable background, yellow when selected and transparent otherwise. The
        // background must be a GradientDrawable, or the cast throws.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            GradientDrawable drawable = (GradientDrawable) ((EffectViewHolder) holder).ringView.getBackground();
            int stroke = DisplayUtils.dpToPx(App.requireInstance(), 2.0F);
            if(isSelected){
                drawable.setStroke(stroke, Color.parseColor("#FAD746"));
            }else{
                drawable.setStroke(stroke, Color.parseColor("#00000000"));
            }
        }
        // INVISIBLE rather than GONE keeps the check mark's space, so the layout does not shift on
        // selection.
        if(isSelected){
            ((EffectViewHolder) holder).selectedImage.setVisibility(View.VISIBLE);
        }else{
            ((EffectViewHolder) holder).selectedImage.setVisibility(View.INVISIBLE);
        }
        ((EffectViewHolder) holder).fontLabel.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_bg_effect_tab, parent, false);
        return new EffectViewHolder(view);
    }

    /**
     * An inner class, so clicks can reach the adapter's current listener.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout buttonLayout;
        public ImageView iconView;
        public RoundProgressBar progressBar;
        public ImageView downloadIcon;
        public View container;
        public View containerBg;
        public View selectedImage;
        public TextView fontLabel;
        public View ringView;
        public View markView;
        public TextView titleView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.custom_skin_button_effect_layout);
            iconView = (ImageView) itemView.findViewById(R.id.custom_skin_button_effect_sdv);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.custom_skin_button_effect_progress_bar);
            downloadIcon = (ImageView) itemView.findViewById(R.id.custom_skin_button_effect_download_iv);
            container = itemView.findViewById(R.id.container);
            containerBg = itemView.findViewById(R.id.container_bg);
            selectedImage = itemView.findViewById(R.id.img_selected);
            fontLabel = (TextView) itemView.findViewById(R.id.custom_skin_font);
            ringView = itemView.findViewById(R.id.custom_skin_ring);
            markView = itemView.findViewById(R.id.mark);
            titleView = (TextView) itemView.findViewById(R.id.crop_tab_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or laid out, and such clicks
                // are dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onItemClick(v, position);
            }
        }
    }
}
