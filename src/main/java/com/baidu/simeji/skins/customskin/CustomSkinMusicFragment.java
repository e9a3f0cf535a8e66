/*
 * Shows a five-column grid of keyboard sound choices: built-in entries read from resource arrays
 * come first, then network entries parsed from a stored JSON preference, with duplicates dropped.
 * A click on a network entry whose files are absent queues a download. The download listener
 * updates the adapter's status and progress, unzips the result, and applies it if that entry is
 * still selected. A click on an available entry passes its path to the hosting CustomSkinActivity.
 * While some network icons are missing, a weak-reference handler re-checks every 2 seconds.
 * EventBus updates rebuild the list and keep the previously selected entry. setupList must run
 * before setupItemClick, because it creates the adapter.
 */
package com.baidu.simeji.skins.customskin;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import app.cache.PrefStringUtils;
import app.network.NetworkUtils;
import app.skin.background.CustomSkinAdapter;
import util.ToastHelper;
import app.ui.color.OnItemClickListener;
import app.ui.color.SkinListAdapter;
import app.util2.FileUtils;

import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.utils.WeakReferenceHandler;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.facemoji.lite.indian.R;
import com.gclub.global.lib.task.bolts.Task;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import flags.Flags;
import flags.SkinUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prefs.SkinPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CustomSkinMusicFragment extends CustomSkinResBaseFragment {

    /**
     * Built-in entries created by loadLocalMusicList; buildSkinList always places them ahead of
     * network entries.
     */
    private List<CustomSkinResourceVo> localMusicList;
    private List<CustomSkinResourceVo> netMusicList;
    /**
     * Parsed from the preference only while null, then cached; loadNetMusicList filters it into
     * netMusicList and checkPendingDownloads re-scans it.
     */
    private List<CustomSkinResourceVo> netInfoList;

    private CustomSkinAdapter skinAdapter;
    /**
     * The list the adapter shows; every position used for selection and download status is an
     * index into it.
     */
    private List<CustomSkinResourceVo> skinList;
    // 选中的位置
    private int selectedIndex = -1;
    private View headerView;
    private SeekBar volumeSeekBar;
    private TextView titleView;

    /**
     * Written by the background tasks below and by VolumeApplyCallable through the static
     * accessors.
     */
    private int volume;
    /**
     * Drives the 2-second re-check; it holds the fragment weakly, so a pending message does not
     * keep it alive.
     */
    private MusicHandler handler = new MusicHandler(this);

    /**
     * Each callback finds the task's entry in skinList by equality, so a rebuilt list still yields
     * the current position.
     */
    private NetworkUtils.EmptyDownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {

        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
            super.onCanceled(task);
            if (skinList != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int position = skinList.indexOf(vo);
                // Status 0 returns the item to the state in which a click starts a fresh download.
                skinAdapter.updateDownloadStatus(String.valueOf(position), 0);
            }
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double progress) {
            super.onProgress(task, progress);
            if (skinAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int position = skinList.indexOf(vo);
                // Progress is cast to int, so 42.7 is stored as 42.
                vo.setDownloadProgress((int) progress);
                skinAdapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            super.onSuccess(task);
            if (skinAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                StatisticManager2.sendEvent(200301, vo.getId() + "_" + vo.getTitle());
                // The index is looked up inside the callback once the unzip finishes, so it matches
                // the current list.
                unzipResource(task.path, new ResultCallback() {
                    @Override
                    public void onResult(boolean result, String msg) {
                        // Status 1 marks the item ready; if the user clicked it while it was
                        // downloading, selectedIndex already equals its index and it is applied
                        // now.
                        if (result) {
                            int index = skinList.indexOf(vo);
                            skinAdapter.updateDownloadStatus(String.valueOf(index), 1);
                            if (index == selectedIndex) {
                                updateSelection(true, true);
                            }
                        } else {
                            StatisticManager2.sendEvent(200592, "error : " + msg);
                        }
                    }
                });
            }
        }

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
            super.onStart(task);
            if (skinList != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int position = skinList.indexOf(vo);
                // Status 2 marks a running download; a click on such an item only records the
                // selection.
                skinAdapter.updateDownloadStatus(String.valueOf(position), 2);
            }

        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            super.onFailure(task);
            if (skinList != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo vo = (CustomSkinResourceVo) task.payload;
                int position = skinList.indexOf(vo);
                skinAdapter.updateDownloadStatus(String.valueOf(position), 0);
            }
        }
    };

    private void bindViews(View view) {
        // Only the recycler view is found here; adapter, header and footer are built later in
        // setupList.
        recyclerView = view.findViewById(R.id.custom_skin_button_recycler_view);
    }

    // 刷新皮肤列表，并保留刷新前选中的项
    private void refreshList(boolean newSkin) {
        // The selected entry is captured as an object before the rebuild and found again by
        // equality. If it is gone, the selection falls to the last entry: a selected index of 3
        // whose entry vanished from a new list of 8 becomes 7. Any exception is printed and
        // swallowed.
        try {
            CustomSkinResourceVo selectVo = null;
            if (selectedIndex >= 0) {
                selectVo = skinList.get(selectedIndex);
            }
            skinList = buildSkinList();
            if (selectVo != null) {
                int tempIndex = skinList.indexOf(selectVo);
                selectedIndex = tempIndex > -1 ? tempIndex : skinList.size() - 1;
            }
            if (skinAdapter != null) {
                skinAdapter.setData(skinList);
                // contrast is false here, so a refresh re-applies the selection without the
                // contrast option used after a finished download.
                updateSelection(newSkin, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSelection(boolean newSkin, boolean contrast) {
        // Returns without touching the adapter when nothing is selected, the list is empty, or the
        // index is past the end.
        if (-1 == selectedIndex || skinList == null || skinList.isEmpty()) {
            return;
        }
        if (selectedIndex >= skinList.size()) {
            return;
        }

        // Both the old and the new position are redrawn so the highlight moves.
        int oldSelectedIndex = skinAdapter.getSelectedIndex();
        // 选中项背景变化需要更新界面
        if (oldSelectedIndex != -1) {
            skinAdapter.notifyItemChanged(oldSelectedIndex);
        }
        skinAdapter.setSelectedIndex(selectedIndex);
        skinAdapter.notifyItemChanged(selectedIndex);

        CustomSkinResourceVo s = (CustomSkinResourceVo) skinAdapter.getItem(selectedIndex);
        if (null == s) {
            return;
        }

        // Data type 0 (network entries) goes through openSkinResource, which may unzip first.
        // Built-in entries pass a null path at position 0 and an asset path elsewhere.
        if (s.getDataType() == 0) {
            openSkinResource(s.getId(), s.getTitle(), newSkin);
        } else {
            String filePath = null;
            if (selectedIndex != 0) {
                filePath = CustomSkinLoader.getAssetMusicPath(s.getId(), s.getTitle());
            }
            FragmentActivity fa = getActivity();
            if (fa instanceof CustomSkinActivity) {
                ((CustomSkinActivity) fa).applyImageWithOptions(filePath, false, contrast);
            }
        }

    }

    /**
     * Package-level accessors let VolumeApplyCallable read and write the private volume field.
     */
    static int getVolume(CustomSkinMusicFragment fragment) {
        return fragment.volume;
    }

    static void setVolume(CustomSkinMusicFragment fragment, int volume) {
        fragment.volume = volume;
    }

    // 根据id和title选择资源
    private void selectResource(String id, String title) {
        openSkinResource(id, title, true);
    }

    /**
     * Works from the directory given by getMusicPath. If that directory is absent, the sibling
     * ".zip" is unzipped first and the directory is checked again.
     */
    private void openSkinResource(String id, String title, boolean newSkin) {
        String path = CustomSkinLoader.getMusicPath(id, title);
        // 资源未解压时先解压再加载
        if (!FileUtils.isDirExists(path)) {
            unzipResource(path + ".zip", new ResultCallback() {
                @Override
                public void onResult(boolean result, String msg) {
                    // A failed unzip is only reported; the directory check below decides whether
                    // anything is applied.
                    if (!result) {
                        StatisticManager2.sendEvent(200572, "error : " + msg);
                    }
                    if (!FileUtils.isDirExists(path)) {

                        return;
                    }

                    FragmentActivity fa = getActivity();
                    if (fa instanceof CustomSkinActivity) {
                        ((CustomSkinActivity) fa).applyImageWithOptions(path, newSkin, true);
                    }
                }
            });
        } else {
            FragmentActivity fa = getActivity();
            if (fa instanceof CustomSkinActivity) {
                ((CustomSkinActivity) fa).applyImageWithOptions(path, newSkin, true);
            }
        }
    }

    // 仅检查，结果未使用
    private void requireNonEmpty(String name, String attr) {
        TextUtils.isEmpty(attr);
    }

    /**
     * Local entries are added first and network entries after them, with insertion order kept;
     * contains uses equals, so a later entry equal to an earlier one is skipped. It also reassigns
     * netMusicList and may schedule a re-check.
     */
    private List<CustomSkinResourceVo> buildSkinList() {
        List<CustomSkinResourceVo> ret = new ArrayList<>();
        // 1.添加本地音乐
        if (localMusicList != null && !localMusicList.isEmpty()) {
            for (CustomSkinResourceVo vo : localMusicList) {
                if (ret.contains(vo)) {
                    continue;
                }
                ret.add(vo);
            }
        }

        netMusicList = loadNetMusicList();
        if (netMusicList != null && !netMusicList.isEmpty()) {
            // 2.如果有重复的，跳过；
            for (CustomSkinResourceVo vo : netMusicList) {
                if (ret.contains(vo)) {
                    continue;
                }
                ret.add(vo);
            }
        }
        return ret;
    }

    /**
     * Returns only network entries whose icon is available. Each one is marked 1 if its unzipped
     * directory or its zip exists, and 0 otherwise. When the preference parses to nothing,
     * netInfoList stays null and parsing is retried on the next call.
     */
    private List<CustomSkinResourceVo> loadNetMusicList() {
        List<CustomSkinResourceVo> ret = new ArrayList<>();
        try {
            if (netInfoList == null) {
                Type type = new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                }.getType();
                netInfoList = new Gson()
                        .fromJson(PrefStringUtils.getString("key_custom_skin_music_net_info", ""), type);
            }
            if (netInfoList == null || netInfoList.isEmpty()) {
                return ret;
            }
            boolean isAllPrepared = true;
            for (CustomSkinResourceVo vo : netInfoList) {
                String id = vo.getId();
                requireNonEmpty("id", id);
                String title = vo.getTitle();
                requireNonEmpty("title", title);

                String iconPath = CustomSkinLoader.getMusicPreNewPath(id, title) + ".png";
                // The icon counts as present if the resource map holds the type-2 key for this
                // entry or the png file exists. Entries without an icon are left out and trigger a
                // re-check.
                boolean existIcon = CustomSkinResourceMap.hasResource(CustomSkinResourceMap.buildKey(2, vo));
                existIcon = existIcon || FileUtils.isFileExists(iconPath);
                if (!existIcon) {
                    isAllPrepared = false;
                    continue;
                }
                vo.setIcon(iconPath);
                boolean existDir = FileUtils.isDirExists(CustomSkinLoader.getMusicPath(id, title));
                // A lone zip also counts as downloaded, because openSkinResource unzips it on
                // selection.
                existDir = existDir || FileUtils.isFileExists(CustomSkinLoader.getMusicPath(id, title) + ".zip");
                if (existDir) {
                    vo.setDownloadStatus(1);
                } else {
                    vo.setDownloadStatus(0);
                }

                ret.add(vo);
            }

            // 如果数据没拉取下来，每隔2s重复拉取
            if (!isAllPrepared) {
                // Removing before sending keeps at most one pending re-check message.
                handler.removeMessages(213);
                handler.sendEmptyMessageDelayed(213, 2000);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void setupList() {
        // Local entries must load before buildSkinList, which reads localMusicList.
        loadLocalMusicList();
        skinList = buildSkinList();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        skinAdapter = new CustomSkinAdapter(getActivity(), skinList, 2);
        // The item adapter is wrapped by SkinListAdapter, which carries the header and footer
        // views.
        adapter = new SkinListAdapter(getContext(), skinAdapter);
        adapter.attachToRecyclerView(recyclerView);
        // Header and footer are inflated once and reused if setupList runs again.
        if (footView == null) {
            footView = View.inflate(getContext(), R.layout.custom_skin_footer_view, null);
        }
        if (headerView == null) {
            headerView = View.inflate(getContext(), R.layout.custom_skin_music_header_view, null);
            titleView = headerView.findViewById(R.id.custom_skin_title_tv);
            titleView.setText(getResources().getText(R.string.custom_skin_page_sound));
        }
        setupVolumeSeekBar();
        // 设置header，footer
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footView);

        recyclerView.setAdapter(adapter);
        // The stored preview volume is reset to 50 to match the seek bar's start. volume is then
        // read back on the background thread, so it is set asynchronously.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                SkinPreference.putInt(App.requireInstance(), "key_custom_skin_preview_music_volume", 50);
                volume = ListenerRegistry.getInstance().getMusicVolume(App.requireInstance());
                return null;
            }
        });
    }

    private void setupVolumeSeekBar() {
        if (headerView != null) {
            volumeSeekBar = headerView.findViewById(R.id.volume_seekbar);
            // Starts at 50; VolumeSeekBarListener applies a value only when the drag ends.
            volumeSeekBar.setProgress(50);
            volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        }
    }


    private void setupItemClick() {
        skinAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (skinList != null && !skinList.isEmpty()) {
                    int size = skinList.size();
                    // pos must lie inside the list. selectedIndex is still set to pos at the end
                    // whatever branch runs, which lets a download's onSuccess apply the item
                    // later.
                    if (getActivity() != null && pos < size) {
                        CustomSkinResourceVo vo = skinList.get(pos);
                        if (vo.getDataType() == 0) {
                            int downloadStatus = vo.getDownloadStatus();
                            // Status 0 starts a download when a network connection exists. Status
                            // 1 applies and selects the item. Any other status falls through and
                            // only selectedIndex changes.
                            if (downloadStatus == 0) {
                                if (NetworkUtils.isNetworkConnected(getActivity())) {
                                    String id = vo.getId();
                                    requireNonEmpty("id", id);

                                    String title = vo.getTitle();
                                    requireNonEmpty("title", title);

                                    String md5 = vo.getMd5_zip();
                                    requireNonEmpty("md5", md5);

                                    String url = vo.getZip();
                                    requireNonEmpty("url", url);

                                    // The entry itself is the task payload, which the listener
                                    // uses to find the item's position again.
                                    NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(vo, downloadListener);
                                    task.checkMd5 = true;
                                    task.md5 = md5;
                                    task.locale = pos + "";// 保存position在locale中
                                    task.url = url;
                                    task.path = CustomSkinLoader.getMusicPath(id, title) + ".zip";

                                    // If enqueueDownload returns false, the task is cancelled and
                                    // enqueued again; the second result is not checked.
                                    if (!NetworkUtils.enqueueDownload(task)) {
                                        NetworkUtils.cancelDownload(task);
                                        NetworkUtils.enqueueDownload(task);
                                    }
                                    StatisticManager2.sendEvent(200299, id + "_" + title);
                                } else {
                                    ToastHelper.getInstance().showResource(R.string.sticker_detail_network_fail);
                                }

                            } else if (downloadStatus == 1) {
                                // 用户点击选中事件
                                selectResource(vo.getId(), vo.getTitle());
                                skinAdapter.setSelectedIndex(pos);
                                StatisticManager2.onEvent(200827);
                            }

                        } else {
                            // Built-in entries need no download. Position 0 passes a null path and
                            // other positions pass the asset path for the entry's id and title.
                            String musicPath = null;
                            if (pos != 0) {
                                musicPath = CustomSkinLoader.getAssetMusicPath(vo.getId(), vo.getTitle());
                            }

                            FragmentActivity fa = getActivity();
                            if (fa instanceof CustomSkinActivity) {
                                ((CustomSkinActivity) fa).applyImage(musicPath, true);
                            }
                            skinAdapter.setSelectedIndex(pos);

                            StatisticManager2.onEvent(200827);//点击assets
                        }
                    }
                }

                selectedIndex = pos;

            }
        });
        // The adapter starts highlighting position 0, while selectedIndex stays -1 until a click
        // or resetSelection.
        skinAdapter.setSelectedIndex(0);
    }

    // 读取内置的本地资源
    private void loadLocalMusicList() {
        // Titles and resource ids are paired by index, and the count comes from the title array.
        // Every built-in entry gets id "0", data type 1 and status 1, so it is clickable at once.
        localMusicList = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.music_title_array);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.music_res_array);
        int size = strings.length;
        for (int i = 0; i < size; i++) {
            CustomSkinResourceVo vo = new CustomSkinResourceVo();
            vo.setId("0");
            vo.setTitle(strings[i]);
            vo.setResId(typedArray.getResourceId(i, 0));
            vo.setDataType(1);
            vo.setDownloadStatus(1);
            localMusicList.add(vo);
        }
        // The TypedArray is recycled once the resource ids are copied out.
        typedArray.recycle();
    }

    /**
     * Applies a null path through the activity, moves the highlight to position 0, and sets
     * selectedIndex to 0. It then puts the seek bar and the stored volume back to 50, on the same
     * terms as setupList.
     */
    public void resetSelection() {
        if (skinAdapter != null) {
            int oldSelectedIndex = skinAdapter.getSelectedIndex();
            FragmentActivity fa = getActivity();
            if (fa instanceof CustomSkinActivity) {
                ((CustomSkinActivity) fa).applyImage(null, false);
            }
            if (oldSelectedIndex != -1) {
                skinAdapter.notifyItemChanged(oldSelectedIndex);
            }
            if (oldSelectedIndex != 0) {
                skinAdapter.setSelectedIndex(0);
                skinAdapter.notifyItemChanged(0);
            }
            selectedIndex = 0;
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(50);
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                SkinPreference.putInt(App.requireInstance(), "key_custom_skin_preview_music_volume", 50);
                volume = ListenerRegistry.getInstance().getMusicVolume(App.requireInstance());
                return null;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_skin_resources, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending re-check so it does not fire after the fragment is destroyed.
        handler.removeMessages(213);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop. The sticky SkinUpdateEvent is redelivered
        // on each register, so every start refreshes the list if such an event was posted.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNetDataUpdate(SkinUpdateEvent skinUpdateEvent) {
        refreshList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperationSkinDataUpdate(Flags flags) {
        // Only an enabled Flags event triggers a refresh.
        if (flags.enabled) {
            refreshList(false);
        }
    }

    /**
     * Handler target for the 2-second loop. It stops at the first missing icon, unlike
     * loadNetMusicList, and reschedules itself; once every icon exists it refreshes the list,
     * which rebuilds the network entries. It does nothing while netInfoList is null or empty,
     * which ends the loop.
     */
    public void checkPendingDownloads() {
        if (netInfoList != null && !netInfoList.isEmpty()) {
            boolean isAllPrepared = true;
            for (CustomSkinResourceVo vo : netInfoList) {
                String id = vo.getId();
                requireNonEmpty("id", id);
                String title = vo.getTitle();
                requireNonEmpty("title", title);
                String iconPath = CustomSkinLoader.getMusicPreNewPath(id, title) + ".png";
                boolean existIcon = CustomSkinResourceMap.hasResource(CustomSkinResourceMap.buildKey(2, vo));
                existIcon = existIcon || FileUtils.isFileExists(iconPath);
                if (!existIcon) {
                    isAllPrepared = false;
                    break;
                }
            }
            if (isAllPrepared) {
                refreshList(false);
                return;
            }

            // 如果数据没拉取下来，每隔2s重复拉取
            if (!isAllPrepared) {
                handler.removeMessages(213);
                handler.sendEmptyMessageDelayed(213, 2000);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化
        setupList();
        // Must follow setupList, which creates skinAdapter.
        setupItemClick();
        // 设定选中项
        refreshList(false);
    }

    private static class MusicHandler extends WeakReferenceHandler<CustomSkinMusicFragment> {

        MusicHandler(CustomSkinMusicFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getOwner returns null once the fragment has been collected, and the message is then
            // ignored; any message runs the check.
            CustomSkinMusicFragment fragment = getOwner();
            if (fragment != null) {
                fragment.checkPendingDownloads();
            }
        }

    }

}
