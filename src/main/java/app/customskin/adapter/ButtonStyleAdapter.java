/*
 * Shows a fixed row of five button-style previews in a RecyclerView and tracks which one is
 * selected. The constructor fills the item list once. Binding draws each item's normal drawable,
 * uses the matching hover drawable as the selection icon, and applies the selection state. Clicks
 * go to an OnItemClickListener with the adapter position. A click changes nothing here, so the
 * host must call setSelectedPosition to move the highlight.
 */
package app.customskin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.ClickThrottle;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.customskin.CustomSkinTabStripView;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.widget.RoundProgressBar;
import com.facemoji.lite.indian.R;

import app.ui.color.OnItemClickListener;
import app.util2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按钮默认样式adapter
 *
 */
public class ButtonStyleAdapter extends RecyclerView.Adapter<ButtonStyleAdapter.ButtonViewHolder> {

	private OnItemClickListener listener;
	/**
	 * Index into items, starting on the first entry. It is not checked against the list size, so a
	 * value that matches no position leaves every row unselected.
	 */
	private int selectedPosition = 0;
	/**
	 * Read only by isMarkVisible during binding. setEnabled does not notify, so a change shows
	 * after the next rebind.
	 */
	private boolean enabled = true;
	private LayoutInflater inflater;
	private List<CustomSkinResourceVo> items = new ArrayList<CustomSkinResourceVo>();
	/**
	 * One shared instance is handed to every bound row's layout, with its margins reset to zero
	 * each time.
	 */
	protected RelativeLayout.LayoutParams layoutParams;
	private int margin;

	public ButtonStyleAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		margin = (int)context.getResources().getDimension(R.dimen.custom_skin_button_default_layout_margin);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadDefaultItems();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Redraws all rows because both the old and the new selected row must change.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_custom_skin_button_default, parent, false);
		return new ButtonViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ButtonViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public int getSelectedPosition(){
		return selectedPosition;
	}

	class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CustomSkinTabStripView tipsView;
		public ImageView image;
		public ImageView selectedIcon;
		public RoundProgressBar progressBar;
		public LinearLayout layout;
		public TextView fontText;
		public View container;
		public View ringView;
		public View markView;
		public ImageView downloadIcon;

		public ButtonViewHolder(View view) {
			super(view);
			layout = (LinearLayout) view.findViewById(R.id.custom_skin_button_effect_layout);
			image = (ImageView)view.findViewById(R.id.custom_skin_button_effect_sdv);
			progressBar = (RoundProgressBar) view.findViewById(R.id.custom_skin_button_effect_progress_bar);
			downloadIcon = (ImageView) view.findViewById(R.id.custom_skin_button_effect_download_iv);
			container = view.findViewById(R.id.container);
			selectedIcon = (ImageView) view.findViewById(R.id.img_selected);
			fontText = (TextView) view.findViewById(R.id.custom_skin_font);
			ringView = view.findViewById(R.id.custom_skin_ring);
			markView = view.findViewById(R.id.mark);
			tipsView = (CustomSkinTabStripView) view.findViewById(R.id.selected_tips);
			tipsView.setColor(0x0A000000);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			 // When ClickThrottle.shouldThrottleFor(200L) reports true, the click is dropped
			 // before the listener sees it.
			 if(ClickThrottle.shouldThrottleFor(200L)) return;
			if (listener != null) {
				// The listener receives the holder's current adapter position, and selection is
				// left to the caller.
				int position = getAdapterPosition();
				listener.onItemClick(v, position);
			}
		}
	}

	/**
	 * Builds the five entries in display order. Index 0 is the off style, and indices 1 to 4 pair
	 * with the hover drawables in getHoverDrawable.
	 */
	private void loadDefaultItems() {
		items.clear();

		CustomSkinResourceVo vo = new CustomSkinResourceVo();
		vo.setResId(R.drawable.button_off);
        items.add(vo);

		vo = new CustomSkinResourceVo();
		vo.setResId(R.drawable.button1_normal);
        items.add(vo);

		vo = new CustomSkinResourceVo();
		vo.setResId(R.drawable.button2_normal);
        items.add(vo);

		vo = new CustomSkinResourceVo();
		vo.setResId(R.drawable.button3_normal);
        items.add(vo);

		vo = new CustomSkinResourceVo();
		vo.setResId(R.drawable.button4_normal);
        items.add(vo);
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Maps a position to its selected-state drawable. Positions outside 0 to 4 fall back to the
	 * first numbered style's hover image.
	 */
	private int getHoverDrawable(int position){
		switch (position) {
			case 0:
				return R.drawable.button_on;
			case 1:
				return R.drawable.button1_hover;
			case 2:
				return R.drawable.button2_hover;
			case 3:
				return R.drawable.button3_hover;
			case 4:
				return R.drawable.button4_hover;
			default:
				return R.drawable.button1_hover;
		}
	}

	/**
	 * The mark stays hidden for position 0, the off style, even when it is selected. Example:
	 * enabled with selectedPosition 3 gives true when binding position 3, and gives false when
	 * position 0 is the selected one.
	 */
	private boolean isMarkVisible(int position, boolean selected) {
		return enabled && selected && position != 0;
	}

	/**
	 * Every view the holder owns is reset on each bind, because recycled holders keep state from
	 * earlier rows.
	 */
	private void bindItem(RecyclerView.ViewHolder holder, int position) {
		CustomSkinResourceVo vo = (CustomSkinResourceVo) getItem(position);
		if (vo == null) {
			return;
		}
		ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
		viewHolder.downloadIcon.setVisibility(View.GONE);
		int resId = vo.getResId();
		viewHolder.image.setImageResource(resId);
		viewHolder.selectedIcon.setImageResource(getHoverDrawable(position));
		viewHolder.progressBar.setProgress(vo.getDownloadProgress());
		boolean selected = position == selectedPosition;
		viewHolder.container.setSelected(selected);
		viewHolder.tipsView.setVisibility(isMarkVisible(position, selected) ? View.VISIBLE : View.GONE);
		// Below Lollipop the ring is drawn by stroking the background drawable in code. mutate()
		// gives this view its own drawable state, so changing the stroke does not alter other
		// views loaded from the same resource.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			GradientDrawable selectBg = (GradientDrawable) viewHolder.ringView.getBackground().mutate();
			// The stroke width is 2 dp converted to pixels through the application instance.
			int borderSize = DisplayUtils.dpToPx(App.requireInstance(), 2.0F);
			if(selected){
				selectBg.setStroke(borderSize, Color.parseColor("#FAD746"));
			}else {
				selectBg.setStroke(borderSize, Color.parseColor("#00000000"));
			}
		}
		// INVISIBLE rather than GONE keeps the icon's space, so the row size does not change with
		// selection.
		viewHolder.selectedIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		viewHolder.fontText.setVisibility(View.GONE);
		layoutParams.setMargins(0, 0, 0, 0);
		viewHolder.layout.setLayoutParams(layoutParams);
	}
}
