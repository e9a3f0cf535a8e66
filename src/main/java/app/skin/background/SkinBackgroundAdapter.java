/*
 * Drives a two-row list for the custom skin background screen: row 0 hosts a horizontal list of
 * background resources shown by a CustomSkinEffectAdapter, row 1 holds the light, virtual and
 * contrast seek bars. A tap on a resource either applies it through the CustomSkinActivity or
 * starts a download. The download listener updates that resource's status, has the fragment unzip
 * it, and applies it if it is still the selected one. The view holders fill the shared fields
 * lensAdapter and the seek bars when they are built, so those stay null until then.
 */
package app.skin.background;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.NetworkUtils;
import app.ui.color.OnItemClickListener;
import skin.effect.CustomSkinEffectAdapter;
import util.ThreadUtils;
import util.ToastHelper;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.customskin.CustomSkinBackGroundNewFragment;
import com.baidu.simeji.skins.customskin.CustomSkinResBaseFragment;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.facemoji.lite.indian.R;

import java.io.File;
import java.util.List;

public class SkinBackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the lens adapter and replaced by refreshSkinList; the download callbacks look up
     * a resource's position with indexOf on whatever list this holds when they run.
     */
    private List<CustomSkinResourceVo> skinList;
    protected LayoutInflater inflater;
    /**
     * Set only when the constructor's context is a CustomSkinActivity; while it is null, clicks,
     * seek bar changes and applying do nothing.
     */
    private CustomSkinActivity activity;
    private Context context;
    /**
     * Created by LensViewHolder, so it is null until the lens row exists; every download callback
     * checks it first.
     */
    private CustomSkinEffectAdapter lensAdapter;
    /**
     * Position of the chosen resource, -1 until one is chosen. It is set on each accepted click,
     * even one that only starts a download, so a finished download can tell whether it is still
     * the chosen one.
     */
    private int selectedIndex = -1;
    private SeekBar lightSeekBar;
    private SeekBar virtualSeekBar;
    private SeekBar contrastSeekBar;
    private int previousSize;
    /**
     * Reported by reportSliderStats and updated whenever a background is applied.
     */
    private String selectedStyle = "original";
    /**
     * Baselines read when the editor row is built; reportSliderStats compares the bars against
     * them.
     */
    private int lightProgress;
    private int virtualProgress;
    private int contrastProgress;

    private CustomSkinBackGroundNewFragment fragment;

    /**
     * Each callback maps the task payload back to its current position with indexOf; a resource no
     * longer in the list gives -1, passed on as "-1". Status 2 is set on start, 0 on cancel or
     * failure, and 1 only after the unzip succeeds; the click handler starts a download on 0 and
     * applies on 1.
     */
    private NetworkUtils.EmptyDownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {
        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
            super.onCanceled(task);
            if (lensAdapter != null) {
                Object o = task.payload;
                if (o instanceof CustomSkinResourceVo) {
                    CustomSkinResourceVo vo = (CustomSkinResourceVo) o;
                    int index = skinList.indexOf(vo);
                    lensAdapter.updateDownloadStatus(String.valueOf(index), 0);
                }
            }
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double downloadProgress) {
            super.onProgress(task, downloadProgress);
            if (lensAdapter != null) {
                Object o = task.payload;
                if (o instanceof CustomSkinResourceVo) {
                    CustomSkinResourceVo vo = (CustomSkinResourceVo) o;
                    int index = skinList.indexOf(vo);
                    // Progress is kept on the resource itself and its row redrawn; the double is
                    // truncated, so 42.9 becomes 42.
                    vo.setDownloadProgress((int) downloadProgress);
                    lensAdapter.notifyItemChanged(index);
                }
            }
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            super.onSuccess(task);
            if (lensAdapter != null) {
                Object payload = task.payload;
                if (payload instanceof CustomSkinResourceVo) {
                    CustomSkinResourceVo vo = (CustomSkinResourceVo) payload;
                    if (vo != null) {
                        StatisticManager2.sendEvent(200848, vo.getId() + "_" + vo.getTitle());
                    }
                    // Looked up when the unzip finishes, so the position matches the list as it
                    // is then.
                    fragment.unzipResource(task.path, new CustomSkinResBaseFragment.ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess, String msg) {
                            if (isSuccess) {
                                int index = skinList.indexOf(vo);
                                lensAdapter.updateDownloadStatus(String.valueOf(index), 1);
                                // Applies only if no other resource was picked since this one was
                                // tapped, with shuffle on as for a direct click.
                                if (index == selectedIndex) {
                                    applySelectedSkinImpl(true);
                                }
                            } else {
                                StatisticManager2.sendEvent(200590, "error : " + msg);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
            super.onStart(task);
            if (lensAdapter != null) {
                Object o = task.payload;
                if (o instanceof CustomSkinResourceVo) {
                    CustomSkinResourceVo vo = (CustomSkinResourceVo) o;
                    int index = skinList.indexOf(vo);
                    lensAdapter.updateDownloadStatus(String.valueOf(index), 2);
                }
            }
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            super.onFailure(task);
            if (lensAdapter != null) {
                Object o = task.payload;
                if (o instanceof CustomSkinResourceVo) {
                    CustomSkinResourceVo vo = (CustomSkinResourceVo) o;
                    int index = skinList.indexOf(vo);
                    lensAdapter.updateDownloadStatus(String.valueOf(index), 0);
                }
            }
        }
    };

    public SkinBackgroundAdapter(Context context, CustomSkinBackGroundNewFragment fragment, List<CustomSkinResourceVo> skinList) {
        inflater = LayoutInflater.from(context);
        if (context != null && context instanceof CustomSkinActivity) {
            activity = (CustomSkinActivity) context;
        }
        this.context = context;
        this.skinList = skinList;
        this.fragment = fragment;
    }

    public enum SeekBarType {
        Light, Virtual, Contrast
    }

    /**
     * One listener serves all three bars, and the tag set in EditorViewHolder picks the effect.
     * Each progress change, from the user or from setProgress, reaches the activity at once, while
     * the result bitmap is refreshed only after the touch ends.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int startProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (activity != null && seekBar != null) {
                Object tag = seekBar.getTag();
                if (tag instanceof SeekBarType) {
                    switch ((SeekBarType) tag) {
                        case Light:
                            activity.applyScale(progress, true);
                            break;
                        case Virtual:
                            activity.applyLevel(progress, true);
                            break;
                        case Contrast:
                            activity.applyContrast(progress);
                            break;
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar != null) {
                startProgress = seekBar.getProgress();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (activity != null && seekBar != null) {
                Object tag = seekBar.getTag();
                if (tag instanceof SeekBarType) {
                    // The bitmap refresh is posted 200 ms later on the main thread, then one event
                    // per bar type is sent.
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshResultBitmap();
                        }
                    }, 200L);
                    switch ((SeekBarType) tag) {
                        case Light:
                            StatisticManager2.onEvent(101190);
                            break;
                        case Virtual:
                            StatisticManager2.onEvent(101191);
                            break;
                        case Contrast:
                            StatisticManager2.onEvent(101192);
                            break;
                    }
                }
            }
        }
    };

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the lens row (type 1) and position 1 the editor row (type 2), matching
        // onCreateViewHolder.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Marks the first resource as selected and sets light to 128 and virtual to 0. Because the
     * seek bar listener ignores fromUser, these setProgress calls also reach applyScale and
     * applyLevel when the values change. No apply method of this class runs for the new selection.
     */
    public void resetSliders() {
        selectedIndex = 0;
        if (lensAdapter != null) {
            lensAdapter.notifyDataSetChanged();
            lensAdapter.setSelectedIndex(0);
        }
        if (lightSeekBar != null && virtualSeekBar != null) {
            lightSeekBar.setProgress(128);
            virtualSeekBar.setProgress(0);
        }
    }

    /**
     * Sends an event for each bar whose progress differs from its baseline, then always sends the
     * style name. Example: light starting and ending at 128 sends nothing for light, even if it
     * was moved in between.
     */
    public void reportSliderStats() {
        if (lightSeekBar != null && lightSeekBar.getProgress() != lightProgress) {
            StatisticManager2.onEvent(101193);
        }
        if (virtualSeekBar != null && virtualSeekBar.getProgress() != virtualProgress) {
            StatisticManager2.onEvent(101194);
        }
        if (contrastSeekBar != null && contrastSeekBar.getProgress() != contrastProgress) {
            StatisticManager2.onEvent(101195);
        }
        StatisticManager2.sendEvent(200849, selectedStyle);
    }

    /**
     * Applies a downloaded resource. The effect path gets a trailing res folder unless it already
     * ends with one, so abc becomes abc + separator + res. The style name becomes the asset name
     * only when the activity exists.
     */
    private void applySkinById(String id, String assetName, boolean isShuffle) {
        String effectPrePath = CustomSkinLoader.getCropBgEffectPrePath(id, assetName);
        if (!TextUtils.isEmpty(effectPrePath) && !effectPrePath.endsWith(File.separator + "res")) {
            effectPrePath += File.separator + "res";
        }
        if (activity != null) {
            activity.applyPresetPair(assetName, effectPrePath, isShuffle);
            selectedStyle = assetName;
        }
    }

    /**
     * Applies a built-in background by its position and records the matching style name.
     */
    private void applyBackgroundByIndex(int selectedIndex, boolean isShuffle) {
        if (activity != null) {
            activity.applyPreset(selectedIndex, isShuffle);
            selectedStyle = styleNameForIndex(selectedIndex);
        }
    }

    private void recordDownloadInfo(String key, String value) {
        // the result is not used
        TextUtils.isEmpty(value);
    }

    /**
     * 1 gives sparkle and 2 gives flower; any other position, including 0, gives original.
     */
    private String styleNameForIndex(int index) {
        switch (index) {
            case 2:
                return "flower";
            case 1:
                return "sparkle";
            default:
                return "original";
        }
    }

    /**
     * Handles taps in the lens list. A resource of data type 0 with status 0 starts a download
     * when the network is up and shows a toast otherwise; status 1 applies it; any other status
     * only updates selectedIndex. Other data types are applied as built-in backgrounds by
     * position.
     */
    private void setupItemClickListenerImpl() {
        lensAdapter.setListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                if (skinList == null || skinList.isEmpty()) {
                    return;
                }
                int count = skinList.size();
                // Taps without an activity or past the end of the list are dropped.
                if (activity == null || position >= count) {
                    return;
                }
                CustomSkinResourceVo skin = skinList.get(position);
                if (skin.getDataType() == 0) {
                    int availableStatus = skin.getDownloadStatus();
                    if (availableStatus == 0) {
                        if (NetworkUtils.isNetworkConnected(activity)) {
                            String id = skin.getId();
                            recordDownloadInfo("id", id);
                            String assetName = fragment.originalTitles.get(skin);
                            recordDownloadInfo("title", assetName);

                            String md5 = skin.getMd5_zip();
                            recordDownloadInfo("md5", md5);
                            String zip = skin.getZip();
                            recordDownloadInfo("url", zip);

                            // The resource itself is the payload, which is how the listener finds
                            // its row again. The zip is saved next to the effect path that
                            // applySkinById later reads, and its md5 is checked.
                            NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(skin, downloadListener);
                            task.checkMd5 = true;
                            task.md5 = md5;
                            task.locale = position + "";
                            task.url = zip;
                            task.path = CustomSkinLoader.getCropBgEffectPrePath(id, assetName) + ".zip";
                            // if enqueueing fails, cancel the task and enqueue it again
                            if (!NetworkUtils.enqueueDownload(task)) {
                                NetworkUtils.cancelDownload(task);
                                NetworkUtils.enqueueDownload(task);
                            }
                            StatisticManager2.sendEvent(200847, id + "_" + assetName);
                        } else {
                            ToastHelper.getInstance().showResource(R.string.sticker_detail_network_fail);
                        }
                    } else if (availableStatus == 1) {
                        applySkinById(skin.getId(), fragment.originalTitles.get(skin), true);
                        lensAdapter.setSelectedIndex(position);
                        StatisticManager2.onEvent(200828);
                    }
                } else {
                    applyBackgroundByIndex(position, true);
                    lensAdapter.setSelectedIndex(position);
                }
                selectedIndex = position;
            }
        });
    }

    /**
     * Redraws the previously marked row and the new one, then applies the resource by id or by
     * position depending on its data type. It does nothing when selectedIndex is -1 or past the
     * end of the list. lensAdapter is used without a check; the only caller runs inside a null
     * check.
     */
    private void applySelectedSkinImpl(boolean isShuffle) {
        if (-1 != selectedIndex) {
            if (skinList == null || skinList.isEmpty()) {
                return;
            }
            int count = skinList.size();
            if (selectedIndex < count) {
                int lastIndex = lensAdapter.getSelectedIndex();
                if (lastIndex != -1) {
                    lensAdapter.notifyItemChanged(lastIndex);
                }
                lensAdapter.setSelectedIndex(selectedIndex);
                lensAdapter.notifyItemChanged(selectedIndex);

                CustomSkinResourceVo skin = lensAdapter.getItem(selectedIndex);
                if (skin != null) {
                    if (skin.getDataType() == 0) {
                        applySkinById(skin.getId(), fragment.originalTitles.get(skin), isShuffle);
                    } else {
                        applyBackgroundByIndex(selectedIndex, isShuffle);
                    }
                }
            }
        }
    }


    /**
     * Reloads all resources from the fragment. The old selection is remembered as an object and
     * found again with indexOf; if it is gone the last position is taken, so a new list of 5 gives
     * 4. If the new list keeps the old size while the fragment's local list differs in size, it
     * returns before touching the selection or the lens adapter. Exceptions are caught and
     * printed.
     */
    public void refreshSkinList() {
        try {
            CustomSkinResourceVo ongoingSkin = null;
            if (selectedIndex >= 0 && selectedIndex < skinList.size()) {
                ongoingSkin = skinList.get(selectedIndex);
            }
            if (skinList != null) {
                previousSize = skinList.size();
            }

            skinList = fragment.loadAllResources();
            if (skinList == null || fragment.localList == null)
                return;

            if (previousSize == skinList.size() && previousSize != fragment.localList.size()) {
                return;
            }

            if (ongoingSkin != null) {
                int ongoingIndex = skinList.indexOf(ongoingSkin);
                this.selectedIndex = ongoingIndex > -1 ? ongoingIndex : skinList.size() - 1;
            }

            if (lensAdapter != null) {
                lensAdapter.setSkins(skinList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        getItemViewType(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View item = inflater.inflate(R.layout.item_custom_skin_bg_lens, parent, false);
            return new LensViewHolder(item);
        } else {
            View item = inflater.inflate(R.layout.item_custom_skin_bg_editor, parent, false);
            return new EditorViewHolder(item);
        }
    }

    /**
     * Building this row creates a new lensAdapter on the current skinList and installs the tap
     * handler, so each new holder replaces the adapter the rest of this class uses.
     */
    public class LensViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener {

        private RecyclerView lensRecyclerView;

        public LensViewHolder(View itemView) {
            super(itemView);
            lensRecyclerView = (RecyclerView) itemView.findViewById(R.id.lens_recycle_view);
            lensRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            lensRecyclerView.setItemAnimator(null);
            lensRecyclerView.setHasFixedSize(true);
            initLensAdapter();
        }

        public void initLensAdapter() {
            lensAdapter = new CustomSkinEffectAdapter(context, skinList, 7);
            lensRecyclerView.setAdapter(lensAdapter);
            setupItemClickListenerImpl();
        }


        @Override
        public void onItemClick(View v, int position) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Publishes its three bars to the outer fields and tags each with its SeekBarType for the
     * shared listener. It records their starting progress as the baseline for reportSliderStats.
     */
    public class EditorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemClickListener {

        public EditorViewHolder(View itemView) {
            super(itemView);
            lightSeekBar = (SeekBar) itemView.findViewById(R.id.brightness_seekbar);
            virtualSeekBar = (SeekBar) itemView.findViewById(R.id.virtual_seekbar);
            contrastSeekBar = (SeekBar) itemView.findViewById(R.id.contrast_seekbar);
            lightSeekBar.setTag(SeekBarType.Light);
            lightSeekBar.setOnSeekBarChangeListener(seekBarListener);
            virtualSeekBar.setTag(SeekBarType.Virtual);
            virtualSeekBar.setOnSeekBarChangeListener(seekBarListener);
            contrastSeekBar.setTag(SeekBarType.Contrast);
            contrastSeekBar.setOnSeekBarChangeListener(seekBarListener);
            lightProgress = lightSeekBar.getProgress();
            virtualProgress = virtualSeekBar.getProgress();
            contrastProgress = contrastSeekBar.getProgress();
        }

        @Override
        public void onItemClick(View v, int position) {

        }

        @Override
        public void onClick(View v) {

        }
    }
}
