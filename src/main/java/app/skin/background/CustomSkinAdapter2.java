/*
 * Drives a horizontal picker of stroke options for a custom skin effect, with rows for a header,
 * three stroke widths, downloadable or built-in resource items, and an optional colour row that
 * appears after a stroke is chosen. Stroke clicks and the colour row push a width, or a palette
 * colour combined with an alpha, to the attached CustomSkinSlidingFragment and mark it dirty.
 * Resource clicks start downloads whose listener writes status and progress back onto each item,
 * and a finished zip is unpacked through the fragment and applied via the activity's
 * applyFontPath. The shared fields selectedIndex and colorPanelShown decide both the layout and
 * the highlight, and toDataIndex and toAdapterPosition translate between row indices and list
 * indices around the colour row.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AppUtils;
import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.customskin.CustomSkinResBaseFragment;
import com.baidu.simeji.skins.customskin.CustomSkinResourceMap;
import com.baidu.simeji.skins.customskin.CustomSkinSlidingFragment;
import com.baidu.simeji.skins.customskin.CustomSkinTabStripView;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.widget.RoundProgressBar;
import com.facemoji.lite.indian.R;

import app.network.NetworkUtils;
import app.ui.color.OnItemClickListener;
import app.util2.ColorUtils;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app.util2.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomSkinAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Evaluated once when the class is first loaded, using the application instance.
     * STROKE_DEFAULT and DEFAULT_COLOR are what syncFragment pushes, and DEFAULT_COLOR is the same
     * palette entry 4 that ColorViewHolder.resetColor selects.
     */
    public static final int STROKE_THIN = DisplayUtils.dpToPx(App.requireInstance(), 4);
    public static final int STROKE_NORMAL = DisplayUtils.dpToPx(App.requireInstance(), 7);
    public static final int STROKE_BOLD = DisplayUtils.dpToPx(App.requireInstance(), 10);
    public static final int STROKE_DEFAULT = STROKE_THIN;
    public static final int DEFAULT_COLOR = App.requireInstance().getResources().getColor(CustomColorAdapter.colorResIds[4]);

    /**
     * Indexed by stroke row 0 to 2 and parallel to STROKE_WIDTHS. Its length of three is the
     * offset between a header-less row index and a list index, and the literals 4, 5 and 6 in
     * getItemCount and the position checks rely on it holding three entries.
     */
    public static final int[] STROKE_DRAWABLES = {
            R.drawable.custom_skin_sliding_thin,
            R.drawable.custom_skin_sliding_normal,
            R.drawable.custom_skin_sliding_bold
    };

    public static final int[] STROKE_WIDTHS = {
            STROKE_THIN, STROKE_NORMAL, STROKE_BOLD
    };

    /**
     * Never null once setData has run, because a null argument is replaced by an empty list.
     */
    public List<CustomSkinResourceVo> skinList;

    public Context context;
    protected LayoutInflater inflater;
    protected int marginTop;
    protected int marginBottom;
    protected RelativeLayout.LayoutParams itemParams;
    /**
     * Passed to CustomSkinResourceMap.buildKey when choosing an item's bundled image in
     * bindItemHolder.
     */
    protected int mode;

    /**
     * When true, one extra colour row is inserted and getItemCount grows by one. Only a stroke
     * click sets it true, and that click also points selectedIndex at the stroke; every resource
     * click clears it. So while it is true, selectedIndex always names a stroke row.
     */
    public boolean colorPanelShown = false;

    /**
     * Holds either a stroke row (0 to 2) or 3 plus a list index for a resource item. That value
     * equals the item's header-less row index while no colour row is shown, which is how
     * bindItemHolder compares it.
     */
    public int selectedIndex = 0;

    /**
     * Kept from onCreateViewHolder so that reset() can restore the seek bar and the palette
     * selection.
     */
    private ColorViewHolder colorHolder;

    private int startPadding;
    /**
     * The palette's remembered scroll place lives on the adapter rather than on the holder, so a
     * newly created ColorViewHolder resumes where the last one stopped.
     */
    private int scrollOffset;
    private int firstVisible;

    private CustomSkinSlidingFragment fragment;

    /**
     * Maps download events back to rows by looking up the task payload in skinList. Status 0 shows
     * the download icon, status 2 shows the progress bar and mark, and status 1 lets a click apply
     * the item. indexOf gives -1 for a payload that is no longer listed, and updateItemStatus
     * ignores that value.
     */
    private NetworkUtils.EmptyDownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {
        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
            if (skinList != null && task.payload instanceof CustomSkinResourceVo) {
                int index = skinList.indexOf((CustomSkinResourceVo) task.payload);
                updateItemStatus(index, 0);
            }
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double progress) {
            // Stores the progress on the item itself so that the next bind shows it.
            // toAdapterPosition returns the header-less row index, hence the +1 to reach the
            // adapter position.
            if (skinList != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int index = skinList.indexOf(vo);
                int position = toAdapterPosition(index);
                vo.setDownloadProgress((int) progress);
                CustomSkinAdapter2.this.notifyItemChanged(position + 1);
            }
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            // The index is captured before unzipping so the callback updates the row that started
            // the download. Without a fragment nothing is unzipped, and the item stays in status 2
            // from onStart.
            if (task.payload instanceof CustomSkinResourceVo) {
                final CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                final int index = skinList.indexOf(vo);
                if (fragment == null) {
                    return;
                }
                StatisticManager2.sendEvent(200841, vo.getTitle());
                // task.path is the zip beside getSlidingPath. Only a successful unpack moves the
                // item to status 1 and hands it to downloadSkin, which applies it only if the item
                // is still selected.
                fragment.unzipResource(task.path, new CustomSkinResBaseFragment.ResultCallback() {
                    @Override
                    public void onResult(boolean success, String error) {
                        if (success) {
                            updateItemStatus(index, 1);
                            downloadSkin(index, vo.getId(), vo.getTitle());
                        }
                    }
                });
            }
        }

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
            if (skinList != null && task.payload instanceof CustomSkinResourceVo) {
                int index = skinList.indexOf((CustomSkinResourceVo) task.payload);
                updateItemStatus(index, 2);
            }
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            if (skinList != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int index = skinList.indexOf(vo);
                updateItemStatus(index, 0);
                StatisticManager2.sendEvent(200842, vo.getTitle());
            }
        }
    };

    public CustomSkinAdapter2(Context context, List<CustomSkinResourceVo> list, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These 4dp and 14dp margins are applied to every item row in bindItemHolder.
        marginTop = DisplayUtils.dpToPx(context, 4);
        marginBottom = DisplayUtils.dpToPx(context, 14);
        setData(list);
        this.mode = mode;
        startPadding = DisplayUtils.dpToPx(context, 8);
    }

    /**
     * Takes a list index. When the unpacked folder is missing, the zip of the same name is
     * unpacked first and both checks are repeated in the callback. The skin is applied only if
     * selectedIndex still equals 3 plus the index; for example, list index 2 needs selectedIndex
     * 5. fragment is read without a null check, so setFragment must have been called before a
     * downloaded item is clicked.
     */
    private void downloadSkin(final int position, String id, String title) {
        final String path = CustomSkinLoader.getSlidingPath(id, title);
        if (!FileUtils.isDirExists(path)) {
            fragment.unzipResource(path + ".zip", new CustomSkinResBaseFragment.ResultCallback() {
                @Override
                public void onResult(boolean success, String error) {
                    if (!FileUtils.isDirExists(path)) {
                        return;
                    }

                    // The user may have picked another row while unpacking ran, and in that case
                    // the result is not applied.
                    if (CustomSkinAdapter2.this.selectedIndex != position + STROKE_DRAWABLES.length) {
                        return;
                    }

                    androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
                    if (activity instanceof CustomSkinActivity) {
                        ((CustomSkinActivity) activity).applyFontPath(path, true);
                    }
                    StatisticManager2.onEvent(200843);
                }
            });
        } else {
            if (this.selectedIndex != position + STROKE_DRAWABLES.length) {
                return;
            }

            androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
            if (activity instanceof CustomSkinActivity) {
                ((CustomSkinActivity) activity).applyFontPath(path, true);
            }
            StatisticManager2.onEvent(200843);
        }
    }

    /**
     * Takes the header-less row index (adapter position minus one), as bindItemHolder passes it.
     * Returns null for any row outside the list, such as the stroke rows.
     */
    public Object getItem(int position) {
        int index = toDataIndex(position);
        if (index >= 0 && index < skinList.size()) {
            return skinList.get(index);
        }
        return null;
    }

    /**
     * The input is a header-less row. Rows 0 to 2 are strokes, so the list index is row minus 3.
     * With the colour row open at row 5, later rows shift by one more. Example with four items and
     * the panel open: row 4 gives 1, and row 7 gives 3.
     */
    public int toDataIndex(int position) {
        int offset = STROKE_DRAWABLES.length;
        if (colorPanelShown) {
            if (position <= 5) {
                return position - offset;
            }
            return position - offset - 1;
        } else {
            return position - offset;
        }
    }

    /**
     * The inverse of toDataIndex. It returns the header-less row, so callers add 1 for the adapter
     * position. With the panel open, list indices 0 and 1 keep rows 3 and 4, while index 2 onward
     * skips row 5: index 2 gives row 6, which is adapter position 7.
     */
    public int toAdapterPosition(int index) {
        int offset = STROKE_DRAWABLES.length;
        if (colorPanelShown) {
            if (index + offset < 5) {
                return index + offset;
            }
            return index + offset + 1;
        } else {
            return index + offset;
        }
    }

    /**
     * Takes an adapter position and is true only for the colour row. With fewer than two items the
     * row follows the last item (one item gives position 5); otherwise it sits at position 6,
     * matching getItemViewType.
     */
    public boolean isTrailingPosition(int position) {
        if (!colorPanelShown) {
            return false;
        }

        position -= 1;
        int offset = STROKE_DRAWABLES.length;
        if (skinList != null) {
            if (skinList.size() + offset < 5) {
                return position == offset + skinList.size();
            } else {
                return position == 5;
            }
        }
        return false;
    }

    /**
     * Restores the initial look: first stroke selected, colour row hidden, palette scroll
     * forgotten, and the colour holder, if one was ever created, back to entry 4 at full alpha.
     * Nothing is pushed to the fragment here; syncFragment does that.
     */
    public void reset() {
        scrollOffset = 0;
        firstVisible = 0;
        colorPanelShown = false;
        selectedIndex = 0;
        if (colorHolder != null) {
            colorHolder.resetColor();
        }
        notifyDataSetChanged();
    }

    /**
     * Pushes the default width and colour at once, so the fragment starts in step with stroke row
     * 0, which is selected by default.
     */
    public void setFragment(CustomSkinSlidingFragment fragment) {
        this.fragment = fragment;
        syncFragment();
    }

    /**
     * The list is kept by reference. A null argument becomes an empty list so that later size()
     * calls need no null check.
     */
    public void setData(List<CustomSkinResourceVo> list) {
        if (list == null) {
            skinList = new ArrayList<>();
        } else {
            skinList = list;
        }
        notifyDataSetChanged();
    }

    public void syncFragment() {
        if (fragment != null) {
            fragment.setStrokeWidth(STROKE_DEFAULT);
            fragment.setStrokeColor(DEFAULT_COLOR);
        }
    }

    /**
     * Out-of-range indices, including -1 from indexOf, are ignored. The status lives on the item,
     * so it survives rebinding and recycling.
     */
    public void updateItemStatus(int index, int status) {
        if (index >= 0 && index < skinList.size()) {
            skinList.get(index).setDownloadStatus(status);
            notifyItemChanged(toAdapterPosition(index) + 1);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header, the three stroke rows and the items, plus one for the colour row;
        // four items with the panel open gives 9.
        int count = skinList != null ? skinList.size() : 0;
        if (colorPanelShown) {
            return count + 5;
        } else {
            return count + 4;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types: 0 header, 1 stroke, 2 resource item, 3 colour row. With the panel open, the
        // colour row goes after the last item when there are at most two items; otherwise it goes
        // at header-less row 5, right after the first two items.
        if (position == 0) { // header
            return 0;
        }
        int realIndex = position - 1;
        int count = STROKE_DRAWABLES.length;
        if (realIndex < count) {
            return 1;
        }

        if (!colorPanelShown) {
            return 2;
        }

        if (skinList != null) {
            int size = skinList.size();
            if (size <= 2) {
                return realIndex == size + count ? 3 : 2;
            } else {
                return realIndex == 5 ? 3 : 2;
            }
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Types 0 and 3 need no binding: the header carries no data, and the colour holder keeps
        // its own state across binds.
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                bindDefaultHolder(holder, position);
                break;
            case 2:
                bindItemHolder(holder, position);
                break;
            case 3:
                break;
        }
    }

    /**
     * The header-less row equals the stroke index. The selected stroke also shows its tab strip
     * while the colour row is open, linking the panel to that stroke.
     */
    private void bindDefaultHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - 1;
        if (holder instanceof DefaultViewHolder) {
            if (selectedIndex == index) {
                ((DefaultViewHolder) holder).defaultImage.setImageResource(STROKE_DRAWABLES[index]);
                ((DefaultViewHolder) holder).defaultImage.setSelected(true);
                ((DefaultViewHolder) holder).tabStrip.setVisibility(colorPanelShown ? View.VISIBLE : View.GONE);
            } else {
                ((DefaultViewHolder) holder).defaultImage.setImageResource(STROKE_DRAWABLES[index]);
                ((DefaultViewHolder) holder).defaultImage.setSelected(false);
                ((DefaultViewHolder) holder).tabStrip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * dataType 0 items are downloadable. Their image comes from a bundled resource keyed by mode
     * and item when one exists, else from the decoded icon file, else nothing, and the download
     * icon shows only in status 0. Other types are built in and show getResId with no download
     * icon.
     */
    private void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - 1;
        CustomSkinResourceVo vo = (CustomSkinResourceVo) getItem(index);
        int dataType = vo.getDataType();
        int downloadStatus = vo.getDownloadStatus();
        if (dataType == 0) {
            String iconPath = vo.getIcon();
            String key = CustomSkinResourceMap.buildKey(mode, vo);
            if (CustomSkinResourceMap.hasResource(key)) {
                int resourceId = CustomSkinResourceMap.getResourceId(key);
                ((ItemViewHolder) holder).effectImage.setImageResource(resourceId);
            } else if (!TextUtils.isEmpty(iconPath)) {
                Bitmap bitmap = BitmapUtils.decodeFile(iconPath, null);
                ((ItemViewHolder) holder).effectImage.setImageBitmap(bitmap);
            } else {
                ((ItemViewHolder) holder).effectImage.setImageDrawable(null);
            }
            if (downloadStatus == 0) {
                ((ItemViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            }
        } else {
            ((ItemViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            int resourceId = vo.getResId();
            ((ItemViewHolder) holder).effectImage.setImageResource(resourceId);
        }

        ((ItemViewHolder) holder).progressBar.setProgress(vo.getDownloadProgress());
        if (downloadStatus == 2) {//下载状态
            ((ItemViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).markView.setVisibility(View.VISIBLE);
        } else {
            ((ItemViewHolder) holder).progressBar.setVisibility(View.GONE);
            ((ItemViewHolder) holder).markView.setVisibility(View.GONE);
        }
        // An item counts as selected only once it is downloaded. While downloading, it may already
        // be selectedIndex but it shows no highlight.
        boolean isSelected = downloadStatus == 1 && index == selectedIndex;
        ((ItemViewHolder) holder).container.setSelected(isSelected);

        // Below Lollipop, the ring's background GradientDrawable gets a 2dp stroke that is a
        // highlight colour when selected and fully transparent otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable drawable = (GradientDrawable) ((ItemViewHolder) holder).ring.getBackground();
            int ringWidth = DisplayUtils.dpToPx(App.requireInstance(), 2);
            if (isSelected) {
                drawable.setStroke(ringWidth, Color.parseColor("#FAD746"));
            } else {
                drawable.setStroke(ringWidth, Color.parseColor("#00000000"));
            }
        }

        ((ItemViewHolder) holder).selectedMark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        ((ItemViewHolder) holder).fontLabel.setVisibility(View.GONE);

        // One LayoutParams object is shared by every item row, and its margins are set again on
        // each bind before it is assigned.
        itemParams.setMargins(0, marginTop, 0, marginBottom);
        ((ItemViewHolder) holder).effectLayout.setLayoutParams(itemParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The colour holder is stored in colorHolder so reset() can reach it, and a newly created
        // one replaces the reference. Unknown types fall back to an item row.
        switch (viewType) {
            case 0:
                View header = inflater.inflate(R.layout.custom_skin_sliding_header_layout, parent, false);
                return new HeaderViewHolder(header);
            case 1:
                View defaultV = inflater.inflate(R.layout.custom_skin_sliding_default, parent, false);
                return new DefaultViewHolder(defaultV);
            case 2:
                View item = inflater.inflate(R.layout.item_custom_skin, parent, false);
                return new ItemViewHolder(item);
            case 3:
                View color = inflater.inflate(R.layout.custom_skin_sliding_color, parent, false);
                colorHolder = new ColorViewHolder(color);
                return colorHolder;
        }
        View item = inflater.inflate(R.layout.item_custom_skin, parent, false);//占位的
        return new ItemViewHolder(item);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView defaultImage;
        CustomSkinTabStripView tabStrip;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            defaultImage = itemView.findViewById(R.id.sliding_default);
            defaultImage.setOnClickListener(this);

            tabStrip = itemView.findViewById(R.id.sliding_color_tri_view);
            tabStrip.setColor(0x0A000000);
        }

        @Override
        public void onClick(View v) {
            // Clicking the selected stroke toggles the colour row, while clicking another stroke
            // selects it and opens the row. A full refresh is needed because the row count and
            // every position after the colour row change. The width is pushed to the fragment even
            // when only the panel was toggled.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            int index = position - 1;
            if (index < 0 || index >= STROKE_WIDTHS.length) {
                return;
            }

            if (selectedIndex == index) {
                colorPanelShown = !colorPanelShown;
            } else {
                colorPanelShown = true;
                selectedIndex = index;
            }

            CustomSkinAdapter2.this.notifyDataSetChanged();

            if (colorPanelShown) {
                StatisticManager2.onEvent(200837);
            }
            StatisticManager2.onEvent(200835);
            StatisticManager2.onEvent(200836);

            if (fragment != null) {
                fragment.setStrokeWidth(STROKE_WIDTHS[index]);
                fragment.markDirty(true);
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout effectLayout;
        public ImageView effectImage;
        public RoundProgressBar progressBar;
        public ImageView downloadIcon;
        public View container;
        public View selectedMark;
        public TextView fontLabel;
        public View ring;
        public View markView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            effectLayout = itemView.findViewById(R.id.custom_skin_button_effect_layout);
            effectImage = itemView.findViewById(R.id.custom_skin_button_effect_sdv);
            progressBar = itemView.findViewById(R.id.custom_skin_button_effect_progress_bar);
            downloadIcon = itemView.findViewById(R.id.custom_skin_button_effect_download_iv);

            container = itemView.findViewById(R.id.container);
            selectedMark = itemView.findViewById(R.id.img_selected);
            fontLabel = itemView.findViewById(R.id.custom_skin_font);
            ring = itemView.findViewById(R.id.custom_skin_ring);
            markView = itemView.findViewById(R.id.mark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the header-less row, which onItemClick turns into a list index. NO_POSITION
            // (-1) becomes -2 and then -5, which fails the range check and only closes the colour
            // row.
            int index = getAdapterPosition() - 1;
            onItemClick(index);
        }
    }

    /**
     * Rows outside the list only close the colour row. A dataType 0 item in status 0 starts a
     * download with its MD5 checked when the device is online, and is selected at once. An item in
     * status 1 is selected and applied through downloadSkin. Status 2 and other data types just
     * close the colour row and refresh.
     */
    private void onItemClick(int index) {
        index = toDataIndex(index);
        if (index < 0 || index >= skinList.size()) {
            colorPanelShown = false;
            notifyDataSetChanged();
            return;
        }

        StatisticManager2.onEvent(200835);
        StatisticManager2.onEvent(200840);

        CustomSkinResourceVo vo = skinList.get(index);
        if (vo.getDataType() == 0) {
            int downloadStatus = vo.getDownloadStatus();
            if (downloadStatus == 0) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    final String id = vo.getId();
                    AppUtils.checkNotEmpty("id", id);

                    final String title = vo.getTitle();
                    AppUtils.checkNotEmpty("title", title);

                    final String md5 = vo.getMd5_zip();
                    AppUtils.checkNotEmpty("md5", md5);

                    final String url = vo.getZip();
                    AppUtils.checkNotEmpty("url", url);

                    // The item is the payload so downloadListener can find its row, and the zip
                    // goes to the path downloadSkin later unpacks. locale carries the list index
                    // as text.
                    NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(vo, downloadListener);
                    task.checkMd5 = true;
                    task.md5 = md5;
                    task.locale = index + "";
                    task.url = url;
                    task.path = CustomSkinLoader.getSlidingPath(id, title) + ".zip";
                    // If enqueueDownload returns false, the task is cancelled and enqueued once
                    // more.
                    if (!NetworkUtils.enqueueDownload(task)) {
                        NetworkUtils.cancelDownload(task);
                        NetworkUtils.enqueueDownload(task);
                    }
                    // Selecting before the download ends lets downloadSkin apply the result later
                    // only if no other row has been picked meanwhile.
                    selectedIndex = STROKE_DRAWABLES.length + index;
                } else {
                    ToastHelper.getInstance().showResource(R.string.sticker_detail_network_fail);
                }
            } else if (downloadStatus == 1) {
                selectedIndex = STROKE_DRAWABLES.length + index;
                downloadSkin(index, vo.getId(), vo.getTitle());
            }
        }
        // Every valid click closes the colour row, which keeps it open only while a stroke is
        // selected.
        colorPanelShown = false;
        notifyDataSetChanged();
    }

    /**
     * Backs the colour row: a horizontal palette and an alpha seek bar. The colour sent to the
     * fragment is always the current palette colour combined with the current alpha.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener, OnItemClickListener {
        RecyclerView colorList;
        CustomColorAdapter colorAdapter;
        SeekBar seekBar;
        int alpha;
        int color;

        public ColorViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            colorList = itemView.findViewById(R.id.rv_sliding_color);
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            colorList.setLayoutManager(manager);

            colorAdapter = new CustomColorAdapter(itemView.getContext());
            colorAdapter.setListener(this);
            colorList.setAdapter(colorAdapter);
            colorList.setItemAnimator(null);
            // The palette scrolls to the position remembered on the adapter before the listener is
            // attached, so a rebuilt holder resumes in place.
            restoreScrollPosition();
            colorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // remember the scroll position once scrolling has stopped
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateOffsetFromLayout();
                    }
                }
            });

            seekBar = itemView.findViewById(R.id.custom_skin_sliding_sb);
            seekBar.setOnSeekBarChangeListener(this);
            // Alpha is the progress plus 127, so progress 0 gives 127 and 128 gives 255.
            alpha = seekBar.getProgress() + 127;
            color = CustomSkinAdapter2.this.context.getResources().getColor(CustomColorAdapter.colorResIds[4]);

        }

        /**
         * Stores the first visible palette item and its left edge minus startPadding, which is the
         * form scrollToPositionWithOffset takes back. For example, a left edge at 4px with
         * startPadding at 24px stores -20. Nothing is stored when no view is laid out at that
         * position.
         */
        private void updateOffsetFromLayout() {
            LinearLayoutManager manager = (LinearLayoutManager) colorList.getLayoutManager();
            int firstVisible = manager.findFirstVisibleItemPosition();
            View child = manager.findViewByPosition(firstVisible);
            if (child != null) {
                CustomSkinAdapter2.this.firstVisible = firstVisible;
                CustomSkinAdapter2.this.scrollOffset = child.getLeft() - startPadding;
            }
        }

        private void restoreScrollPosition() {
            // Skipped for a negative position, so stale or unset state cannot scroll the palette.
            if (colorList.getLayoutManager() != null && firstVisible >= 0) {
                LinearLayoutManager manager = (LinearLayoutManager) colorList.getLayoutManager();
                manager.scrollToPositionWithOffset(firstVisible, scrollOffset);
            }
        }

        /**
         * Sets progress 128 and alpha 255 (128 + 127) together and reselects palette entry 4,
         * matching DEFAULT_COLOR. The scroll place is restored from the adapter fields, which
         * reset() has just zeroed.
         */
        public void resetColor() {
            if (seekBar != null) {
                seekBar.setProgress(128);
            }
            color = CustomSkinAdapter2.this.context.getResources().getColor(CustomColorAdapter.colorResIds[4]);
            alpha = 255;

            restoreScrollPosition();
            if (colorAdapter != null) {
                colorAdapter.selectPosition(4);
                colorAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only records the alpha. Nothing is sent to the fragment until the touch ends.
            alpha = progress + 127;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sent once per drag, when the touch ends, combining the last chosen palette colour
            // with the new alpha.
            int newColor = ColorUtils.withAlpha(color, alpha);
            if (fragment != null) {
                fragment.setStrokeColor(newColor);
                fragment.markDirty(true);
            }
            StatisticManager2.onEvent(200839);
        }

        @Override
        public void onItemClick(View v, int position) {
            // The position indexes CustomColorAdapter.colorResIds. The chosen colour is applied at
            // once with the current alpha, and is remembered for later seek bar changes.
            int colorRes = CustomColorAdapter.colorResIds[position];
            color = CustomSkinAdapter2.this.context.getResources().getColor(colorRes);
            int newColor = ColorUtils.withAlpha(color, alpha);
            if (fragment != null) {
                fragment.setStrokeColor(newColor);
                fragment.markDirty(true);
            }
        }
    }
}
