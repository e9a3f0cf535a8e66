/*
 * Feeds a RecyclerView that puts fixed header rows in front of a list of downloadable
 * button-effect resources for the custom skin editor. Row 0 holds a font colour palette and row 1
 * a grid of default button styles. Only while the adapter is floating, row 2 is an extra panel of
 * four key colour lists. The next row is the opacity seek bar and the rest are skin items, so each
 * item index is shifted by a header count of 3 or 4. Clicks in the nested adapters go to the
 * hosting activity's apply methods and are reported as statistic events, while showFloat and
 * dismissFloat add or remove the panel and switch the host list's float mode.
 */
package app.skin.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.customskin.CustomSkinButtonFragment;
import com.baidu.simeji.skins.customskin.CustomSkinResourceMap;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.widget.FloatNestRecyclerView;
import com.baidu.simeji.widget.RoundProgressBar;
import com.facemoji.lite.indian.R;

import app.customskin.adapter.ButtonStyleAdapter;
import app.customskin.adapter.CustomColorAdapter;
import app.customskin.adapter.PaletteColorAdapter;
import app.ui.color.OnItemClickListener;
import app.util2.BitmapUtils;
import app.util2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared selection and layout state lives in fields of this class rather than in the holders,
 * because the inner holder classes and the nested adapters they create all read and write it.
 */
