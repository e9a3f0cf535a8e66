/*
 * Shows a five-column grid of keyboard effects in the custom skin screen and applies the tapped
 * one through the hosting CustomSkinActivity. The list merges bundled effects read from resource
 * arrays with downloadable ones parsed from a stored JSON preference, dropping duplicates.
 * Downloadable effects are fetched as zip files, unzipped, then applied, and download callbacks
 * update row status by looking the item up in the current list. A delayed handler message polls
 * every two seconds until all downloadable icons exist, and sticky SkinUpdateEvents rebuild the
 * list while keeping the selected item selected.
 */
package com.baidu.simeji.skins.customskin;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import app.cache.PrefStringUtils;
import app.network.NetworkUtils;
import app.skin.background.CustomSkinAdapter;
import app.ui.color.OnItemClickListener;
import app.ui.color.SkinListAdapter;
import app.util2.FileUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import flags.SkinUpdateEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.ToastHelper;

public class CustomSkinEffectFragment extends CustomSkinResBaseFragment {

    /**
     * Bundled effects, rebuilt by loadLocalEffects; each has id "0", data type 1 and download
     * status 1.
     */
    private List<CustomSkinResourceVo> localEffects;
    /**
     * Downloadable effects whose icon is present, reassigned on every buildEffectList call.
     */
    private List<CustomSkinResourceVo> netEffects;
    /**
     * Downloadable effect info parsed from the preference, cached after the first non-null parse
     * and kept even when some icons are missing.
     */
    private List<CustomSkinResourceVo> netEffectInfo;
    /**
     * Merged list shown by the grid; list positions here are the indices passed to the adapter and
     * stored in selectedPosition.
     */
    private List<CustomSkinResourceVo> effectList;
    private CustomSkinAdapter effectAdapter;
    /**
     * Index into effectList of the user's choice; -1 means nothing chosen yet.
     */
    private int selectedPosition = -1;

    private TextView titleView;
    private EffectHandler handler = new EffectHandler(this);
    private View headerView;