public class CustomSkinButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected LayoutInflater inflater;
    /**
     * Combined with each item in CustomSkinResourceMap.buildKey to look up a bundled drawable for
     * items of data type 0.
     */
    protected int skinId;
    /**
     * One LayoutParams instance reused for every skin item's effect layout; bindSkinItem resets
     * its margins on each bind, so all items share the same width and bottom margin.
     */
    protected RelativeLayout.LayoutParams itemLayoutParams;
    protected int itemMargin;
    protected int itemTopMargin;

    /**
     * showFloat clears the fragment's selectedIndex when the panel opens, so the fragment and this
     * adapter agree that no item is selected.
     */
    protected CustomSkinButtonFragment fragment;

    /**
     * Stays null when the constructor's context is not a CustomSkinActivity.
     */
    private CustomSkinActivity activity;
    /**
     * Receives skin item clicks with the index into skinResources, or -1 for a position below 3.
     */
    private OnItemClickListener listener;

    private List<CustomSkinResourceVo> skinResources;
    /**
     * Adapter position of the selected skin item, header offset included, or -1; choosing a
     * default style or opening the panel clears it.
     */
    protected int selectedPosition = -1;
    /**
     * Index into the default style grid: 0 after reset, and -1 once a skin item is chosen through
     * selectPosition.
     */
    protected int selectedStyle = 0;
    private int opacity = 255;
    /**
     * True while the default colour panel row sits at position 2; it raises the header count from
     * 3 to 4 and so changes every mapping between adapter positions and skinResources indices.
     */
    public boolean floating = false;
    /**
     * The host list: showFloat and dismissFloat switch its float mode and scroll it, and the
     * default colour holder hands it the close button and the float bounds.
     */
    private FloatNestRecyclerView floatRecyclerView;
    private View fontColorView = null;
    int fontColorHeight = 0;//字体颜色区域高度
    int styleListHeight = 0;//默认样式区域高度
    int defaultColorHeight = 0;//默认颜色区域高度
    int styleListTop = 0;//样式按钮Top

    /**
     * Loaded when the seek bar row is created and swapped in by setSeekBarEnabled; until that row
     * exists they are null.
     */
    private Drawable thumbDrawable;
    private Drawable thumbDisabledDrawable;
    private Drawable progressDrawable;
    private Drawable progressDisabledDrawable;
    /**
     * Records the look last applied to the seek bar and its label, so setOpacityEnabled can skip
     * calls that would not change it.
     */
    public boolean opacityEnabled = true;
    public SeekBar opacitySeekBar;
    public TextView opacityText;
    /**
     * Created by DefaultStyleViewHolder, so it stays null until row 1 has been created; every use
     * in this class checks it first.
     */
    ButtonStyleAdapter buttonStyleAdapter;

    /**
     * Created by ColorViewHolder when row 0 is created; reset and reportStatistics check it for
     * null.
     */
    public PaletteColorAdapter fontColorAdapter;


    /**
     * Created together by DefaultColorViewHolder, which exists only while floating; they are built
     * with the numbers 1 to 4, matching the cases in that holder's onItemClick tag switch.
     */
    public CustomColorAdapter textKeyBorderAdapter;
    public CustomColorAdapter textKeyBackgroundAdapter;
    public CustomColorAdapter functionKeyBorderAdapter;
    public CustomColorAdapter functionKeyBackgroundAdapter;
    private ImageView closeButton;
    /**
     * Set by reportStatistics once a style position is found, and from then on it gates the four
     * colour list reports; no code in this class sets it back to false.
     */
    public boolean styleSelected = false;

    /**
     * Stores the list through setSkinResources, so a null list becomes empty; the activity is kept
     * only when the context is the editor activity itself.
     */
    public CustomSkinButtonAdapter(Context context, CustomSkinButtonFragment fragment, List<CustomSkinResourceVo> list, int skinId, FloatNestRecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemMargin = (int) context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_margin);
        itemTopMargin = (int) context.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_top_margin);
        setSkinResources(list);
        this.skinId = skinId;
        this.fragment = fragment;
        if (context instanceof CustomSkinActivity) this.activity = (CustomSkinActivity) context;
        this.floatRecyclerView = recyclerView;
    }

    /**
     * Returns the live list held by the adapter, so changes to it appear after the next notify
     * call.
     */
    public List<CustomSkinResourceVo> getSkinResources() {
        return skinResources;
    }

    /**
     * One skin item row; the whole item view is the click target.
     */
    public class SkinItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout effectLayout;
        public ImageView effectImage;
        public RoundProgressBar effectProgress;
        public ImageView effectDownloadIcon;

        public View container;
        public View selectedImage;
        public TextView fontText;
        public View ring;
        public View mark;

        public SkinItemViewHolder(View itemView) {
            super(itemView);

            effectLayout = itemView.findViewById(R.id.custom_skin_button_effect_layout);
            effectImage = itemView.findViewById(R.id.custom_skin_button_effect_sdv);
            effectProgress = itemView.findViewById(R.id.custom_skin_button_effect_progress_bar);
            effectDownloadIcon = itemView.findViewById(R.id.custom_skin_button_effect_download_iv);

            container = itemView.findViewById(R.id.container);
            selectedImage = itemView.findViewById(R.id.img_selected);
            fontText = itemView.findViewById(R.id.custom_skin_font);
            ring = itemView.findViewById(R.id.custom_skin_ring);
            mark = itemView.findViewById(R.id.mark);

            itemView.setOnClickListener(this);
        }

        /**
         * Turns the clicked adapter position into a skinResources index. Example while floating:
         * position 6 becomes 5 here, dismissFloat then clears floating, and toSkinIndex subtracts
         * the non-floating 3. That gives index 2, the same as 6 minus the floating header count of
         * 4.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, returned when the holder no longer maps to an
                // adapter position.
                if (position == -1) {
                    return;
                }
                // The floating offset must be removed now, because dismissFloat below resets
                // floating before toSkinIndex runs.
                if (floating) {
                    position -= 1;
                }
                // Any item click closes the panel; dismissFloat scrolls the list back to the top
                // only if the panel was open and the reduced position is 9 or less.
                dismissFloat(position);
                StatisticManager2.onEvent(101202);
                position = toSkinIndex(position);
                listener.onItemClick(v, position);
            }
        }
    }

    /**
     * True for positions past the headers, since view type 5 is what getItemViewType returns for
     * everything else.
     */
    public boolean isSkinItem(int position) {
        return getItemViewType(position) == 5;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Maps an adapter position to the list by subtracting the current header count; a header
     * position gives a negative index, so callers pass only skin item positions.
     */
    public Object getItem(int position) {
        if (floating) {
            return skinResources.get(position - 4);
        }
        return skinResources.get(position - 3);
    }


    /**
     * Headers are always counted, so an empty list still yields 3 rows, or 4 while floating.
     */
    @Override
    public int getItemCount() {
        int count = skinResources != null ? skinResources.size() : 0;
        if (floating) {
            return count + 4;
        }
        return count + 3;
    }

    public int getHeaderCount() {
        if (floating) {
            return 4;
        }
        return 3;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Takes a skinResources index: index 0 becomes position 3, or 4 while floating. It also sets
     * the style to -1, so the style grid is redrawn with no selection and disabled.
     */
    public void selectPosition(int position) {
        this.selectedPosition = position + (floating ? 4 : 3);
        this.selectedStyle = -1;
        notifyDataSetChanged();
        if (buttonStyleAdapter != null) {
            buttonStyleAdapter.setSelectedPosition(selectedStyle);
            buttonStyleAdapter.setEnabled(false);
            buttonStyleAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Not floating: 0 font colour, 1 style grid, 2 seek bar row (type 4), 3 and up items.
     * Floating: the type 3 panel at 2 pushes the seek bar row to 3 and the items to 4 and up.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        if (position == 1) return 2;

        if (position == 2) {
            if (floating) {
                return 3;
            }
            return 4;
        }
        if (position == 3 && floating) {
            return 4;
        }
        return 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Header holders build their nested adapters in their constructors and store them in this
        // adapter's fields, so each new header holder replaces those fields.
        switch (viewType) {
            case 1:
                View colorView = inflater.inflate(R.layout.item_custom_skin_font_color, viewGroup, false);
                return new ColorViewHolder(colorView);
            case 2:
                View styleView = inflater.inflate(R.layout.item_custom_skin_button_default_style, viewGroup, false);
                return new DefaultStyleViewHolder(styleView);
            case 3:
                View defaultView = inflater.inflate(R.layout.item_custom_skin_button_default_color, viewGroup, false);
                return new DefaultColorViewHolder(defaultView);
            case 4:
                View downloadTip = inflater.inflate(R.layout.item_custom_skin_button_download_tip, viewGroup, false);
                return new DownloadTipViewHolder(downloadTip);
            case 5:
                View itemView = inflater.inflate(R.layout.item_custom_skin, viewGroup, false);
                return new SkinItemViewHolder(itemView);
        }
        // Unknown view types get a skin item view, the same as type 5.
        View itemView = inflater.inflate(R.layout.item_custom_skin, viewGroup, false);
        return new SkinItemViewHolder(itemView);
    }

    /**
     * The bind methods for types 1 to 3 are empty, because those rows are set up once in their
     * holder constructors.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int itemType = getItemViewType(position);

        switch (itemType) {
            case 1:
                bindFontColor(holder, position);
                break;
            case 2:
                bindDefaultStyle(holder, position);
                break;
            case 3:
                bindDefaultColor(holder, position);
                break;
            case 4:
                bindDownloadTip(holder, position);
                break;
            case 5:
                bindSkinItem(holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Fills one item from its CustomSkinResourceVo: the image, the download icon, the progress and
     * mark, and the selected ring.
     */
    private void bindSkinItem(RecyclerView.ViewHolder holder, int position) {
        CustomSkinResourceVo vo = (CustomSkinResourceVo) getItem(position);

        if (vo == null) {
            return;
        }
        // downloadStatus is read here because both branches below and the progress and selection
        // steps after them depend on it.
        int dataType = vo.getDataType();
        int downloadStatus = vo.getDownloadStatus();
        // Data type 0 takes its image from the resource map or a file path; any other type uses
        // the bundled resId directly and never shows the download icon.
        if (dataType == 0) {
            String url = vo.getIcon();
            String path = CustomSkinResourceMap.buildKey(skinId, vo);
            // A drawable registered for this skin id and item takes precedence over the icon file.
            if (CustomSkinResourceMap.hasResource(path)) {
                ((SkinItemViewHolder) holder).effectImage.setImageResource(CustomSkinResourceMap.getResourceId(path));
            } else if (!TextUtils.isEmpty(url)) {
                // The icon string is used as a local file path and decoded inside this bind call.
                Bitmap bitmap = BitmapUtils.decodeFile(url, null);
                ((SkinItemViewHolder) holder).effectImage.setImageBitmap(bitmap);
            } else {
                ((SkinItemViewHolder) holder).effectImage.setImageDrawable(null);
            }
            // Status 0 shows the download icon; among the checks below, status 2 shows progress
            // and a mark, and only status 1 can be drawn as selected.
            if (downloadStatus == 0) {
                ((SkinItemViewHolder) holder).effectDownloadIcon.setVisibility(View.VISIBLE);
            } else {
                ((SkinItemViewHolder) holder).effectDownloadIcon.setVisibility(View.GONE);
            }
        } else {
            ((SkinItemViewHolder) holder).effectDownloadIcon.setVisibility(View.GONE);
            int resId = vo.getResId();
            ((SkinItemViewHolder) holder).effectImage.setImageResource(resId);
        }

        ((SkinItemViewHolder) holder).effectProgress.setProgress(vo.getDownloadProgress());
        // The progress value is set on every bind, but the bar and the mark are visible only for
        // status 2.
        if (downloadStatus == 2) {
            ((SkinItemViewHolder) holder).effectProgress.setVisibility(View.VISIBLE);
            ((SkinItemViewHolder) holder).mark.setVisibility(View.VISIBLE);
        } else {
            ((SkinItemViewHolder) holder).effectProgress.setVisibility(View.GONE);
            ((SkinItemViewHolder) holder).mark.setVisibility(View.GONE);
        }

        // Selection needs both status 1 and a position match, so a selected item whose status
        // changes loses its highlight on the next bind.
        boolean selected = downloadStatus == 1 && position == selectedPosition;
        ((SkinItemViewHolder) holder).container.setSelected(selected);
        // Before Lollipop the ring's GradientDrawable stroke is recoloured by hand, 2 dp wide,
        // yellow when selected and fully transparent otherwise; on later versions only the
        // container's selected state changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable drawable = (GradientDrawable) ((SkinItemViewHolder) holder).ring.getBackground();
            int padding = DisplayUtils.dpToPx(App.requireInstance(), 2.0f);
            if (selected) {
                drawable.setStroke(padding, Color.parseColor("#FAD746"));
            } else {
                drawable.setStroke(padding, Color.parseColor("#00000000"));
            }
        }
        ((SkinItemViewHolder) holder).selectedImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        ((SkinItemViewHolder) holder).fontText.setVisibility(View.GONE);
        // Because the LayoutParams object is shared, every item ends up with a bottom margin of
        // itemMargin and no other margins.
        itemLayoutParams.setMargins(0, 0, 0, itemMargin);
        ((SkinItemViewHolder) holder).effectLayout.setLayoutParams(itemLayoutParams);
    }


    /**
     * Row 1: a five-column style grid whose constructor creates buttonStyleAdapter and registers
     * this holder as the grid's click listener.
     */
    public class DefaultStyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener {

        private RecyclerView styleListView;

        /**
         * A grid that never scrolls on its own, so the style rows are reached by scrolling the
         * outer list.
         */
        class StyleLayoutManager extends GridLayoutManager {
            public StyleLayoutManager(Context context, int spanCount) {
                super(context, spanCount);
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        }

        public DefaultStyleViewHolder(View itemView) {
            super(itemView);
            styleListView = itemView.findViewById(R.id.default_button_style_list);
            styleListView.setLayoutManager(new StyleLayoutManager(App.requireInstance(), 5));
            buttonStyleAdapter = new ButtonStyleAdapter(App.requireInstance());
            buttonStyleAdapter.setListener(this);
            styleListView.setAdapter(buttonStyleAdapter);
            // Runs after layout so real sizes exist. The row height is one of the three heights
            // summed for the panel offsets, and the first icon's window y becomes styleListTop,
            // which showFloat uses to work out how far to scroll.
            styleListView.post(new Runnable() {
                @Override
                public void run() {
                    styleListHeight = itemView.getHeight();
                    View topIcon = styleListView.getChildAt(0);
                    int[] xy = new int[2];
                    topIcon.getLocationInWindow(xy);
                    styleListTop = xy[1];
                }
            });
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Choosing a style clears the skin item selection and enables the grid. Position 0 resets
         * effects and closes the panel. Positions 1 to 4 apply a rotation of 2, 6, 10 or 14 dp,
         * disable the seek bar, then close or open the panel.
         */
        @Override
        public void onItemClick(View view, int position) {
            if (buttonStyleAdapter == null) {
                return;
            }
            int oldStyle = selectedStyle;
            selectedStyle = position;
            selectedPosition = -1;
            buttonStyleAdapter.setSelectedPosition(position);
            buttonStyleAdapter.setEnabled(true);
            buttonStyleAdapter.notifyDataSetChanged();
            switch (position) {
                // Returns early so the panel toggle at the end of the method is skipped for style
                // 0.
                case 0:
                    if (getActivity() != null) {
                        getActivity().applyEffectReset(true);
                    }
                    dismissFloat(0);
                    StatisticManager2.onEvent(101202);
                    setOpacityEnabled(false);
                    return;
                case 1:
                    if (getActivity() != null) {
                        getActivity().applyRotation(DisplayUtils.dpToPx(App.requireInstance(), 2.0f), true);
                    }
                    break;
                case 2:
                    if (getActivity() != null) {
                        getActivity().applyRotation(DisplayUtils.dpToPx(App.requireInstance(), 6.0f), true);
                    }
                    break;
                case 3:
                    if (getActivity() != null) {
                        getActivity().applyRotation(DisplayUtils.dpToPx(App.requireInstance(), 10.0f), true);
                    }
                    break;
                case 4:
                    if (getActivity() != null) {
                        getActivity().applyRotation(DisplayUtils.dpToPx(App.requireInstance(), 14.0f), true);
                    }
                    break;
            }
            setOpacityEnabled(false);
            // Tapping the current style again while the panel is open closes it; any other tap
            // opens it, anchored to the first style icon.
            if (floating && oldStyle == selectedStyle) {
                dismissFloat(0);
                StatisticManager2.onEvent(101201);
            } else {
                StatisticManager2.onEvent(101198);
                showFloat(styleListView.getChildAt(0));
            }
        }
    }

    /**
     * Closes the panel: the row at position 2 disappears, the header count drops back to 3, and
     * the style grid is disabled.
     */
    public void dismissFloat(int position) {
        boolean isFloat = floating;
        // The scroll back to the top happens only if the panel was open; callers pass 0 or a
        // reduced item position, and items past 9 keep their scroll place.
        if (floatRecyclerView != null && position <= 9 && isFloat) {
            floatRecyclerView.smoothScrollToPosition(0);
        }
        // Cleared before notifyDataSetChanged, so the rebind already uses the three-header layout.
        floating = false;
        notifyDataSetChanged();
        if (buttonStyleAdapter != null) {
            buttonStyleAdapter.setEnabled(false);
            buttonStyleAdapter.notifyDataSetChanged();
        }
        floatRecyclerView.setNeedFloat(false);
    }

    /**
     * Opens the panel, clears the item selection in both this adapter and the fragment, and
     * scrolls so the anchor lines up with styleListTop. Example: styleListTop 400 and an anchor
     * now at window y 250 pass 150 to setCurrentScrollY.
     */
    public void showFloat(View childAt) {
        boolean isFloat = floating;
        floating = true;
        selectedPosition = -1;
        fragment.selectedIndex = -1;
        notifyDataSetChanged();
        // Only on the change from closed to open are the stored choices of the four colour
        // adapters applied again.
        if (!isFloat && floating) {
            applyColorSelections();
        }
        floatRecyclerView.setNeedFloat(true);
        int[] xy = new int[2];
        childAt.getLocationInWindow(xy);
        int y = xy[1];
        int needScroll = styleListTop - y;
        floatRecyclerView.setCurrentScrollY(needScroll);
        StatisticManager2.onEvent(101199);
    }

    /**
     * Row 0: a horizontal palette whose taps pass the chosen colour to the activity's
     * applyOpacity. The constructor stores fontColorAdapter and records the row height after
     * layout.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener {
        private RecyclerView colorListView;
        private List<Integer> colorIds;

        public ColorViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            colorListView = itemView.findViewById(R.id.color_list_view);
            colorListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

            fontColorAdapter = new PaletteColorAdapter(context, getActivity());
            // Holds the adapter's own list, so a tap position indexes the same colours the palette
            // shows.
            colorIds = fontColorAdapter.colors;
            fontColorAdapter.setListener(this);
            colorListView.setAdapter(fontColorAdapter);
            // With no item animator, notify calls redraw palette items without change animations.
            colorListView.setItemAnimator(null);
            colorListView.post(new Runnable() {
                @Override
                public void run() {
                    fontColorHeight = itemView.getHeight();
                }
            });
            setFontColorView(itemView);
        }


        @Override
        public void onClick(View v) {
        }

        @Override
        public void onItemClick(View view, int position) {
            // Returns without effect when the palette has no colours.
            if (colorIds == null || colorIds.size() <= 0 || position > colorIds.size()) {
                return;
            }
            int colorId = colorIds.get(position);
            if (getActivity() != null) {
                getActivity().applyOpacity(colorId, true);
                StatisticManager2.onEvent(101197);
            }
        }
    }

    /**
     * Row 2 while floating: four horizontal colour lists for text key border and background and
     * for function key border and background, plus a close button wired to dismissFloat.
     */
    public class DefaultColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener {

        private RecyclerView textKeyBorderList;
        private RecyclerView textKeyBackgroundList;
        private RecyclerView functionKeyBorderList;
        private RecyclerView functionKeyBackgroundList;

        private final List<Integer> textKeyBorderIds;
        private final List<Integer> textKeyBackgroundIds;
        private final List<Integer> functionKeyBorderIds;
        private final List<Integer> functionKeyBackgroundIds;

        public DefaultColorViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            // closeButton is an outer field, so the posted layout Runnable and the host list's
            // float view use the most recently created panel.
            closeButton = itemView.findViewById(R.id.button_default_color_layout_close);
            textKeyBorderList = itemView.findViewById(R.id.text_key_border_color_list_view);
            textKeyBackgroundList = itemView.findViewById(R.id.text_key_background_color_list_view);
            functionKeyBorderList = itemView.findViewById(R.id.function_key_border_color_list_view);
            functionKeyBackgroundList = itemView.findViewById(R.id.function_key_background_color_list_view);

            closeButton.setOnClickListener(this);

            textKeyBorderList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            textKeyBackgroundList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            functionKeyBorderList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            functionKeyBackgroundList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

            textKeyBorderAdapter = new CustomColorAdapter(App.requireInstance(), 1, getActivity());
            textKeyBackgroundAdapter = new CustomColorAdapter(App.requireInstance(), 2, getActivity());
            functionKeyBorderAdapter = new CustomColorAdapter(App.requireInstance(), 3, getActivity());
            functionKeyBackgroundAdapter = new CustomColorAdapter(App.requireInstance(), 4, getActivity());

            // Each adapter gets this holder as its listener and refreshes its selection before it
            // is attached to its list.
            textKeyBorderAdapter.setListener(this);
            textKeyBorderAdapter.refreshSelection();
            textKeyBackgroundAdapter.setListener(this);
            textKeyBackgroundAdapter.refreshSelection();
            functionKeyBorderAdapter.setListener(this);
            functionKeyBorderAdapter.refreshSelection();
            functionKeyBackgroundAdapter.setListener(this);
            functionKeyBackgroundAdapter.refreshSelection();

            textKeyBorderList.setAdapter(textKeyBorderAdapter);
            textKeyBackgroundList.setAdapter(textKeyBackgroundAdapter);
            functionKeyBorderList.setAdapter(functionKeyBorderAdapter);
            functionKeyBackgroundList.setAdapter(functionKeyBackgroundAdapter);

            textKeyBorderIds = textKeyBorderAdapter.colors;
            textKeyBackgroundIds = textKeyBackgroundAdapter.colors;
            functionKeyBorderIds = functionKeyBorderAdapter.colors;
            functionKeyBackgroundIds = functionKeyBackgroundAdapter.colors;
            updateFloatLayout(itemView);
        }

        /**
         * After layout, hands the close button to the host list with two offsets from the top of
         * row 0: the close button's top and the bottom of this panel. Example: font colour 120,
         * style 300, close top 20 and panel 500 give 440 and 920.
         */
        private void updateFloatLayout(View itemView) {
            closeButton.post(new Runnable() {
                @Override
                public void run() {
                    defaultColorHeight = itemView.getHeight();
                    // Nothing is set until both earlier header heights have been measured and the
                    // close button has a positive top.
                    if (floatRecyclerView != null && fontColorHeight > 0 && styleListHeight > 0) {
                        int closeTop = closeButton.getTop();
                        if (closeTop > 0 && defaultColorHeight > 0) {
                            floatRecyclerView.setFloatView(closeButton, fontColorHeight + styleListHeight + closeTop, fontColorHeight + styleListHeight + defaultColorHeight);
                            // A float click in the host list closes the panel the same way the
                            // close button does.
                            floatRecyclerView.setCallBack(new FloatNestRecyclerView.OnFloatClickListener() {
                                @Override
                                public void onFloatClicked() {
                                    dismissFloat(0);
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Only the close button's id is handled; other views sharing this listener do nothing.
            if (R.id.button_default_color_layout_close == v.getId()) {
                dismissFloat(0);
                StatisticManager2.onEvent(101200);
            }
        }

        /**
         * The clicked view's tag tells which list it came from. In each list, position 1 sends
         * colour 0 instead of a list entry, other in-range positions send that entry, and the
         * statistic event fires whatever the position.
         */
        @Override
        public void onItemClick(View view, int position) {
            // Views without a tag are ignored, since the tag decides which activity call runs.
            if (view.getTag() == null) {
                return;
            }
            int tag = (int) view.getTag();
            // Tag 1 goes to applyShadowColor, 2 to applyGradientColor, 3 to applyColorFilter and 4
            // to applyTintColor.
            switch (tag) {
                case 1://textKeyBorderList
                    if (position >= 0 && position < textKeyBorderIds.size() && position != 1) {
                        int colorId = textKeyBorderIds.get(position);
                        if (getActivity() != null) {
                            getActivity().applyShadowColor(colorId, true);
                        }
                    } else if (position == 1) {
                        if (getActivity() != null) {
                            getActivity().applyShadowColor(0, true);
                        }
                    }
                    StatisticManager2.onEvent(101204);
                    break;
                case 2://backgroundList
                    if (position >= 0 && position < textKeyBackgroundIds.size() && position != 1) {
                        int colorId = textKeyBackgroundIds.get(position);
                        if (getActivity() != null) {
                            getActivity().applyGradientColor(colorId, true);
                        }
                    } else if (position == 1) {
                        if (getActivity() != null) {
                            getActivity().applyGradientColor(0, true);
                        }
                    }
                    StatisticManager2.onEvent(101203);
                    break;
                case 3://funcBorderIds
                    if (position >= 0 && position < functionKeyBorderIds.size() && position != 1) {
                        int colorId = functionKeyBorderIds.get(position);
                        if (getActivity() != null) {
                            getActivity().applyColorFilter(colorId, true);
                        }
                    } else if (position == 1) {
                        if (getActivity() != null) {
                            getActivity().applyColorFilter(0, true);
                        }
                    }
                    StatisticManager2.onEvent(101206);
                    break;
                case 4:
                    if (position >= 0 && position < functionKeyBackgroundIds.size() && position != 1) {
                        int colorId = functionKeyBackgroundIds.get(position);
                        if (getActivity() != null) {
                            getActivity().applyTintColor(colorId, true);
                        }
                    } else if (position == 1) {
                        if (getActivity() != null) {
                            getActivity().applyTintColor(0, true);
                        }
                    }
                    StatisticManager2.onEvent(101205);
                    break;
            }
        }
    }

    /**
     * Returns everything to defaults: no item, style 0, panel closed, effects and filters reset in
     * the activity, palette cleared, and the seek bar back at 255 and disabled.
     */
    public void reset() {
        selectedPosition = -1;
        selectedStyle = 0;
        // The panel is closed before the refresh below, so the list is rebuilt once with three
        // headers.
        dismissFloat(0);
        if (getActivity() != null) {
            getActivity().applyEffectReset(false);
            getActivity().applyFilterReset();
        }
        notifyDataSetChanged();
        if (buttonStyleAdapter != null) {
            buttonStyleAdapter.setSelectedPosition(selectedStyle);
            buttonStyleAdapter.setEnabled(false);
            buttonStyleAdapter.notifyDataSetChanged();
        }
        if (fontColorAdapter != null) {
            fontColorAdapter.clearSelection();
        }
        // The seek bar exists only after its row has been created; setProgress also reaches its
        // listener when the value changes, which calls the activity too.
        if (opacitySeekBar != null && getActivity() != null) {
            opacitySeekBar.setProgress(255);
            // The activity also receives the same value 255 directly through applyRadius.
            getActivity().applyRadius(255);
            setOpacityEnabled(false);
        }
    }


    private CustomSkinActivity getActivity() {
        return activity;
    }

    private void setFontColorView(View itemView) {
        fontColorView = itemView;
    }

    /**
     * A null list is replaced by an empty one, so counts and binds never see null; a non-null list
     * is kept as passed.
     */
    public void setSkinResources(List<CustomSkinResourceVo> list) {
        if (list == null) {
            skinResources = new ArrayList<>();
        } else {
            skinResources = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the item index as a decimal string; empty strings and -1 are ignored, and a
     * non-numeric string makes parseInt throw NumberFormatException. Example: "2" while not
     * floating becomes position 5, whose item gets the new status and is rebound.
     */
    public void updateDownloadStatus(String position, int downloadStatus) {
        if (TextUtils.isEmpty(position)) {
            return;
        }
        int index = Integer.parseInt(position);
        if (index == -1) {
            return;
        }
        int realPos = index + getHeaderCount();
        CustomSkinResourceVo vo = (CustomSkinResourceVo) getItem(realPos);
        vo.setDownloadStatus(downloadStatus);
        notifyItemChanged(realPos);
    }

    /**
     * Asks each colour adapter that exists to apply its stored choice again; adapters for a panel
     * that was never created are skipped.
     */
    private void applyColorSelections() {
        if (textKeyBorderAdapter != null) {
            textKeyBorderAdapter.applySelectedColor();
        }
        if (textKeyBackgroundAdapter != null) {
            textKeyBackgroundAdapter.applySelectedColor();
        }
        if (functionKeyBorderAdapter != null) {
            functionKeyBorderAdapter.applySelectedColor();
        }
        if (functionKeyBackgroundAdapter != null) {
            functionKeyBackgroundAdapter.applySelectedColor();
        }
    }

    /**
     * Positions below 3 map to -1. In SkinItemViewHolder.onClick this runs after dismissFloat, so
     * floating is false there and 3 is subtracted.
     */
    private int toSkinIndex(int position) {
        if (position < 3) {
            return -1;
        }
        if (floating) {
            return position - 4;
        } else {
            return position - 3;
        }
    }

    /**
     * The seek bar row: it stores opacitySeekBar and opacityText in the outer fields, sends each
     * progress change to the activity's applySpacing, reports on release, and loads the enabled
     * and disabled drawables.
     */
    public class DownloadTipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout effectLayout;

        public DownloadTipViewHolder(View itemView) {
            super(itemView);
            effectLayout = itemView.findViewById(R.id.custom_skin_button_effect_layout);
            opacityText = itemView.findViewById(R.id.opacity_text);
            opacitySeekBar = itemView.findViewById(R.id.opacity_seekbar);
            // Set to 255 before the listener is attached, so this starting value is not passed to
            // the activity.
            opacitySeekBar.setProgress(255);
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so programmatic changes such as the one in reset
                    // are passed on too.
                    getActivity().applySpacing(progress, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    StatisticManager2.onEvent(101220);
                }
            });
            // All four drawables must be loaded before setSeekBarEnabled below, because it swaps
            // them in.
            thumbDrawable = App.requireInstance().getResources().getDrawable(R.drawable.seek_bar_custom_skin_thumb);
            thumbDisabledDrawable = App.requireInstance().getResources().getDrawable(R.drawable.seek_bar_custom_skin_thumb_no_enable);
            progressDrawable = App.requireInstance().getResources().getDrawable(R.drawable.seek_bar_light_progress);
            progressDisabledDrawable = App.requireInstance().getResources().getDrawable(R.drawable.seek_bar_light_progress_no_enable);
            // The disabled look is applied directly, so a new row starts disabled whatever the
            // flag held before.
            opacityEnabled = false;
            setSeekBarEnabled(opacitySeekBar, false);
            setOpacityTextEnabled(opacityText, false);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Rows 0 to 2 need no work per bind; their holder constructors set up everything they show.
     */
    private void bindFontColor(RecyclerView.ViewHolder holder, int position) {
    }

    private void bindDefaultStyle(RecyclerView.ViewHolder holder, int position) {

    }

    private void bindDefaultColor(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * The row's effect layout shows only when there are skin items; the row itself always stays as
     * a header.
     */
    private void bindDownloadTip(RecyclerView.ViewHolder holder, int position) {
        if (skinResources != null && skinResources.size() > 0) {
            ((DownloadTipViewHolder) holder).effectLayout.setVisibility(View.VISIBLE);
        } else {
            ((DownloadTipViewHolder) holder).effectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the flag already matches; otherwise the seek bar and the label both get
     * the new look, skipping either one that is still null.
     */
    public void setOpacityEnabled(boolean opacityEnabled) {
        if (this.opacityEnabled == opacityEnabled) {
            return;
        }
        this.opacityEnabled = opacityEnabled;
        setSeekBarEnabled(opacitySeekBar, opacityEnabled);
        setOpacityTextEnabled(opacityText, opacityEnabled);
    }

    /**
     * Enabled text is a translucent black and disabled text a light grey.
     */
    private void setOpacityTextEnabled(TextView textView, boolean enabled) {
        if (textView == null) {
            return;
        }
        textView.setEnabled(enabled);
        if (enabled) {
            textView.setTextColor(Color.parseColor("#7A000000"));
        } else {
            textView.setTextColor(Color.parseColor("#D4D4D4"));
        }
    }

    /**
     * Reads the old progress drawable's bounds first and puts them on the new one after the swap,
     * so the bar keeps its current geometry.
     */
    private void setSeekBarEnabled(SeekBar seekBar, boolean enabled) {
        if (seekBar == null) {
            return;
        }
        seekBar.setEnabled(enabled);
        Rect rect = seekBar.getProgressDrawable().getBounds();
        if (enabled) {
            seekBar.setThumb(thumbDrawable);
            seekBar.setProgressDrawable(progressDrawable);
        } else {
            seekBar.setThumb(thumbDisabledDrawable);
            seekBar.setProgressDrawable(progressDisabledDrawable);
        }
        seekBar.getProgressDrawable().setBounds(rect);
    }

    /**
     * Sends the current selections as value events: the palette index whenever the adapter exists,
     * the style position when it is not -1, and the four colour list positions only once a style
     * has been seen selected. Because styleSelected is never cleared here, it keeps letting the
     * colour reports through in later calls.
     */
    public void reportStatistics() {
        if (fontColorAdapter != null) {
            int position = fontColorAdapter.getSelectedIndex();
            StatisticManager2.onEventValue(200850, position);
        }

        if (buttonStyleAdapter != null) {
            int position = buttonStyleAdapter.getSelectedPosition();
            if (position != -1) {
                styleSelected = true;
                //埋点使用pos
                StatisticManager2.onEventValue(200851, position);
            }
        }
        if (textKeyBorderAdapter != null && styleSelected) {
            int position = textKeyBorderAdapter.getSelectedPosition();
            if (position != -1) {
                StatisticManager2.onEventValue(200853, position);
            }
        }
        if (textKeyBackgroundAdapter != null && styleSelected) {
            int position = textKeyBackgroundAdapter.getSelectedPosition();
            if (position != -1) {
                StatisticManager2.onEventValue(200852, position);
            }
        }
        if (functionKeyBorderAdapter != null && styleSelected) {
            int position = functionKeyBorderAdapter.getSelectedPosition();
            if (position != -1) {
                StatisticManager2.onEventValue(200855, position);
            }
        }
        if (functionKeyBackgroundAdapter != null && styleSelected) {
            int position = functionKeyBackgroundAdapter.getSelectedPosition();
            if (position != -1) {
                StatisticManager2.onEventValue(200854, position);
            }
        }
    }
}