    /**
     * Rebuilds effectList while keeping the same item selected. For example, if row 3 was selected
     * and two new items now come before it, it moves to row 5; if it vanished from a rebuilt list
     * of 4 items, the selection falls back to the last row, 3. Any exception, including an index
     * that no longer fits the old list, is printed and leaves the list as it was.
     */
    private void refreshList() {
        try {
            final CustomSkinResourceVo skinSelect;
            if (this.selectedPosition >= 0) {
                skinSelect = this.effectList.get(this.selectedPosition);
            } else {
                skinSelect = null;
            }
            this.effectList = buildEffectList();
            if(skinSelect != null){
                int index = this.effectList.indexOf(skinSelect);
                selectedPosition = index > -1 ?index : (effectList.size()-1);
            }
            if (effectAdapter != null) {
                effectAdapter.setData(this.effectList);
                // Passing false means a selection restored after a rebuild is reapplied without a
                // forced reload.
                applySelection(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applySelection(boolean forceDownload) {
        // The range check protects against a selectedPosition left over from a longer list or set
        // by a click past the end.
        if (-1 != selectedPosition && effectList != null && !effectList.isEmpty() && selectedPosition < effectList.size()) {
            // The previous index is passed to effectAdapter.o before the selection moves, then the new
            // index is passed too.
            final int prevSelected = effectAdapter.getSelectedIndex();
            if (prevSelected != -1) {
                effectAdapter.notifyItemChanged(prevSelected);
            }
            effectAdapter.setSelectedIndex(selectedPosition);
            effectAdapter.notifyItemChanged(selectedPosition);
            CustomSkinResourceVo vo = (CustomSkinResourceVo) effectAdapter.getItem(selectedPosition);
            if (vo != null) {
                // Data type 0 marks a downloadable zip package; any other type is an effect
                // shipped with the app.
                if (vo.getDataType() == 0) {
                    applyEffectPackage(vo.getId(), vo.getTitle(), forceDownload);
                } else {
                    applyEffectResource(selectedPosition, vo, forceDownload);
                }
            }
        }
    }

    /**
     * Applies a package from its extracted directory, unzipping "<path>.zip" first if the
     * directory is missing. The directory check is repeated after unzipping, so a failed or
     * partial unzip sends event 200571 and applies nothing.
     */
    private void applyEffectPackage(String id, String title, boolean needReload) {
        final String path = CustomSkinLoader.getEffectPath(id, title);
        if (!FileUtils.isDirExists(path)) {
            final String fName = path + ".zip";
            unzipResource(fName, new ResultCallback() {
                @Override
                public void onResult(boolean result, String errorMsg) {
                    if (!result) {
                        StatisticManager2.sendEvent(200571, "error : " + errorMsg);
                    }
                    if (!FileUtils.isDirExists(path)) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity instanceof CustomSkinActivity) {
                        ((CustomSkinActivity) activity).applyImagePath(path, needReload);
                    }

                }
            });
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof CustomSkinActivity) {
                ((CustomSkinActivity) activity).applyImagePath(path, needReload);
            }
        }
    }


    /**
     * Row position 0 is applied as an empty path; any other position resolves an asset path from
     * the item's id and title.
     */
    private void applyEffectResource(int preSelected, CustomSkinResourceVo vo, boolean needReload) {
        String path = "";
        if (preSelected != 0) {
            path = CustomSkinLoader.getAssetEffectsThemePath(vo.getId(), vo.getTitle());
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof CustomSkinActivity) {
            ((CustomSkinActivity) activity).applyImagePath(path, needReload);
        }
        // Keeps the adapter's selected row in step when this is reached from a click rather than
        // from applySelection.
        effectAdapter.setSelectedIndex(preSelected);
        StatisticManager2.onEvent(200828);
    }

    // Only runs the emptiness check; the result is not used.
    private void checkField(String field, String value) {
        TextUtils.isEmpty(value);
    }

    /**
     * Download status codes written to the adapter: 2 while downloading, 1 once unzipped and
     * ready, 0 after failure or cancel. Each callback finds the row with indexOf at call time, so
     * the status goes to wherever the item sits in the current effectList.
     */
    private NetworkUtils.EmptyDownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {
        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
            super.onStart(task);
            if (effectAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int index = effectList.indexOf(vo);
                effectAdapter.updateDownloadStatus(String.valueOf(index), 2);
            }
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            super.onSuccess(task);
            if (effectAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                // Event 200288 is sent on download success, before unzipping; an unzip failure
                // sends 200590 instead of updating the row.
                StatisticManager2.sendEvent(200288, vo.getId() + "_" + vo.getTitle());
                // The index is looked up once the unzip finishes, so it matches the current list.
                // The effect is applied, with a forced reload, only if that row is the selected one.
                unzipResource(task.path, new ResultCallback() {
                    @Override
                    public void onResult(boolean result, String errorMsg) {
                        if (result) {
                            int index = effectList.indexOf(vo);
                            effectAdapter.updateDownloadStatus(String.valueOf(index), 1);
                            if (index == selectedPosition) {
                                applySelection(true);
                            }
                        } else {
                            StatisticManager2.sendEvent(200590, "error : " + errorMsg);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            super.onFailure(task);
            if (effectAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int index = effectList.indexOf(vo);
                effectAdapter.updateDownloadStatus(String.valueOf(index), 0);
            }
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
            super.onCanceled(task);
            if (effectAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int index = effectList.indexOf(vo);
                effectAdapter.updateDownloadStatus(String.valueOf(index), 0);
            }
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double progress) {
            super.onProgress(task, progress);
            if (effectAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int index = effectList.indexOf(vo);
                // The progress double is truncated, so 42.9 is stored as 42.
                vo.setDownloadProgress((int) progress);
                effectAdapter.notifyItemChanged(index);
            }
        }
    };

    /**
     * Bundled effects come first, then downloadable ones, each added only if an equal item is not
     * already present. contains makes this quadratic, which is fine for grid-sized lists.
     */
    private List<CustomSkinResourceVo> buildEffectList() {
        List<CustomSkinResourceVo> results = new ArrayList<>();
        if (localEffects != null && !localEffects.isEmpty()) {
            for (CustomSkinResourceVo customSkinResourceVo : localEffects) {
                if (results.contains(customSkinResourceVo)) {
                    continue;
                }
                results.add(customSkinResourceVo);
            }
        }
        // Side effect: netEffects is refreshed here, so every rebuild rechecks icons and download
        // state on disk.
        netEffects = loadNetEffects();
        if (netEffects != null && !netEffects.isEmpty()) {
            for (CustomSkinResourceVo customSkinResourceVo : netEffects) {
                if (results.contains(customSkinResourceVo)) {
                    continue;
                }
                results.add(customSkinResourceVo);
            }
        }
        return results;
    }


    private List<CustomSkinResourceVo> loadNetEffects() {
        List<CustomSkinResourceVo> results = new ArrayList<>();
        try {
            // Parsed only once per fragment instance once a non-null list is obtained; Gson
            // returns null for the empty default string, so with no stored data the preference is
            // read again on each call.
            if (this.netEffectInfo == null) {
                Type type = new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                }.getType();
                String jsonString = PrefStringUtils.getString("key_custom_skin_effect_net_info", "");
                Gson gson = new Gson();
                this.netEffectInfo = gson.fromJson(jsonString, type);
            }
            if (this.netEffectInfo != null && !this.netEffectInfo.isEmpty()) {
                boolean hasDownload = true;
                for (CustomSkinResourceVo vo : netEffectInfo) {
                    final String id = vo.getId();
                    checkField("id", id);
                    final String title = vo.getTitle();
                    checkField("title", title);
                    final String newIcon = CustomSkinLoader.getEffPreNewPath(id, title);
                    final String iconPath = newIcon + ".png";
                    final String key = CustomSkinResourceMap.buildKey(0, vo);
                    final boolean hasRes = CustomSkinResourceMap.hasResource(key);
                    // An item is listed only when its icon exists, either as a registered resource
                    // or as a png file; items without icons are skipped for now.
                    if (hasRes || FileUtils.isFileExists(iconPath)) {
                        vo.setIcon(iconPath);
                        // Counts as downloaded if either the extracted directory or the zip
                        // exists; applyEffectPackage unzips a leftover zip when applied.
                        boolean downloaded = FileUtils.isDirExists(CustomSkinLoader.getEffectPath(id, title));
                        if (!downloaded) {
                            downloaded = FileUtils.isFileExists(CustomSkinLoader.getEffectPath(id, title) + ".zip");
                        }
                        if (downloaded) {
                            vo.setDownloadStatus(1);
                        } else {
                            vo.setDownloadStatus(0);
                        }
                        results.add(vo);
                    } else {
                        hasDownload = false;
                    }
                }
                // Removing before sending keeps at most one pending poll message, so repeated
                // rebuilds do not stack timers.
                if (!hasDownload) {
                    // check again later until all icons are available
                    handler.removeMessages(213);
                    handler.sendEmptyMessageDelayed(213, 2000L);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Must run before setupListeners, because it creates effectAdapter. The adapter is wrapped in
     * SkinListAdapter so the header title view and footer sit around the effect rows; headerView
     * is inflated once and reused on later calls.
     */
    private void setupView() {
        loadLocalEffects();
        effectList = buildEffectList();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        effectAdapter = new CustomSkinAdapter(getActivity(), effectList, 0);
        adapter = new SkinListAdapter(getContext(), effectAdapter);
        adapter.attachToRecyclerView(recyclerView);
        if (footView == null)
            footView = View.inflate(getContext(), R.layout.custom_skin_footer_view, null);
        if (headerView == null) {
            headerView = View.inflate(getContext(), R.layout.custom_skin_header_view, null);
            titleView = headerView.findViewById(R.id.custom_skin_title_tv);
            titleView.setText(getResources().getText(R.string.custom_skin_page_effect));
        }
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footView);
        recyclerView.setAdapter(adapter);
    }

    private void setupListeners() {
        effectAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks past the end of effectList are ignored here, but selectedPosition is
                // still set below and applySelection rejects it later by its range check.
                if (effectList != null && !effectList.isEmpty()) {
                    int itemCount = effectList.size();
                    if (getActivity() != null && position < itemCount) {
                        CustomSkinResourceVo vo = effectList.get(position);
                        int dataType = vo.getDataType();
                        if (dataType == 0) {
                            //download
                            int downloadStatus = vo.getDownloadStatus();
                            // Status 0 starts a download, status 1 applies the extracted package,
                            // and status 2 (in progress) does nothing except record the selection,
                            // so the download listener applies it on success because its index
                            // equals selectedPosition.
                            if (downloadStatus == 0) {
                                //download
                                if (NetworkUtils.isNetworkConnected(getActivity())) {
                                    String id = vo.getId();
                                    checkField("id", id);
                                    String title = vo.getTitle();
                                    checkField("title", title);
                                    String md5_zip = vo.getMd5_zip();
                                    checkField("md5", md5_zip);
                                    String zip = vo.getZip();
                                    checkField("url", zip);
                                    //put in task
                                    NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(vo, downloadListener);
                                    task.checkMd5 = true;
                                    task.md5 = md5_zip;
                                    // The row position is carried on the task as a string in its
                                    // locale field.
                                    task.locale = "" + position;
                                    task.url = zip;
                                    task.path = CustomSkinLoader.getEffectPath(id, title) + ".zip";
                                    // If enqueueing fails, the existing task is cancelled and
                                    // enqueued once more; the second result is not checked.
                                    boolean success = NetworkUtils.enqueueDownload(task);
                                    if (!success) {
                                        NetworkUtils.cancelDownload(task);
                                        NetworkUtils.enqueueDownload(task);
                                    }
                                    StatisticManager2.sendEvent(200286, id + "_" + title);
                                } else {
                                    ToastHelper.getInstance().showResource(R.string.sticker_detail_network_fail);
                                }
                            } else if (downloadStatus == 1) {
                                applyEffectPackage(vo.getId(), vo.getTitle(), true);
                                effectAdapter.setSelectedIndex(position);
                                StatisticManager2.onEvent(200828);
                            }
                        } else {//effect resource
                            applyEffectResource(position, vo, true);
                        }
                    }
                }
                // Set for every click, including downloads that have not finished, so later
                // rebuilds and download callbacks know which row the user chose.
                selectedPosition = position;
            }
        });
        // Row 0 starts out highlighted even though selectedPosition stays -1 until a click or
        // resetSelection.
        effectAdapter.setSelectedIndex(0);
    }

    /**
     * The title and drawable arrays are read in parallel by index; a missing drawable entry gives
     * resource id 0. The TypedArray is recycled after the loop.
     */
    private void loadLocalEffects() {
        localEffects = new ArrayList<>();
        final String[] localTitles = getResources().getStringArray(R.array.effect_title_array);
        TypedArray drawableArray = getResources().obtainTypedArray(R.array.effect_res_array);
        for (int i = 0; i < localTitles.length; i++) {
            CustomSkinResourceVo vo = new CustomSkinResourceVo();
            vo.setId("0");
            vo.setTitle(localTitles[i]);
            vo.setResId(drawableArray.getResourceId(i, 0));
            vo.setDataType(1);
            vo.setDownloadStatus(1);
            localEffects.add(vo);
        }
        drawableArray.recycle();
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.custom_skin_button_recycler_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_skin_resources, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Cancels the pending icon poll so it does not run after the view and adapter are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(213);
    }

    /**
     * Registration lasts from start to stop; as the subscriber is sticky, the last SkinUpdateEvent
     * is delivered on each registration, so every start rebuilds the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNetDataUpdate(SkinUpdateEvent event) {
        refreshList();
    }

    /**
     * Holds the fragment through WeakReferenceHandler and reacts to any message by rechecking
     * icons, regardless of its code.
     */
    private static class EffectHandler extends WeakReferenceHandler<CustomSkinEffectFragment> {

        EffectHandler(CustomSkinEffectFragment context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If getOwner() returns null, the message is dropped.
            CustomSkinEffectFragment fragment = getOwner();
            if (fragment != null) {
                fragment.refreshDownloadStatus();
            }
        }
    }

    /**
     * Polling step: if any downloadable effect still lacks its icon, another check is scheduled in
     * two seconds; once all icons exist the list is rebuilt, and loadNetEffects then finds every
     * item.
     */
    public void refreshDownloadStatus() {
        if (netEffectInfo != null && !netEffectInfo.isEmpty()) {
            boolean needRefresh = false;
            for (CustomSkinResourceVo vo : netEffectInfo) {
                final String id = vo.getId();
                checkField("id", id);
                final String title = vo.getTitle();
                checkField("title", title);
                final String newIcon = CustomSkinLoader.getEffPreNewPath(id, title);
                final String iconPath = newIcon + ".png";
                final String key = CustomSkinResourceMap.buildKey(0, vo);
                final boolean hasRes = CustomSkinResourceMap.hasResource(key);
                if (!hasRes && !FileUtils.isFileExists(iconPath)) {
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                handler.removeMessages(213);
                handler.sendEmptyMessageDelayed(213, 2000L);
            } else {
                refreshList();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // effectAdapter is created in setupView, so it must run before setupListeners attaches the
        // click listener. refreshList then applies any stored selection.
        setupView();
        setupListeners();
        refreshList();
    }

    /**
     * This applies a null image path and moves the selection to index 0. Index 0 is passed to
     * effectAdapter.o only if it was not already selected.
     */
    public void resetSelection() {
        if (effectAdapter != null) {
            final int prevSelected = effectAdapter.getSelectedIndex();
            FragmentActivity activity = getActivity();
            if (activity instanceof CustomSkinActivity) {
                ((CustomSkinActivity) activity).applyImagePath(null, false);
            }
            if (prevSelected != -1) {
                effectAdapter.notifyItemChanged(prevSelected);
            }
            if (prevSelected != 0) {
                effectAdapter.setSelectedIndex(0);
                effectAdapter.notifyItemChanged(0);
            }
            // Row 0 here is the row refreshList will look up again after the next rebuild.
            selectedPosition = 0;
        }
    }


}
